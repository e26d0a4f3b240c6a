/*
 * Wraps a local JGit repository behind one object that opens, clones or initializes it on demand
 * and then runs staging, commit, branch, tag, log, diff and remote transfer operations on it.
 * loadGit is the usual entry point: it calls openOrCloneGit once, stores the resulting handle in
 * fGit, and every later operation works through that shared handle. Subclasses supply the root
 * folder, the bundle files, the bundle clone and the progress hooks, which report each step of the
 * initialization. When a mid server id is set, the repository can be cloned from or written to a
 * bundle file instead of reaching the remote URL directly. After content changes from a reset,
 * checkout or pull, the app folder named in the properties file is looked up again.
 */
package com.glide.sourcecontrol;

import com.glide.util.GlideProperties;
import com.glide.util.GlideProperty;
import com.glide.util.Log;
import com.glide.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.DeleteBranchCommand;
import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.GitCommand;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.ListBranchCommand.ListMode;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RenameBranchCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.ResetCommand.ResetType;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidTagNameException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotAdvertisedException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.BundleWriter;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.TransportBundleStream;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;

/**
 * Black box interface to encapsulate git operations. Consumers operate on jgit object structures.
 */
public abstract class AGitRepository implements ISourceControlConstants {
    /**
     * Name of the git metadata folder; addAll skips it by name and rmAll skips it through
     * IGNORE_FILES.
     */
    private static final String DOT_GIT_DIRECTORY = ".git";

    /**
     * Prefix of remote-tracking refs for the origin remote; the branch name helpers treat a name
     * that starts with this or with refs/heads/ as already complete.
     */
    private static final String REMOTE_PREFIX = "refs/remotes/origin/";
    /**
     * Timeout in milliseconds. When the specific property is unset, it falls back to the general
     * HTTP timeout property, whose own default is 175000.
     */
    private static final GlideProperty CONN_TIMEOUT = new GlideProperty("glide.source_control.git.http.timeout", new GlideProperty("glide.http.timeout", 175000).getInt());
    /**
     * Properties file looked up at the working tree root; its "path" entry picks the app folder,
     * and rmAll never stages the file itself for removal.
     */
    public static final String SOURCE_CONTROL_PROPERTIES = "sn_source_control.properties";
    /**
     * Refspec that maps every ref to the same name locally; fetchFromBundle uses it so the
     * bundle's refs land unchanged.
     */
    public static final String REF_SPEC = "refs/*:refs/*";

    /**
     * Top-level entry names that rmAll leaves out of its removal patterns.
     */
    private final static List<String> IGNORE_FILES = Collections.unmodifiableList(Arrays.asList(DOT_GIT_DIRECTORY, SOURCE_CONTROL_PROPERTIES));
    /**
     * Shared repository handle: null until loadGit or openIfExists succeeds, then reused by every
     * operation.
     */
    private Git fGit;

    private String fUrl;
    protected String fFolderName;
    protected String fUserName;
    protected String fPassword;
    /**
     * A non-empty value makes usesMidServer true, which switches cloning to the bundle path and
     * makes getRemoteTags read local tags.
     */
    private String fMidServerId;

    /**
     * Only checked when a mid server is used: true makes cloneGitRepo clone straight from the URL
     * instead of from a bundle.
     */
    private boolean fCloneFromRemote;
    /**
     * Cached app folder, resolved after the repository opens; getRepoAppFolder recomputes it when
     * fRepoContentUpdatedFromRemote is set.
     */
    private File fRepoAppFolder = null;
    /**
     * Raw "path" value from the properties file; stays null when the file is absent.
     */
    private String fRepoAppDirectoryPath;
    /**
     * Set by hardReset, checkout and a successful pull, because the working tree may now hold a
     * different properties file. getRepoAppFolder clears it after re-reading that file.
     */
    private boolean fRepoContentUpdatedFromRemote = false;
    /**
     * With a mid server, true makes openOrCloneGit create an empty repository instead of cloning.
     */
    private boolean fInitNewRepo;

    /**
     * Whole seconds for the transport timeout, using integer division: 175000 ms gives 175, and
     * any value under 1000 gives 0.
     */
    private final int fTimeout = CONN_TIMEOUT.getInt() / 1000;

    /**
     * Tells callers whether the last initialization cloned or initialized the repository;
     * openOrCloneGit and loadGit set it, and it is copied into the tracker result.
     */
    private boolean fCloneOperationPerformed = false;

    /**
     * Passes an empty mid server id, so usesMidServer stays false for instances built this way.
     */
    public AGitRepository(String url, String folderName, String userName, String encryptedPassword) {
        this(url, folderName, userName, encryptedPassword, "");
    }

    public AGitRepository(String url, String folderName, String userName, String password, String midServerId) {
        fUrl = url;
        fFolderName = folderName;
        fUserName = userName;
        fPassword = password;
        fMidServerId = midServerId;
    }

    /**
     * Progress hooks. openOrCloneGit and loadGit call them with the initializing tracker name to
     * select a tracker, post detail text, set a maximum of 2 steps, advance it, and finally record
     * the result map and success.
     */
    protected abstract void getTrackerByName(String msg);

    protected abstract void updateResult(String key, HashMap<String, String> result);

    protected abstract void success(String trackerName, String message);

    protected abstract void updateDetailMessage(String trackerName, String message);

    protected abstract void setMaxProgressValue(String trackerName, int maxValue);

    protected abstract void updateProgressValue(String trackerName, int value);

    /**
     * Its result decides the initialization path: null fails with LOCAL_REPO_PROBLEM, a missing
     * folder leads to a clone, and an existing folder is opened, unless a mid server is used.
     */
    protected abstract File getOrCreateRepoRootFolder() throws IOException;

    protected abstract String format(String format, String... source);

    public abstract File getBundleFileForInit() throws IOException;

    public abstract File getBundleFileForBundle() throws IOException, SourceControlException;

    /**
     * Used only when a mid server is set and fCloneFromRemote is false; cloneGitRepo then writes
     * the origin URL into the new repository's config.
     */
    protected abstract Git cloneGitFromBundle(File gitDir) throws IOException, SourceControlException, GitAPIException, URISyntaxException;

    /**
     * Read only inside openOrCloneGit, so it has an effect only when set before the first loadGit.
     */
    public void setCloneFromRemote(boolean cloneFromRemote) {
        this.fCloneFromRemote = cloneFromRemote;
    }

    /**
     * Like setCloneFromRemote, this matters only before the repository is first loaded.
     */
    public void setInitNewRepo(boolean initNewRepo) {
        this.fInitNewRepo = initNewRepo;
    }

    /**
     * This must be called by actions that are about the get the git repo from remote, if not, actions like add can be performed. Those actions that assume the cloned repo
     * on disk will call this method to open the git repo
     * 
     * @throws Exception
     */
    public void loadGit() throws Exception {
        // Opens at most once per instance. Any failure is wrapped in SourceControlException and
        // fGit stays null, so the next call tries again.
        if (fGit == null) {
            getTrackerByName(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY);
            HashMap<String, String> result = new HashMap<String, String>();
            try {
                fGit = openOrCloneGit(result);
            } catch (Exception e) {
                throw new SourceControlException(e);
            }
            // Reports whether this load cloned or initialized, overwriting with the same value the
            // key openOrCloneGit already stored.
            result.put(TRACKER_RESULT_KEY_CLONE_PERFORMED, Boolean.toString(fCloneOperationPerformed));

            updateResult(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, result);
            success(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, TRACKER_MESSAGE_THIS_OPERATION_SUCCEEDED);
        } else {
            //This is set so openIfExists don't call clone logic unnecessarily, if loadGit was called
            //already it just means the git repo exists or it was performed
            fCloneOperationPerformed = false;
        }
    }

    /**
     * Picks one of three paths: create or re-create the local repository (a clone or an init),
     * fail when there is no root folder, or open the existing one and check that its origin URL
     * still matches. It also resolves the app folder when none is cached.
     */
    private Git openOrCloneGit(HashMap<String, String> result) throws Exception {

        getTrackerByName(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY);
        updateDetailMessage(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, TRACKER_DETAIL_CREATING_LOCAL_STORAGE);
        // Two progress steps: the first after the root folder is obtained, the second once the
        // repository handle exists.
        setMaxProgressValue(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, 2);
        File gitDir = getOrCreateRepoRootFolder();
        updateProgressValue(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, 1);
        Git git;

        // With a mid server this branch runs even when the folder already exists, so the
        // repository is always rebuilt from a bundle or initialized. Without one, it runs only for
        // a missing folder.
        if (null != gitDir && (!gitDir.exists() || usesMidServer())) {
            if (!gitDir.exists()) {
                // A false result from mkdirs means the folder could not be created, so
                // initialization stops here.
                boolean mkdirs = gitDir.mkdirs();
                if (!mkdirs) {
                    throw new SourceControlException("Failed to create repository directory structure");
                }
                updateDetailMessage(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, TRACKER_DETAIL_CLONING_GIT_REPOSITORY);
            }

            // Initializing an empty repository needs both a mid server and fInitNewRepo; every
            // other case clones.
            if (usesMidServer() && fInitNewRepo) {
                git = initRepo(gitDir);
            } else {
                git = cloneGitRepo(fUrl, gitDir);
            }

            //flag clone operation
            fCloneOperationPerformed = true;
        } else if (null == gitDir) {
            throw new SourceControlException(ErrorCode.LOCAL_REPO_PROBLEM, "Failed to prepare the repository, contact support.");
        } else {
            updateDetailMessage(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, TRACKER_DETAIL_OPENING_GIT_REPOSITORY);
            // Opens the folder already on disk. If both the stored origin URL and the requested
            // URL are non-empty and differ, for example a stored "a.git" against a requested
            // "b.git", opening fails with URL_CHANGE_NOT_SUPPORTED.
            git = Git.open(gitDir);
            StoredConfig storeConfig = git.getRepository().getConfig();
            String storeConfigRemoteRepoURL = storeConfig.getString("remote", "origin", "url");
            if (StringUtil.notNil(storeConfigRemoteRepoURL) && StringUtil.notNil(fUrl) && !fUrl.equals(storeConfigRemoteRepoURL)) {
                throw new SourceControlException(ErrorCode.URL_CHANGE_NOT_SUPPORTED, String.format("URL on this configuration is %s, but the requested URL is %s", storeConfigRemoteRepoURL, fUrl));
            }
            //Nothing done here that would require clone operation
            fCloneOperationPerformed = false;
        }
        // The working tree root is the parent of the .git directory, which is where the properties
        // file is searched for.
        if (fRepoAppFolder == null) {
            fRepoAppFolder = getOrCreateRepoAppDirectory(git.getRepository().getDirectory().getParentFile());
        }
        updateProgressValue(TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY, 2);
        result.put(TRACKER_RESULT_KEY_CLONE_PERFORMED, Boolean.toString(fCloneOperationPerformed));
        return git;
    }

    /**
     * Check to see if a repo exists on disk and open if so.
     * 
     * @return
     * @throws SourceControlException
     */
    public boolean openIfExists() throws SourceControlException {
        // Unlike loadGit, this never clones or initializes and reports no progress. It returns
        // true at once when a handle is already held.
        if (null != fGit)

            return true;
        try {
            File gitDir = getOrCreateRepoRootFolder();
            // Git.open fails with an IOException when the folder holds no repository; that case,
            // like an IOException from the root folder lookup, is reported as false.
            fGit = Git.open(gitDir);

            if (fRepoAppFolder == null) {
                fRepoAppFolder = getOrCreateRepoAppDirectory(gitDir);
            }

            return true;
        } catch (IOException ex) {
            //Catching open failure here
            return false;
        }
    }

    /**
     * 
     * Find the location on disk of a the repository's parent directory
     * 
     * @return
     * @throws Exception
     */
    public File getRepoDirectory() throws Exception {
        // Parent of the .git directory, which is the working tree root. Because getGitDirectory
        // calls loadGit, this can trigger a clone.
        File repoDir = getGitDirectory();
        // TODO alternate implementation is to just return this.getOrCreateRepoRootFolder()
        return repoDir.getParentFile();
    }

    /** Emulate the RepositoryBuilder to get a 'file object' representation of the loaded repository */
    public File getGitDirectory() throws Exception {
        // Loading first guarantees fGit is set before the repository is read.
        loadGit();
        Repository repo = fGit.getRepository();
        return repo.getDirectory();
    }

    /**
     * Lists the refs the origin remote advertises, keyed by full ref name, using the configured
     * timeout and stored credentials.
     */
    public Map<String, Ref> lsRemote() throws SourceControlException {
        try {
            loadGit();
            LsRemoteCommand lsrc = fGit.lsRemote();
            configure(lsrc);
            setAuthentication(lsrc, fUrl);
            return lsrc.callAsMap();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * The pattern is relative to the working tree root, for example "apps/x/file.xml"; the
     * returned DirCache is the updated index.
     */
    public DirCache add(String repoRelativePathToFile) throws SourceControlException {
        try {
            loadGit();
            AddCommand add = fGit.add();
            add.addFilepattern(repoRelativePathToFile);
            return add.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    public DirCache addAll() throws SourceControlException {
        try {
            // Takes only top-level entries; a directory name given as a pattern stages everything
            // beneath it. Returns null when the folder cannot be listed or when .git is its only
            // entry.
            File[] listFiles = getRepoDirectory().listFiles();
            if (null == listFiles)
                return null;
            // TODO this needs a file filter or similar and ought to recurse down folders ..
            loadGit();
            AddCommand add = fGit.add();
            boolean hasAddedFilePattern = false;
            for (File file : listFiles) {
                if (!file.getName().equals(DOT_GIT_DIRECTORY)) {
                    add.addFilepattern(file.getName());
                    hasAddedFilePattern = true;
                }
            }
            if (hasAddedFilePattern)
                return add.call();
            return null;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Author and committer are both set to the default identity built from the stored user name.
     */
    public RevCommit commit(String commitMessage) throws SourceControlException {
        try {
            loadGit();
            CommitCommand commit = fGit.commit();
            commit.setMessage(commitMessage);
            // Local commits use the default committer name and the instance based address
            commit.setCommitter(getDefaultCommitterUserName(), getDefaultCommitterEmailAddress());
            commit.setAuthor(getDefaultCommitterUserName(), getDefaultCommitterEmailAddress());
            return commit.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Each blank argument is replaced on its own by the matching default, so a given name can
     * still be paired with the default address.
     */
    public RevCommit commit(String commitMessage, String committerUserName, String committerEmail) throws SourceControlException {
        if (StringUtil.nil(committerUserName))
            committerUserName = getDefaultCommitterUserName();
        if (StringUtil.nil(committerEmail))
            committerEmail = getDefaultCommitterEmailAddress();
        try {
            loadGit();
            CommitCommand commit = fGit.commit();
            commit.setMessage(commitMessage);
            commit.setCommitter(committerUserName, committerEmail);
            commit.setAuthor(committerUserName, committerEmail);
            return commit.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Uses the configured user name, or "admin" when none is set.
     */
    private String getDefaultCommitterUserName() {
        if (StringUtil.notNil(fUserName)) {
            return fUserName;
        }
        return "admin";
    }

    /**
     * Builds the address from the default user name, an @ sign, the instance name property
     * (UNREGISTERED when unset) and a fixed domain suffix.
     */
    private String getDefaultCommitterEmailAddress() {
        String instanceName = GlideProperties.get(INSTANCE_NAME, UNREGISTERED);
        return getDefaultCommitterUserName() + "@" + instanceName + "." + "platform.example";
    }

    /**
     * Attempt to hard reset content to a given ref. Throws an error if nothing is supplied or if the ref is invalid. If the operation is successful a ref is returned,
     * otherwise null is returned. Note this will set fRepoContentUpdatedFromRemote to true.
     * 
     * @param resetToRef
     * @return the result. null if the ref is not resolvable in the repo.
     * @throws SourceControlException
     */
    public Ref hardReset(String resetToRef) throws SourceControlException {
        return hardReset(resetToRef, false);
    }

    public Ref forceHardReset(String resetToRef) throws SourceControlException {
        return hardReset(resetToRef, true);
    }

    /**
     * A blank ref throws INVALID_REF_TO_RESET_BEFORE_EXPORT, unless fallbackToHEAD is set, in
     * which case HEAD is used. A ref that does not resolve returns null without resetting and
     * leaves the content flag unchanged.
     */
    private Ref hardReset(String resetToRef, boolean fallbackToHEAD) throws SourceControlException {
        String refName = resetToRef;
        if (StringUtil.nil(refName)) {
            if (!fallbackToHEAD) {
                throw new SourceControlException(ErrorCode.INVALID_REF_TO_RESET_BEFORE_EXPORT);
            } else {
                refName = "HEAD";
            }
        }
        try {
            loadGit();
            ObjectId resolve = fGit.getRepository().resolve(refName);
            if (resolve == null) {
                return null;
            }
            ResetCommand reset = fGit.reset();
            reset.setMode(ResetType.HARD);
            reset.setRef(refName);
            Ref resetResult = reset.call();
            // The hard reset rewrote the working tree, so the app folder has to be looked up again
            // on its next use.
            fRepoContentUpdatedFromRemote = true;
            return resetResult;

        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Stages the removal of every top-level entry of the app folder except the names in
     * IGNORE_FILES. Returns null when the folder cannot be listed or only ignored names are
     * present.
     */
    public DirCache rmAll() throws SourceControlException {
        try {
            // Relative path of the app folder from the working tree root, ending in a slash, for
            // example "apps/x/"; it is empty when the app folder is the root. It is computed first
            // because the entry names below are joined to it.
            String relativePathToAppContent = getAppRepoBaseOrLegacyBasePath();
            File[] listFiles = getRepoAppFolder().listFiles();
            if (null == listFiles)
                return null;
            // TODO this needs a file filter or similar and ought to recurse down folders ..
            loadGit();
            RmCommand rm = fGit.rm();
            boolean hasAddedFilePattern = false;
            for (File file : listFiles) {
                if (!IGNORE_FILES.contains(file.getName())) {
                    // An entry "foo" in app folder "apps/x/" becomes the pattern "apps/x/foo",
                    // because rm patterns are relative to the working tree root.
                    rm.addFilepattern(relativePathToAppContent + file.getName());
                    hasAddedFilePattern = true;
                }
            }
            if (!hasAddedFilePattern) {
                return null;
            }

            return rm.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    public Ref createBranch(String version) throws SourceControlException {
        return createBranch(version, null);
    }

    /**
     * Rejects a blank name and any name containing '@'. With no tag, the branch starts at JGit's
     * default start point, HEAD. Force mode moves an existing branch of the same name instead of
     * failing, and TRACK sets up upstream tracking.
     */
    public Ref createBranch(String version, String tagName) throws SourceControlException {

        if (StringUtil.nil(version))
            throw new SourceControlException(ErrorCode.INVALID_BRANCH_NAME, "Branch name must be set");

        if (-1 != version.indexOf('@')) {
            throw new SourceControlException(ErrorCode.INVALID_BRANCH_NAME, "Branch name cannot be '@'");
        }

        try {
            loadGit();
            CreateBranchCommand createBranchCommand = fGit.branchCreate();
            createBranchCommand.setName(version);
            if (StringUtil.notNil(tagName)) {
                createBranchCommand.setStartPoint(tagName);
            }
            createBranchCommand.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK);
            createBranchCommand.setForce(true);
            return createBranchCommand.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    public Ref checkout(String branch, boolean force) throws Exception {
        return checkout(branch, force, false);
    }

    public Ref checkoutOrphan(String branch) throws Exception {
        return checkout(branch, true, true);
    }

    /**
     * Checkout a branch
     * 
     * @param branch
     * @param force
     * @param orphan If true, HEAD will be set to this branch, but files will not by touched.
     * @return
     * @throws Exception
     */
    private Ref checkout(String branch, boolean force, boolean orphan) throws Exception {
        // Returns null without changing anything while no branch exists at all, local or remote,
        // for example in a freshly initialized repository with no commits.
        loadGit();
        // Nothing to check out while the repository has no branches at all
        if (0 == branchList(null, ListMode.ALL.toString()).size())
            return null;

        CheckoutCommand cc = fGit.checkout();
        // A short name such as "featureA" becomes "refs/heads/featureA"; names already under
        // refs/heads/ or the origin remote prefix are kept as given.
        String fullBranchName = getFullBranchName(branch);
        cc.setName(fullBranchName);
        cc.setForce(force);
        cc.setOrphan(orphan);
        // For a normal checkout, a missing local branch is created first, from HEAD, so the
        // checkout can find it. An orphan checkout skips this, because it only points HEAD at the
        // new name.
        if (!orphan) {
            Ref refToCheck = fGit.getRepository().getRef(fullBranchName);
            if (refToCheck == null) {
                createBranch(branch);
            }
        }
        Ref checkoutResult = cc.call();
        // The checkout may have replaced the properties file, so the app folder is re-read on its
        // next use.
        fRepoContentUpdatedFromRemote = true;
        return checkoutResult;
    }

    /**
     * The THEIRS strategy settles merge conflicts in favour of the incoming remote side. Nothing
     * to pull is logged and returns null, other internal failures are rethrown, and the content
     * flag is set only after a successful pull.
     */
    public PullResult pull() throws Exception {
        loadGit();
        PullCommand pullCommand = fGit.pull();
        configure(pullCommand);
        pullCommand.setStrategy(MergeStrategy.THEIRS);
        setAuthentication(pullCommand, fUrl);
        try {
            PullResult pullResult = pullCommand.call();
            fRepoContentUpdatedFromRemote = true;
            return pullResult;
        } catch (RefNotAdvertisedException e) {
            Log.warn("Found nothing to pull from repository by url: " + fUrl);
            return null;
        } catch (JGitInternalException e) {
            //Possible that the remote does not have any refs at all
            if ("Could not get advertised Ref for branch master".equals(e.getMessage())) {
                //We can ignore this case
                Log.warn("Found nothing to pull from repository by url: " + fUrl);
                return null;
            }
            throw e;
        }
    }

    /**
     * Fetches from origin with the timeout and credentials. It returns null only for the
     * remote-without-refs message below and wraps every other failure.
     */
    public FetchResult fetch() throws SourceControlException {
        try {
            loadGit();
            FetchCommand fetchCommand = fGit.fetch();
            configure(fetchCommand);
            //Having this means we delete rather than accumulate branches which have already been removed in the remote
            fetchCommand.setRemoveDeletedRefs(true);
            setAuthentication(fetchCommand, fUrl);
            return fetchCommand.call();
        } catch (JGitInternalException e) {
            //Possible that the remote does not have any refs at all
            if ("Could not get advertised Ref for branch master".equals(e.getMessage())) {
                //We can ignore this case
                Log.warn("Found nothing to pull from repository by url: " + fUrl);
                return null;
            }
            throw new SourceControlException(e);
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Merges the commit recorded in FETCH_HEAD into the current checkout, using THEIRS so incoming
     * content wins conflicts. Returns null when FETCH_HEAD does not resolve, for example before
     * any fetch.
     */
    public MergeResult mergeFetchHead() throws SourceControlException {
        try {
            loadGit();
            //Here we get the FETCH_HEAD and merge it to the current (DETACHED_HEAD)
            AnyObjectId fetchHead = fGit.getRepository().resolve("FETCH_HEAD");
            if (fetchHead == null) {
                return null;
            }
            MergeCommand mergeCommand = fGit.merge();
            mergeCommand.setStrategy(MergeStrategy.THEIRS);
            mergeCommand.include(fetchHead);
            return mergeCommand.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Uses the default success status list, so only those statuses pass without a check.
     */
    public void push(boolean dryRun, String branchName) throws SourceControlException {
        push(dryRun, PUSH_CODE_SUCCESS_DEFAULT, branchName);
    }

    /**
     * Push repo content to remote!
     * 
     * @param dryRun
     * @param successfulStatuses
     * @throws SourceControlException
     */
    public void push(boolean dryRun, List<RemoteRefUpdate.Status> successfulStatuses, String branchName) throws SourceControlException {
        // Pushes one branch to the same name on the remote, for example "main" as
        // "refs/heads/main:refs/heads/main". A dry run asks the remote for statuses without
        // changing it.
        try {
            loadGit();
            PushCommand pushCommand = fGit.push();
            configure(pushCommand);
            pushCommand.setDryRun(dryRun);

            String fullBranchName = getFullBranchName(branchName);

            pushCommand.setRefSpecs(new RefSpec(fullBranchName + ":" + fullBranchName));

            setAuthentication(pushCommand, fUrl);
            validatePushResult(pushCommand.call(), successfulStatuses);
        } catch (SourceControlException sce) {
            // Avoid repackaging this into a generic SourceControlException
            throw sce;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Statuses in successfulStatuses are skipped. The first other status ends the whole check. OK
     * or UP_TO_DATE returns without looking at later updates, and every other status throws. An
     * empty result set passes silently.
     */
    private void validatePushResult(Iterable<PushResult> results, List<RemoteRefUpdate.Status> successfulStatuses) throws SourceControlException {
        // Message preference: the transport messages of the whole result, else the update's own
        // message. The warning is logged for every update not in successfulStatuses, including an
        // OK that is then accepted.
        for (PushResult result : results) {
            for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                RemoteRefUpdate.Status updateStatus = update.getStatus();

                if (successfulStatuses.contains(updateStatus))
                    continue;

                String errorMessage = result.getMessages();
                if (StringUtil.nil(errorMessage) && StringUtil.notNil(update.getMessage())) {
                    errorMessage = update.getMessage();
                }
                boolean hasErrorMessageFromRepo = StringUtil.notNil(errorMessage);

                Log.warn(format("The remote repository rejected this push attempt for refspec: {0} with error code: {1} and error message (may be empty): {2}", update.getSrcRef(), updateStatus.name(),
                        errorMessage));

                String userFriendlyErrorMessage;

                // Both rejection kinds caused by newer remote commits map to REPO_HAS_CHANGES; the
                // other failures raise REMOTE_REPOSITORY_PUSH_REJECTION, and only
                // REJECTED_OTHER_REASON carries the remote's text when there is any.
                switch (updateStatus) {
                    // Acceptable states
                case OK:
                case UP_TO_DATE:
                    return;
                    // Statuses that prevent us from processing
                case REJECTED_NONFASTFORWARD:
                case REJECTED_REMOTE_CHANGED:
                    throw new SourceControlException(ErrorCode.REPO_HAS_CHANGES, ERROR_MESSAGE_CHANGES_ARE_PRESENT);

                    // Fallback case to inform users, but use generic error
                case AWAITING_REPORT:
                    userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_AWAITING_REPORT);
                    break;
                case NON_EXISTING:
                    userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_NON_EXISTING);
                    break;
                case NOT_ATTEMPTED:
                    userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_NOT_ATTEMPTED);
                    break;
                case REJECTED_NODELETE:
                    userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_NO_DELETE);
                    break;
                case REJECTED_OTHER_REASON:
                    if (hasErrorMessageFromRepo) {
                        userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_OTHER_REASON, errorMessage);
                    } else {
                        userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_OTHER_REASON_NO_DETAIL);
                    }
                    break;

                    // Generic error as fallback
                default:
                    userFriendlyErrorMessage = format(ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_OTHER_REASON_NO_DETAIL);
                    break;
                }
                throw new SourceControlException(ErrorCode.REMOTE_REPOSITORY_PUSH_REJECTION, userFriendlyErrorMessage);
            }
        }
    }

    /**
     * Clones from a bundle when a mid server is used and a direct clone was not requested. The URL
     * is then stored as the origin so later opens pass the URL comparison and remote commands have
     * a target.
     */
    private Git cloneGitRepo(String url, File gitDir) throws GitAPIException, SourceControlException, IOException, URISyntaxException {

        if (usesMidServer() && !fCloneFromRemote) {
            Git repo = cloneGitFromBundle(gitDir);
            StoredConfig config = repo.getRepository().getConfig();
            config.setString("remote", "origin", "url", url);
            config.save();
            return repo;
        }

        return cloneGitFromRemoteRepo(url, gitDir);
    }

    /**
     * Clones every branch under the remote name "origin", which matches REMOTE_PREFIX, using the
     * timeout and stored credentials.
     */
    private Git cloneGitFromRemoteRepo(String url, File gitDir) throws GitAPIException {

        CloneCommand cloneCommand = Git.cloneRepository();
        configure(cloneCommand);
        cloneCommand.setURI(url);
        cloneCommand.setDirectory(gitDir);
        cloneCommand.setCloneAllBranches(true);
        cloneCommand.setRemote("origin");
        setAuthentication(cloneCommand, url);

        //do the actual clone
        return cloneCommand.call();
    }

    /**
     * Creates an empty repository; no origin remote is set up here.
     */
    protected Git initRepo(File gitDir) throws GitAPIException {
        InitCommand initCommand = Git.init();
        initCommand.setDirectory(gitDir);
        return initCommand.call();
    }

    public Iterable<RevCommit> log(String id, int max) throws SourceControlException {
        return this.log(id, null, max);
    }

    /**
     * git log.
     * 
     * @param id
     * @return
     * @throws SourceControlException
     */
    public Iterable<RevCommit> log(String id, String path, Integer max) throws SourceControlException {
        // The id can be anything resolve accepts, such as a branch, a tag or a commit hash. Null
        // is returned when no repository exists or the id does not resolve. A null max means no
        // limit, and an empty path means no path filter.
        try {
            if (!openIfExists()) {
                return null;
            }
            Repository repository = fGit.getRepository();
            ObjectId objId = repository.resolve(id);
            if (null == objId)
                return null;

            LogCommand logCommand = fGit.log();
            logCommand.add(objId);
            if (null != max) {
                logCommand.setMaxCount(max);
            }
            if (StringUtils.isNotEmpty(path)) {
                logCommand.addPath(path);
            }
            return logCommand.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    public Iterable<RevCommit> logAll() throws SourceControlException {
        return logAll(null);
    }

    /**
     * Walks commits reachable from all refs. A repository without any commit raises
     * NoHeadException, which is returned as null.
     */
    public Iterable<RevCommit> logAll(String path) throws SourceControlException {
        try {
            if (!openIfExists()) {
                return null;
            }
            LogCommand logCommand = fGit.log().all();
            if (StringUtils.isNotEmpty(path)) {
                logCommand.addPath(path);
            }
            return logCommand.call();
        } catch (NoHeadException ignore) {
            // No commits in this branch
            return null;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Obtain list of files that were changed in a given commit. This method cannot be used to get diffs between multiple commits.
     * 
     * @param commit
     * @return
     * @throws SourceControlException
     */
    public List<DiffEntry> getChangesForCommit(RevCommit commit) throws SourceControlException {
        // Compares the commit with its first parent only, so a merge commit shows just what it
        // changed relative to that parent. A root commit is compared with an empty tree, so every
        // file in it shows as added.
        try {
            if (!openIfExists()) {
                return null;
            }
            Repository repo = fGit.getRepository();

            // Create new commit tree
            CanonicalTreeParser newCommitTree = new CanonicalTreeParser(null, repo.newObjectReader(), commit.getTree());

            AbstractTreeIterator oldCommitTree;
            if (commit.getParentCount() >= 1) {
                RevCommit parentCommit = repo.parseCommit(commit.getParent(0)); // Only get the first parent, parsed for its tree
                oldCommitTree = new CanonicalTreeParser(null, repo.newObjectReader(), parentCommit.getTree());
            } else {
                oldCommitTree = new EmptyTreeIterator(); // This commit has no parent (first commit in branch). Do a diff against an empty tree
            }

            DiffCommand diff = fGit.diff();
            // Only paths and change types are computed, not content hunks.
            diff.setShowNameAndStatusOnly(true);
            diff.setOldTree(oldCommitTree);
            diff.setNewTree(newCommitTree);
            return diff.call();

        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * git status.
     * 
     * @return
     * @throws Exception
     */
    public Status status() throws Exception {
        // Reports index and working tree differences against HEAD, after making sure the
        // repository is loaded.
        loadGit();
        StatusCommand statusCommand = fGit.status();
        return statusCommand.call();
    }

    /**
     * 
     * @param idOne points to commit one
     * @param idTwo points to commit two
     * @return List<filepath>
     * @throws Exception caused by invalid commit id's
     */
    public List<DiffEntry> diff(String idOne, String idTwo) throws Exception {
        // idOne is treated as the new tree and idTwo as the old one, so diff("HEAD", "HEAD~1")
        // lists what HEAD changed relative to its parent. An id that does not resolve makes
        // parseCommit throw.
        loadGit();

        Repository repo = fGit.getRepository();
        RevWalk revWalk = new RevWalk(repo);
        try {
            AnyObjectId commitOne = repo.resolve(idOne);

            RevTree commitOneTree = revWalk.parseCommit(commitOne).getTree();

            CanonicalTreeParser treeItrOne = new CanonicalTreeParser(null, revWalk.getObjectReader(), commitOneTree);

            AnyObjectId commitTwo = repo.resolve(idTwo);

            RevTree commitTwoTree = revWalk.parseCommit(commitTwo).getTree();

            CanonicalTreeParser treeItrTwo = new CanonicalTreeParser(null, revWalk.getObjectReader(), commitTwoTree);

            DiffCommand diffCommand = fGit.diff();
            diffCommand.setNewTree(treeItrOne);
            diffCommand.setOldTree(treeItrTwo);

            revWalk.close();
            return diffCommand.call();
        } finally {
            revWalk.close();
        }
    }

    /**
     * listMode is compared case-insensitively with "REMOTE" and "ALL"; anything else, including
     * null, lists local branches only. A non-blank contains keeps only branches that contain that
     * commit.
     */
    public List<Ref> branchList(String contains, String listMode) throws Exception {
        loadGit();
        ListBranchCommand branchListCommand = fGit.branchList();
        if (StringUtil.notNil(contains)) {
            branchListCommand.setContains(contains);
        }
        if (StringUtil.notNil(listMode) && ListMode.REMOTE.toString().equalsIgnoreCase(listMode)) {
            branchListCommand.setListMode(ListMode.REMOTE);
        } else if (StringUtil.notNil(listMode) && ListMode.ALL.toString().equalsIgnoreCase(listMode)) {
            branchListCommand.setListMode(ListMode.ALL);
        }

        return branchListCommand.call();
    }

    public boolean isCloneOperationPerformed() {
        return fCloneOperationPerformed;
    }

    /**
     * Short branch name of HEAD, for example "main" for refs/heads/main.
     */
    public String getCurrentBranch() throws Exception {
        loadGit();
        return fGit.getRepository().getBranch();
    }

    /**
     * get the HEAD refId
     * 
     * @throws Exception if it couldnt' read the head ref
     */
    public String getHeadRefId() throws Exception {
        // Returns null when HEAD does not point at an object yet, as in a repository with no
        // commits.
        loadGit();
        Ref ref = fGit.getRepository().getRef("HEAD");
        if (ref == null || ref.getObjectId() == null) {
            return null;
        }
        return ref.getObjectId().getName();
    }

    /**
     * Deletes only the local branch. force allows deleting a branch that is not merged.
     */
    public List<String> deleteBranch(String branch, boolean force) throws SourceControlException {
        if (StringUtil.nil(branch)) {
            throw new SourceControlException(ErrorCode.INVALID_BRANCH_NAME, "Branch name must be set");
        }

        try {
            loadGit();
            DeleteBranchCommand dbc = fGit.branchDelete();
            dbc.setBranchNames(getFullBranchName(branch));
            dbc.setForce(force);
            return dbc.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * A full local or remote-tracking name is shortened first. A refspec with an empty source side
     * deletes that branch on the remote. Any name equal to "master", ignoring case, returns
     * without doing anything.
     */
    public void deleteRemoteBranch(String branchName) throws SourceControlException {
        try {
            loadGit();
            branchName = getShortBranchName(branchName);
            // We shouldn't allow an admin to remove master
            if ("master".equalsIgnoreCase(branchName)) {
                return;
            }
            PushCommand pushCommand = fGit.push();
            pushCommand.setRefSpecs(new RefSpec(":refs/heads/" + branchName));

            setAuthentication(pushCommand, fUrl);
            Iterable<PushResult> results = pushCommand.call();

            // Delete is considered success if the branch is deleted or if it doesn't exist
            List<RemoteRefUpdate.Status> successfulStatusValues = Arrays.asList(RemoteRefUpdate.Status.OK, RemoteRefUpdate.Status.UP_TO_DATE, RemoteRefUpdate.Status.NON_EXISTING);
            validatePushResult(results, successfulStatusValues);
        } catch (SourceControlException sce) {
            // Avoid repackaging this into a generic SourceControlException
            throw sce;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Only the old name is expanded to a full ref; the new name is passed as given.
     */
    public Ref renameBranch(String oldBranchName, String newBranchName) throws SourceControlException {
        if (StringUtil.nil(oldBranchName)) {
            throw new SourceControlException(ErrorCode.INVALID_BRANCH_NAME, "Old branch name must be set");
        }
        if (StringUtil.nil(newBranchName)) {
            throw new SourceControlException(ErrorCode.INVALID_BRANCH_NAME, "New branch name must be set");
        }
        try {
            loadGit();
            RenameBranchCommand rbc = fGit.branchRename();
            rbc.setOldName(getFullBranchName(oldBranchName));
            rbc.setNewName(newBranchName);
            return rbc.call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Resolve a branch name to its full name for usage within the git repo object.
     * 
     * @param branchName
     *            The branch name to resolve to a full name, for example, featureA
     * @return The full name of the branch name, for example, refs/heads/featureA
     */
    public String getFullBranchName(String branchName) {
        // Example: "featureA" becomes "refs/heads/featureA", while "refs/remotes/origin/featureA"
        // is returned unchanged.
        String fullBranchName;
        if (!(branchName.startsWith(Constants.R_HEADS) || branchName.startsWith(REMOTE_PREFIX))) {
            fullBranchName = Constants.R_HEADS + branchName;
        } else {
            fullBranchName = branchName;
        }
        return fullBranchName;
    }

    /**
     * Resolve a branch name to its full name for usage within the git repo object as a remote branch.
     * 
     * @param branchName
     *            The branch name to resolve to a full name, for example, featureA
     * @return The full name of the branch name, for example, refs/remotes/origin/featureA
     */
    public String getRemoteFullBranchName(String branchName) {
        // Example: "featureA" becomes "refs/remotes/origin/featureA", while a name already under
        // refs/heads/ stays local.
        String fullBranchName;
        if (!(branchName.startsWith(Constants.R_HEADS) || branchName.startsWith(REMOTE_PREFIX))) {
            fullBranchName = REMOTE_PREFIX + branchName;
        } else {
            fullBranchName = branchName;
        }
        return fullBranchName;
    }

    /**
     * Removes the refs/heads or refs/remote/origin from the branch.
     * 
     * @param ref
     * @return the short branch name
     */
    public String getShortBranchName(Ref ref) {
        String branchName = ref.getName();
        return getShortBranchName(branchName);
    }

    /**
     * Removes the refs/heads or refs/remote/origin from the branch name.
     * 
     * @param branchName
     * @return The short branch name
     */
    public String getShortBranchName(String branchName) {
        // The remote prefix is tested first. Names under other namespaces, such as "refs/tags/v1",
        // come back unchanged.
        if (branchName.startsWith(REMOTE_PREFIX)) {
            branchName = branchName.substring(REMOTE_PREFIX.length());
        } else if (branchName.startsWith(Constants.R_HEADS)) {
            branchName = branchName.substring(Constants.R_HEADS.length());
        }
        return branchName;
    }

    /**
     * This will provide a list of local tags
     * 
     * @return
     * @throws SourceControlException
     */
    public List<Ref> getTags() throws SourceControlException {
        // Lists the tag refs stored in the local repository.
        try {
            loadGit();
            return fGit.tagList().call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Get list of tags in a remote repository.
     * 
     * @return
     * @throws SourceControlException
     */
    public Collection<Ref> getRemoteTags() throws SourceControlException {
        // With a mid server, the locally fetched tags stand in for the remote's. Otherwise the URL
        // is queried directly for tag refs only, without the configured timeout.
        try {
            loadGit();
            if (usesMidServer()) {
                // Return list of locally fetched tags
                return getTags();
            } else {
                LsRemoteCommand command = Git.lsRemoteRepository();
                setAuthentication(command, fUrl);
                return command.setTags(true).setRemote(fUrl).call();
            }
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Create a tag in the local repository.
     * 
     * @return
     * @throws SourceControlException
     */
    public Ref createTag(String tagName) throws SourceControlException {
        // Tags the current HEAD. A rejected name maps to INVALID_TAG_NAME and an existing tag to
        // DUPLICATE_TAG_NAME, so callers can tell these apart from other failures.
        try {
            loadGit();
            return fGit.tag().setName(tagName).call();
        } catch (InvalidTagNameException e) {
            throw new SourceControlException(e, ErrorCode.INVALID_TAG_NAME);
        } catch (RefAlreadyExistsException e) {
            throw new SourceControlException(e, ErrorCode.DUPLICATE_TAG_NAME);
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Delete a tag from the local repository
     * 
     * @throws SourceControlException
     */
    public void deleteTag(String tagName) throws SourceControlException {
        try {
            loadGit();
            // Deletes only the local tag; pushTag with forDelete removes it from the remote.
            fGit.tagDelete().setTags(tagName).call();
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Push tag to remote repository.
     * 
     * @param tagName
     *            The full tag name to push, for example, refs/tags/foo
     * @throws SourceControlException
     */
    public void pushTag(String tagName) throws SourceControlException {
        // Pushes the tag itself and does not delete it.
        pushTag(tagName, false);
    }

    /**
     * Push tag to remote repository.
     * 
     * @param tagName
     *            The full tag name to push, for example, refs/tags/foo
     * @throws SourceControlException
     */
    public void pushTag(String tagName, boolean forDelete) throws SourceControlException {
        try {
            loadGit();
            PushCommand pushCommand = fGit.push();

            configure(pushCommand);
            setAuthentication(pushCommand, fUrl);

            // Adds the push of all local tags on top of the explicit refspec below.
            pushCommand.setPushTags();

            RefSpec tagRef = new RefSpec(tagName);
            // For deletion the refspec has no source and the tag as its destination, which removes
            // that tag on the remote. It is forced, both in the refspec and on the command.
            if (forDelete) {
                tagRef = tagRef.setSourceDestination(null, tagName).setForceUpdate(true);
                pushCommand.setForce(true);
            }
            pushCommand.setRefSpecs(tagRef);

            Iterable<PushResult> pushResults = pushCommand.call();
            validatePushResult(pushResults, PUSH_CODE_SUCCESS_DEFAULT);

        } catch (SourceControlException sce) {
            // Avoid repackaging this into a generic SourceControlException
            throw sce;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Missing user name or password becomes an empty string, so a provider is always built.
     */
    protected UsernamePasswordCredentialsProvider getUsernamePasswordCredentialsProvider() {
        String userName = StringUtil.nil(fUserName) ? "" : fUserName;
        String password = StringUtil.nil(fPassword) ? "" : fPassword;
        return new UsernamePasswordCredentialsProvider(userName, password);
    }

    /**
     * Resolves any revision string to an object and opens it for reading its raw content. Returns
     * null when no repository exists or the name does not resolve.
     */
    public ObjectLoader getObjectContents(String gitObjectId) throws SourceControlException {
        try {
            if (!openIfExists())
                return null;
            ObjectId objectId = fGit.getRepository().resolve(gitObjectId);
            if (objectId == null)
                return null;
            return fGit.getRepository().open(objectId);
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Applies the timeout in seconds from fTimeout to commands that contact a remote.
     */
    private <C extends GitCommand, T> void configure(TransportCommand<C, T> cmd) {
        cmd.setTimeout(fTimeout);
    }

    /**
     * Writes every ref of the repository, HEAD included, into the bundle file supplied by the
     * subclass and returns the file's absolute path. It uses fGit directly, so the repository has
     * to be loaded first.
     */
    public String bundle() throws Exception {
        File bundle = getBundleFileForBundle();
        BundleWriter bw = new BundleWriter(fGit.getRepository());
        Map<String, Ref> refMap = fGit.getRepository().getAllRefs();
        //write all the refs in the repository to the bundle
        for (Ref ref : refMap.values()) {
            bw.include(ref);
        }
        // The stream is closed in the finally block whether or not writing succeeds.
        final FileOutputStream out = new FileOutputStream(bundle);
        try {
            bw.writeBundle(NullProgressMonitor.INSTANCE, out);
            return bundle.getAbsolutePath();
        } finally {
            out.close();
        }
    }

    /**
     * Credentials always come from the stored user name and password; the url argument is not read
     * here, and subclasses can override this method.
     */
    protected void setAuthentication(TransportCommand tc, String url) {
        tc.setCredentialsProvider(getUsernamePasswordCredentialsProvider());
    }

    /**
     * True when a mid server id is set and non-empty.
     */
    public boolean usesMidServer() {
        return StringUtil.notNil(fMidServerId);
    }

    /**
     * Empties gitDir, clones the bundle into it, then reopens the same folder through init and
     * fetches every ref from the bundle bytes under the same names. Local branches therefore match
     * the bundle as well as the remote-tracking refs do. Any failure becomes LOCAL_REPO_PROBLEM,
     * without the underlying exception.
     */
    public Git fetchFromBundle(File gitDir, File bundle) throws SourceControlException {
        try {
            FileUtils.cleanDirectory(gitDir);
            // perform an initial clone from the bundle
            CloneCommand cloneMidCommand = Git.cloneRepository();
            cloneMidCommand.setCloneSubmodules(true);
            cloneMidCommand.setCloneAllBranches(true);
            cloneMidCommand.setURI(bundle.getAbsolutePath());
            cloneMidCommand.setDirectory(gitDir);
            // The clone's handle is closed at once; init on the now-populated folder provides the
            // handle that is returned.
            cloneMidCommand.call().close();

            Git git = Git.init().setDirectory(gitDir).setBare(false).call();
            Repository gitRepo = git.getRepository();

            byte[] array = Files.readAllBytes(Paths.get(bundle.getAbsolutePath()));
            URIish uri = new URIish(bundle.getAbsolutePath());
            InputStream in = new ByteArrayInputStream(array);
            RefSpec rs = new RefSpec(REF_SPEC);
            Set<RefSpec> refs = Collections.singleton(rs);
            TransportBundleStream transport = new TransportBundleStream(gitRepo, uri, in);
            transport.fetch(NullProgressMonitor.INSTANCE, refs);
            transport.close();

            return git;
        } catch (Exception e) {
            throw new SourceControlException(ErrorCode.LOCAL_REPO_PROBLEM, "Failed to prepare the repository, contact support.");
        }
    }

    /**
     * Compute an abbreviation for the given commit.
     * 
     * @param commitId longer ObjectId to abbreviate
     * @return The hex commit id, abbreviated to 7
     * @throws SourceControlException
     */
    public String abbreviateCommitId(ObjectId commitId) throws SourceControlException {
        // Asks for a 7-character abbreviation of the id. The reader is closed in finally even when
        // abbreviation fails.
        ObjectReader reader = null;
        try {
            loadGit();

            reader = fGit.getRepository().newObjectReader();
            AbbreviatedObjectId abbreviatedObjectId = reader.abbreviate(commitId, 7);
            return abbreviatedObjectId.name();
        } catch (Exception e) {
            throw new SourceControlException(e);
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Without the properties file, or with an empty "path" entry, the app folder is the root.
     * Otherwise the path must exist and stay inside the root after canonicalization, so "../other"
     * is rejected. Read errors are wrapped with their message.
     */
    private File getOrCreateRepoAppDirectory(File repoRootDirectory) throws SourceControlException {
        // Load the sn_source_control.properties and store the app directory path
        try {
            File sourceControlPropertiesFile = new File(repoRootDirectory, SOURCE_CONTROL_PROPERTIES);
            if (!sourceControlPropertiesFile.exists()) {
                return repoRootDirectory;
            }
            Properties sourceControlProperties = new Properties();
            try (Reader reader = Files.newBufferedReader(sourceControlPropertiesFile.toPath())) {
                sourceControlProperties.load(reader);
            }

            fRepoAppDirectoryPath = sourceControlProperties.getProperty("path");
            if (StringUtil.nil(fRepoAppDirectoryPath)) {
                Log.info("sn_source_control.properties file does not have the app path defined, defaulting to the repo root");
                return repoRootDirectory;
            }

            File repoAppDirectory = new File(repoRootDirectory, fRepoAppDirectoryPath);
            if (!repoAppDirectory.exists() || !isInsideDirectory(repoRootDirectory, repoAppDirectory)) {
                throw new SourceControlException(String.format("Invalid path defined in sn_source_control_properties file for repo config %s, fix your configuration and try again", fFolderName));
            }
            return repoAppDirectory;
        } catch (IOException e) {
            throw new SourceControlException(String.format("Error reading sn_source_control.properties from the repo dir: %s", e.getMessage()));
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Path.startsWith compares
     * whole name elements, so "/repo2" does not count as inside "/repo".
     */
    private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
        Path base = baseDirectory.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return target.startsWith(base);
    }

    /**
     * Example: root "/r/" and app folder "/r/apps/x/" give "apps/x/"; an app folder equal to the
     * root gives an empty string.
     */
    public String getAppRepoBaseOrLegacyBasePath() throws Exception {
        return getRepoDirectory().toURI().relativize(getRepoAppFolder().toURI()).getPath();
    }

    /**
     * With nothing cached, loading the repository fills the folder in. With the content flag set,
     * the properties file is read again. The flag is cleared afterwards in either case.
     */
    public File getRepoAppFolder() throws SourceControlException {
        try {
            if (fRepoAppFolder == null) {
                // Perform lazy loading of app folder
                loadGit();
            } else if (fRepoContentUpdatedFromRemote) {
                fRepoAppFolder = getOrCreateRepoAppDirectory(getRepoDirectory());
            }
        } catch (Exception e) {
            throw new SourceControlException(e);
        }

        fRepoContentUpdatedFromRemote = false;

        return fRepoAppFolder;
    }

    /**
     * Loads the app folder first, because that is what reads the properties file; the result is
     * null when the file is absent.
     */
    public String getRepoAppDirectoryPath() throws SourceControlException {
        getRepoAppFolder(); //Ensure that it's loaded
        return fRepoAppDirectoryPath;
    }

    /**
     * This will simply checkout the given files, from both index branch and HEAD
     * 
     * @param filePaths
     * @throws Exception
     */
    public void resetAndCheckoutFiles(List<String> filePaths) throws Exception {
        // For each path, the reset restores its index entry from HEAD, then the checkout copies
        // that entry into the working tree. This order matters, because checking out first would
        // write the old index content. A null or empty list does nothing.
        loadGit();
        CheckoutCommand cc = fGit.checkout();
        ResetCommand rc = fGit.reset();
        if (null != filePaths) {
            for (String filePath : filePaths) {
                //This will simply check out but since we are calling both, this should reset first
                rc.addPath(filePath);
                cc.addPath(filePath);
            }
            if (filePaths.size() > 0) {
                rc.call();
                cc.call();
            }
        }
    }

    /**
     * Walks back from HEAD, optionally filtered by path, for at most maxCount commits. A
     * repository with no commits returns null.
     */
    public Iterable<RevCommit> logLastNCommits(String path, int maxCount) throws SourceControlException {
        try {
            if (!openIfExists()) {
                return null;
            }

            LogCommand logCommand = fGit.log();
            if (StringUtils.isNotEmpty(path)) {
                logCommand.addPath(path);
            }
            logCommand.setMaxCount(maxCount);
            return logCommand.call();
        } catch (NoHeadException ignore) {
            // No commits in this branch
            return null;
        } catch (Exception e) {
            throw new SourceControlException(e);
        }
    }

    /**
     * Throws DUPLICATE_TAG_NAME when any ref on the remote equals "refs/tags/" plus the name,
     * ignoring case, so "V1" clashes with refs/tags/v1. It uses fGit directly, so the repository
     * has to be loaded first.
     */
    public void checkDuplicateTag(String tagName) throws Exception {

        // check if the tag already exists in the remote repository
        LsRemoteCommand tagCmd = fGit.lsRemote();
        configure(tagCmd);
        setAuthentication(tagCmd, fUrl);

        Collection<Ref> refs = tagCmd.call();

        tagName = Constants.R_TAGS + tagName;
        for (Ref ref : refs) {
            if (tagName.equalsIgnoreCase(ref.getName())) {
                throw new SourceControlException(ErrorCode.DUPLICATE_TAG_NAME, TRACKER_MESSAGE_CREATE_TAG_DUP_NAME);
            }
        }
    }
}
