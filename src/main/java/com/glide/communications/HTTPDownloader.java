package com.glide.communications;

import com.glide.io.HTTPFileWriter;
import com.glide.io.StreamMonitor;
import com.glide.util.Log;
import com.glide.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Downloads a URL into a Writer. download() reports success as a boolean and logs failures.
 * downloadUrl() returns the response, or null if an exception is thrown or the writer fails.
 */
public class HTTPDownloader extends HTTPRequest {

    public HTTPDownloader(String requestUrl, HTTPDownloader.Writer writer) {
        super(requestUrl);
        this.fWriter = writer;
    }

    private URL fUrl;
    private final HTTPDownloader.Writer fWriter;
    private boolean fFileSizeLimit = true;

    /**
     * @return the writer the response is written to
     */
    public HTTPDownloader.Writer getWriter() {
        return this.fWriter;
    }

    /**
     * @return the last error message
     */
    public String getLastError() {
        return getErrorMessage();
    }

    /**
     * @param allow file size limit flag, default is true
     */
    public void setFileSizeLimit(boolean allow) {
        this.fFileSizeLimit = allow;
    }

    /**
     * Download an URL
     *
     * @return true if sucessful
     */
    public boolean download() {
        // fUrl is kept so executeRequest can mask its user info in the error text. A malformed URL
        // gives null here, and download then returns false.
        fUrl = buildUrl(getURLWithParams());

        if (fUrl == null || fWriter == null) {
            return false;
        }

        GetMethod getMethod = new GetMethod(fUrl.toString());
        setHeaders(getMethod);

        // Only a 200 status counts as success. Any other code, including other 2xx codes, returns
        // false.
        try {
            if (!executeRequest(getMethod)) {
                return false;
            }
            fWriter.setFileSizeLimit(fFileSizeLimit);
            return fWriter.writeResponse(getMethod);
        } finally {
            // The connection is released only after the writer has read the response body.
            getMethod.releaseConnection();
        }
    }

    private boolean executeRequest(GetMethod method) {
        // If executeMethod throws, statusCode stays 0, and the check below records it as a failure
        // with code 0.
        int statusCode = 0;

        // execute the method
        try {
            statusCode = executeMethod(method);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (statusCode != HttpStatus.SC_OK) {
            // look for passwords in the log file
            String url = fUrl.toString();
            if (StringUtil.notNil(fUrl.getUserInfo())) {
                url = url.replace(fUrl.getUserInfo(), "***:***");
            }

            String lastError =
                "Method failed: (" + url + ") " + method.getStatusLine() + " with code: " + statusCode;
            // save the error message
            setError(statusCode, lastError);
            Log.error(lastError);
            return false;
        }
        return true;
    }

    private URL buildUrl(String requestUrl) {
        URL url = null;

        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @SuppressWarnings("resource")
    public HTTPResponse downloadUrl() {
        HTTPResponse rr = null;
        GetMethod m = new GetMethod(getURLWithParams());

        try {
            setHeaders(m);

            // execute the method
            int statusCode = executeMethod(m);

            if (statusCode != HttpStatus.SC_OK) {
                String url = getURLWithParams();
                // look for passwords in the log file
                URL parsedUrl = buildUrl(url);
                if (parsedUrl != null && StringUtil.notNil(parsedUrl.getUserInfo())) {
                    url = url.replace(parsedUrl.getUserInfo(), "***:***");
                }
                String lastError =  "Method failed: (" + url + ") " + m.getStatusLine() + " with code: " + statusCode;
                // save the error message
                setError(statusCode, lastError);
                // fQuiet only suppresses the log line. The error is still saved with setError.
                if (!fQuiet) {
                    Log.error(lastError);
                }
            } else {
                // This path always turns off the writer's file size limit before writing.
                fWriter.setFileSizeLimit(false);
                if (fWriter.writeResponse(m)) {
                    rr = new HTTPResponse(m);
                } else {
                    setError(E_SAVE_ATTACHMENT_FAILED, "Failed to write the response of " + m.getPath());
                }
            }
        } catch (Exception e) {
            setError(e);
            return null;
        } finally {
            if (m != null) {
                // release any connection resources used by the method
                m.releaseConnection();
            }
        }
        return rr;
    }

    /*********************************************************************************************/
    ///////////////////// TEST
    /*********************************************************************************************/
    public static void main(String[] args) {
        HTTPDownloader downloader =
            new HTTPDownloader("http://builds.example/glide/distribution/builds/agent/agent.win.zip", new HTTPFileWriter("c:\\tmp\\a.zip"));
        downloader.download();
    }

    /**
     * Receives the body of a successful GET response.
     */
    public interface Writer {
        /**
         * @param listener
         */
        void setStreamProgressListener(StreamMonitor.ProgressListener listener);

        /**
         * @param method
         * @return boolean
         */
        boolean writeResponse(GetMethod method);

        /**
         * @param value file size limit flag
         */
        void setFileSizeLimit(boolean value);
    }
}
