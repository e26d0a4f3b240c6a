package com.glide.util;

import java.io.IOException;

import org.apache.commons.httpclient.URI;

/**
 * The caller's check of each outbound URI: it rejects a URI by throwing.
 */
public interface IURIChecker {
	void validateURI(URI uri) throws IOException;
}
