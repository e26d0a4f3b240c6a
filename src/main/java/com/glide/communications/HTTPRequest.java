/*
 * Builds and sends HTTP requests through the inherited client. Setters store headers, query
 * parameters, content type, credentials, cookie, gzip and streaming options in fields. Each verb
 * method creates a commons-httpclient method on the URL with the encoded parameters appended,
 * attaches any body, and passes it to send, or to invoke for StreamReader results. Those apply the
 * stored settings through setHeaders, execute the request, release the connection in a finally
 * block and report the outcome to any registered watcher. Failures are recorded with setError and
 * returned as null, except Errors, which are rethrown after being recorded.
 */
package com.glide.communications;

import com.glide.outbound_http_log.DirectHTTPLogEvent;
import com.glide.script.api.GlideScriptable;
import com.glide.util.CompressionUtil;
import com.glide.util.ICharsetConstants;
import com.glide.util.Log;
import com.glide.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * Implementation for making an HTTP request.
 */
@GlideScriptable(name = "GlideHTTPRequest")
public class HTTPRequest extends HTTPClient implements ICharsetConstants, IHTTPRequest {
    /**
     * A HashMap, so extra headers are applied in no fixed order; adding a name again replaces its
     * earlier value.
     */
    private Map<String, String> fHeaders = new HashMap<>();
    /**
     * Insertion order is kept, so the query string lists parameters as they were added; a repeated
     * key keeps its first position but takes the new value.
     */
    private Map<String, String> fParameters = new LinkedHashMap<>();
    private boolean fAcceptGZIP;
    private boolean fSendGZIP;
    protected String fContentType;
    /**
     * Zero or less means the length is unknown, and stream bodies then get an entity with no
     * declared length.
     */
    private long fContentLength;
    private String fUserName;
    private String fPassword;
    private String fCookie;
    private String fConnectionType;

    private boolean fAllowHttpClientToNotifyWatcher;

    private boolean fContentChunked;

    private boolean fUseStrict;

    /**
     * @param httpURL target
     */
    public HTTPRequest(URL httpURL) {
        this(httpURL.toExternalForm());
    }

    /**
     * Create a new HTTP request
     *
     * @param httpURL
     */
    @GlideScriptable
    public HTTPRequest(String httpURL) {
        // Preemptive authentication sends the basic credentials with the first request instead of
        // waiting for a 401 challenge.
        getParams().setAuthenticationPreemptive(true);
        this.setURL(httpURL);
    }

    @Override
    @GlideScriptable
    public HTTPResponse get() {
        // The URL and its parameters are read when the verb is called, so parameters added
        // afterwards affect only later requests.
        GetMethod m = new GetMethod(getURLWithParams());
        return send(m);
    }

    @Override
    @GlideScriptable
    public HTTPResponse post(String content) {
        PostMethod m = new PostMethod(getURLWithParams());
        setRequestContent(m, content);
        return send(m);
    }

    @Override
    @GlideScriptable
    public HTTPResponse put(String content) {
        PutMethod m = new PutMethod(getURLWithParams());
        setRequestContent(m, content);
        return send(m);
    }

    @Override
    public HTTPResponse put(InputStream stream) {
        PutMethod m = new PutMethod(getURLWithParams());
        // Chunking is switched on before the entity is attached, and only if enableContentChunked
        // was called.
        setContentChunkedForStreaming(m);
        setInputStreamRequestEntity(m, stream);
        return send(m);
    }

    @Override
    public HTTPResponse del(InputStream stream) {
        DeleteMethod m = new DeleteMethod(getURLWithParams());
        setContentChunkedForStreaming(m);
        setInputStreamRequestEntity(m, stream);
        return send(m);
    }

    @Override
    @GlideScriptable
    public HTTPResponse patch(String content) {
        PatchMethod m = new PatchMethod(getURLWithParams());
        setRequestContent(m, content);
        return send(m);
    }

    @Override
    public HTTPResponse patch(InputStream stream) {
        PatchMethod m = new PatchMethod(getURLWithParams());
        setContentChunkedForStreaming(m);
        setInputStreamRequestEntity(m, stream);
        return send(m);
    }

    private void setInputStreamRequestEntity(EntityEnclosingMethod m, InputStream stream) {
        // With fContentLength 1024 and fUseStrict true, the stream is wrapped in
        // StrictInputStreamRequestEntity with that length; with fContentLength 0, the plain entity
        // is used and no length is declared.
        if (fContentLength > 0) {
            if (fUseStrict) {
                m.setRequestEntity(new StrictInputStreamRequestEntity(stream, fContentLength, fContentType));
            } else {
                m.setRequestEntity(new InputStreamRequestEntity(stream, fContentLength, fContentType));
            }
        } else {
            m.setRequestEntity(new InputStreamRequestEntity(stream, fContentType));
        }
    }

    @Override
    @GlideScriptable
    public HTTPResponse del() {
        // Passing an empty string makes del(String) skip the body, so the DELETE is sent without
        // content.
        return del("");
    }

    @Override
    public HTTPResponse del(String content) {
        DeleteMethod m = new DeleteMethod(getURLWithParams());
        if (content != null && !content.isEmpty()) {
            setRequestContent(m, content);
        }
        return send(m);
    }

    /**
     * Sends a DELETE request, with the given content as body if it is not empty.
     *
     * @param postedData
     * @return the HTTP response, null on error
     */
    public HTTPResponse delete(String postedData) {
        // A null or empty body is routed to del(), so both give the same body-less DELETE.
        if ((postedData == null) || (postedData.length() == 0)) {
            return del();
        }

        DeleteMethod m = new DeleteMethod(getURLWithParams());
        setRequestContent(m, postedData);
        return send(m);
    }

    /**
     * Submit the message to the agent.  Wait for a response.
     *
     * @param m the message to send
     * @return the HTTP response, null if there is none
     */
    @SuppressWarnings("resource")
    protected HTTPResponse send(org.apache.commons.httpclient.HttpMethod m) {
        // Clears the previous call's error first, so a failure reported after this call belongs to
        // this request.
        clearError();
        HTTPResponse rr = null;
        String errorMessage = null;
        URI uri = null;

        try {
            // The URI is taken before execution so that the watcher still receives the target when
            // execution throws.
            uri = m.getURI();
            setHeaders(m);

            executeMethod(m);

            // No status check is made here: any status the server answers with, including 4xx and
            // 5xx, yields a response object, and only exceptions lead to null.
            rr = new HTTPResponse(m);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            setError(e);
            // The finally block still runs after this return, so the connection is released and
            // the watcher gets the error message with a null response.
            return null;
        } catch (Error er) {
            errorMessage = er.getMessage();
            setError(er);
            // Errors are recorded and then rethrown; the finally block still releases the
            // connection and notifies the watcher.
            throw er;
        } finally {
            if (m != null) {
                // release any connection resources used by the method
                m.releaseConnection();
            }
            // Called on success and on failure alike.
            notifyWatcher(m, errorMessage, rr, uri, null);
        }

        return rr;
    }

    public StreamReader invoke(String content) {
        PostMethod m = new PostMethod(getURLWithParams());
        setRequestContent(m, content);
        return invoke(m);
    }

    @SuppressWarnings("resource")
    private StreamReader invoke(org.apache.commons.httpclient.HttpMethod m) {
        clearError();
        StreamReader sr = null;
        String errorMessage = null;
        URI uri = null;

        try {
            uri = m.getURI();
            setHeaders(m);

            executeMethod(m);

            // If the request was never sent, null is returned without recording an error, though
            // the watcher is still notified.
            if (!m.isRequestSent()) {
                return null;
            }

            sr = new StreamReader(m);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            setError(e);
            return null;
        } finally {
            if (m != null) {
                // release any connection resources used by the method
                m.releaseConnection();
            }
            notifyWatcher(m, errorMessage, null, uri, sr);
        }
        return sr;
    }

    private void notifyWatcher(org.apache.commons.httpclient.HttpMethod m, String errorMsg, HTTPResponse response, URI uri,
            StreamReader reader) {
        // An event is built only when a watcher is registered; its response time comes from the
        // inherited getResponseTime.
        if (getHTTPEventWatcher() != null) {
            notifyWatcher(new DirectHTTPLogEvent.Builder().logLevel(getHTTPLogLevel()).httpMethod(m).uri(uri).responseTime(getResponseTime()).error(
                    errorMsg).httpResponse(response).streamReader(reader).build());
        }
    }

    /**
     * Post the stream content and wait for a response.
     *
     * @param stream
     * @return the HTTP response, null on error
     */
    @Override
    public HTTPResponse post(InputStream stream) {
        PostMethod m = new PostMethod(getURLWithParams());
        setContentChunkedForStreaming(m);
        setInputStreamRequestEntity(m, stream);
        return send(m);
    }

    /**
     * Submit the message to the agent. Wait for a response.
     *
     * @param parms Map<Object>
     * @return HTTPResponse possibly null
     */
    public HTTPResponse post(Map<String, Object> parms) {
        PostMethod m = new PostMethod(getURLWithParams());

        // Entries become form parameters of the POST body; a null value is sent as an empty
        // string, while a value that is not a String throws ClassCastException before anything is
        // sent.
        for (Map.Entry<String, Object> entry : parms.entrySet()) {
            String key = entry.getKey();
            String value = StringUtil.subNil((String) entry.getValue(), "");
            m.addParameter(key, value);
        }

        return send(m);
    }

    @Override
    @GlideScriptable
    public void addHeader(String name, String value) {
        this.fHeaders.put(name, value);
    }

    @Override
    @GlideScriptable
    public void addParameter(String key, String data) {
        this.fParameters.put(key, data);
    }

    private boolean hasParameters() {
        return !this.fParameters.isEmpty();
    }

    protected String getURLWithParams() {
        if ( !hasParameters()) {
            return this.getURL();
        }
        return this.getURL() + "?" + this.getEncodedParameters();
    }

    private String getEncodedParameters() {
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = this.fParameters.keySet().iterator();

        while (it.hasNext()) {
            String name = it.next();
            String value = this.fParameters.get(name);
            if (sb.length() > 0) {
                sb.append("&");
            }
            // String.valueOf turns a null value into the text "null"; URLEncoder encodes a space
            // as "+".
            sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        }

        return sb.toString();
    }

    /**
     * @param m HttpMethod
     * @param postedData String
     */
    private void setRequestContent(EntityEnclosingMethod m, String postedData) {
        byte[] bytesOut = null;

        try {
            // A null body is sent as an empty body with Content-Length 0.
            if (postedData == null) {
                postedData = "";
            }
            bytesOut = postedData.getBytes("UTF-8");
        } catch (Exception e) {
            Log.error(e);
            return;
        }

        // Compression runs before Content-Length is set, so the header carries the compressed
        // size: 1000 bytes compressed to 200 give Content-Length 200.
        if (fSendGZIP) {
            bytesOut = zipIt(m, bytesOut);
        }

        m.setRequestHeader(CONTENT_LENGTH, String.valueOf(bytesOut.length));
        m.setRequestEntity(new ByteArrayRequestEntity(bytesOut));
    }

    protected void setHeaders(org.apache.commons.httpclient.HttpMethod m) {
        // Headers from the fields are set first and addHeader entries last, and setRequestHeader
        // replaces any header of the same name, so addHeader("Content-Type", x) overrides
        // setContentType.
        if (StringUtil.notNil(this.fContentType)) {
            m.setRequestHeader(CONTENT_TYPE, this.fContentType);
        }
        if (this.fCookie != null) {
            m.setRequestHeader(COOKIE, this.fCookie);
        }
        if (this.fUserName != null) {
            // AuthScope.ANY applies the credentials to any host, port and realm, and a null
            // password is passed through as it is.
            this.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(this.fUserName, this.fPassword));
        }
        if (this.fConnectionType != null) {
            m.setRequestHeader(CONNECTION, this.fConnectionType);
        }
        if (fAcceptGZIP) {
            m.setRequestHeader(ACCEPT_ENCODING, GZIP);
        }
        setAdditionalHeaders(m);
    }

    /**
     * adds headers specified from coming from instances of this class and subclasses
     *
     * @param m method to set headers in
     */
    private void setAdditionalHeaders(org.apache.commons.httpclient.HttpMethod m) {
        Iterator<String> it = this.fHeaders.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = this.fHeaders.get(key);
            m.setRequestHeader(key, value);
        }
    }

    private byte[] zipIt(EntityEnclosingMethod m, byte[] bytesOut) {
        // Setting Content-Encoding on the method is a side effect of zipIt, so the header and the
        // compressed body always go together.
        m.setRequestHeader(CONTENT_ENCODING, GZIP);
        return CompressionUtil.compress(bytesOut);
    }

    private void setContentChunkedForStreaming(EntityEnclosingMethod m) {
        if (fContentChunked) {
            // Only turns chunking on; a method is never set back to unchunked here.
            m.setContentChunked(true);
        }
    }

    @Override
    @GlideScriptable
    public void setBasicAuth(String userName, String password) {
        this.fUserName = userName;
        this.fPassword = password;
    }

    @Override
    @GlideScriptable
    public void setContentType(String type) {
        this.fContentType = type;
    }

    public void setConnectionType(String connection) {
        this.fConnectionType = connection;
    }

    public void setUseGZip(boolean b) {
        this.fSendGZIP = b;
    }

    public void setAcceptGZIP(boolean b) {
        this.fAcceptGZIP = b;
    }

    @Override
    public void setCookie(String cookie) {
        this.fCookie = cookie;
    }

    @Override
    public Map getHeaders() {
        // Returns the field itself, so changes the caller makes to the map affect every later
        // request.
        return fHeaders;
    }

    @Override
    public void setContentLength(long contentLength) {
        fContentLength = contentLength;
    }

    @Override
    protected boolean shouldHttpClientNotifyWatcher() {
        return fAllowHttpClientToNotifyWatcher;
    }

    @Override
    public void enableContentChunked() {
        fContentChunked = true;
    }

    @Override
    public void useStrictContentLength(boolean isStrict) {
        fUseStrict = isStrict;
    }
}
