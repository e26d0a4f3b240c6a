package com.glide.util;

import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.params.HttpClientParams;

public class HTTPUtil {

	private static final Pattern HOST_PATTERN = Pattern.compile("[A-Za-z0-9.*:\\[\\]_-]+");

	/**
	 * True when the host matches the pattern: an exact host or a '*' glob, ignoring case. An
	 * invalid pattern throws IllegalArgumentException.
	 */
	public static boolean hostAddressMatch(String host, String pattern) {
		String p = pattern.trim();
		if (!HOST_PATTERN.matcher(p).matches()) {
			throw new IllegalArgumentException("Invalid host pattern: " + pattern);
		}
		String regex = ("\\Q" + p + "\\E").replace("*", "\\E.*\\Q");
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(host).matches();
	}

	/**
	 * The redirect target, resolved against the request URI; it keeps the user info when it stays
	 * on the same host. Null when the location is missing or invalid, or relative while relative
	 * redirects are rejected.
	 */
	public static URI buildRedirectUriWithAuth(HttpMethod method, Header location, HttpClientParams params) {
		if (location == null) {
			return null;
		}
		try {
			URI base = method.getURI();
			URI target = new URI(location.getValue(), true);
			if (target.isRelativeURI()) {
				if (params.isParameterTrue(HttpClientParams.REJECT_RELATIVE_REDIRECT)) {
					return null;
				}
				target = new URI(base, target);
			}
			if (base.getUserinfo() != null && target.getUserinfo() == null && String.valueOf(base.getHost()).equalsIgnoreCase(target.getHost())) {
				target = new URI(target.getScheme(), base.getUserinfo(), target.getHost(), target.getPort(),
						target.getPath(), target.getQuery(), target.getFragment());
			}
			return target;
		} catch (URIException e) {
			return null;
		}
	}
}
