/*
 * Contract for an outbound HTTP request whose setters configure headers, parameters, basic auth,
 * content type, length and cookie, and whose verb methods each return an HTTPResponse for reading
 * the body, headers and error code. Each verb that carries a body accepts either a String or an
 * InputStream.
 */
package com.glide.communications;

import com.glide.outbound_http_log.HTTPLogLevel;

import java.io.InputStream;
import java.util.Map;

public interface IHTTPRequest
{
    HTTPResponse get();
    void useStrictContentLength(boolean strict);

    HTTPResponse del();
    HTTPResponse del(String body);
    HTTPResponse del(InputStream in);
    HTTPResponse post(String body);
    HTTPResponse post(InputStream in);
    HTTPResponse put(String body);
    HTTPResponse put(InputStream in);
    HTTPResponse patch(String body);
    HTTPResponse patch(InputStream in);

    void addHeader(String key, String value);
    void addParameter(String name, String value);
    void setBasicAuth(String username, String password);
    void setContentType(String ct);
    void setContentLength(long cl);
    void setCookie(String cookie);

    public String getErrorMessage();
    public int getError();
    public String getErrorBody();

    public Map getHeaders();
    public void setHttpTimeout(int timeout);
    public void setHTTPLogLevel(HTTPLogLevel level);
    public void enableContentChunked();
}
