package com.glide.communications;

import static org.junit.jupiter.api.Assertions.*;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class CertificateUtilTest {

	@Test
	void readsFirstCommonName() {
		assertEquals("first", CertificateUtil.getPrincipalCN(new X500Principal("CN=first,CN=second,O=example")));
		assertNull(CertificateUtil.getPrincipalCN(new X500Principal("O=example")));
		assertNull(CertificateUtil.getCertificateCN(null));
	}
}
