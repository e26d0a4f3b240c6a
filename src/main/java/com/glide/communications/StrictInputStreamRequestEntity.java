/*
 * Sends a streamed body in chunks of at most 8192 bytes and checks that the stream held exactly
 * the declared length.
 */
package com.glide.communications;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.InputStreamRequestEntity;

/**
 * A streamed body that must be exactly its declared length: a shorter or longer stream throws
 * InvalidContentLengthException.
 */
public class StrictInputStreamRequestEntity extends InputStreamRequestEntity {

	public StrictInputStreamRequestEntity(InputStream content, long contentLength, String contentType) {
		super(content, contentLength, contentType);
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		long length = getContentLength();
		byte[] buffer = new byte[8192];
		long written = 0;
		int read;
		// Each read asks for no more than the bytes still owed, so at most the declared length is
		// written; with a length of 10 and a stream of 7, the loop ends at 7 and the next check
		// throws with 7.
		while (written < length && (read = getContent().read(buffer, 0, (int) Math.min(buffer.length, length - written))) > 0) {
			out.write(buffer, 0, read);
			written += read;
		}
		if (written < length) {
			throw new InvalidContentLengthException(written);
		}
		// Bytes past the declared length are drained and discarded; a 12 byte stream with a length
		// of 10 sends 10, then throws with 12. With a negative length nothing is written, and any
		// content throws.
		long extra = getContent().transferTo(OutputStream.nullOutputStream());
		if (extra > 0) {
			throw new InvalidContentLengthException(written + extra);
		}
	}
}
