/*
 * Defines the command names and a few related keys as string constants for any class that
 * implements or statically imports this interface. The interface holds no state or logic.
 */
package com.draritra.discovery;

import com.glide.util.IConstants;

/**
 * Extends IConstants, so implementers also see its names. Every field is implicitly public static
 * final, whatever modifiers are written.
 */
public interface ISystemCommand extends IConstants {
	/**
	 * The values mix lower case, camelCase and underscores. An exact match must use the value,
	 * such as "threaddump" for CMD_THREAD_DUMP.
	 */
	static final String CMD_RESTART                      = "restart";
	static final String CMD_RESTART_SERVICE              = "restartService";
	static final String CMD_STOP                         = "stop";
	static final String CMD_THREAD_DUMP                  = "threaddump";
	static final String CMD_GARBAGE_COLLECT              = "gc";
	static final String CMD_GRAB_LOG                     = "grabLog";
	static final String CMD_DELETE_LOG                   = "deleteLog";
	static final String CMD_PAUSE_MONITOR                = "pause";
	static final String CMD_UPGRADE_NOW                  = "upgradeNow";
	static final String CMD_UNPAUSE_MONITOR              = "unpause";
	static final String CMD_CLEAR_QUEUE                  = "clear_queue";
	static final String CMD_LOAD_PROPERTIES              = "load_properties";
	static final String CMD_CANCEL_DISCOVERY             = "cancel_discovery";
	static final String CMD_UPDATE_CONFIG                = "updateConfig";
    /**
     * The value is the bare word "status", shorter than the identifier suggests.
     */
    static final String CMD_SEND_STATUS                  = "status";	
    static final String CMD_INVALIDATE_CACHE             = "invalidate_cache";
    static final String CMD_SCRIPT                       = "script";
    static final String CMD_CREDENTIALS_RELOAD           = "credentials_reload";
    static final String CMD_PRIV_COMMAND_RELOAD          = "privileged_command_reload";
    static final String CMD_AUTOMATION_ENCRYPTION_KEYS_RELOAD = "automation_encryption_keys_reload";
	static final String CMD_PROBE_CACHE                  = "probe_cache";
	static final String CMD_RANGE_CACHE                  = "range_cache";
	static final String CMD_DELETE_MID_KEYPAIR           = "delete_mid_keypair";
	/**
	 * The value is "acls_change", without the INSTANCE part of the identifier.
	 */
	static final String CMD_INSTANCE_ACLS_CHANGE         = "acls_change";	
	static final String CMD_MIBS_RELOAD                  = "mibs_reload";	
	static final String CMD_FILE_CHANGE                  = "FileChange";
	static final String CMD_RESET_QUERY_WINDOW           = "resetQueryWindow";
	static final String CMD_CIT_CHANGED                  = "CitChanged";
	/**
	 * These identifiers lack the CMD_ prefix but hold the same kind of values: PascalCase words
	 * ending in "Changed".
	 */
	static final String CUSTOM_OPERATION_CHANGED         = "CustomOperationChanged";
	static final String CUSTOM_PARSING_STRATEGY_CHANGED  = "CustomParsingStrategyChanged";
	static final String LIBS_APPL_CATEGORY_CHANGED       = "LibsApplCategoryChanged";
	static final String LIBS_DEVICE_INFO_CATEGORY_CHANGED = "LibsDeviceInfoCategoryChanged";
	static final String SA_PATTERN_EXTENSION_CHANGED     = "PatternExtensionChanged";
	static final String METADATA_RULES_CHANGED           = "MetadataRulesChanged";
	static final String CMD_SW_EXT_COMMAND_CHANGED       = "ExtCommandChanged";
	static final String CMD_PAUSE_MID                    = "pauseMid";
	static final String CMD_RESUME_MID                   = "resumeMid";
	static final String CMD_AUTO_UPGRADE                 = "autoUpgrade";
	static final String CMD_GRAB_PATTERN_NDL             = "grabNdl";	
	static final String CMD_TRACKED_FILE_DEFINITION_CHANGED = "trackedFileDefinitionChanged"; 
	static final String CMD_CLEAR_COOKIES                = "clear_cookies";
	static final String CMD_INSTALL_NMAP                 = "installNmap";
	static final String CMD_UNINSTALL_NMAP               = "uninstallNmap";
	static final String CMD_SERVICE_ACCOUNT_RELOAD       = "service_account_reload";
	/**
	 * The value is "file_discovery_whitelist", not a form of "sync", so code must match on the
	 * value.
	 */
	static final String CMD_FILE_DISCOVERY_SYNC          = "file_discovery_whitelist";
	static final String CMD_FILE_DISCOVERY_REFRESH       = "file_discovery_refresh";
	static final String CMD_CONNECTION_CACHE_UPDATE      = "connection_cache_update";
	static final String CMD_ENVIRONMENT_CLEAR		 	 = "environment_clear";
	static final String CMD_MID_STATUS_CHANGE		 	 = "mid_status_change";

	/**
	 * These two values are PascalCase class-style names rather than lower-case commands.
	 */
	static final String CLASS_ECC_SENDER                 = "ECCSender";
	static final String PARAM_DIRECTORY                  = "directory";
	static final String ECC_QUEUE_MONITOR               = "ECCQueueMonitor";
	static final String UPDATE_CONFIG                   = "update_config";
	static final String SENSOR =	"sensor";
	/**
	 * This value is a complete JavaScript statement that only declares a variable.
	 */
	static final String NOOP  = "var noop;";
	/**
	 * The two cache keys differ only in their "new_" and "remove_" prefixes.
	 */
	static final String NEW_CONNECTION_INFO_CACHE_KEY  = "new_connection_info_cache_key";
	static final String REMOVE_CONNECTION_INFO_CACHE_KEY  = "remove_connection_info_cache_key";
	/**
	 * The value is "connection_resolver", which differs from the identifier.
	 */
	public static final String CONNECTION_INFO = "connection_resolver";
	public static final String MID_STATUS = "mid_status";
	public static final String MID_NAME = "mid_name";

	/**
	 * These two cluster commands are lower-case with underscores.
	 */
	public static final String CMD_START_CLUSTER_NODE = "start_cluster_node";
	public static final String CMD_STOP_CLUSTER_NODE = "stop_cluster_node";
}
