package com.glide.communications;

import org.apache.commons.httpclient.ConnectionPoolTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionParams;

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

	/**
	 * A connection opens with the connect timeout of the client that takes it, which the host
	 * configuration's parameters fall back to.
	 */
	@Override
	public HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout)
			throws ConnectionPoolTimeoutException {
		HttpConnection connection = super.getConnectionWithTimeout(hostConfiguration, timeout);
		connection.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				hostConfiguration.getParams().getParameter(HttpConnectionParams.CONNECTION_TIMEOUT));
		return connection;
	}
}
