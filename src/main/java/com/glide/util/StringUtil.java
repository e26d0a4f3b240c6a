package com.glide.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * String helpers shared by the library.
 */
public class StringUtil {

	protected StringUtil() {
	}

	/** True for null or "" (no trim). */
	public static boolean nil(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean notNil(String s) {
		return !nil(s);
	}

	/** The value, or sub when the value is nil. */
	public static String subNil(String value, String sub) {
		return nil(value) ? sub : value;
	}

	/** True for null and for a string of white space only. */
	public static boolean isWhiteSpace(String s) {
		return s == null || s.isBlank();
	}

	/** Gunzips the stream and decodes it as UTF-8. */
	public static String unzip(InputStream in) throws IOException {
		try (GZIPInputStream gzip = new GZIPInputStream(in)) {
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String getStackTrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/** UTF-8 bytes of the string. */
	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The string of UTF-8 bytes; null for null. */
	public static String fromBytes(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/** Length of the Base64 text of that many bytes: padded 4 * ceil(n / 3), unpadded ceil(4n / 3). */
	public static int base64EncodedLength(int bytes, boolean padded) {
		return padded ? 4 * ((bytes + 2) / 3) : (4 * bytes + 2) / 3;
	}
}
