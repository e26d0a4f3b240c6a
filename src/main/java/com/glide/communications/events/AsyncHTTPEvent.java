/*
 * Records one outbound asynchronous HTTP exchange for logging. The constructor takes the URI,
 * protocol version, method and request body length from the request. setResponse or setError then
 * fills in the outcome and elapsed time once the call ends. The log level travels with the event.
 */
package com.glide.communications.events;

import com.glide.outbound_http_log.HTTPLogLevel;
import com.glide.outbound_http_log.IHTTPLoggableEvent;
import com.glide.util.Log;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class AsyncHTTPEvent extends HTTPEvent implements IHTTPLoggableEvent {
    private HTTPLogLevel fHTTPLogLevel;
    private int fRequestLength;
    private int fResponseLength;

    @Override
    public HTTPLogLevel getLogLevel() {
        return fHTTPLogLevel;
    }

    @Override
    public void setLogLevel(HTTPLogLevel logLevel) { fHTTPLogLevel = logLevel; }


    public AsyncHTTPEvent(HttpUriRequest request, HTTPLogLevel logLevel) {
        try {
            // The second argument marks the string as already escaped. If parsing fails, only a
            // warning is logged and fUri stays unset, so a bad URI never stops construction.
            fUri = new URI(request.getURI().toString(), true);
        } catch (URIException ex) {
            Log.warn("Failed to log URI for async http request", ex);
        }
        fHTTPLogLevel = logLevel;
        fProtocolVersion = request.getProtocolVersion().toString();
        fMethod = request.getMethod();

        // Only requests that can carry a body are inspected. Other requests, or a null entity,
        // leave fRequestLength at 0.
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntity entity = ((HttpEntityEnclosingRequestBase) request).getEntity();
            if (null != entity) {
                fRequestLength = (int) entity.getContentLength();
            }
        }
    }

    public void setResponse(HttpResponse response, long responseTimeMs) {
        fStatusCode = response.getStatusLine().getStatusCode();
        fResponseLength = null == response.getEntity() ? 0 : (int) response.getEntity().getContentLength();
        fResponseTime = responseTimeMs;
    }

    public void setError(String errStr, long elapsedTimeMs) {
        fErrorMessage = errStr;
        fResponseTime = elapsedTimeMs;
    }

    @Override
    public int getResponseLength() {
        return fResponseLength;
    }

    @Override
    public int getRequestLength() {
        return fRequestLength;
    }
}
