package com.glide.communications;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.apache.commons.httpclient.HttpException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.glide.communications.TestPki.Answer;

class GlideSSLProtocolSocketFactoryTest {

	static final String VERIFY_HOSTNAME = "com.glide.communications.httpclient.verify_hostname";

	@TempDir
	static Path dir;
	static TestPki pki;

	@BeforeAll
	static void setUp() throws Exception {
		pki = new TestPki(dir);
	}

	@AfterAll
	static void tearDown() {
		pki.close();
	}

	/** A GET to the server for that leaf, at https://host:port/; the client's error on failure. */
	static String get(X509Certificate leaf, TestPki.Ca issuer, String host) throws Exception {
		try (LocalServer server = pki.https(leaf, issuer)) {
			HTTPRequest request = new HTTPRequest("https://" + host + ":" + server.port() + "/");
			request.setConnectionType("close");
			HTTPResponse response = request.get();
			return response == null ? request.getErrorMessage() : response.getBody();
		}
	}

	interface Call {
		String run() throws Exception;
	}

	static String with(String name, String value, Call call) throws Exception {
		System.setProperty(name, value);
		try {
			return call.run();
		} finally {
			System.clearProperty(name);
		}
	}

	@Test
	void httpsWithRevocationAndHostnameChecks() throws Exception {
		X509Certificate good = pki.leaf(Answer.GOOD);
		int hits = pki.ocspHits.get();
		assertEquals("secure", get(good, pki.ca, "localhost"));
		assertEquals("secure", get(good, pki.ca, "localhost"));
		assertEquals(hits + 1, pki.ocspHits.get());

		assertEquals("secure", get(good, pki.ca, "127.0.0.1"));
		assertTrue(with(VERIFY_HOSTNAME, "true", () -> get(good, pki.ca, "127.0.0.1"))
				.contains("No subject alternative names matching IP address 127.0.0.1 found"));

		X509Certificate revoked = pki.leaf(Answer.REVOKED);
		assertTrue(get(revoked, pki.ca, "localhost").contains("Server certificate revoked"));
		assertTrue(get(revoked, pki.ca, "localhost").contains("Server certificate cached revoked"));

		TestPki.Ca other = TestPki.newCa("CN=Untrusted CA");
		X509Certificate untrusted = pki.leaf(other, Answer.GOOD, pki.responder.url("/ocsp"));
		assertTrue(get(untrusted, other, "localhost").contains("peer not authenticated"));
		assertEquals("secure", with("com.glide.communications.httpclient.trust_all", "true", () -> get(untrusted, other, "localhost")));
	}

	@Test
	void responderNetworkErrors() throws Exception {
		X509Certificate unreachable = pki.leaf(pki.ca, Answer.GOOD, "http://localhost:" + LocalServer.deadPort() + "/ocsp");
		assertEquals("secure", get(unreachable, pki.ca, "localhost"));
		X509Certificate unreachable2 = pki.leaf(pki.ca, Answer.GOOD, "http://localhost:" + LocalServer.deadPort() + "/ocsp");
		assertTrue(with("com.glide.communications.httpclient.ocsp_allow_network_error", "false",
				() -> get(unreachable2, pki.ca, "localhost")).contains("Connection refused"));
	}

	@Test
	void forcedHostsAreAlwaysVerified() throws Exception {
		GlideSSLProtocolSocketFactory.setForceVerifyHostnamesSet(Set.of("127\\.0\\.0\\..*", "[bad"));
		try {
			assertEquals(1, GlideSSLProtocolSocketFactory.getForceVerifyHostnamePatternSet().size());
			String error = with("com.glide.communications.httpclient.verify_revoked_certificate", "false",
					() -> get(pki.leaf(Answer.GOOD), pki.ca, "127.0.0.1"));
			assertTrue(error.contains("No subject alternative names matching IP address"), error);
		} finally {
			GlideSSLProtocolSocketFactory.setForceVerifyHostnamesSet(null);
		}
	}

	@Test
	void checksRevocationDirectly() throws Exception {
		OCSPCheck check = new OCSPCheck();
		X509Certificate good = pki.leaf(Answer.GOOD);
		int hits = pki.ocspHits.get();
		check.checkIfRevoked(good, pki.ca.cert());
		check.checkIfRevoked(good, pki.ca.cert());
		assertEquals(hits + 1, pki.ocspHits.get());

		assertThrows(HttpException.class, () -> check.checkIfRevoked(pki.leaf(Answer.REVOKED), pki.ca.cert()));
		assertTrue(assertThrows(HttpException.class, () -> check.checkIfRevoked(pki.leaf(Answer.WRONG_NONCE), pki.ca.cert()))
				.getMessage().contains("nonce does not match"));
		assertTrue(assertThrows(HttpException.class, () -> check.checkIfRevoked(pki.leaf(Answer.UNRELATED_SIGNER), pki.ca.cert()))
				.getMessage().contains("signature is invalid"));
	}
}
