/*
 * Defines shared constants for data source handling: lowercase snake_case property keys such as
 * connection, timeout, paging and last-run fields; human-readable labels for formats and sources
 * like CSV, Excel, JSON, XML, LDAP and JDBC; file suffixes; and one 2048 size value. It has no
 * methods, so classes that implement or reference it only gain these names and must agree on the
 * exact string values, including case and spacing.
 */
package com.draritra.commons.jdbc;

/**
 * Constant-only interface: every field is implicitly public, static and final, so implementing it
 * simply brings the names into scope.
 */
public interface IDataSource {

    public static final String IMPORT_SET_TABLE_NAME = "import_set_table_name";
    public static final String FILE_RETRIEVAL_METHOD = "file_retrieval_method";
    public static final String ATTACHMENT = "Attachment";
    /**
     * The value begins with a space, so it can be appended straight after another label and stay
     * separated from it.
     */
    public static final String UPLOADED = " (Uploaded)";
    public static final String PROPERTIES = "properties";
    public static final String FILE = "File";
    public static final String FILE_PATH = "file_path";
    public static final String XML_FORMAT = "XML";
    public static final String JSON_FORMAT = "JSON";
    /**
     * The name and the value differ; any comparison against stored text must use the value "Custom
     * (Parse by Script)".
     */
    public static final String SPLITBYLINE_FORMAT = "Custom (Parse by Script)";
    public static final String COLON = ":";
    public static final String ZIPPED = "zipped";
    public static final String ZIP = ".zip";
    public static final String EXCEL = "Excel";
    public static final String EXCEL2007 = "Excel2007";
    public static final String LDAP = "LDAP";
    public static final String CSV_TAB = "CSV (tab)";
    public static final String FORMAT = "format";
    /**
     * 2048 is 2 × 1024.
     */
    public static final int TWO_K = 2048;
    public static final String CSV = "CSV";
    public static final String CSV_EXTENSION = ".csv";
    public static final String JDBC = "JDBC";
    public static final String TMP = ".tmp";
    public static final String IDS = "ids";
    public static final String MID_SERVER = "mid_server";
    public static final String CONNECTION_STRING = "connection_string";
    public static final String CONNECTION_PATH = "connection_path";
    public static final String LAST_RUN_DATABASE_FIELD = "last_run_database_field";
    public static final String LAST_RUN_DATETIME = "last_run_datetime";
    public static final String USE_LAST_RUN_DATETIME = "use_last_run_datetime";
    public static final String MAXIMUM_ROWS = "maximum_rows";
    public static final String SYS_IMPORT_ROW = "sys_import_row";
    public static final String SQL_STATEMENT = "sql_statement";
    public static final String WORK="work";
    public static final String JDBC_PASSWORD = "jdbc_password";
    public static final String JDBC_USER_NAME = "jdbc_user_name";
    public static final String CONNECTION_URL = "connection_url";
    /**
     * Unlike the snake_case keys around it, this is a readable phrase, so it matches on the exact
     * wording.
     */
    public static final String ALL_ROWS_FROM_TABLE = "All Rows from Table";
    public static final String QUERY_TIMEOUT = "query_timeout";
    public static final String CONNECTION_TIMEOUT = "connection_timeout";
    public static final String LAST_SUCCESS_IMPORT_TIME = "last_success_import_time";
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    public static final String SUPPORT_PAGINATION = "support_pagination";
}
