/*
 * Reads the outcome of an HTTP call: the method, status, headers, cookies, body as text or stream,
 * error state and response length.
 */
package com.glide.communications;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpMethod;

public interface IHTTPResponse {
	HttpMethod getHttpMethod();

	int getStatusCode();

	String getHeader(String name);

	Map getHeaders();

	List<IHTTPHeader> getAllHeaders();

	List<String> getCookies();

	String getBody();

	InputStream getBodyAsStream() throws IOException;

	boolean haveError();

	int getErrorCode();

	String getErrorMessage();

	int getResponseLength();
}
