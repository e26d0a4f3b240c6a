package com.glide.communications;

import com.glide.script.api.GlideScriptable;
import com.glide.util.Log;
import com.glide.util.StringUtil;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.Charsets;
import org.apache.commons.httpclient.Header;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ReaderInputStream;

@GlideScriptable(name="GlideHTTPResponse")
public class HTTPResponse implements IHTTPConstants, IHTTPResponse
{
    /**
     * Copy buffer for the response body: 1024*64 = 65,536 bytes.
     */
    private static final int INPUT_BUFFER_SIZE					= 1024*64;
    /**
     * Passed as the in-memory threshold: 1024*1024*5 = 5,242,880 bytes.
     */
    private static final int IN_MEMORY_THRESHOLD_BUFFER_SIZE    = 1024*1024*5;
    /**
     * Temp files get the prefix "HTTPResponse" and IHTTPConstants.TEMP_FILE_SUFFIX.
     */
    private static final String TEMP_FILE_PREFIX                = HTTPResponse.class.getSimpleName();


    private org.apache.commons.httpclient.HttpMethod fMethod;
    private String fBody;
    private String fErrorMessage;
    private int fError;
    /**
     * Set once the single-use stream is handed out or read, and never reset.
     */
    private boolean fStreamAccessed;
    private DiskBackedBufferedOutputStream fCopiedResponseStream;

    public HTTPResponse(org.apache.commons.httpclient.HttpMethod method)
    {
        fMethod = method;
        // The body is copied before the status is checked. The connection's stream is fully
        // drained here, and every later read goes to the copy.
        readResponseStream();
        extractError();
    }
    
    /**
     * Reads the response stream from the method instance
     */
    private void readResponseStream() 
    {
        try
        {
            InputStream responseStream = getHttpMethod().getResponseBodyAsStream();
            // With no body stream the buffer stays null, so getBody and getBodyAsStream return
            // null and getResponseLength returns 0.
            if(responseStream != null)
            {
                fCopiedResponseStream = new DiskBackedBufferedOutputStream(
                    INPUT_BUFFER_SIZE, IN_MEMORY_THRESHOLD_BUFFER_SIZE, TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
                // If copying fails midway, the buffer stays assigned and keeps what was already
                // copied, so the body can be partial, and the response is marked with an error.
                IOUtils.copyLarge(responseStream, fCopiedResponseStream);
            }
        }
        catch (IOException e)
        {         
            Log.debug("HTTPResponse: IOException reading response stream: [" + 
                e.getMessage() + "]");
            setError(E_CONNECTION_ERROR, "HTTPResponse: IOException reading response stream: [" + e.getMessage() + "]");
        }
    }

    /**
     * @return the method
     */
    @Override
    @GlideScriptable
    public org.apache.commons.httpclient.HttpMethod getHttpMethod()
    {
        return fMethod;
    }

    /**
     * @return the status code
     */
    @Override
    @GlideScriptable
    public int getStatusCode()
    {
        return getHttpMethod().getStatusCode();
    }

    /**
     * @return the header value, null if not found
     */
    @Override
    @GlideScriptable
    public String getHeader(String header)
    {
        Header[] headers = getHttpMethod().getResponseHeaders();
        for(Header h : headers)
        {
            // If the name repeats, the first matching header wins.
            if(h.getName().equalsIgnoreCase(header))
                return h.getValue();
        }
        return null;
    }
    
    /**
     * <p>Returns a map of String name / value pairs of headers from response.</p>
     * 
     * 
     * @return Map<String, String>
     * 
     */
    @Override
    @GlideScriptable
    public Map getHeaders()
    {
    	Map map = new HashMap();
    	Header[] headers = getHttpMethod().getResponseHeaders();
        for (int i = 0; i < headers.length; i++ )
        {
        	Header h = headers[i];
        	// A repeated name keeps only its last value; use getAllHeaders or getCookies for
        	// repeats. Keys keep the server's spelling, so lookups here are case-sensitive.
        	map.put(h.getName(),h.getValue());
        }
    	return map;
    }
    
    /**
     * <p>Returns a list of header objects from the response.</p>
     * 
     * @return List of header objects. 
     */
    @Override
    @GlideScriptable
    public List<IHTTPHeader> getAllHeaders(){
        List<IHTTPHeader> list = new ArrayList<IHTTPHeader>();
    	Header[] headers = getHttpMethod().getResponseHeaders();
        for (int i = 0; i < headers.length; i++ )
        {
        	Header h = headers[i];
        	list.add(new HTTPHeader(h.getName(),h.getValue()));
        }
    	return list;
    }

    /**
     * @return the cookies contained in response
     */
    @Override
    @GlideScriptable
    public List<String> getCookies()
    {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for(Header h : getHttpMethod().getResponseHeaders())
        {
            if(SET_COOKIE.equalsIgnoreCase(h.getName()))
                builder.add(h.getValue());
        }
        // builder will be empty if no cookies are found and items otherwise
        return builder.build();
    }
    
    /**
     * Returns the body of the response as string. This should be used for method calls that return 
     * text content or other content where returning the response as a string in-memory is appropriate
     * 
     * @return the body of the response
     */
    @Override
    @GlideScriptable
    public String getBody()
    {
        // if the body is nil, then either there was no response or it has not been extracted yet
        if(StringUtil.nil(fBody))
        {
            if(fStreamAccessed)
            {
                // the stream was consumed before, it cannot be read again
                // hence returning null
                return null;
            }
            else
            {
                extractBody();
            }
        }
        return fBody;
    }
    
    /**
     * Returns the response body as an InputStream. This method should be used for method calls where the
     * response is NOT text (mainly binary responses). In this case the {@link #getBody()} method does not
     * return the raw binary response.
     * 
     * This method should only be called once; unless the body was already extracted, later calls throw
     * an IOException. If the stream is needed multiple times then call {@link #getBodyAsRepeatableStream()} instead.
     * 
     * calling this method will automatically close the input stream on completion
     * 
     */
    @Override
    public InputStream getBodyAsStream() throws IOException
    {
        if(fCopiedResponseStream == null)
            return null;
        
        // if the body was already extracted, create InputStream from body
        if(StringUtil.notNil(fBody))
            return new ReaderInputStream(new StringReader(fBody), Charsets.UTF_8);
        
        if(fStreamAccessed)
            throw new IOException("Response stream has already been processed and cannot be processed again");
        
        // Set before returning, so a second call throws and getBody returns null instead of
        // reading.
        fStreamAccessed = true;
        return fCopiedResponseStream.getAutoClosingInputStream();
    }

    /**
     * Returns a new stream over the copied response.
     * The returned stream must be explicitly closed by calling {@link InputStream#close()}
     * or else resources will leak
     */
    public InputStream getBodyAsRepeatableStream() throws IOException
    {
        // Does not touch fStreamAccessed, so getBody and getBodyAsStream still work afterwards.
        return fCopiedResponseStream != null ? fCopiedResponseStream.getInputStream() : null ;
    }
    
    /**
     * @return true if the call resulted in an error
     */
    @Override
    @GlideScriptable
    public boolean haveError()
    {
        // E_NONE is 0 and is the field's default, so only a code set by setError counts.
        return fError > 0;
    }

    /**
     * @return the error code
     */
    @Override
    @GlideScriptable
    public int getErrorCode()
    {
        return fError;
    }

    /**
     * @return the error message
     */
    @Override
    @GlideScriptable
    public String getErrorMessage()
    {
        return fErrorMessage;
    }

    /**
     * @return the response length
     */
    @Override
    public int getResponseLength()
    {
        if ( fCopiedResponseStream != null )
            return fCopiedResponseStream.getCount();
        return 0;
    }

    /**
     * Checks HTTP status code for non 2xx codes and for any that are found sets the error
     * attributes of this object.
     */
    private void extractError()
    {
        // this is the easiest method to extract errors. if a specific status code needs to be handled
        // exclusively, a check can be added here
        int statusCode = getStatusCode();
        if(statusCode >= 200 && statusCode < 300 ) // if status is 2xx do not process as error
            return;

        // 1xx and 3xx also fall through to here, and a redirect ends up as E_CONNECTION_ERROR. For
        // example, 404 gives code 1 with the path in the message.
        if(statusCode == HttpServletResponse.SC_UNAUTHORIZED)
        {
            setError(E_BAD_AUTH, 
                "Method failed: (" + getHttpMethod().getPath() + ") " +
                "with code: " + statusCode +
                " - Invalid username/password combo");
        }
        else if(statusCode == HttpServletResponse.SC_FORBIDDEN)
        {
            setError(E_FORBIDDEN, 
                "Method failed: (" + getHttpMethod().getPath() + ") " +
                "with code: " + statusCode +
                " - Forbidden username/password combo");
        }
        else
        {
            setError(E_CONNECTION_ERROR,  
                "Method failed: (" + getHttpMethod().getPath() + ") with code: " + statusCode);
        }
    }

    /**
     * extracts the body
     */
    private void extractBody() 
    {
        if(fCopiedResponseStream == null)
            return;
        
        String body = null;
        try
        {
            // Marked before reading, so a failed extraction is never retried and later getBody
            // calls return null.
            fStreamAccessed = true;
            InputStream is = fCopiedResponseStream.getAutoClosingInputStream();
            Header encoding = getHttpMethod().getResponseHeader(CONTENT_ENCODING);
            if(is != null)
            {
                // Substring match that is case-sensitive: "gzip" and "x-gzip" are unzipped, "GZIP"
                // is not.
                if(encoding != null && encoding.getValue().indexOf(GZIP) >= 0)
                {
                    body = StringUtil.unzip(is).toString();
                }
                else
                {
                    StringWriter writer = new StringWriter(INPUT_BUFFER_SIZE);
                    // Bodies that are not gzip are always decoded as UTF-8, whatever charset
                    // Content-Type names.
                    IOUtils.copy(is, writer, Charsets.UTF_8.displayName());
                    body = writer.toString();
                }
            }
        }
        catch(Exception e)
        {
            // Any failure leaves fBody null.
            Log.debug("HTTPResponse: Exception while extracting body: [" + 
                e.getMessage() + "]");
        }
        fBody = body;
    }
    /**
    * Configure whether this response has an error.
    * @param errorid int id of the error; one of E_*
    * @param errormsg String error message.
    */
    private void setError(int errorid, String errormsg){
        this.fError = errorid;
        this.fErrorMessage = errormsg;
   }

}
