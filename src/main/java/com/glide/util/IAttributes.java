package com.glide.util;

/**
 * Constants for available Dictionary Entry attributes
 * 
**/
public interface IAttributes {

	/** Attribute name for class name of a field of type Class **/
	String ATTRIBUTE_MODEL_CLASS = "model_class";
	
	/** Attribute name for name of referenced field **/
	String ATTRIBUTE_MODEL_FIELD = "model_field";
	
	/** Attribute name for a many-to-many field **/
	String ATTRIBUTE_M2M_NEW = "m2m_new";
	
	/** Attribute name to disable attachments for a table **/
	String NO_ATTACHMENTS = "no_attachments";
	
	/** Attribute name for no audit deletions **/
	String NO_AUDIT_DELETE = "no_audit_delete";
	
	/** Attribute name for no update **/
	String NO_UPDATE = "no_update";
	
	/** Attribute name for no system fields in UI queries **/
	String NO_SYSTEM_FIELDS = "no_system_fields";

	/** Attribute name for no truncate in a display value **/
	String NO_TRUNCATE = "no_truncate";

	/** Attribute name for group by check **/
	String GROUPBY_ACL_CHECK = "groupby_acl_check";
	
	/** Attribute that indicates keys relevant for this table **/
	String CACHE_KEYS = "cache_keys";
	
	/** Indicates that the sys_id should be included in query field lists **/
	String INCLUDE_SYS_ID_IN_FIELDLIST = "include_sys_id_in_fieldlist";
    
	/** Indicates that a table should never be allowed to be sorted **/
	String NO_SORT = "no_sort";
	
	/** Indicates that a table doesn't show linked records via class Inheritance **/
	String SKIP_ROOT = "skip_root";
	
	/** Indicates that a table in a relational list is to show both direct and extended (via class Inheritance) 
	 * linked records. **/
	String FULL_LIST = "full_list";
	
	/** Indicates that a field should be included in the default view  */
	String INCLUDE_DEFAULT = "includeDefault";
	
	/** Attribute name for excluding system tables */
	String NO_SYSTEM_TABLES = "no_system_tables";
	
	/** Attribute name for the can read table check **/
	String CAN_READ_TABLE = "can_read_table";
	
	/** Indicates that a field should only be indexed and searched for with full text search */
	String TEXT_SEARCH_ONLY = "text_search_only";
	
	/** Attribute name for restricting to update tables only **/
	String UPDATE_TABLES_ONLY = "update_tables_only";
	
	/** Indicates that a reference field should use the choices for that table supplied by the script specified in this attribute **/
	String TABLE_CHOICES_SCRIPT = "tableChoicesScript";
	
	/** Indicates that views should not be used for this table dictionary entry **/
    String NO_VIEWS = "no_views";

}
