package com.glide.communications;

import org.apache.commons.httpclient.HttpMethod;

/**
 * The caller's listener, told before (true) and after (false) each request is sent.
 */
public interface IHTTPListener {
	void notify(HttpMethod method, boolean beforeSend);
}
