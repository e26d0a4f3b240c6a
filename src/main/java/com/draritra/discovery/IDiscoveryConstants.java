/*
 * Defines the shared names that discovery code uses for tables, record fields, probe topics,
 * parameter keys, status labels and system property keys, along with a few numeric limits. Every
 * field is implicitly public, static and final because it is declared in an interface. Fields
 * written with only "static final" are therefore just as visible as the ones marked public. A
 * class that implements this interface, or imports it statically, can read these names directly,
 * along with those inherited from IConstants. Most values are string literals. The exceptions are
 * the int port numbers, one array, the port strings built from those ints, and two documented int
 * limits: 28 netmask bits, and a 5242880-byte payload cap, which is 5 × 1024 × 1024.
 */
package com.draritra.discovery;

import com.glide.util.IConstants;

/**
 * Because this interface extends IConstants, one implements clause or static import gives a caller
 * both sets of names. A field declared here with a name already used in IConstants would hide that
 * field for code that reads it through this interface.
 */
public interface IDiscoveryConstants extends IConstants {
	/**
	 * String fields set from literals are compile-time constants, so the compiler copies each
	 * value into every class that reads it. A changed value reaches a caller only after that
	 * caller is recompiled.
	 */
	static final String CMDB_DISCOVERY     = "cmdb_discovery";
	/**
	 * Every constant in this interface whose identifier starts with CMDB_ has a value starting
	 * with this prefix; for example, "cmdb_ci_disk".startsWith(CMDB_TABLE_NAME_PREFIX) is true.
	 */
	static final String CMDB_TABLE_NAME_PREFIX = "cmdb_";

	static final String CMDB_CI_CLOUD_SERVICE_ACCOUNT    = "cmdb_ci_cloud_service_account";
	static final String CMDB_CI_LB_SERVICE = "cmdb_ci_lb_service";
	static final String CMDB_CI_STORAGE_HBA     = "cmdb_ci_storage_hba";
	static final String CMDB_CI_STORAGE_DEVICE     = "cmdb_ci_storage_device";
	static final String CMDB_CI_FILE_SYSTEM        = "cmdb_ci_file_system";
	static final String CMDB_CI_STORAGE_VOLUME     = "cmdb_ci_storage_volume";
	static final String CMDB_CI_STORAGE_POOL       = "cmdb_ci_storage_pool";
	static final String CMDB_CI_STORAGE_CONTROLLER = "cmdb_ci_storage_controller";
	/**
	 * This identifier and the next two contain STORAGE, but their values do not. The value here is
	 * "cmdb_ci_fc_port", so any lookup by table name must use the value, not the identifier.
	 */
	static final String CMDB_CI_STORAGE_FC_PORT = "cmdb_ci_fc_port";
	static final String CMDB_CI_STORAGE_FC_EXPORT = "cmdb_ci_fc_export";
	static final String CMDB_CI_STORAGE_ISCSI_EXPORT = "cmdb_ci_iscsi_export";
	/**
	 * Unlike the three lines above, this value does include "storage", as in
	 * "cmdb_ci_storage_fileshare".
	 */
	static final String CMDB_CI_STORAGE_FILESHARE   = "cmdb_ci_storage_fileshare" ;
	static final String CMDB_CI_DISK     = "cmdb_ci_disk";
	static final String CMDB_RUNNING_PROCESS     = "cmdb_running_process";
	static final String CMDB_SERIAL_NUMBER       = "cmdb_serial_number";
	static final String CMDB_CI_MEMORY_MODULE    = "cmdb_ci_memory_module";
	static final String CMDB_CI_LB_POOL = "cmdb_ci_lb_pool";
	static final String CMDB_CI_LB_POOL_MEMBER = "cmdb_ci_lb_pool_member";
	static final String CMDB_CI_LB_INTERFACE = "cmdb_ci_lb_interface";
	static final String CMDB_CI_LB_VLAN = "cmdb_ci_lb_vlan";
	static final String CMDB_CI_NETWORK_ADAPTER  = "cmdb_ci_network_adapter";
	static final String CMDB_CI_IP_ADDRESS     = "cmdb_ci_ip_address";
	static final String CMDB_CI_DNS_NAME     = "cmdb_ci_dns_name";
	/**
	 * This value begins "cmdb_ip_" rather than "cmdb_ci_", so a match on the "cmdb_ci_" prefix
	 * skips it while still catching CMDB_CI_DNS_NAME above.
	 */
	static final String CMDB_IP_ADDRESS_DNS_NAME     = "cmdb_ip_address_dns_name";
	static final String CMDB_MODEL               = "cmdb_model";
	/**
	 * This value and the next three share the "_product_model" suffix. CMDB_MODEL above is the
	 * only model name without it.
	 */
	static final String CMDB_HARDWARE_PRODUCT_MODEL = "cmdb_hardware_product_model";
	static final String CMDB_CONSUMABLE_PRODUCT_MODEL = "cmdb_consumable_product_model";
	static final String CMDB_SOFTWARE_PRODUCT_MODEL = "cmdb_software_product_model";
	static final String CMDB_APPLICATION_PRODUCT_MODEL = "cmdb_application_product_model";

	/**
	 * Of this group, only this field carries the public modifier. Interface fields are public
	 * either way, so the modifier changes nothing.
	 */
	public static final String DISCOVERY_LOG = "discovery_log";
	static final String DISCOVERY_DEVICE_HISTORY = "discovery_device_history";
	/**
	 * This value and the next two start with "sn_disco_certmgmt_" rather than "discovery_". A test
	 * on the DISCOVERY_LOG-style "discovery_" prefix would not match them.
	 */
	static final String DISCOVERY_CERTIFICATE_HISTORY = "sn_disco_certmgmt_certificate_history";
	static final String DISCOVERY_CERT_URL = "sn_disco_certmgmt_cert_url";
	static final String DISCOVERY_CERT_URL_SCHED_M2M = "sn_disco_certmgmt_cert_url_sched_m2m";

	/**
	 * This value is display text with capitals and spaces, unlike the lower-case,
	 * underscore-separated table names around it.
	 */
	static final String PRIVATE_IPS      = "Private IP Addresses";

	// Table Names
    public static final String DISCOVERY_RANGE = "discovery_range";
    public static final String DISCOVERY_IP_ADDRESS = "discovery_ip_address";

    /**
     * This value and the next three extend "discovery_range_item": appending "_exclude", "_ip" or
     * "_zone" gives the other three.
     */
    public static final String DISCOVERY_RANGE_ITEM = "discovery_range_item";
    public static final String DISCOVERY_RANGE_ITEM_EXCLUDE = "discovery_range_item_exclude";
    public static final String DISCOVERY_RANGE_ITEM_IP = "discovery_range_item_ip";
    public static final String DISCOVERY_RANGE_ITEM_ZONE = "discovery_range_item_zone";

    public static final String DISCOVERY_CREDENTIALS = "discovery_credentials";
    public static final String DISCOVERY_CLASS_CRITERIA = "discovery_class_criteria";
    /**
     * The next two values add "_proc" and "_opersys" to "discovery_classy". A startsWith test on
     * this value matches all three.
     */
    public static final String DISCOVERY_CLASSY = "discovery_classy";
 	public static final String DISCOVERY_CLASSY_PROC = "discovery_classy_proc";
	public static final String DISCOVERY_CLASSY_OPERSYS = "discovery_classy_opersys";
    public static final String DISCOVERY_SNMP_OID_CLASSIFIER = "discovery_snmp_oid_classifier";
    public static final String DISCOVERY_PORT_PROBE = "discovery_port_probe";
    
    /**
     * The next two values extend "discovery_schedule" with "_mid" and "_range".
     */
    public static final String DISCOVERY_SCHEDULE = "discovery_schedule";
    public static final String DISCOVERY_SCHEDULE_MID = "discovery_schedule_mid";
    public static final String DISCOVERY_SCHEDULE_RANGE = "discovery_schedule_range";
    /**
     * The next three values add "_ecc_agent_m2m", "_hthd" and "_log" to "discovery_status".
     */
    public static final String DISCOVERY_STATUS = "discovery_status";
    public static final String DISCOVERY_STATUS_ECC_AGENT_M2M = "discovery_status_ecc_agent_m2m";
    public static final String DISCOVERY_STATUS_HTHD = "discovery_status_hthd";
    public static final String DISCOVERY_STATUS_LOG = "discovery_status_log";
    public static final String PRIV_COMMAND_MID_SERVER = "priv_command_mid_server";
    public static final String PRIVILEDGED_COMMAND = "privileged_command";

    public static final String SUBNET_DISCOVERY_QUEUE = "subnet_discovery_queue";
    public static final String MID_SERVER_AUTO_CONFIG_QUEUE = "mid_server_auto_config_queue";

    /**
     * Despite the identifier, this value begins "ip_address_subnet" and does not share the
     * "discovery_status" prefix.
     */
    public static final String DISCOVERY_STATUS_SUBNET_M2M = "ip_address_subnet_dscy_status_m2m";

    public static final String DISCOVERY_QUEUE = "discovery_queue"; 
    public static final String AUTOMATION_STATUS_SET = "automation_status_set"; 

    public static final String DISCOVERY_CATEGORY_DEVICE_INFO = "discovery_category_device_info";
	public static final String DISCOVERY_CATEGORY_APPL = "discovery_category_appl";
    public static final String SA_PATTERN = "sa_pattern";
    public static final String SA_PATTERN_EXTENSION = "sa_pattern_extension";
    public static final String DISCOVERY_DEVICE_DUPLICATE_IPS = "discovery_device_duplicate_ips";

	// Fields
    public static final String LOADBALANCER      = "load_balancer";
    /**
     * CERTIFICATE_CAPTURE__DNS_NAME holds the same "dns_name", so a comparison against either
     * constant matches the same key.
     */
    public static final String DNS_NAME          = "dns_name";
    public static final String DNS_DOMAIN        = "dns_domain";
    public static final String ROUTER_IP         = "router_ip_address";
    public static final String IP_ADDRESS_COLLECTION        = "ip_address_collection";
    public static final String SUBNET_DISCOVERY_STATUS      = "subnet_discovery_status";
    public static final String RANGE_ASSIGN_STATUS      = "range_assign_status";
    public static final String MID_SERVER_LIST      = "mid_server_list";
    /**
     * DO_SUBNET_DISCOVERY and DO_RANGE_ASSIGN pair by value with SUBNET_DISCOVERY_STATUS and
     * RANGE_ASSIGN_STATUS above: each adds "do_" to the shared word stem.
     */
    public static final String DO_SUBNET_DISCOVERY      = "do_subnet_discovery";
    public static final String DO_RANGE_ASSIGN      = "do_range_assign";
    /**
     * The following probe table values all begin with "discovery_probe".
     * DISCOVERY_PROBES_MULTI_PROBE extends DISCOVERY_PROBES_MULTI by "_probe".
     */
    public static final String DISCOVERY_PROBES = "discovery_probes";
    public static final String DISCOVERY_PROBES_SNMP = "discovery_probes_snmp";
    public static final String DISCOVERY_PROBES_WMI = "discovery_probes_wmi";
    public static final String DISCOVERY_PROBES_CIM = "discovery_probes_cim";
    public static final String DISCOVERY_PROBE_PARAMETER = "discovery_probe_parameter";
    public static final String DISCOVERY_CLASSIFIER_PROBE = "discovery_classifier_probe";
    public static final String PORT_PROBE = "port_probe";
	public static final String DISCOVERY_PROBES_MULTI = "discovery_probes_multi";
	public static final String DISCOVERY_PROBES_MULTI_PROBE = "discovery_probes_multi_probe";


    /**
     * These topic values are mixed-case words rather than table names. String.equals is
     * case-sensitive, so "snmp" would not match "SNMP".
     */
    public static final String DISCOVERY_TOPIC_SNMP = "SNMP";
	public static final String DISCOVERY_TOPIC_WMI = "WMIRunner";
	public static final String DISCOVERY_TOPIC_CIM = "CimProbe";
	public static final String HEARTBEAT_PROBE_TOPIC = "HeartbeatProbe";
	public static final String AUTO_CONFIGURATION = "AutoConfiguration";

	/**
	 * Most values here are lower-case keys. SUBNET is capitalised as "Subnet", and PATTERN_NAME
	 * and PATTERN_ID are camelCase, so exact-match lookups must keep that casing.
	 */
	public static final String CLASSY = "classy";
	public static final String CLASSIFIER = "classifier";
	public static final String PATTERN = "pattern";
	/**
	 * "Subnet" is also the first entry of DISCOVERY_QUEUE_TYPES, but the array repeats the literal
	 * rather than referring to this field.
	 */
	public static final String SUBNET = "Subnet";
	public static final String PATTERN_NAME = "patternName";
	public static final String PATTERN_ID = "patternId";
	public static final String PROCESS = "process";

	/**
	 * This is a fixed 32-character literal kept next to the topic name below. Nothing in this
	 * interface computes or checks it.
	 */
	public static final String HORIZONTAL_PATTERN_PROBE_SYS_ID = "4f64c6389f230200fe2ab0aec32e7068";

	public static final String HORIZONTAL_PATTERN_PROBE_TOPIC = "HorizontalDiscoveryProbe";
	/**
	 * CRED_AFFINITY uses camelCase like PATTERN_NAME above, while the neighbouring LOCALHOST and
	 * COMMAND use lower case.
	 */
	public static final String CRED_AFFINITY = "credAffinity";
	public static final String LOCALHOST = "localhost";
	public static final String COMMAND = "command";

	/**
	 * These keys use lower case with underscores, except EXCLUDE_SSH_INTERACTIVE_PATTERNS, whose
	 * value is camelCase.
	 */
	public static final String COMMAND_TO_RUN = "command_to_run";
	public static final String PROBE_NAME = "probe_name";
	public static final String OS_TYPE = "os_type";
	public static final String OS_FAMILY = "os_family";
	public static final String CONTENT = "content";
	public static final String IGNORE_STDERR = "ignore_stderr";
	public static final String EXCLUDE_SSH_INTERACTIVE_PATTERNS = "excludeSshInteractivePatterns";

	/**
	 * The array holds exactly two elements in this order, and their values equal SUBNET and
	 * AUTO_CONFIGURATION. They are separate literals, so editing either of those constants leaves
	 * this array unchanged.
	 */
	public static final String[] DISCOVERY_QUEUE_TYPES = {"Subnet", "AutoConfiguration" };

  	/**
  	 * Unlike the underscore keys around it, this event name uses a dot separator.
  	 */
  	public static final String EVENT_DISCOVERY_COMPLETE = "discovery.complete";

	/**
	 * In these identifiers, the double underscore separates a group name from the key. The values
	 * are just "certificate_payload" and "dns_name".
	 */
	public static final String CERTIFICATE_CAPTURE__CERTIFICATE_PAYLOAD = "certificate_payload";
	public static final String CERTIFICATE_CAPTURE__DNS_NAME = "dns_name";

	/**
	 * Keys in this group are matched by exact spelling. For example, PARAM_IS_ACCESIBLE is
	 * "is_accesible" as written.
	 */
	public static final String PARAM_IP_COLLECTION_ID = "ip_collection_sys_id";
	public static final String PARAM_AGENT_SYS_ID = "agent_sys_id";
	public static final String PARAM_OUTPUT_ROUTER = "ip_output_router";
	public static final String PARAM_INPUT_ROUTERS = "input_routers";
	public static final String PARAM_SUBNET_ID = "subnet_id";
    public static final String PARAM_SUBNETS = "subnets";
	public static final String PARAM_IS_ACCESIBLE = "is_accesible";
	public static final String DEBUG = "debug";
	public static final String COMPLETED = "completed";
	public static final String LONG_RUNNER = "long_runner";
	public static final String LONG_SENSOR = "long_sensor";
	public static final String LONG_ERROR_HANDLER = "long_error_handler";
	public static final String SSH_LONG_ID = "ssh_long_id";
	public static final String SHORT_MESSAGE = "short_message";
	public static final String SET_PATH = "set_path";
	/**
	 * CREDENTIAL_ALIAS_ID breaks the pattern of this group: its value is "alias_sys_id", not a
	 * "credential_" key.
	 */
	public static final String CREDENTIAL_ID = "credential_id";
	public static final String CREDENTIAL_TAG = "credential_tag";
	public static final String FIXED_CREDENTIAL_ID = "fixed_credential_id";
	public static final String CREDENTIAL_ALIAS_ID = "alias_sys_id";
	public static final String TAG = "tag";
	public static final String USE_HIGH_SECURITY = "use_high_security";
	public static final String SCRATCHPAD = "scratchpad";
	public static final String PORTS = "ports";

	/**
	 * These are one-character Strings rather than chars, so they can be passed directly to String
	 * methods such as startsWith or concat.
	 */
	public static final String POUND_PREFIX = "#";
	public static final String LEFT_CURLY_BRACE = "{";
	public static final String RIGHT_CURLY_BRACE = "}";

	// Discovery Severities
    public static final String DS_WARNING        = "WARNING";
    /**
     * DS_WARNING above, this field and DS_INFO form the three severity labels, all upper case.
     */
    public static final String DS_ERROR          = "ERROR";
    public static final String DS_INFO           = "INFO";

	public static final String START_PROBE                   = "start_probe";
	public static final String DSCHEDULER                    = "dscheduler";
	public static final String MAX_RUN                       = "max_run";
	/**
	 * CANCELED is capitalised as "Canceled", unlike the lower-case keys beside it.
	 */
	public static final String CANCELED                      = "Canceled";
	public static final String SCHEDULER_JOB                 = "scheduler_job";
	public static final String MID                           = "mid";
	public static final String DSTATUS                       = "dstatus";
	public static final String LOG                           = "log";

	/**
	 * These probe names are display text with capitals and, for SNMP_SCANNER_PROBE, a space.
	 */
	public static final String PING_PROBE                    = "Ping";
	public static final String SNMP_SCANNER_PROBE            = "SNMP Scanner";
	public static final String MID_RUN_DIR = "MID_RUN_DIR";
	/**
	 * These two values equal CI_FIRST_DISCOVERED and CI_LAST_DISCOVERED further down, so either
	 * pair names the same fields.
	 */
	public static final String FIRST_DISCOVERED              = "first_discovered";
	public static final String LAST_DISCOVERED               = "last_discovered";
	public static final String START_DATE                    = "start_date";
	public static final String MAJOR_VERSION                 = "major_version";
	public static final String MINOR_VERSION                 = "minor_version";

	// Fields
	public static final String G_DEVICE                      = "g_device";
	public static final String G_PROBE                      = "g_probe";
	public static final String PSYSID                        = "psysid";

	public static final String HOST_LIST				    =   "host_list";
	public static final String CANCEL                        = "cancel";

	public static final String OID_STR						= "oid";
	public static final String DISCOVER					    = "discover";

	/**
	 * DEVICES, ADVANCED and NETWORKS are capitalised labels rather than keys.
	 */
	public static final String DEVICES                      = "Devices";
	public static final String ADVANCED                      = "Advanced";
	public static final String NETWORKS                      = "Networks";

	public static final String LAST_REFRESHED               = "last_refreshed";
    public static final String PORT_PROBES                  = "port_probes";
    public static final String MIBS                         = "mibs";
    public static final String MIB                         = "mib";
    public static final String ROUTER                       = "router";
    /**
     * The value ends with '@', so text appended to it follows directly with no separator.
     */
    public static final String IPADDRESS_PREFIX                  = "IPAddress@";
    public static final String DOMAIN                  		= "domain";
    public static final String NAME_SERVER                  = "name_server";

	public static final String PARAM_POWERSHELL_PID			 = "powershell_pid";

  	// *******************************************************************************************
  	// * started
  	// Glide system properties - discovery
  	// *******************************************************************************************
    /**
     * Controls whether we should or should not save Sensor attachments.
     */
    public static final String GLIDE_DISCOVERY_SENSORS_SAVE_ATTACHMENTS                 = "glide.discovery.sensors.save_attachments";
    /**
     * Show/hide sensor console logs, and puts them into the syslog table.
     */
    public static final String GLIDE_DISCOVERY_SENSORS_DEBUGGING                    	= "glide.discovery.sensors.debugging";
    /**
     * What case to use for short HostName, can be "Lower case", "Upper case" or "No change"
     */
    public static final String GLIDE_DISCOVERY_HOSTNAME_CASE                    	    = "glide.discovery.hostname.case";
    /**
     * Should short HostName include the domain, if one exists.
     */
    public static final String GLIDE_DISCOVERY_HOSTNAME_INCLUDE_DOMAIN  			    = "glide.discovery.hostname.include_domain";
    
    /**
     * Always update the host name.
     */
    public static final String GLIDE_DISCOVERY_HOSTNAME_ALWAYS_UPDATE  			    = "glide.discovery.hostname.always_update";
    /**
     * Extra info in syslogs on the display of the probe results cache.
     */
    public static final String GLIDE_DISCOVERY_PROBE_RESULTS_CACHE_DEBUG            = "glide.discovery.probe.results.cache.debug";
    /**
     * The maximum length given to the logging service for the message field.  Set to non-positive for no limit.
     */
    public static final String GLIDE_DISCOVERY_LOG_MESSAGE_LENGTH                   = "glide.discovery.log_message_length";
    /**
    * Disable the probe cache on the mid server.
    */
    public static final String GLIDE_DISCOVERY_DISABLE_MID_PROBE_CACHE              = "glide.discovery.disable_mid_probe_cache";

    /**
     * Property used to indicate that we don't discover any subnet that is smaller than the specified netmask bits
     */
    public static final String GLIDE_DISCOVERY_MAX_DISCOVERABLE_NETWORKS_BITS_PROPERTY = "glide.discovery.discoverable.network.max.netmask.bits";
    /**
     * The default number of netmask bits for the largest subnet size discoverable/allowed.
     */
    public static final int DEFAULT_MAX_DISCOVERABLE_NETWORKS_BITS                  = 28;

    /**
     * Flag used to indicate if IPs discovered from ITOM Discovery should be added to the IP address table.
     */
    public static final String GLIDE_DISCOVERY_IP_BASED_ACTIVE                     	= "glide.discovery.ip_based.active";

    /**
     * This key is in the same glide.discovery. namespace as the documented keys above. Like them,
     * it holds only the property's name, not its value.
     */
    public static final String GLIDE_DISCOVERY_SHAZZAM_RANGES_JSON = "glide.discovery.shazzam_ranges_json";


    /**
     * Flag used to indicate if we should process only those IP addresses which are from the discovery range.
     */
    public static final String GLIDE_DISCOVERY_DEVICE_DUPLICATE_IP_OPTIMIZATION     = "glide.discovery.device.duplicate.ip.optimization";
    /**
     * Flag used to indicate that we want to log details for duplicate ip.
     */

    public static final String GLIDE_DISCOVERY_DEVICE_DUPLICATE_IP_DEBUGGING     = "glide.discovery.device.duplicate.ip.debugging";

    /**
     * Fully Qualified class name for the implementation of the IIpdStatusTypesSupported interface
     */
    public static final String GLIDE_DISCOVERY_DEVICE_DUPLICATE_IP_STATUS_TYPES_SUPPORTED = "glide.discovery.device.duplicate.ip.status_types_supported";


    // *******************************************************************************************
  	// * completed
  	// Glide system properties - discovery
  	// *******************************************************************************************

  	// Fields
  	public static final String SENSOR_TRANSACTION_ATTRIBUTE_STATUS             	= "discovery_status_sys_id";
  	/**
  	 * The three transaction attribute values follow "discovery_status_" and "ecc_queue_" naming
  	 * rather than the identifiers' STATUS, QUEUE and MULTIPAGE endings.
  	 */
  	public static final String SENSOR_TRANSACTION_ATTRIBUTE_QUEUE             	= "ecc_queue_sys_id";
  	public static final String SENSOR_TRANSACTION_ATTRIBUTE_MULTIPAGE          	= "ecc_queue_multipage_responseto_sys_id";
    /**
     * These three values are exactly the choices listed for GLIDE_DISCOVERY_HOSTNAME_CASE,
     * including the space and the capital first letter. Any other spelling will not match them.
     */
    public static final String LOWER_CASE                                       = "Lower case";
    public static final String UPPER_CASE                                       = "Upper case";
    public static final String NO_CHANGE                                        = "No change";
	/**
	 * These are the standard port numbers: 22 for SSH, 80 for HTTP, 137 for NetBIOS name service,
	 * 139 for NetBIOS session, 161 for SNMP and 445 for Microsoft-DS.
	 */
	public static final int SSH_PORT_INT                                        = 22;
	public static final int HTTP_PORT_INT 										= 80;
	public static final int NETBIOS_NS_PORT_INT                                  = 137; 
	public static final int NETBIOS_PORT_INT                                    = 139;
	public static final int SNMP_PORT_INT										= 161;

	public static final int MICROSOFT_DS_INT									= 445;
	
	/**
	 * Each string is built from its int twin when the interface is initialised; for example,
	 * SSH_PORT_INT 22 becomes "22". These are not compile-time constants, so callers read them at
	 * run time rather than from copied values. Each string always matches its int because both
	 * come from the same field.
	 */
	public static final String SSH_PORT                                        = new Integer(SSH_PORT_INT).toString();
	public static final String HTTP_PORT 										= new Integer(HTTP_PORT_INT).toString();
	public static final String MICROSOFT_DS                                    	= new Integer(MICROSOFT_DS_INT).toString();
	public static final String NETBIOS_NS_PORT                                   = new Integer(NETBIOS_NS_PORT_INT).toString(); 
	public static final String NETBIOS_PORT                                     = new Integer(NETBIOS_PORT_INT).toString();
	public static final String SNMP_PORT										= new Integer(SNMP_PORT_INT).toString();

	/**
	 * These three nmap keys share the "nmap_" prefix.
	 */
	public static final String NMAP_INSTALLER_URL								= "nmap_installer_url";
	public static final String NMAP_SAFE_SCRIPTS								= "nmap_safe_scripts";
	public static final String NMAP_NPCAP_VERSION								= "nmap_npcap_version";

	public static final String OPEN                                             = "open";
    public static final String ALIVE                                            = "alive";
    /**
     * VENDOR further down also holds "vendor", so these two constants are interchangeable by
     * value.
     */
    public static final String CI_VENDOR                                   		= "vendor";
    public static final String MANUFACTURER                                   	= "manufacturer";
    public static final String MODEL                                   = "model";
	public static final String CLASSIFY_AS									= "classify_as";
	public static final String CI_DISCOVERY_SOURCE                            	= "discovery_source";
	/**
	 * The values are the same as FIRST_DISCOVERED and LAST_DISCOVERED above.
	 */
	public static final String CI_FIRST_DISCOVERED		                       	= "first_discovered";
	public static final String CI_LAST_DISCOVERED		                       	= "last_discovered";
	public static final String CPU_MANUFACTURER                                 = "cpu_manufacturer";
    /**
     * These state labels are capitalised words, and UPGRADE_FAILED contains a space, so
     * comparisons must match case and spacing exactly.
     */
    public static final String UP                                               = "Up";
    public static final String DOWN                                             = "Down";
    public static final String PAUSED                                           = "Paused";
    public static final String UPGRADING                                        = "Upgrading";
    public static final String UPGRADE_FAILED                                   = "Upgrade Failed";
    public static final String ADAPTER_MANUFACTURER                             = "adapter_manufacturer";
    public static final String MAC_VENDOR                                       = "mac_vendor";
    public static final String MAC_MANUFACTURER                                 = "mac_manufacturer";
	/**
	 * IP_DOMAIN and IP_HOST share the "ip_" prefix. CI_SERVER_HOST_NAME is simply "host_name".
	 */
	public static final String IP_DOMAIN										= "ip_domain";
	public static final String IP_HOST 											= "ip_host";
	public static final String CI_SERVER_HOST_NAME 								= "host_name";
    /**
     * These endpoint keys are camelCase. ENDPOINTID joins two words in its identifier, but its
     * value is "endpointId".
     */
    public static final String ENDPOINT_TYPE                                    = "endpointType";
    public static final String ENDPOINT_ATTRIBUTES                              = "endpointAttributes";
    public static final String ENDPOINTID 										= "endpointId";
    public static final String CI_DEVICE_TYPE                                   = "device_type";
    public static final String CI_TYPE                                          = "type";

    public static final String DISCOVERER = "discoverer";
    public static final String DISCOVERY  = "discovery";
    public static final String DISCOVERY_ADMIN  = "discovery_admin";
    public static final String TRIGGERS_PROBE  = "triggers_probe";
    /**
	* To trigger 'run_by' to specific value and do the processing
	*/
    public static final String RUN_TYPE  = "run_type";
    /**
     * The RUN_TYPE comment above refers to this "run_by" field. DEFAULT and ALL below are the two
     * values described for it.
     */
    public static final String RUN_BY    = "run_by";
    /**
	* When set 'run_by' string is "default" processing will be done using just one Agent per Device.
	* When set 'run_by' string is "all" processing will be done using all the Agents.
	*/
    public static final String DEFAULT   = "default";
    /**
     * "all" sits beside DEFAULT's "default" as the other documented run_by value. Both are lower
     * case.
     */
    public static final String ALL       = "all";

	public static final String BEHAVIOR                                 = "behavior";
	public static final String FUNCTIONALITY                            = "functionality";
	/**
	 * These three values add "_functionality", "_function_def" and "_behavior" to "discovery".
	 */
	public static final String DISCOVERY_FUNCTIONALITY					= "discovery_functionality";
	public static final String DISCOVERY_FUNCTION_DEF					= "discovery_function_def";
	public static final String DISCOVERY_BEHAVIOR     					= "discovery_behavior";

	public static final String SERVICE                                  = "service";
    public static final String PROTOCOL                                 = "protocol";
    public static final String PORTPROBE                                = "portprobe";

	public static final String SERVICE_NAME                                 = "service_name";

	/**
	 * These software fields are plain lower-case keys. VENDOR here holds the same "vendor" as
	 * CI_VENDOR.
	 */
	public static final String INSTALL_COUNT                            = "install_count";
	public static final String LICENSE_COUNT						    = "license_count";
	public static final String LICENSE_AVAILABLE						= "license_available";
	public static final String INSTALLED_ON                            	= "installed_on";
	public static final String SOFTWARE                               	= "software";
	public static final String PRINTER                            		= "printer";
	public static final String VERSION                                  = "version";
	public static final String VENDOR                                   = "vendor";
	public static final String CATEGORY                                 = "category";
	public static final String PATH                              		= "path";
	public static final String PRODUCT_KEY                              = "product_key";
	public static final String PRODUCT_ID 				                = "product_id";
	public static final String DIGITAL_PRODUCT_ID                       = "digital_product_id";


	public static final String PART_OF                               	= "part_of";

	/**
	 * Although the identifier names JMX, the value is the generic key "port".
	 */
	public static final String JMX_PORT                               	= "port";
	public static final String AUTHENTICATE                             = "authenticate";
	public static final String URL                                      = "url";
	/**
	 * RMI and JMXMP are lower-case values.
	 */
	public static final String RMI                                      = "rmi";
	public static final String JMXMP                                    = "jmxmp";
	public static final String JNDI_PATH                                = "jndi_path";
	public static final String OBJECT_NAME_QUERY                        = "object_name_query";
	public static final String ERROR_MSG                                = "error_msg";


	public static final String SCANNER                                  = "scanner";
	/* Protocols */
	public static final String TCP                                      = "tcp";
	/**
	 * UDP holds "udp", and TCP above it holds "tcp", both lower case.
	 */
	public static final String UDP                                      = "udp";


	/* Probe Parameters */
	public static final String UNINSTALL_STRING 						= "uninstall_string";
	public static final String INSTALL_DATE 							= "install_date";

	public static final String WILDCARD 								    = "wildcard";
	public static final String NETBIOS 									= "netbios";

	// Operating Systems
	public static final String WINDOWS                                  = "Windows";

	/**
	 * DIR_NAME keeps its trailing slash and DOT_JS keeps its leading dot, so DIR_NAME + "x" +
	 * DOT_JS gives "work/x.js" with no extra separators.
	 */
	public static final String DIR_NAME                                 = "work/";
	public static final String DOT_JS                                   = ".js";
	/**
	 * This is the IPv4 loopback address as text. LOCALHOST above holds the host-name form.
	 */
	public static final String LOCALHOST_127_0_0_1                      = "127.0.0.1";

    /**
     * Like every field here, this is public even without the modifier.
     */
    static final String JMX = "jmx";
    static final String SERVICE_NOW = "ServiceNow";


    /* Shazzam pattern types */
    static final String CUSTOM_OPERATION = "CUSTOM_OPERATION";
    /**
     * SCRIPT_INCLUDE and PATTERN_TYPE are lower-case keys, while NO_SOURCE is display text with a
     * space.
     */
    public static final String SCRIPT_INCLUDE = "script_include";
    public static final String PATTERN_TYPE = "pattern_type";
    public static final String NO_SOURCE = "No Source";
    /**
	 * The maximum size in bytes of a discovery payload that
	 * can be accepted from a mid server.
	 */
    public final static int	MAX_DISCOVERY_PAYLOAD_SIZE_VALUE = 5242880;

    /**
     * This long literal is a plain key, not a prefix, so it is compared as a whole.
     */
    public final static String PAGED_ATTRIBUTE_KEY = "paged_attribute_key_for_custom_operation";

}
