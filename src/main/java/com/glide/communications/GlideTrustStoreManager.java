/*
 * Opens the configured trust store file, or the JDK's cacerts, with the configured password and
 * the JVM's default keystore type.
 */
package com.glide.communications;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;

/**
 * Loads the trust store: the one named by javax.net.ssl.trustStore, else the JDK's cacerts.
 */
public class GlideTrustStoreManager {

	public static KeyStore loadCacertsKeyStore() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore",
				Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString());
		// With no password property set, the literal "changeit" is used.
		String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// The file stream is closed by try-with-resources; a missing file throws, and a wrong
		// password makes load throw.
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}
}
