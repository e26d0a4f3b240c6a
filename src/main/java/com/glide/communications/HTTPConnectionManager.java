package com.glide.communications;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * The one pooled connection manager that every HTTPClient shares.
 */
public class HTTPConnectionManager extends MultiThreadedHttpConnectionManager {

	private static final HTTPConnectionManager INSTANCE = new HTTPConnectionManager();

	private HTTPConnectionManager() {
		getParams().setMaxTotalConnections(20);
		getParams().setDefaultMaxConnectionsPerHost(2);
	}

	public static HttpConnectionManager getInstance() {
		return INSTANCE;
	}
}
