package com.glide.outbound_http_log;

/**
 * An event for the outbound HTTP log.
 */
public interface IHTTPLoggableEvent {
	HTTPLogLevel getLogLevel();

	void setLogLevel(HTTPLogLevel logLevel);
}
