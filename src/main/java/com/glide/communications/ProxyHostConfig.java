/*
 * Holds a proxy's host, port and credentials as given, and never changes them afterwards.
 */
package com.glide.communications;

import com.glide.util.StringUtil;

/**
 * A proxy host with its credentials.
 */
public class ProxyHostConfig {

	private final String fHost;
	private final int fPort;
	private final String fUser;
	private final String fPass;

	public ProxyHostConfig(String host, int port, String user, String pass) {
		fHost = host;
		fPort = port;
		fUser = user;
		fPass = pass;
	}

	public boolean useProxy() {
		// A proxy is used only when StringUtil.notNil accepts the host; the port and credentials
		// are not checked.
		return StringUtil.notNil(fHost);
	}

	public String getProxyHost() {
		return fHost;
	}

	public int getProxyPort() {
		return fPort;
	}

	public String getProxyUser() {
		return fUser;
	}

	public String getProxyPass() {
		return fPass;
	}
}
