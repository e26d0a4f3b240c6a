package com.draritra.commons.security;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.time.Duration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import com.glide.communications.CertificateUtil;
import com.glideapp.ecc.IECC;

class MIDKeyPairTest {

	@Test
	void generatesKeyPairAndCertificate() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyPair pair = MIDKeyPair.generate();
		X509Certificate cert = MIDKeyPair.makeCertificate(pair, "CN=mid1,O=example");

		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertEquals("mid1", CertificateUtil.getCertificateCN(cert));
		assertEquals(pair.getPublic(), cert.getPublicKey());
		long validity = cert.getNotAfter().getTime() - cert.getNotBefore().getTime();
		assertEquals(IECC.KEYPAIR_CERTIFICATE_LIFESPAN, Duration.ofMillis(validity));
		assertEquals(pair.getPublic(), MIDKeyPair.decodePublicKey(MIDKeyPair.encodePublicKey(pair.getPublic())));
	}

	@Test
	void generateNeedsBouncyCastle() {
		Security.removeProvider("BC");
		try {
			assertThrows(NoSuchProviderException.class, MIDKeyPair::generate);
		} finally {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
