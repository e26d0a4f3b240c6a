package com.glide.communications;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Limits the payload size when making an HTTP request. Once the payload starts exceeding the limit, an IllegalStateException
 * is thrown.
 * <p>
 * <b> Example Usage:<b>
 * <pre><code> HTTPRequestPayloadSizeLimiter requestPayloadLimiter = new HTTPRequestPayloadSizeLimiter(300000, 5000);
 *       requestPayloadLimiter.setURL("http://localhost:8084/round");
 *       try {
 *             requestPayloadLimiter.setFollowRedirect(true);
 *             validateModulo3Response(requestPayloadLimiter.get(), 1);
 *             validateModulo3Response(requestPayloadLimiter.get(), 2);
 *       } catch (HttpException e) {
 *             e.printStackTrace();
 *       }
 *
 * </code></pre>
 *
 *
 */
public class HTTPRequestPayloadSizeLimiter {

    private final int fMaxPayloadSizeBytes;
    /**
     * The wrapped request starts with an empty URL, and get() refuses to run until setURL is
     * called.
     */
    private final HTTPRequest fHTTPRequest = new HTTPRequest("");
    private int fPayloadSize;

    /**
     * Creates a {@link HTTPRequestPayloadSizeLimiter} with a default initial payload size of 0.
     *
     * @param maxPayloadSizeBytes the max allowed accumulated payload size in bytes
     * @param connectTimeout the timeout to use when connecting (in millis)
     */
    public HTTPRequestPayloadSizeLimiter(int maxPayloadSizeBytes, int connectTimeout) {
        this(0, maxPayloadSizeBytes, connectTimeout);
    }

    /**
     * Creates a {@link HTTPRequestPayloadSizeLimiter} with the given initial payload size for the new request.
     *
     * @param initialSize the initial payload size when creating the {@link HTTPRequestPayloadSizeLimiter}
     * @param maxPayloadSizeBytes the max allowed accumulated payload size in bytes
     * @param connectTimeout the timeout to use when connecting (in millis)
     */
    public HTTPRequestPayloadSizeLimiter(int initialSize, int maxPayloadSizeBytes, int connectTimeout) {
        // This timeout applies to every get() made through this limiter.
        fHTTPRequest.setHttpTimeout(connectTimeout);
        fMaxPayloadSizeBytes = maxPayloadSizeBytes;
        fPayloadSize = initialSize;
    }

    /**
     * Makes an HTTP GET request and adds its payload size to the accumulated total.
     *
     * @return the {@link HTTPResponse}
     * @throws HttpException
     */
    public HTTPResponse get() throws HttpException {
        if (fHTTPRequest.getURL().isEmpty()) {
            throw new IllegalStateException("Url must be set to make a request.");
        }
        // The response is validated before its size is counted, so a failed request never adds to
        // the total.
        HTTPResponse httpResponse = getHttpResponse();
        validateResponse(httpResponse);
        validateAccumulatedPayloadSizeForCurrentConnection(httpResponse);
        return httpResponse;
    }

    /**
     * Specifies the URL for the request.
     *
     * @param url
     */
    public void setURL(String url) {
        fHTTPRequest.setURL(url);
    }

    /**
     * Sets the user name and password to use in basic authentication.
     *
     * @param userName
     * @param password
     */
    public void setBasicAuth(String userName, String password) {
        fHTTPRequest.setBasicAuth(userName, password);
    }

    /**
     * Specifies if the request should follow through a redirect.
     *
     * @param followRedirect boolean
     */
    public void setFollowRedirect(boolean followRedirect) {
        fHTTPRequest.setFollowRedirect(followRedirect);
    }

    int getPayloadSize() {
        return fPayloadSize;
    }

    HTTPResponse getHttpResponse() {
        // send still applies the wrapped request's headers and basic-auth credentials before
        // executing.
        GetMethod method = new GetMethod(fHTTPRequest.getURL());
        method.setFollowRedirects(fHTTPRequest.getFollowRedirect());
        return fHTTPRequest.send(method);
    }

    private void validateResponse(HTTPResponse httpResponse) throws HttpException {
        if (httpResponse == null || httpResponse.haveError()) {
                // Prefers the error saved on the request, which send sets when an exception is
                // thrown. Otherwise the response's own error is used.
                String errMessage = (fHTTPRequest.getErrorMessage() != null)
                        ? fHTTPRequest.getErrorMessage()
                        : httpResponse.getErrorMessage();
                throw new HttpException(errMessage);
        }
    }

    private void validateAccumulatedPayloadSizeForCurrentConnection(HTTPResponse httpResponse) {
        long contentLength = getPayloadSize(httpResponse);

        // The total accumulates over all calls on this instance and is never reset. It is checked
        // after adding, so the response that crosses the limit has already been received. For
        // example, with a max of 300000, sizes of 200000 and then 150000 make the second call
        // throw at 350000.
        fPayloadSize += contentLength;
        if (fPayloadSize > fMaxPayloadSizeBytes) {
            throw new IllegalStateException("Response payload size of " + fPayloadSize
                    + " bytes exceeds allowed maximum size of " + fMaxPayloadSizeBytes + " bytes.");
        }
    }

    private long getPayloadSize(HTTPResponse httpResponse) {
        // The Content-Length header is preferred. A missing or non-numeric header gives -1, which
        // falls back to the received response length.
        long contentLength = NumberUtils.toLong(httpResponse.getHeader("Content-Length"), -1);
        if(contentLength == -1) {
            contentLength = httpResponse.getResponseLength();
        }
        return contentLength;
    }
}
