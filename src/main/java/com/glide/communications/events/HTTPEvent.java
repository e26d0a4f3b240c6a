/*
 * Holds the URI, protocol version, method, status, response time and error message of an outbound
 * HTTP call in protected fields that subclasses fill, while subclasses alone work out the request
 * and response lengths.
 */
package com.glide.communications.events;

import org.apache.commons.httpclient.URI;

/**
 * The record of one outbound HTTP call.
 */
public abstract class HTTPEvent {

	protected URI fUri;
	protected String fProtocolVersion;
	protected String fMethod;
	protected int fStatusCode;
	protected long fResponseTime;
	protected String fErrorMessage;

	public abstract int getRequestLength();

	public abstract int getResponseLength();

	public URI getURI() {
		return fUri;
	}

	public String getProtocolVersion() {
		return fProtocolVersion;
	}

	public String getMethod() {
		return fMethod;
	}

	public int getStatusCode() {
		return fStatusCode;
	}

	public long getResponseTime() {
		return fResponseTime;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}
}
