/*
 * Collects what is known of one outbound call into an event. The Builder copies method name,
 * status, protocol version and request length from the HttpMethod, and the response length from
 * either an HTTPResponse or a StreamReader, into fields partly inherited from HTTPEvent.
 */
package com.glide.outbound_http_log;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

import com.glide.communications.HTTPResponse;
import com.glide.communications.StreamReader;
import com.glide.communications.events.HTTPEvent;

/**
 * The log record of one call made by the synchronous client.
 */
public class DirectHTTPLogEvent extends HTTPEvent implements IHTTPLoggableEvent {

	private HTTPLogLevel fLogLevel = HTTPLogLevel.BASIC;
	private int fRequestLength;
	private int fResponseLength;

	@Override
	public HTTPLogLevel getLogLevel() {
		return fLogLevel;
	}

	@Override
	public void setLogLevel(HTTPLogLevel logLevel) {
		// Null falls back to BASIC, so getLogLevel never returns null.
		fLogLevel = logLevel == null ? HTTPLogLevel.BASIC : logLevel;
	}

	@Override
	public int getRequestLength() {
		return fRequestLength;
	}

	@Override
	public int getResponseLength() {
		return fResponseLength;
	}

	/** Every argument may be null. */
	public static class Builder {
		/**
		 * build returns this same instance, so builder calls made after build still change that
		 * event.
		 */
		private final DirectHTTPLogEvent fEvent = new DirectHTTPLogEvent();

		public Builder logLevel(HTTPLogLevel logLevel) {
			fEvent.setLogLevel(logLevel);
			return this;
		}

		public Builder httpMethod(HttpMethod method) {
			if (method != null) {
				fEvent.fMethod = method.getName();
				// Status code and protocol version are read only when a status line exists;
				// otherwise they are left unset.
				if (method.getStatusLine() != null) {
					fEvent.fStatusCode = method.getStatusCode();
					fEvent.fProtocolVersion = method.getStatusLine().getHttpVersion();
				}
				RequestEntity entity = method instanceof EntityEnclosingMethod ? ((EntityEnclosingMethod) method).getRequestEntity() : null;
				if (entity != null) {
					// The long content length is narrowed to int by a cast.
					fEvent.fRequestLength = (int) entity.getContentLength();
				}
			}
			return this;
		}

		public Builder uri(URI uri) {
			fEvent.fUri = uri;
			return this;
		}

		public Builder responseTime(long responseTime) {
			fEvent.fResponseTime = responseTime;
			return this;
		}

		public Builder error(String error) {
			fEvent.fErrorMessage = error;
			return this;
		}

		public Builder httpResponse(HTTPResponse response) {
			if (response != null) {
				fEvent.fResponseLength = response.getResponseLength();
			}
			return this;
		}

		public Builder streamReader(StreamReader reader) {
			if (reader != null) {
				// This method and httpResponse set the same field, so whichever runs last wins.
				fEvent.fResponseLength = reader.getResponseLength();
			}
			return this;
		}

		public DirectHTTPLogEvent build() {
			return fEvent;
		}
	}
}
