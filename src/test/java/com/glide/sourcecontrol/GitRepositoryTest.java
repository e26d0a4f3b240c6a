/*
 * Drives a Git repository wrapper end to end against real repositories on disk: each test gets a
 * fresh bare remote in a temp folder and clones it into work folders through Repo, a subclass that
 * supplies a root folder and bundle files and ignores progress and result callbacks. Tests commit,
 * branch, tag, push, fetch, reset and inspect history through JGit objects, and codeOf() checks
 * which ErrorCode a failing call raises. The bundles test shows a repository with mid server id
 * "mid1" and an init bundle cloning from that bundle.
 */
package com.glide.sourcecontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.glide.sourcecontrol.ISourceControlConstants.ErrorCode;

class GitRepositoryTest {

	/** The caller's subclass: its hooks do nothing but supply folders and bundles. */
	static class Repo extends AGitRepository {
		/**
		 * The working folder; null is allowed and makes loadGit fail with LOCAL_REPO_PROBLEM.
		 */
		final File root;
		/**
		 * Handed to the base class when it clones from a bundle.
		 */
		File bundleForInit;
		/**
		 * Target file for bundle(); null unless a test sets it.
		 */
		File bundleForBundle;

		Repo(String url, File root, String midServerId) {
			super(url, "cfg", "user", "pw", midServerId);
			this.root = root;
		}

		/**
		 * Callbacks stay empty so the tests judge only the repository state.
		 */
		protected void getTrackerByName(String msg) {
		}

		protected void updateResult(String key, HashMap<String, String> result) {
		}

		protected void success(String a, String b) {
		}

		protected void updateDetailMessage(String a, String b) {
		}

		protected void setMaxProgressValue(String a, int i) {
		}

		protected void updateProgressValue(String a, int i) {
		}

		protected File getOrCreateRepoRootFolder() {
			// Only the parent folders are created, leaving the root itself for the clone; a null
			// root is returned as is.
			if (root != null)
				root.getParentFile().mkdirs();
			return root;
		}

		protected String format(String format, String... args) {
			// Single quotes are doubled first because MessageFormat treats a quote as the start of
			// literal text: "can't {0}" with "x" gives "can't x" instead of "cant {0}".
			return MessageFormat.format(format.replace("'", "''"), (Object[]) args);
		}

		public File getBundleFileForInit() {
			return bundleForInit;
		}

		public File getBundleFileForBundle() {
			return bundleForBundle;
		}

		protected Git cloneGitFromBundle(File gitDir) throws SourceControlException {
			// Reads the init bundle through the base class's bundle fetch.
			return fetchFromBundle(gitDir, getBundleFileForInit());
		}
	}

	@TempDir
	Path tmp;
	String url;

	@BeforeEach
	void remote() throws Exception {
		// A new bare remote per test, so pushes in one test never reach another.
		File bare = tmp.resolve("remote.git").toFile();
		Git.init().setBare(true).setDirectory(bare).call().close();
		url = "file://" + bare.getAbsolutePath();
	}

	Repo repo(String name) {
		// Every clone lives under work/<name>; two Repo objects with the same name share a folder,
		// which is how tests reopen an existing clone.
		return new Repo(url, tmp.resolve("work").resolve(name).toFile(), "");
	}

	static void write(Repo repo, String file, String text) throws Exception {
		Path path = repo.root.toPath().resolve(file);
		Files.createDirectories(path.getParent());
		Files.writeString(path, text);
	}

	/** Writes the file, stages everything and commits. */
	static RevCommit commitFile(Repo repo, String file, String text, String message) throws Exception {
		write(repo, file, text);
		repo.addAll();
		return repo.commit(message);
	}

	/** A clone holding one pushed commit on master. */
	Repo seeded(String name) throws Exception {
		Repo repo = repo(name);
		// loadGit clones the still-empty remote, so the push below gives the remote its first
		// branch.
		repo.loadGit();
		commitFile(repo, "f.txt", "one", "first");
		repo.push(false, "master");
		return repo;
	}

	static ErrorCode codeOf(Executable call) {
		// Fails the test unless the call throws SourceControlException, and returns that
		// exception's error code.
		return assertThrows(SourceControlException.class, call::run).getErrorCode();
	}

	interface Executable {
		/**
		 * Unlike Runnable it may throw checked exceptions, so references such as loadGit fit.
		 */
		void run() throws Exception;
	}

	static <T> List<String> names(Iterable<T> items, Function<T, String> name) {
		List<String> list = new ArrayList<>();
		// Maps each item to a string in iteration order, for comparing ref names, messages or
		// paths as lists.
		items.forEach(item -> list.add(name.apply(item)));
		return list;
	}

	@Test
	void clonesThenReopens() throws Exception {
		Repo first = repo("a");
		first.loadGit();
		// The first load clones; loading the same folder again opens the existing clone without
		// cloning.
		assertTrue(first.isCloneOperationPerformed());
		Repo again = repo("a");
		again.loadGit();
		assertFalse(again.isCloneOperationPerformed());

		Repo otherUrl = new Repo("file:///elsewhere.git", first.root, "");
		// An existing clone reopened with another remote URL is rejected instead of repointed.
		assertEquals(ErrorCode.URL_CHANGE_NOT_SUPPORTED, codeOf(otherUrl::loadGit));
		Repo noRoot = new Repo(url, null, "mid1");
		assertEquals(ErrorCode.LOCAL_REPO_PROBLEM, codeOf(noRoot::loadGit));
	}

	@Test
	void appFolderFromProperties() throws Exception {
		Repo plain = seeded("a");
		// Without a properties file the app folder is the repository root and the base path is
		// empty.
		assertEquals(plain.root.getCanonicalFile(), plain.getRepoAppFolder().getCanonicalFile());
		assertEquals("", plain.getAppRepoBaseOrLegacyBasePath());

		Files.createDirectories(plain.root.toPath().resolve("apps/x"));
		// Written into the existing clone; a new Repo on the same folder reads it.
		write(plain, AGitRepository.SOURCE_CONTROL_PROPERTIES, "path=apps/x\n");
		Repo app = repo("a");
		assertEquals("apps/x", app.getRepoAppDirectoryPath());
		// The base path is the configured directory plus a trailing slash.
		assertEquals("apps/x/", app.getAppRepoBaseOrLegacyBasePath());

		write(plain, AGitRepository.SOURCE_CONTROL_PROPERTIES, "path=../..\n");
		// A path leading outside the repository root is refused.
		assertThrows(SourceControlException.class, () -> repo("a").getRepoAppFolder());
	}

	@Test
	void stagesAndCommits() throws Exception {
		Repo repo = seeded("a");
		RevCommit first = repo.log("HEAD", 1).iterator().next();
		// Without an explicit identity the author email is derived from the user name "user".
		assertEquals("user@unregistered.platform.example", first.getAuthorIdent().getEmailAddress());
		write(repo, "g.txt", "two");
		repo.add("g.txt");
		RevCommit second = repo.commit("second", "ann", "ann@example.com");
		assertEquals("ann", second.getCommitterIdent().getName());

		write(repo, "f.txt", "changed");
		assertTrue(repo.status().getModified().contains("f.txt"));
		// Restores the listed file to its committed content, leaving a clean status.
		repo.resetAndCheckoutFiles(List.of("f.txt"));
		assertTrue(repo.status().isClean());

		repo.rmAll();
		// Both tracked files, f.txt and g.txt, are staged as removed.
		assertEquals(2, repo.status().getRemoved().size());
	}

	@Test
	void hardResets() throws Exception {
		Repo repo = seeded("a");
		String first = repo.getHeadRefId();
		commitFile(repo, "f.txt", "two", "second");
		// A successful reset returns a result, and HEAD and the working file go back to the first
		// commit.
		assertNotNull(repo.hardReset(first));
		assertEquals(first, repo.getHeadRefId());
		assertEquals("one", Files.readString(repo.root.toPath().resolve("f.txt")));
		// An unknown ref returns null instead of throwing, while an empty ref raises
		// INVALID_REF_TO_RESET_BEFORE_EXPORT.
		assertNull(repo.hardReset("no-such-ref"));
		assertEquals(ErrorCode.INVALID_REF_TO_RESET_BEFORE_EXPORT, codeOf(() -> repo.hardReset("")));
		write(repo, "f.txt", "dirty");
		// forceHardReset accepts an empty ref and discards the uncommitted change, leaving HEAD's
		// content.
		repo.forceHardReset("");
		assertEquals("one", Files.readString(repo.root.toPath().resolve("f.txt")));
	}

	@Test
	void localBranches() throws Exception {
		Repo repo = seeded("a");
		repo.createBranch("feature");
		// Checking out a branch that does not exist yet creates it and makes it current;
		// createBranch above did not switch branches.
		repo.checkout("other", false);
		assertEquals("other", repo.getCurrentBranch());
		assertEquals(List.of("refs/heads/feature", "refs/heads/master", "refs/heads/other"),
				names(repo.branchList(repo.getHeadRefId(), null), Ref::getName));
		// The second argument "remote" lists remote-tracking refs.
		assertTrue(names(repo.branchList(null, "remote"), Ref::getName).contains("refs/remotes/origin/master"));
		repo.renameBranch("feature", "renamed");
		// deleteBranch returns the full names of the refs it removed.
		assertEquals(List.of("refs/heads/renamed"), repo.deleteBranch("renamed", true));
		repo.checkoutOrphan("orphan");
		assertEquals("orphan", repo.getCurrentBranch());

		assertEquals("refs/heads/x", repo.getFullBranchName("x"));
		assertEquals("refs/remotes/origin/x", repo.getRemoteFullBranchName("x"));
		assertEquals("x", repo.getShortBranchName("refs/remotes/origin/x"));
		assertEquals(ErrorCode.INVALID_BRANCH_NAME, codeOf(() -> repo.createBranch("a@b")));
	}

	@Test
	void pushesAndDeletesRemoteBranches() throws Exception {
		Repo repo = seeded("a");
		repo.createBranch("feature");
		repo.push(false, "feature");
		assertTrue(repo.lsRemote().containsKey("refs/heads/feature"));
		repo.deleteRemoteBranch("feature");
		// feature is gone from the remote afterwards, but master stays, as the next assertion
		// shows.
		repo.deleteRemoteBranch("master");
		assertEquals(Set.of("HEAD", "refs/heads/master"), repo.lsRemote().keySet());

		Repo other = repo("b");
		other.loadGit();
		commitFile(other, "x.txt", "x", "other");
		other.push(false, "master");
		// repo is now a commit behind the remote, which got "other" from clone "b", so its push
		// fails with REPO_HAS_CHANGES.
		commitFile(repo, "y.txt", "y", "behind");
		assertEquals(ErrorCode.REPO_HAS_CHANGES, codeOf(() -> repo.push(false, "master")));
	}

	@Test
	void fetchesAndPulls() throws Exception {
		Repo empty = repo("e");
		empty.loadGit();
		// Pulling from a remote with no commits returns null.
		assertNull(empty.pull());

		Repo repo = seeded("a");
		Repo other = repo("b");
		other.loadGit();
		commitFile(repo, "g.txt", "two", "second");
		repo.push(false, "master");

		assertNotNull(other.fetch());
		// fetch followed by mergeFetchHead brings the new commit into the other clone's working
		// tree.
		assertTrue(other.mergeFetchHead().getMergeStatus().isSuccessful());
		assertTrue(Files.exists(other.root.toPath().resolve("g.txt")));
		commitFile(repo, "h.txt", "three", "third");
		repo.push(false, "master");
		assertTrue(other.pull().isSuccessful());
		assertEquals(repo.getHeadRefId(), other.getHeadRefId());
		// After pull both clones and the remote's master point at the same commit.
		assertEquals(repo.getHeadRefId(), other.lsRemote().get("refs/heads/master").getObjectId().getName());
	}

	@Test
	void tags() throws Exception {
		Repo repo = seeded("a");
		repo.createTag("v1");
		assertEquals(List.of("refs/tags/v1"), names(repo.getTags(), Ref::getName));
		repo.pushTag("refs/tags/v1");
		assertEquals(List.of("refs/tags/v1"), names(repo.getRemoteTags(), Ref::getName));
		// The duplicate check ignores case, so "V1" clashes with the existing "v1".
		assertEquals(ErrorCode.DUPLICATE_TAG_NAME, codeOf(() -> repo.checkDuplicateTag("V1")));
		assertEquals(ErrorCode.DUPLICATE_TAG_NAME, codeOf(() -> repo.createTag("v1")));
		assertEquals(ErrorCode.INVALID_TAG_NAME, codeOf(() -> repo.createTag("bad..name")));

		repo.deleteTag("v1");
		assertTrue(repo.getTags().isEmpty());
		// The second argument true removes on the remote a tag already deleted locally.
		repo.pushTag("refs/tags/v1", true);
		assertTrue(repo.getRemoteTags().isEmpty());
	}

	@Test
	void history() throws Exception {
		Repo repo = seeded("a");
		RevCommit first = repo.log("HEAD", 1).iterator().next();
		commitFile(repo, "g.txt", "two", "second");
		RevCommit second = repo.log("HEAD", 1).iterator().next();

		assertEquals(List.of("second", "first"), names(repo.logAll(), RevCommit::getShortMessage));
		// Only commits that touched f.txt are listed, so "second", which added g.txt, is left out.
		assertEquals(List.of("first"), names(repo.logLastNCommits("f.txt", 5), RevCommit::getShortMessage));
		assertEquals(List.of("g.txt"), names(repo.getChangesForCommit(second), DiffEntry::getNewPath));
		assertEquals(List.of("g.txt"), names(repo.diff(second.getName(), first.getName()), DiffEntry::getNewPath));
		// "HEAD:g.txt" names the file g.txt in the HEAD commit.
		assertEquals("two", new String(repo.getObjectContents("HEAD:g.txt").getBytes()));
		assertEquals(second.getName().substring(0, 7), repo.abbreviateCommitId(second));
		repo.rmAll();
		write(repo, "f.txt", "changed");
		RevCommit third = commitFile(repo, "h.txt", "three", "third");
		// The third commit modifies f.txt (rewritten after rmAll), deletes g.txt and adds h.txt,
		// listed in path order.
		assertEquals(List.of("MODIFY", "DELETE", "ADD"), names(repo.getChangesForCommit(third), d -> d.getChangeType().name()));
	}

	@Test
	void bundles() throws Exception {
		Repo repo = seeded("a");
		repo.createTag("v1");
		// bundle() writes here and returns the path it wrote.
		repo.bundleForBundle = tmp.resolve("all.bundle").toFile();
		String bundle = repo.bundle();

		Repo mid = new Repo(url, tmp.resolve("work/mid").toFile(), "mid1");
		mid.bundleForInit = new File(bundle);
		mid.loadGit();
		assertTrue(mid.isCloneOperationPerformed());
		assertEquals(repo.getHeadRefId(), mid.getHeadRefId());
		// The bundle carries tags as well as branches.
		assertEquals(List.of("refs/tags/v1"), names(mid.getTags(), Ref::getName));
		assertTrue(names(mid.branchList(null, null), Ref::getName).contains("refs/heads/master"));
		// lsRemote still reaches the remote URL, whose master came from the seeded push.
		assertTrue(mid.lsRemote().containsKey("refs/heads/master"));

		File junk = tmp.resolve("junk.bundle").toFile();
		Files.writeString(junk.toPath(), "not a bundle");
		// A file that is not a bundle is reported as LOCAL_REPO_PROBLEM.
		assertEquals(ErrorCode.LOCAL_REPO_PROBLEM, codeOf(() -> mid.fetchFromBundle(tmp.resolve("work/j").toFile(), junk)));
	}

	@Test
	void errorCodes() {
		assertEquals(ErrorCode.INVALID_CHECKSUM, ErrorCode.getIfPresent("INVALID_CHECKSUM"));
		// Descriptions are looked up by the numeric code as a string; "1007" belongs to
		// INVALID_CHECKSUM.
		assertEquals(ErrorCode.INVALID_CHECKSUM.getMessage(), ErrorCode.getDescriptionByCode("1007"));
		// An unknown code gives null.
		assertNull(ErrorCode.getDescriptionByCode("9999"));
		assertEquals(ErrorCode.MID_UNKNOWN_MID.getMessage(), ErrorCode.getDescriptionByCode(Integer.toString(ErrorCode.MID_UNKNOWN_MID.getCode())));
	}
}
