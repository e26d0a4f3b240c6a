package com.glide.communications.nio;

import com.glide.communications.events.AsyncHTTPEvent;

import java.time.Instant;

import org.apache.http.HttpResponse;

/**
 * Result of one async request as placed on the caller's queue. Every getter first triggers the
 * one-time event notification, so the event is reported by whichever thread first reads the
 * response, or by discard.
 */
public class AsyncHttpResponse {
    private HttpResponse fResponse;
    private Object fToken;
    private Exception fException;
    private boolean fSuccess;
    private AsyncHttpEvent fEvent;

    /**
     * Get the HTTP response.
     * @return response, or null if isSuccess() is false
     */
    public HttpResponse getResponse() {
        onAccess();
        return fResponse;
    }

    /**
     * Returns the token provided to when the request was executed.
     * @return the token
     */
    public Object getToken() {
        onAccess();
        return fToken;
    }

    public boolean isSuccess() {
        onAccess();
        return fSuccess;
    }

    public Exception getException() {
        onAccess();
        return fException;
    }

    public Instant getResponseReceived() {
        onAccess();
        return fEvent.getEventTime();
    }

    /**
     * When the response is to be discarded call this method to notify the event system.
     * This will also set an exception condition for the response.
     */
    void discard() {
        // A dropped response reads as failed even if the request succeeded. fResponse is left as
        // it was.
        fSuccess = false;
        fException = new RuntimeException("Discarded response, queue was full");
        onAccess();
    }

    static AsyncHttpResponse success(HttpResponse httpResponse, Object token, AsyncHTTPEvent event) {
        AsyncHttpResponse resp = new AsyncHttpResponse(httpResponse, token, event);
        resp.fSuccess = true;
        return resp;
    }

    static AsyncHttpResponse failure(Exception e, Object token, AsyncHTTPEvent event) {
        AsyncHttpResponse resp = new AsyncHttpResponse(null, token, event);
        resp.fSuccess = false;
        resp.fException = e;
        return resp;
    }

    protected void onAccess() {
        fEvent.notifyIfNecessary();
    }

    private AsyncHttpResponse(HttpResponse response, Object token, AsyncHTTPEvent event) {
        // Wraps the log event so the notified flag travels with this response.
        this(response, token, new AsyncHttpEvent(event));
    }

    protected AsyncHttpResponse(HttpResponse response, Object token, AsyncHttpEvent event) {
        fResponse = response;
        fToken = token;
        fEvent = event;
    }

    /**
     * Passing this event to the protected constructor makes a new response share the same
     * once-only notification.
     */
    protected static AsyncHttpEvent getAsyncHttpEvent(AsyncHttpResponse response) { return response.fEvent; }
}
