package com.glide.communications;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpMethod;

/**
 * The body of a reply, copied when it is made so that the connection can be released at once.
 */
public class StreamReader {

	private final byte[] fBody;

	public StreamReader(HttpMethod method) throws IOException {
		InputStream in = method.getResponseBodyAsStream();
		fBody = in == null ? new byte[0] : in.readAllBytes();
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(fBody);
	}

	public int getResponseLength() {
		return fBody.length;
	}
}
