/*
 * Gzips a byte array in memory.
 */
package com.glide.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

public class CompressionUtil {

	/** Gzips the bytes. */
	public static byte[] compress(byte[] bytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Read only after the try block has closed gzip, which writes the final block and trailer;
		// earlier bytes would be incomplete gzip.
		return out.toByteArray();
	}
}
