/*
 * Reads a stream to its end in 8 KB blocks through a MessageDigest and returns the hash; the
 * stream is not closed here.
 */
package com.glide.script.fencing;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a whole stream.
 */
public class Digest {

	public enum HashingAlgorithm {
		/**
		 * toString gives the algorithm name passed to MessageDigest.getInstance.
		 */
		SHA256("SHA-256");

		private final String fName;

		HashingAlgorithm(String name) {
			fName = name;
		}

		@Override
		public String toString() {
			return fName;
		}
	}

	public static class DigestHashException extends Exception {
		private static final long serialVersionUID = 1L;

		public DigestHashException(Throwable cause) {
			super(cause);
		}
	}

	public byte[] digest(InputStream in, HashingAlgorithm algorithm) throws DigestHashException {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm.toString());
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			return digest.digest();
		} catch (IOException | NoSuchAlgorithmException e) {
			// Read failures and an unknown algorithm both surface as the checked
			// DigestHashException, with the original as cause.
			throw new DigestHashException(e);
		}
	}
}
