package com.glide.sourcecontrol;

import com.google.common.base.Enums;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.transport.RemoteRefUpdate.Status;

/**
 * This interface stores constants used within the com.glide.sourcecontrol
 * package.
 */
public interface ISourceControlConstants {
    /** A list of push codes treated as a default success */
    public static final List<Status> PUSH_CODE_SUCCESS_DEFAULT = Arrays.asList(Status.OK, Status.UP_TO_DATE);

    /** A list of push codes treated as a default success for newly created branches */
    public static final List<Status> PUSH_CODE_SUCCESS_CREATE_BRANCH = Arrays.asList(Status.OK, Status.UP_TO_DATE, Status.REJECTED_NONFASTFORWARD, Status.REJECTED_REMOTE_CHANGED);

    /** Message displayed when a tracker does not exist */
    public static final String MESSAGE_TRACKER_DOES_NOT_EXIST = "The source control operation you have requested a status for does not exist";

    /** Indicates the error message that changes are present and prevent an export */
    public static final String ERROR_MESSAGE_CHANGES_ARE_PRESENT = "Changes are present in the repository that must be applied before an export can be performed";

    /** Message for awaiting report result */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_AWAITING_REPORT = "The remote repository did not provide a response code. Please validate if your changes are in the remote repository and try again if necessary.";

    /** Message for non-existing result.
     * A given reference is neither on the remote, nor locally.
     */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_NON_EXISTING = "The remote repository rejected your change because the branch does not exist.";

    /** Message for not attempted result.
     * The update was not attempted.
     */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_NOT_ATTEMPTED = "There was a problem sending your changes to the remote repository and this change was not attempted. Please try again.";

    /** Message rejected noDelete result.
    The remote rejected the delete because of the servers noDelete flag.
    */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_NO_DELETE = "This update was rejected by the remote repository because your change is attempting to delete something that is protected by the repository's policy.";

    /** Message rejected other reason result.
    The remote rejected due to an unknown reason.
    */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_OTHER_REASON = "The remote repository rejected this change with a custom message: {0}";

    /** Message rejected other reason result with no detailed.
    The remote rejected due to an unknown reason.
    */
    public static final String ERROR_MESSAGE_REMOTE_SERVER_REJECTED_PUSH_WITH_REJECTED_OTHER_REASON_NO_DETAIL = "The remote repository rejected this change for an unknown reason.";

    /** A reference to the app */
    public static final String SYS_APP = "sys_app";

    /** A reference to the repo config */
    public static final String SYS_REPO_CONFIG = "sys_repo_config";

    /** A reference the repo branch */
    public static final String SYS_REPO_BRANCH = "sys_repo_branch";

    /** a reference to the repo stash */
    public static final String SYS_REPO_STASH = "sys_repo_stash";

    /** a reference to the sys repo tag */
    public static final String SYS_REPO_TAG = "sys_repo_tag";

    /** Mid server id, used in payload */
    public static final String MID_SERVER_ID = "mid_server_id";

    /** Mid server message id, used in payload */
    public static final String ECC_MESSAGE_ID = "ecc_message_id";

    /** Status message when creating local cache */
    public static final String TRACKER_DETAIL_CREATING_LOCAL_STORAGE = "Creating local storage";

    /** Status message when opening a git repository */
    public static final String TRACKER_DETAIL_OPENING_GIT_REPOSITORY = "Opening git repository";

    /** Status message when cloning a git repository */
    public static final String TRACKER_DETAIL_CLONING_GIT_REPOSITORY = "Cloning git repository";

    /** Prefix for tracker messages coming from a MID Server */
    public static final String MID_SERVER_TRACKER_MESSAGE_PREFIX = "MID: ";

    /** All API's that execute on a MID Server start with this message */
    public static final String TRACKER_MESSAGE_START_PROCESSING = "Starting processing on the MID Server";

    /** All API's that execute on a MID Server end with this message on success */
    public static final String TRACKER_MESSAGE_PROCESSING_COMPLETE = "Processing completed on the MID Server";

    /** API message when getting a bundle */
    public static final String TRACKER_MESSAGE_GET_INCOMING_BUNDLE = "Getting the incoming bundle";

    /** API message when creating an outgoing bundle */
    public static final String TRACKER_MESSAGE_CREATE_OUTGOING_BUNDLE = "Creating the outgoing bundle";

    /** API message while waiting for mid server */
    public static final String TRACKER_MESSAGE_WAITING_FOR_MID_SERVER = "Waiting for MID Server";

    /** API message when failing to download bundle */
    public static final String TRACKER_MESSAGE_GET_BUNDLE_FAILURE = "Failure downloading the bundle from the instance";

    /** API message when debug download bundle successfully */
    public static final String TRACKER_MESSAGE_GET_BUNDLE_SUCCESS = "Bundle downloaded from the instance successfully";

    /** API message when the application has local changes */
    public static final String TRACKER_MESSAGE_APP_DIRTY = "The application has been changed since it was last imported or exported. Either export the changes or elect to lose unsaved work.";

    /** API message when the application is already up to date */
    public static final String TRACKER_MESSAGE_APP_CURRENT = "Import was canceled because the application appears to be up to date. To import anyway set the flag to execute even if current.";

    /** Message when checking for dirty application */
    public static final String TRACKER_MESSAGE_IMPORT_APP_CHECK_APP_DIRTY = "Checking if the application has local changes.";

    /** Message when checking if application already exists */
    public static final String TRACKER_MESSAGE_IMPORT_APP_CHECK_IF_APP_CURRENT = "Checking if the application is already up to date.";

    /** Message when validating the incoming application */
    public static final String TRACKER_MESSAGE_IMPORT_APP_VALIDATE_APP = "Validating the application to import.";

    /** Message when uninstalling the incoming application */
    public static final String TRACKER_MESSAGE_IMPORT_APP_UNINSTALL_APP = "Uninstalling the application.";

    /** Message when installing the new application */
    public static final String TRACKER_MESSAGE_IMPORT_APP_INSTALL_APP = "Importing the application.";

    /** Message when sanitizing the application */
    public static final String TRACKER_MESSAGE_SANITIZING_APP = "Sanitizing the application.";

    /** Message when failing to create a duplicate branch */
    public static final String TRACKER_MESSAGE_CREATE_BRANCH_DUP_NAME = "Create branch was canceled because the branch name is a duplicate of a previous branch name.";

    /** Message when creating a branch locally */
    public static final String TRACKER_MESSAGE_CREATE_BRANCH_LOCAL_CREATE_BRANCH = "Creating branch locally";

    /** Message when switching to a branch locally */
    public static final String TRACKER_MESSAGE_CREATE_BRANCH_LOCAL_CHECKOUT_BRANCH = "Switching to new branch";

    /** Message when pushing a new branch */
    public static final String TRACKER_MESSAGE_CREATE_BRANCH_PUSH_BRANCH = "Creating new branch '{0}' remotely";

    /** Message when creating a branch succeeds */
    public static final String TRACKER_MESSAGE_CREATE_BRANCH_SUCCESS = "Successfully created new branch '{0}'";

    /** Message when creating a tag locally */
    public static final String TRACKER_MESSAGE_CREATE_TAG_LOCAL_CREATE_TAG = "Creating tag locally";

    /** Message when failing to create a duplicate tag */
    public static final String TRACKER_MESSAGE_CREATE_TAG_DUP_NAME = "Create tag was canceled because the tag name is a duplicate of a previous tag name.";

    /** Message when pushing a tag */
    public static final String TRACKER_MESSAGE_CREATE_TAG_PUSH_TAG = "Committing new tag to source control";

    /** Message when creating a tag succeeds */
    public static final String TRACKER_MESSAGE_CREATE_TAG_SUCCESS = "Successfully created new tag '{0}'";

    /** Message when validating a stash preview */
    public static final String TRACKER_MESSAGE_VALIDATING_STASH_PREVIEW = "Validating stash preview";

    /** Message when committing a stash preview */
    public static final String TRACKER_MESSAGE_COMMITTING_STASH_PREVIEW = "Committing stash preview";

    /** Message when committing a stash preview with name */
    public static final String TRACKER_MESSAGE_COMMITTING_STASH_PREVIEW_NAMED = "Committing stash preview named {0}";

    /** Message for success of committing a stash */
    public static final String TRACKER_MESSAGE_COMMIT_STASH_SUCCESS = "Successfully committed stash into the instance";

    /** Message for success of generating a stash preview */
    public static final String TRACKER_MESSAGE_GENERATE_STASH_SUCCESS = "Successfully generated a stash preview";

    /** Message when generating stash preview records */
    public static final String TRACKER_MESSAGE_GENERATING_STASH_PREVIEW_RECORDS = "Generating stash preview records";

    /** Message when previewing the stash on the instance */
    public static final String TRACKER_MESSAGE_PREVIEWING_STASH = "Running the update set previewer on the stash";

    /** Message when checking for git conflicts */
    public static final String TRACKER_MESSAGE_CHECKING_GIT_CONFLICTS = "Checking for git conflicts";

    /** Message when checking for local conflicts */
    public static final String TRACKER_MESSAGE_CHECKING_LOCAL_CONFLICTS = "Checking for conflicting local changes";

    /** Message when checking for read access */
    public static final String TRACKER_MESSAGE_TEST_CONNECTION_CHECK_READ = "Checking user's read access";

    /** Message when checking the repository URL */
    public static final String TRACKER_MESSAGE_TEST_CONNECTION_CHECK_URL = "Checking the url of git repository";

    /** Message when checking for write access */
    public static final String TRACKER_MESSAGE_TEST_CONNECTION_CHECK_WRITE = "Checking user's write access";

    /** API message when validating application */
    public static final String TRACKER_MESSAGE_VALIDATE_APP = "Validating Application";

    /** Message displayed upon successfully completing a test connection */
    public static final String TRACKER_MESSAGE_TEST_CONNECTION_SUCCESS = "Connection is OK";

    /** Message displayed when test connection fails */
    public static final String TRACKER_MESSAGE_TEST_CONNECTION_FAILURE = "Test Connection failed";

    /** Message displayed when atempting to export the app */
    public static final String TRACKER_MESSAGE_EXPORT_APP = "Attempting to Export App";

    /** This operation failed */
    public static final String TRACKER_MESSAGE_THIS_OPERATION_FAILED = "This operation failed";

    /** This operation succeeded */
    public static final String TRACKER_MESSAGE_THIS_OPERATION_SUCCEEDED = "This operation succeeded";

    /** Indicates an unexpected error for which the user must check the log */
    public static final String TRACKER_MESSAGE_WRITE_ACCESS_CLEANUP_FAILED = "Test Connection encountered an unexpected error while checking write access. Check the node log file";

    /** Indicates that the app is not in scope and must be switched to */
    public static final String TRACKER_MESSAGE_OUT_OF_SCOPE = "Switch to application '{0}' before operating on it";

    /** Indicates that the app already exists in an import */
    public static final String TRACKER_MESSAGE_APP_ALREADY_EXISTS = "An application with the name '{0}' already exists";

    /** Indicates that the app already is linked to a different repo*/
    public static final String TRACKER_MESSAGE_APP_ASSOCIATED_WITH_DIFF_REPO = "Application '{0}' is already associated with another repository configuration";

    /** Indicates that the app already exists in an import and is out of scope */
    public static final String TRACKER_MESSAGE_IMPORT_APP_ALREADY_EXISTS_AND_OUT_OF_SCOPE = "An application with the name '{0}' already exists.  Switch to application '{0}' before operating on it";

    /** Indicates saving the bundle from the ecc queue response failed */
    String TRACKER_MESSAGE_SAVE_BUNDLE_FAILED = "Saving the bundle from the ecc queue response failed";

    /** Indicates a bad ecc response occurred */
    String TRACKER_MESSAGE_BAD_ECC_RESPONSE = "Invalid response to an ECC request";

    /** Successfully exported given commit into source control */
    String TRACKER_MESSAGE_EXPORT_SUCCESS_SHA1 = "Successfully committed {0} to source control";

    /** Successfully imported given sha1 from source control */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1 = "Successfully applied commit {0} from source control";

    /**
     * Success message when switching branches
     */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS = "Successfully switched to branch '{0}'";

    /**
     * Message for loading remote changes in list
     */
    String TRACKER_MESSAGE_LOADING_BRANCH_TAG_CHANGES = "Loading branch and tag changes from the remote repository";

    /**
     * Message for refresh completed
     */
    String TRACKER_MESSAGE_REFRESH_REPOSITORY_SUCCESS = "Successfully refreshed metadata from remote repository";

    /** Successfully imported sha1 from source control with warnings */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS = "Successfully applied commit {0} from source control with {1} warning(s)";

    /** Successfully switched branch with warnings */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS = "Successfully switched to branch '{0}' with {1} warning(s)";

    /** Successfully imported sha1 from source control with warnings and also exported tag */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME = "Successfully applied commit {0} from source control with {1} warning(s). You can review the commit under tag: {2}.";

    /** Successfully switched branch with warnings and also exported tag */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME = "Successfully switched to branch '{0}' with {1} warning(s). You can review the commit under tag: {2}.";

    /** Successfully switched branch with exported tag */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME = "Successfully switched to branch '{0}'. You can review the commit under tag: {1}.";

    /** Successfully imported sha1 from source control and also exported tag */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME = "Successfully applied commit {0} from source control. You can review the commit under tag: {1}.";

    /** Message for successful import with warnings and error exporting tag */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME_ERROR = "Successfully applied commit {0} from source control with {1} warning(s). Error exporting tag. Check the logs for details";

    /** Message for successful branch switch with warnings and error exporting tag */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR = "Successfully switched to branch '{0}' with {1} warning(s). Error exporting tag. Check the logs for details";

    /** Message for successful branch switch and error exporting tag */
    String TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR = "Successfully switched to branch '{0}'. Error exporting tag. Check the logs for details";

    /** Message for successful import and error exporting tag */
    String TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME_ERROR = "Successfully applied commit {0} from source control. Error exporting tag. Check the logs for details";

    /**
     * Success message when committing a create and switch branch operation
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS = "Successfully created and switched to branch '{0}'";

    /**
     * Success message when committing a create and switch branch operation with warnings and exported tag
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME = "Successfully created and switched to branch '{0}' with {1} warning(s). You can review the commit under tag: {2}.";

    /**
     * Success message when committing a create and switch branch operation with exported tag
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME = "Successfully created and switched to branch '{0}'. You can review the commit under tag: {1}.";

    /**
     * Success message when committing a create and switch branch operation with external changes warnings and error exporting tag
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR = "Successfully created and switched to branch '{0}' with {1} warning(s). Error exporting tag. Check the logs for details";

    /**
     * Success message when committing a create and switch branch operation and error exporting tag
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR = "Successfully created and switched to branch '{0}'. Error exporting tag. Check the logs for details";

    /**
     * Success message when committing a create and switch branch operation with warnings
     */
    String TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS = "Successfully created and switched to branch '{0}' with {1} warning(s)";

    /**
     * Template used to generate name of exported tag for sanitized apps.
     * EG Sanitized app named fooBar-Snapshot-1.0.0 would have a tag name of snc/sanitized/fooBar-Snapshot-1.0.0
     *
     */
    String SOURCE_CONTROL_SANITIZED_TAG_NAME = "snc/sanitized/%s";

    /** Name of refresh repository tracker */
    String TRACKER_NAME_REFRESH_REPOSITORY = "Refreshing metadata from the remote repository";

    /** Name of initializing the repository tracker */
    String TRACKER_NAME_INITIALIZING_THE_GIT_REPOSITORY = "Initializing the git repository";

    /** Name of test connection tracker */
    String TRACKER_NAME_TEST_CONNECTION = "Testing the connection to the repository";

    /** Name of register repo tracker */
    String TRACKER_NAME_REGISTER_A_REPOSITORY = "Registering a repository";

    /** name of the store repo config tracker */
    String TRACKER_NAME_STORE_REPOSITORY_INFORMATION = "Storing repository information";

    /** name of create branch tracker */
    String TRACKER_NAME_CREATE_BRANCH = "Creating branch on the repository";

    /** name of import application tracker */
    String TRACKER_NAME_IMPORT_APPLICATION = "Importing application from the repository";

    /** name of export application tracker */
    String TRACKER_NAME_EXPORT_APPLICATION = "Exporting application to the repository";

    /** name of create tag tracker */
    String TRACKER_NAME_CREATE_TAG = "Creating tag on the repository";

    /** name of export stash commit tracker */
    String TRACKER_NAME_COMMIT_STASH = "Committing stash into instance";

    /** name of generate stash preview tracker */
    String TRACKER_NAME_GENERATE_STASH = "Generating stash preview for the current state";

    /** Name of class in tracker results */
    String TRACKER_RESULT_KEY_EXCEPTION_CLASS = "exception.class";

    /** message of class in tracker results */
    String TRACKER_RESULT_KEY_EXCEPTION_MESSAGE = "exception.message";

    /** symbol to use to indicate a clone was performed */
    String TRACKER_RESULT_KEY_CLONE_PERFORMED = "clone.performed";

    /** Symbol to use when return a predefined error code */
    public static final String TRACKER_RESULT_KEY_ERROR_CODE = "error.code";

    /** Symbol to use when return a pre-deined error message */
    public static final String TRACKER_RESULT_KEY_ERROR_MESSAGE = "error.message";

    /** Symbol to use when tracking the repo config row */
    String TRACKER_RESULT_KEY_SYS_REPO_CONFIG_SYS_ID = "sys_repo_config.sys_id";

    /** Symbol to use when tracking the app associated with a tracker */
    String TRACKER_RESULT_KEY_SYS_APP_SYS_ID = "sys_app.sys_id";

    /** Symbol for when inserting exported tag to external changes */
    String TRACKER_RESULT_KEY_SYS_REPO_TAG_OBJECT_ID = "sys_repo_tag.object_id";

    /** Symbol to use when give user new stash */
    String TRACKER_RESULT_KEY_SYS_REPO_STASH_SYS_ID = "sys_repo_stash.sys_id";

    /** Symbol to show upgrade history */
    String TRACKER_RESULT_UPGRADE_HISTORY = "sys_upgrade_history.object_id";

    /** Symbol to show upgrade warning count */
    String TRACKER_RESULT_UPGRADE_WARNING_COUNT = "sys_upgrade_history.warning_count";

    /** Symbol to show upgrade error count */
    String TRACKER_RESULT_UPGRADE_ERROR_COUNT = "sys_upgrade_history.error_count";

    /** The tracker result tokens to copy */
    Set<String> COPY_TRACKER_RESULT_TOKENS = Collections.unmodifiableSet(Sets.newHashSet(TRACKER_RESULT_UPGRADE_HISTORY, TRACKER_RESULT_UPGRADE_WARNING_COUNT, TRACKER_RESULT_UPGRADE_ERROR_COUNT));

    /** Tracker state code when no state is present */
    int TRACKER_STATE_CODE_NO_TRACKER = -1;

    /** Tracker state code when tracker was cancelled */
    int TRACKER_STATE_CODE_CANCELLED = -2;

    /** Tracker state code when tracker is pending */
    int TRACKER_STATE_CODE_PENDING = -3;

    /** Tracker state code when tracker is currently running */
    int TRACKER_STATE_CODE_RUNNING = -4;

    /** Tracker state code when error code is expected and is not present */
    int TRACKER_STATE_CODE_NO_ERROR_CODE = -6;

    /** Tracker state code when tracker result contained a non integer result for error code **/
    int TRACKER_STATE_CODE_ERROR_CODE_IS_NOT_AN_INTEGER = -7;

    /** Successful completion tracker state */
    int TRACKER_STATE_CODE_SUCCESS = 0;

    /** Repository Configuration class parameter */
    String REPOSITORY_CONFIGURATION = "Repository Configuration";

    /** UI action parameter */
    String SCOPE = "scope";

    /** Update set description for local */
    String LOCAL_UPDATE_SET_DESCRIPTION = "Stash committed onto instance.\nChanges previewed in stash named \"{2}\".\nChanges developed on commit {0}.\nChanges applied to commit {1}. Contains changes overwritten by operation {1}.";

    /** Update set name for local */
    String LOCAL_UPDATE_SET_NAME = "Changes committed from stash (see description)";

    /** Update set description for a stash */
    String STASH_DESCRIPTION = "Changes developed on commit {0} and then stashed.\nDoes not target a particular commit.\nCan be previewed multiple times onto multiple commits. Contains changes overwritten by operation {1}.";

    /** Update set description for a stash with message */
    String STASH_DESCRIPTION_WITH_MESSAGE = "{2}.\nChanges developed on commit {0}.\nDoes not target a particular commit.\nCan be previewed multiple times onto multiple commits. Contains changes overwritten by operation {1}.";

    /** Update set name for a stash */
    String STASH_NAME = "Stash of changes on {0}";

    /** Update set description for a stash preview */
    String STASH_PREVIEW_DESCRIPTION = "Preview of stash commit.\nChanges developed on commit {0}.\nPreview of changes being applied to commit {1}.\nCan be committed once all preview problems are resolved.";

    /** Update set name for a stash preview */
    String STASH_PREVIEW_NAME = "Stash preview to apply to {1}";

    /** File that contains the checksum */
    String CHECKSUM_FILENAME = "checksum.txt";

    /** Salt used when computing the repository checksum */
    String CHECKSUM_SALT = "CHECKSUM_SALT_PLACEHOLDER";

    /** The plugin URL from which to retrieve the resource */
    String CHECKSUM_PLUGIN_URL = "plugin://com.glide.source_control/resource/resource.txt";

    /** The classpath URL from which to retrieve the resource */
    String CHECKSUM_CLASSPATH_URL = "classpath://GLIDE-INF/plugins/com.glide.source_control/resource/resource.txt";

    /** Extension of .git */
    String DOT_GIT = ".git";

    /** The name of the read me file */
    String README_FILE_NAME = "README.md";

    /** The contents of the read me file */
    String README_FILE_CONTENTS = "# Generated files" + "\nThis repository contains generated files and a checksum." + "\n" + "\nIf you find yourself unable to import your repository due to the presence of files edited outside an instance of ServiceNow, merge commits that mix files from different revisions, or other data that does not match the checksum, you may recover using either of the following techniques:" + "\n* Remove the problem commits:" + "\n  1. Clone your repository to a personal computer with the git command line tools installed and open a git command prompt in the repository root" + "\n  2. Run `git log` and take note of the SHA1s of the problem commits" + "\n  3. Build revert commits using `git revert SHA1` repeatedly, working backward in time, for each commit that introduced changes not generated by a ServiceNow instance" + "\n  4. Run `git push`" + "\n" + "\n* Overwrite the problem code snapshot with a known good one:" + "\n  1. Clone your repository to a personal computer with the git command line tools installed and open a git command prompt in the repository root," + "\n  2. Locate a known good code snapshot and record its SHA1. For this step, `git log` can be useful." + "\n  2. Run `git reset --hard SHA1` to a commit that was generated by a ServiceNow instance" + "\n  3. Run `git reset HEAD{1}`" + "\n  4. Run `git add -A`" + "\n  5. Run `git commit`" + "\n  6. Run `git push`" + "\n" + "";

    /** Additional notes to be appended to Readme file */
    String README_FILE_DEPENDENCIES_NOTES_CONTENTS = "**Notes on dependencies**\n" + "  1. Dependencies will not show up in the list of changes but will be exported/imported\n" + "  2. It is your responsibility to resolve the dependencies before installing an application. ServiceNow source control will not manage these for you. In case you installed an application before installing its dependencies:\n" + "   2.1 Delete the application\n" + "   2.2 Activate/install all required dependencies\n" + "   2.3 Re-import the application from source control\n" +

                                                                                                          "   Currently listed dependencies:\n";

    /** File name for invalid app file */
    String INVALID_SYS_APP_FILE = "invalidSysAppFile";

    /** Name of the application used for the repository configuration table */
    String VCS_NAME_SPACE = "sn_vcs";

    /** Name of the unregistered key to store domain URL */
    String UNREGISTERED = "unregistered";

    /** Name of domain URL for an unregistered instance*/
    String SERVICENOW_DOT_COM = "service-now.com";

    /** System property for storing the instance name */
    String INSTANCE_NAME = "instance_name";

    /** System property used to mark an exported app as sanitized */
    String GLIDE_SOURCE_CONTROL_EXPORT_SANITIZED_APP = "glide.source.control.export.sanitized.app";

    /**
     * This map uses an explicit mapping from the ".message" property to a
     * unique ECC constant defined above
     */
    @SuppressWarnings("serial") HashMap<String, String> TRACKER_MESSAGES = new HashMap<String, String>() {{
        // Each key is the exact name of the constant it maps to, so a name read from a ".message"
        // property can be turned into its template. A name that is not listed gives null from get.
        // Adding a new success variant means declaring the constant and also adding a put here.
        // The double-brace form builds an anonymous HashMap subclass, which is why the serial
        // warning is suppressed. The field itself cannot be reassigned, but the map's contents can
        // still be changed.
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1);
        // In the import variants, {0} is the commit and {1} is the warning count. {2} is the tag
        // name only when there are warnings; without warnings, the tag name moves to {1}. For
        // example, MessageFormat with ("a1b2c3", 2, "v1") on the WITH_WARNINGS_AND_TAGNAME
        // template gives "Successfully applied commit a1b2c3 from source control with 2
        // warning(s). You can review the commit under tag: v1."
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS);
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME);
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME);
        // The TAGNAME_ERROR variants take no tag argument, so they use one fewer placeholder than
        // the matching TAGNAME variant.
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME_ERROR", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_WARNINGS_AND_TAGNAME_ERROR);
        put("TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME_ERROR", TRACKER_MESSAGE_IMPORT_SUCCESS_SHA1_WITH_TAGNAME_ERROR);
        // In the switch-branch variants, {0} is the branch name, already wrapped in single quotes
        // by the template. The same {1}/{2} shift for warning count and tag name applies as in the
        // import variants.
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS);
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS);
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME);
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME);
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR);
        put("TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR", TRACKER_MESSAGE_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR);
        // The create-and-switch variants follow the same placeholder layout as the switch-branch
        // variants: branch in {0}, then warning count and tag name.
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS);
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME);
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME);
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS_AND_TAGNAME_ERROR);
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_TAGNAME_ERROR);
        put("TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS", TRACKER_MESSAGE_CREATE_AND_SWITCH_BRANCH_SUCCESS_WITH_WARNINGS);

    }};

    /** Name of the incoming bundle file */
    String INCOMING_BUNDLE_NAME = "incoming.bundle";

    /** Name of the outgoing bundle file */
    String OUTGOING_BUNDLE_NAME = "outgoing.bundle";

    /** Name of the response bundle file */
    String RESPONSE_BUNDLE_NAME = "response.bundle";

    /** Name of the updated bundle file */
    String UPDATED_BUNDLE_NAME = "updated.bundle";

    /** Name of the golden bundle file */
    String GOLDEN_BUNDLE_NAME = "golden.bundle";

    /** Name of the bundle directory */
    String BUNDLE_DIR = "Bundle";

    /** Name of the source control folder */
    String SOURCE_CONTROL = "Source Control";

    /** MIME type for a zip file */
    String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";

    /** Class name for ecc attachments */
    String ECC_AGENT_ATTACHMENT = "ecc_agent_attachment";

    /** Name of the attachment for ecc requests */
    String ECC_AGENT_ATT_NAME_REQ = "Git Incoming Bundle";

    /** Name of the attachment for ecc responses */
    String ECC_AGENT_ATT_NAME_RES = "Git Outgoing Bundle";

    /** JS template for a timeout script */
    String TIMEOUT_SCRIPT = "new sn_vcs.MIDTimeoutResponse()\n" + ".setOperation('%s')\n" + ".setTrackerId('%s')\n" + ".setMessageId('%s')\n" + ".setRetryCount('%s')\n" + ".processTimeoutMessage();";

    /** the source control type option list */
    public static enum SourceControlType {
        /**
         * This is the only source control type, so any value of this enum is always GIT.
         */
        GIT
    };

    /** App mode for exporting metadata unsanitized, sanitized, or not at all */
    public static enum SourceControlExportMode {
        /**
         * The constant names are mixed case, and their exact spelling is the text form. Renaming
         * one changes every string produced from it and every string that must parse back into it.
         */
        Always, Disabled, WhenSanitized;


        /**
         * Pinning the text form to name() means valueOf(mode.toString()) always returns the same
         * constant. A display-friendly override here would break that round trip.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    /** the source control operation keys */
    public static enum SourceControlOperation {
        /**
         * These are operation keys. Their names are their text form, so renaming a constant
         * changes any string built from it.
         */
        IMPORT, EXPORT, CREATE_BRANCH, SWITCH_BRANCH, CREATE_AND_SWITCH_BRANCH, REFRESH, STASH
    };

    /** Enumeration to define error codes for the various operations. */
    public enum ErrorCode {
        /**
         * Codes are grouped by area: 1000s for general and repository errors, 1100s for import,
         * 1200s for export, 1300s for branches, 1400s for tags, 1500s for stashes and 1600s for
         * the MID Server. UNKNOWN sits apart at 10.
         */
        LOCAL_REPO_PROBLEM(1000, "An error occurred while executing that operation. Try again, check logs, and contact support if the error persists"),
        INVALID_CREDENTIALS(1001, "Repository authentication failed, check credentials. Make sure the user has both read and write access"),
        UNREACHABLE_REPOSITORY(1002,
                "The repo cannot be accessed. Check URL, username, and password, and confirm user has read, write, and create branch access"),
        UNSUPPORTED_URL(1003, "Unsupported URL. The protocol must be http or https and the URL must be a valid repository"),
        NO_WRITE_PERMISSION(1004, "The user only has read access to the repo. Make sure the user has both read and write access"),
        URL_CHANGE_NOT_SUPPORTED(1005, "URL cannot be changed once it has been set"),
        INVALID_SYS_REPO_CONFIG(1006, "Invalid Repository Configuration"),
        INVALID_CHECKSUM(1007,
                "checksum.txt either is missing or contains an invalid checksum. Ensure your repository contains a valid, unmodified source image exported by an instance"),
        OUT_OF_SCOPE(1008, "Switch to the application before operating on it"),
        REPO_HAS_CHANGES(1010, "Repository has changes that are not applied yet.  Apply changes from source control then retry this action."),
        MUTEX_NOT_OBTAINED(1011, "The current action cannot be performed while other users are working on the repository.  Try again shortly."),
        INVALID_REVISION(1012, "Invalid revision name"),
        UPSERT_REPO_CONFIG_WORKER_INSERT_FAILED(1013, "Repository configuration record insert failed, check logs for details"),
        UPSERT_REPO_CONFIG_WORKER_UPDATE_FAILED(1014, "Repository configuration record update failed, check logs for details"),
        APP_CHANGE_NOT_SUPPORTED(1015, "Application cannot be changed once it has been set"),
        REMOTE_REPOSITORY_PUSH_REJECTION(1016, "The remote repository rejected the operation. Check the log for more details."),
        LOCAL_REPO_MISSING_PLEASE_REFRESH(1017, "The repository is missing on this node.  Please refresh the repository and try again."),
        PROBLEM_WRITING_APPLICATION_FILE(1018, "An error occurred while writing the application file."),
        PROBLEM_WRITING_APPLICATION_DICTIONARY_FILES(1019, "An error occurred while writing the application dictionary files."),
        PROBLEM_WRITING_METADATA_FILES(1020, "An error occurred while writing the metadata files for the application."),
        PROBLEM_WRITING_METADATA_LINK_FILES(1021, "An error occurred while writing the metadata link files for the application."),
        PROBLEM_WRITING_DEPENDENCY_RECORD_FILES(1022, "An error occured while writing the dependency record files for the application."),
        APP_ID_MISMATCH(1023, "App Validation Failed. Application sys_id mismatch."),
        APP_SCOPE_MISMATCH(1024, "App Validation Failed. Scope name mismatch."),
        INVALID_SCOPE_VAL(1025, "App Validation Failed. Scope name cannot be  null."),
        INVALID_APP_ID(1026, "App Validation Failed. Application Id doesn't exist."),
        CHECKSUM_VALIDATION_FAILED(1027, "Checksum validation for the repo failed."),
        LOCK_NOT_OBTAINED(1028, "The current action cannot be performed while other users are working on the repository.  Try again later."),
        MID_LINK_EXISTING_REPO_FAILED(1029,
                "Linking to non-empty repo is not supported by MID server configuration. Clean your branch and try again or use non-MID configuration."),

        /**
         * Import errors start at 1100. Keep new import codes inside this range so the grouping
         * still holds.
         */
        APP_IMPORT_INVALID_REPOSITORY(1100, "Repository does not contain a valid Application"),
        APP_IMPORT_CONFIG_AND_REPO_DIFFERENT(1101, "Repository contains an Application that does not match the Repository Configuration record"),
        APP_IMPORT_APPLICATION_ALREADY_USED(1102,
                "Repository contains an Application that is associated with another Repository Configuration record"),
        APP_IMPORT_NO_APP_FILE_IN_REPO(1103, "Repository does not contain an Application file to import"),
        APP_UNINSTALL_FAILURE(1104, "Error occurred while uninstalling the application, check logs for details."),
        APP_INSTALL_FAILURE(1105, "Error occurred while installing the application, check logs for details."),
        APP_DIRTY(1106, "The application has been changed since it was last imported or exported. Either export the changes or elect to lose unsaved work."),
        APP_CURRENT(1107, "Import was canceled because the application appears to be up to date. To import anyway set the flag to execute even if current."),
        APP_IMPORT_APP_ID_NOT_SET(1108, "The application ID is not provided."),
        APP_IMPORT_APP_NOT_LINKED_TO_REPO(1109, "The application has not been linked to any repository configuration yet."),
        APP_IMPORT_DIFF_APP_WITH_SAME_SCOPE_EXISTS(1110, "An application with that name already exists"),
        INVALID_CONTENT(1111, "Cannot process application due to invalid content in table definitions"),
        APP_IMPORT_CONFIGURATION_ALREADY_USED(1112, "Another application is already associated with the specified repository configuration"),
        /**
         * The message contains a {0} placeholder. getMessage returns the raw template, so the
         * caller must fill in the branch name.
         */
        APP_IMPORT_BRANCH_DOESNT_EXIST(1113, "The branch {0} does not exist"),
        /**
         * The {0} placeholder is for the branch name and is not filled in by getMessage.
         */
        INVALID_REF_TO_RESET_BEFORE_IMPORT(1114, "The branch {0} has no valid reference"),
        /**
         * The {0} placeholder is for the branch name and is not filled in by getMessage.
         */
        APP_IMPORT_BRANCH_NAME_INVALID(1115, "The branch name {0} is not valid"),

        /**
         * Export errors start at 1200.
         */
        APP_EXPORT_REMOTE_REPO_CONTAINS_DIFF_APP(1200, "Unable to export. Remote repository contains a different application"),
        INVALID_APP(1201, "Invalid application"),
        NO_COMMIT_MESSAGE(1202, "No commit message was specified"),
        INVALID_REF_TO_RESET_BEFORE_EXPORT(1203, "That action cannot be performed because the current reference is invalid."),
        APP_EXPORT_GLOBAL_APP_NOT_SUPPORTED(1204,
                "This application cannot be exported because it is in the global scope. Because they can contain critical components of the core platform, globally scoped applications are not presently safe to use with source control."),

        /**
         * Branch errors start at 1300.
         */
        INVALID_BRANCH_NAME(1300, "That branch name is not valid. Try a different name"),
        DUPLICATE_BRANCH_NAME(1301, "That branch name has already been used for this repository. Try a different name"),
        BRANCH_NOT_EXIST(1302, "That branch name does not exist in this repository"),
        BRANCH_REMOTELY_DELETED(1303, "This branch was deleted from the remote branch, so switching to that branch is not possible"),

        /**
         * Tag errors start at 1400.
         */
        INVALID_TAG_NAME(1400, "That tag name is not valid. Try a different name"),
        DUPLICATE_TAG_NAME(1402, "That tag name has already been used for this repository. Try a different name"),
        TAG_NOT_FOUND(1403, "The tag name does not exist in the repository"),
        NO_HEAD(1404, "Cannot create a tag on a repository with no commits"),

        /**
         * Stash errors start at 1501.
         */
        STASH_PREVIEW_NOT_FOUND(1501, "There is no previewed stash for the current commit"),
        STASH_PREVIEW_COULD_NOT_BE_UPDATED(1502, "The existing stash preview for the current commit could not be updated"),
        STASH_PREVIEW_COULD_NOT_BE_INSERTED(1503, "The stash preview for the current commit could not be inserted"),
        STASH_NOT_FOUND(1504, "There is no stash for the indicated source commit"),
        STASH_COULD_NOT_INSERT_XML(1505, "Unable to insert a record in Customer Updates while building the stash preview"),
        STASH_COMMIT_UNRESOLVED_CONFLICTS(1506, "The stash preview has unresolved conflicts. To commit this stash you must address all problems"),
        STASH_COMMIT_LOCAL_COLLISION(1507,
                "A file in the stash has been modified locally since preview was last run. Preview the stash again before committing"),

        // MIDServer related error codes
        MID_UNKNOWN_MID(1600, "Unknown MID Server"),
        /**
         * The credential checks of the 1600 MID Server group start here, after MID_UNKNOWN_MID,
         * and follow in order.
         */
        CREDENTIALS_MUST_BE_VALID_TYPE(1601,
                "The MID server requires the use of 'Basic Auth' credentials for HTTPS or 'SSH Private Key' credentials for SSH"),
        UNABLE_TO_FIND_CREDENTIALS(1602, "Unable to find the specified Credential record"),
        CREDENTIALS_MUST_BE_BASIC(1603, "The MID server requires the use of 'Basic Auth' credentials for HTTPS"),
        CREDENTIALS_MUST_BE_SSH_PRIVATE_KEY(1604, "The MID server requires the use of 'SSH Private Key' credentials for SSH"),
        REQUEST_TIMED_OUT(1605, "Request timed out on the mid server"),
        IMPORT_FOLDER_CREATION_FAILED(1606, "Unable to create the import folder on mid work directory, please check your permissions"),
        INVALID_MID_ACTION(1607, "Invalid Mid Server Response"),
        /**
         * UNKNOWN uses 10, outside every 1000-plus range, so it cannot be confused with a specific
         * operation's error.
         */
        UNKNOWN(10, "The operation encountered an unexpected error. Check the node log file");

        /**
         * This is the numeric code. getCode returns it, and the reverse lookup map is keyed on it.
         */
        private final int code;
        private final String message;
        /**
         * Built lazily on the first getDescriptionByCode call, then reused for every later call.
         * It maps each numeric code to its message.
         */
        private static volatile Map<Integer, String> errorMap;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Looks up a constant by its enum name, not by its numeric code, and the match is case
         * sensitive. "INVALID_CHECKSUM" returns that constant, while "1007" or "invalid_checksum"
         * returns null.
         */
        public static ErrorCode getIfPresent(String code) {
            return Enums.getIfPresent(ErrorCode.class, code).orNull();
        }

        /**
         * Looks up a message by numeric code passed as text. "1007" returns the INVALID_CHECKSUM
         * message, and "10" returns the UNKNOWN message. A number with no matching constant, such
         * as "9999", returns null. The text must parse as an int: null, empty, padded (" 1007") or
         * non-digit input throws NumberFormatException from parseInt before any lookup.
         */
        public static String getDescriptionByCode(String code) {

            // The map is filled on first use, so the first call with any valid numeric string pays
            // the cost of walking every constant.
            if (errorMap == null) {
                initializeMapping();
            }
            // An unknown code falls through and returns null rather than throwing. Only
            // unparseable text throws.
            if (errorMap.containsKey(Integer.parseInt(code))) {
                return errorMap.get(Integer.parseInt(code));
            }
            return null;

        }

        // static method to create hashMap
        private static void initializeMapping() {
            // Walks values() in declaration order and keys each entry on the numeric code. The map
            // holds messages only, not constants, so a caller that needs the enum must use
            // getIfPresent with the name instead.
            Map<Integer, String> map = new HashMap<>();
            for (ErrorCode s : ErrorCode.values()) {
                map.put(s.code, s.message);
            }
            errorMap = map;
        }
    }

    /**
     * Represents the "sys_repo_tag" table.
     */
    public interface SysRepoTag {
        /**
         * These are column names in the sys_repo_tag table. SYS_REPO_CONFIG holds the same text as
         * the outer SYS_REPO_CONFIG table-name constant.
         */
        String SYS_REPO_CONFIG = "sys_repo_config";
        String NAME = "name";
        String OBJECT_ID = "object_id";
    }

    /**
     * Represents the "sys_repo_stash" table.
     */
    public interface SysRepoStash {

        /**
         * These are column names in the sys_repo_stash table. Each value must match the table's
         * column name exactly, since the value, not the constant name, is what gets used.
         */
        String APPLICATION = "application";
        String DESCRIPTION = "description";
        String DESTINATION_COMMIT = "destination_commit";
        String NAME = "name";
        String SOURCE_COMMIT = "source_commit";
        String STATE = "state";
        String SYS_ID = "sys_id";
        String SYS_REPO_CONFIG = "sys_repo_config";
        String SYS_CLASS_NAME = "sys_class_name";
        String SYS_CREATED_ON = "sys_created_on";

    }

    /**
     * Represents the "sys_repo_branch" table.
     */
    public interface SysRepoBranch {
        /**
         * These are column names in the sys_repo_branch table. The IS_CURRENT column is listed
         * alongside the branch name and object id.
         */
        String SYS_REPO_CONFIG = "sys_repo_config";
        String NAME = "name";
        String OBJECT_ID = "object_id";
        String IS_CURRENT = "is_current";
    }

    /**
     * These are two authentication mode values, a MID Server mode and a basic mode, each spelled
     * as shown.
     */
    public interface SysRepoConfigAuth {
        String MID_AUTHENTICATION = "mid_authentication";
        String BASIC_AUTHENTICATION = "basic_authentication";
    }

    /** Represents the "sys_repo_config" table */
    public interface SysRepoConfig {
        /**
         * These are column names in the sys_repo_config table. SYS_APP and SYS_APP_ID are two
         * distinct columns with different text.
         */
        String SYS_ID = "sys_id";
        String CURRENT_BRANCH = "current_branch";
        String CURRENT_REF = "current_ref";
        String PASSWORD = "password";
        String URL = "url";
        String USERNAME = "username";
        String CREDENTIAL = "credential";
        String AUTHENTICATION = "authentication";
        String SHORT_DESCRIPTION = "short_description";
        String SYS_APP = "sys_app";
        String MID_SERVER = "mid_server";
        String SYS_APP_ID = "sys_app_id";

        /** Name of the property that stores the default branch name */
        String DEFAULT_BRANCH_NAME_PROPERTY = "glide.source_control.default_branch_name";
    }

    /**
     * Contains constants for field names used in ECC Queue Payload for git based
     * operations.
     */
    public interface EccQueuePayload {
        // Request Payload
        String TAG_NAME = "tag_name";
        /**
         * These are field names in the ECC payload. The string value, not the constant name, is
         * what appears in the payload.
         */
        String URL = "url";
        String CREDENTIAL_ID = "credential_id";
        String ATTACHMENT_ID = "attachment_id";
        String AGENT_ATTACHMENT_ID = "agent_attachment_id";
        String TRACKER_ID = "tracker_id";
        String APP_SCOPE = "app_scope";
        String APP_CHECKSUM = "app_checksum";
        String CURRENT_BRANCH = "current_branch";
        String NEW_BRANCH = "new_branch";
        /**
         * The constant is named APP_ID, but the payload field it names is "sys_app_id", the same
         * text as SysRepoConfig.SYS_APP_ID.
         */
        String APP_ID = "sys_app_id";
        String RESPONSE = "response";
        /**
         * The payload field is named "error", the same text as the outer ERROR analytics key.
         */
        String ERROR_ATTRIBUTE = "error";

        // Response Payload
        String RESULT_ELEMENT = "results";
        /**
         * REQUEST_EXP_TIME is listed under the response-payload fields, next to RESULT_ELEMENT.
         */
        String REQUEST_EXP_TIME = "request_exp_time";

    }

    /**
     * Helper interface storing Command details for requests sent to MID
     */
    public interface EccRequestCommand {
        // Names of the probes run on the MID Server

        String CMD_TEST_CONNECTION = "TestConnectionProbe";
        /**
         * Each value is a probe name sent to the MID Server. It is the text of the value, not the
         * constant name, that gets sent.
         */
        String CMD_CREATE_TAG = "CreateTagProbe";
        String CMD_EXPORT_APPLICATION = "ExportApplicationProbe";
        /**
         * A new application uses its own export probe, separate from CMD_EXPORT_APPLICATION.
         */
        String CMD_EXPORT_NEW_APPLICATION = "ExportNewApplicationProbe";
        String CMD_IMPORT_APPLICATION = "ImportApplicationProbe";
        /**
         * A new application uses its own import probe, separate from CMD_IMPORT_APPLICATION.
         */
        String CMD_IMPORT_NEW_APPLICATION = "ImportNewApplicationProbe";
        String CMD_REFRESH_REPOSITORY = "RefreshRepositoryProbe";
        String CMD_CREATE_BRANCH = "CreateBranchProbe";

    }

    /** Analytics key for MID Server usage */
    String USES_MIDSERVER = "uses_midserver";

    /** Success key for analytics */
    String SUCCESS = "success";

    /** Error key for analytics */
    String ERROR = "error";

    /** Operation key for committing */
    String UAE_COMMIT = "sc.commit";

    /** Operation key for importing application */
    String UAE_IMPORT = "sc.import";

    /** Operation key for create branch */
    String UAE_CREATE_BRANCH = "sc.branch.create";

    /** Operation key for switching branch */
    String UAE_SWITCH_BRANCH = "sc.branch.switch";

    /** Operation key for creating a tag */
    String UAE_CREATE_TAG = "sc.tag.create";

    /** Operation key for creating a stash */
    String UAE_STASH_CREATE = "sc.stash.create";

    /**
     * Operation key for applying a stash
     */
    String UAE_STASH_APPLY = "sc.stash.apply";

    /**
     * Operation key for registering a repository
     */
    String UAE_REGISTER_REPO = "sc.register";
}
