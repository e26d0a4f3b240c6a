/*
 * Copies the parts of a commons-httpclient URI into an immutable value used to track outbound
 * requests.
 */
package com.glide.outbound_tracking;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

/**
 * Scheme, host, port and path of an outbound request.
 */
public class RequestUri {

	private final String fScheme;
	private final String fHost;
	private final int fPort;
	private final String fPath;

	private RequestUri(String scheme, String host, int port, String path) {
		fScheme = scheme;
		fHost = host;
		fPort = port;
		fPath = path;
	}

	public static RequestUri buildFromURI(URI uri) {
		try {
			// getHost and getPath can throw URIException; getScheme and getPort do not.
			return new RequestUri(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath());
		} catch (URIException e) {
			// On that failure the scheme and port are kept, and host and path are null.
			return new RequestUri(uri.getScheme(), null, uri.getPort(), null);
		}
	}

	public String getScheme() {
		return fScheme;
	}

	public String getHost() {
		return fHost;
	}

	public int getPort() {
		return fPort;
	}

	public String getPath() {
		return fPath;
	}
}
