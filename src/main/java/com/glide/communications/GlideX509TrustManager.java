/*
 * Decides certificate trust by handing each check to the first X509TrustManager that the default
 * TrustManagerFactory builds from the given store. Without a store, or when the factory yields no
 * such manager, every check returns normally and the accepted issuers are an empty array.
 */
package com.glide.communications;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.glide.util.GlideProperty;

/**
 * Trusts the certificates of a trust store, or every certificate when it has none.
 */
public class GlideX509TrustManager implements X509TrustManager {

	/**
	 * Defaults to false. This class only reports it through isTrustManagerTrustAll; the checks
	 * below never read it.
	 */
	private static final GlideProperty TRUST_ALL = new GlideProperty("com.glide.communications.httpclient.trust_all", false);

	/** Null: trust every certificate. */
	private final X509TrustManager fDelegate;

	public static boolean isTrustManagerTrustAll() {
		return TRUST_ALL.isTrue();
	}

	/** A null store trusts every certificate. */
	public GlideX509TrustManager(KeyStore trustStore) throws Exception {
		// Stays null when the store is null or when the factory gives no X509TrustManager, and a
		// null delegate accepts every chain.
		X509TrustManager delegate = null;
		if (trustStore != null) {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trustStore);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					delegate = (X509TrustManager) manager;
					// The first X509TrustManager the factory returns is used, and any later ones
					// are ignored.
					break;
				}
			}
		}
		fDelegate = delegate;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (fDelegate != null) {
			fDelegate.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (fDelegate != null) {
			fDelegate.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// With no delegate this is an empty array, never null.
		return fDelegate == null ? new X509Certificate[0] : fDelegate.getAcceptedIssuers();
	}
}
