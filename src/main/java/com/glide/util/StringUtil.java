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
}
