/*
 * Shared string and integer constants for HTTP handling. HTTPResponse implements this interface,
 * so it uses them without qualification: it matches SET_COOKIE case-insensitively when collecting
 * cookies, tests the Content-Encoding value against GZIP before unzipping a body, and passes
 * TEMP_FILE_SUFFIX to its disk-backed response buffer. The integer E_ codes are what HTTPResponse
 * stores as its error. The E_ strings further down are plain message texts and form a separate
 * set.
 */
package com.glide.communications;

/**
 * Constants used by HTTP classes
 * 
 */
public interface IHTTPConstants
{
    // HTTP headers
    public static final String SET_COOKIE = "Set-Cookie";
    /**
     * Header names here mix upper and lower case. HTTP header names are case-insensitive, and
     * HTTPResponse compares them with equalsIgnoreCase, so a lowercase entry such as user-agent
     * still matches a header sent as User-Agent.
     */
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ACCEPT_RANGES = "Accept-Ranges";
    /**
     * GZIP is used as a substring test, not an equality test. HTTPResponse.extractBody looks for
     * it with indexOf in the Content-Encoding value, so a value such as "x-gzip" or "gzip, br"
     * also sends the body through StringUtil.unzip.
     */
    public static final String GZIP = "gzip";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String USER_AGENT = "user-agent";
    public static final String REFERER = "referer";
    public static final String X_FORWARDED_HOST = "x-forwarded-host";
    public static final String LAST_MODIFIED = "Last-Modified";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String CONTENT_RANGE = "Content-Range";
    public static final String BYTE_RANGE = "Range";
    public static final String IF_RANGE = "If-Range";
    public static final String CONNECTION = "Connection";
    public static final String COOKIE = "Cookie";
    public static final String CLOSE = "Close";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String NO_CACHE = "no-cache";
    /**
     * CRLF is the carriage return plus line feed pair that HTTP uses to end header lines.
     */
    public static final String CRLF = "\r\n";
    /**
     * The suffix has no leading dot. HTTPResponse passes it, with its own class simple name as the
     * prefix, to the DiskBackedBufferedOutputStream that buffers each response body.
     */
    public static final String TEMP_FILE_SUFFIX = "tmp";

    // MIME types
    public static final String MIME_TEXT_PLAIN        = "text/plain";
    public static final String MIME_TEXT_JAVASCRIPT   = "text/javascript";
    public static final String MIME_TEXT_CSS          = "text/css";
    public static final String MIME_TEXT_XML          = "text/xml";
    public static final String MIME_TEXT_HTML         = "text/html";
    public static final String MIME_IMAGE_GIF         = "image/gif";
    public static final String MIME_IMAGE_PNG         = "image/png";
    public static final String MIME_IMAGE_JPG         = "image/jpeg";
    public static final String MIME_IMAGE_ICO         = "image/x-icon";
    public static final String MIME_APP_HTA           = "application/hta";
    public static final String MIME_APP_OGG           = "application/ogg";
    public static final String MIME_AUDIO_MP3         = "audio/mpeg";
    public static final String MIME_DEFAULT_FILE      = "application/octet-stream";
    public static final String MIME_APP_ZIP           = "application/zip";
    public static final String MIME_APP_UNKNOWN       = "application/unknown";
    public static final String MIME_APP_FLASH         = "application/x-shockwave-flash";
    public static final String MIME_FONT_WOFF         = "application/font-woff";
    public static final String MIME_FONT_TTF          = "application/font-sfnt";
    public static final String MIME_FONT_EOT          = "application/vnd.ms-fontobject";
    public static final String MIME_APP_XML           = "application/xml";
    public static final String MIME_APP_JSON          = "application/json";

    // HttpClient properties
    public static final String GLIDE_HTTP_PROXY_HOST                        = "glide.http.proxy_host";
    public static final String GLIDE_HTTP_PROXY_PORT                        = "glide.http.proxy_port";
    public static final String GLIDE_HTTP_PROXY_BYPASSLIST                  = "glide.http.proxy_bypass_list";
    public static final String GLIDE_HTTP_PROXY_USERNAME                    = "glide.http.proxy_username";
    public static final String GLIDE_HTTP_PROXY_PASSWORD                    = "glide.http.proxy_password";

    public static final String GLIDE_HTTP_PROXY_NTUSERNAME                  = "glide.http.proxy_ntusername";
    public static final String GLIDE_HTTP_PROXY_NTPASSWORD                  = "glide.http.proxy_ntpassword";
    public static final String GLIDE_HTTP_PROXY_NTHOST                      = "glide.http.proxy_nthost";
    public static final String GLIDE_HTTP_PROXY_NTDOMAIN                    = "glide.http.proxy_ntdomain";

    public static final String GLIDE_HTTP_LOG_REDIRECT                      = "glide.http.log_redirect";
    public static final String GLIDE_HTTP_MAX_REDIRECTS                     = "glide.http.max_redirects";
    public static final String GLIDE_REDIRECT_WITH_AUTH                     = "glide.http.redirect_with_auth";

    public static final String GLIDE_HTTP_LOG_DEBUG                         = "glide.http.log_debug";

    public static final String GLIDE_HTTP_MAX_TIMEOUT                       = "glide.http.outbound.max_timeout";
    public static final String GLIDE_HTTP_MAX_TIMEOUT_ENABLED               = "glide.http.outbound.max_timeout.enabled";
    public static final int BOUNDED_MAX_TIMEOUT = 30;

    public static final String GLIDE_HTTP_USE_CONNECTION_MGR                                    = "glide.http.use_connection_mgr";
    public static final String GLIDE_HTTP_CONNECTION_MGR_TIMEOUT                                = "glide.http.connection_mgr_timeout";
    public static final String GLIDE_HTTP_CONNECTION_MGR_MAX_CONNECTIONS                        = "glide.http.connection_mgr.max_connections";
    public static final String GLIDE_HTTP_CONNECTION_MGR_MAX_CONNECTIONS_PER_HOST               = "glide.http.connection_mgr.max_connections_per_host";

    public static final String HTTPS                                        = "https";
    public static final String HTTP                                         = "http";

    /**
     * Integer error ids stored by HTTPResponse.setError. haveError is true only for values above
     * zero, so E_NONE (0) is the one success value and every other code here counts as an error.
     * HTTPResponse itself sets E_CONNECTION_ERROR for I/O failures and for non-2xx statuses other
     * than 401 and 403, E_BAD_AUTH for 401 and E_FORBIDDEN for 403.
     */
    public static final int E_NONE = 0;
    public static final int E_CONNECTION_ERROR = 1;
    public static final int E_XML_ERROR = 2;
    public static final int E_BAD_AUTH = 3;
    public static final int E_OOM_ERROR = 4;
    public static final int E_SOAP_FAULT = 5;
    public static final int E_FORBIDDEN = 6;
    public static final int E_SAVE_ATTACHMENT_FAILED = 7;
    public static final int E_PROTOCOL_ERROR = 8;

    /**
     * These E_ names are message strings, not codes. They share a prefix with the integer ids
     * above, but as Strings they cannot be passed where an error id is expected.
     */
    public static final String E_UNKNOWN_HOST = "Unknown host";
    public static final String E_NO_RESPONSE_FROM_HOST = "No response from host";
    public static final String E_NO_ROUTE_TO_HOST = "No route to host";
    public static final String E_SOCKET_TIMEOUT = "Socket timeout";
    public static final String E_SOCKET_ERROR = "Socket error";
    public static final String E_AUTHENTICATION_ERROR = "Authentication failed (Bad username/password?)";
    /**
     * The prefix ends with a space so that a detail text can be appended directly.
     */
    public static final String E_PROTOCOL_ERROR_MSG_PREFIX = "Unexpected behavior from remote host: ";


    /* HTTP constants */
    public static final String X_TRANSACTION_TIME_MS = "X-TRANSACTION-TIME-MS";
    public static final String X_TRANSACTION_TIME = "X-TRANSACTION-TIME";
    public static final String LOCATION = "location";

    public static final String BYPASS_LIST_DELIMITER = ";";
    public static final String DOT_PORT = ".port";
    public static final String DOT_CLASS = ".class";

    /**
     * GLIDE_HTTPCLIENT_PROTOCOL ends in a dot and DOT_PORT and DOT_CLASS begin with one, so
     * joining them around a scheme gives a dotted name. For example, GLIDE_HTTPCLIENT_PROTOCOL +
     * HTTPS + DOT_PORT is "glide.httpclient.protocol.https.port".
     */
    public static final String GLIDE_HTTPCLIENT_PROTOCOL = "glide.httpclient.protocol.";
    public static final String DEFAULT_SSL_SOCKET_FACTORY = "com.glide.communications.GlideSSLProtocolSocketFactory";
}
