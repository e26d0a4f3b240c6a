/*
 * Builds a throwaway certificate authority and serves OCSP answers for the leaf certificates it
 * signs, so TLS tests can exercise revocation checking against local servers. The constructor
 * writes the CA into a trust store file, points the JSSE trust-store system properties at it and
 * starts the responder. leaf() signs a certificate whose OCSP URL points at that responder and
 * records the wanted answer under its serial number, and answer() looks that record up for each
 * request. https() serves a leaf with the shared leaf key pair, and close() stops the responder
 * and clears the properties.
 */
package com.glide.communications;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A test PKI on 127.0.0.1: a trusted CA in a PKCS12 trust store (named through
 * javax.net.ssl.trustStore), leaf certificates for localhost, an OCSP responder and HTTPS servers.
 */
public class TestPki implements AutoCloseable {

	/**
	 * The kind of OCSP reply given for a leaf: a good status, a revoked status, a nonce that
	 * differs from the request's, or a response signed by a key unrelated to the issuer.
	 */
	public enum Answer {
		GOOD, REVOKED, WRONG_NONCE, UNRELATED_SIGNER
	}

	public record Ca(KeyPair keys, X509Certificate cert) {
	}

	/**
	 * What the responder needs per serial number: whose key signs the reply and which answer to
	 * give.
	 */
	record Issued(Ca issuer, Answer answer) {
	}

	static {
		// sign() and the certificate converter ask for the provider by the name "BC", so it must
		// be registered before any certificate is built; the static block runs before the instance
		// field initializers below.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Serials start at the current time in milliseconds and grow by one per certificate, so each
	 * certificate made in this JVM gets a distinct serial, which is the key of fIssued.
	 */
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	/**
	 * One key pair is shared by every leaf, which is why https() can pair any leaf from this
	 * instance with leafKeys' private key.
	 */
	public final KeyPair leafKeys = rsa();
	public final Ca ca = newCa("CN=Test CA");
	public final LocalServer responder;
	/**
	 * Counts requests that reach the OCSP handler, so tests can see whether a client consulted the
	 * responder.
	 */
	public final AtomicInteger ocspHits = new AtomicInteger();
	/**
	 * Filled by leaf() on test threads and read by the responder's handler thread, hence a
	 * concurrent map.
	 */
	private final Map<BigInteger, Issued> fIssued = new ConcurrentHashMap<>();

	public TestPki(Path dir) throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// Loading with a null stream creates an empty store.
		trust.load(null, null);
		trust.setCertificateEntry("ca", ca.cert());
		Path store = dir.resolve("trust.p12");
		try (OutputStream out = Files.newOutputStream(store)) {
			trust.store(out, "secret".toCharArray());
		}
		// Code that builds its default trust from these properties will trust the CA written
		// above; close() clears them again.
		System.setProperty("javax.net.ssl.trustStore", store.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		responder = new LocalServer().handle("/ocsp", (ex, req) -> {
			ocspHits.incrementAndGet();
			LocalServer.reply(ex, 200, answer(req.body()), "Content-Type", "application/ocsp-response");
		});
	}

	static KeyPair rsa() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static X509Certificate sign(Ca issuer, X500Name subject, KeyPair subjectKeys, Extension... extensions) throws Exception {
		long now = System.currentTimeMillis();
		// With no issuer the certificate is self-signed: the issuer name is the subject, and below
		// the subject's own private key signs it.
		X500Name issuerName = issuer == null ? subject : new X500Name(issuer.cert().getSubjectX500Principal().getName());
		// Valid from one minute before now to one hour after: created at t ms, the window is [t -
		// 60000, t + 3600000].
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(SERIAL.incrementAndGet()),
				new Date(now - 60000), new Date(now + 3600000), subject, subjectKeys.getPublic());
		for (Extension e : extensions) {
			builder.addExtension(e.getExtnId(), e.isCritical(), e.getParsedValue());
		}
		PrivateKey key = issuer == null ? subjectKeys.getPrivate() : issuer.keys().getPrivate();
		return new JcaX509CertificateConverter().setProvider("BC")
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(key)));
	}

	public static Ca newCa(String name) {
		try {
			KeyPair keys = rsa();
			return new Ca(keys, sign(null, new X500Name(name), keys,
					new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
					new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh leaf for localhost, signed by the CA, whose OCSP responder gives that answer. */
	public X509Certificate leaf(Answer answer) throws Exception {
		return leaf(ca, answer, responder.url("/ocsp").replace("127.0.0.1", "localhost"));
	}

	public X509Certificate leaf(Ca issuer, Answer answer, String ocspUrl) throws Exception {
		X509Certificate cert = sign(issuer, new X500Name("CN=localhost"), leafKeys,
				new Extension(Extension.subjectAlternativeName, false,
						new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")).getEncoded()),
				new Extension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)).getEncoded()),
				new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth).getEncoded()));
		// Recorded after signing because the serial is only known once the certificate exists.
		fIssued.put(cert.getSerialNumber(), new Issued(issuer, answer));
		return cert;
	}

	private byte[] answer(byte[] body) throws IOException {
		try {
			OCSPReq request = new OCSPReq(body);
			// Only the first certificate ID in the request is answered.
			CertificateID id = request.getRequestList()[0].getCertID();
			Issued issued = fIssued.get(id.getSerialNumber());
			// For UNRELATED_SIGNER a brand-new RSA key signs the response, so its signature
			// matches neither the issuer nor any certificate the client knows.
			KeyPair signer = issued.answer() == Answer.UNRELATED_SIGNER ? rsa() : issued.issuer().keys();
			BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(signer.getPublic(),
					new JcaDigestCalculatorProviderBuilder().build().get(RespID.HASH_SHA1));
			Date now = new Date();
			// REVOKED reports revocation now with reason key compromise; every other answer
			// reports good, valid for one hour.
			builder.addResponse(id, issued.answer() == Answer.REVOKED ? new RevokedStatus(now, CRLReason.keyCompromise) : CertificateStatus.GOOD,
					now, new Date(now.getTime() + 3600000), null);
			// The request's nonce is echoed back so a nonce-checking client accepts the reply;
			// WRONG_NONCE swaps in 16 random bytes instead.
			Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			if (issued.answer() == Answer.WRONG_NONCE) {
				nonce = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(new SecureRandom().generateSeed(16)));
			}
			builder.setResponseExtensions(new Extensions(nonce));
			// No certificates are attached (null chain), so a client must verify the response with
			// a key it already holds.
			BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()), null, now);
			return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** An HTTPS server on 127.0.0.1 sending the chain [leaf, its CA], answering "secure" on /. */
	public LocalServer https(X509Certificate leaf, Ca issuer) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		// The key entry pairs the shared leaf private key with the chain leaf then CA, so the
		// server sends both certificates.
		keys.setKeyEntry("leaf", leafKeys.getPrivate(), "pw".toCharArray(), new Certificate[] { leaf, issuer.cert() });
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "pw".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, read back through the returned LocalServer.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return new LocalServer(server).handle("/", (ex, req) -> LocalServer.reply(ex, 200, "secure"));
	}

	@Override
	public void close() {
		// Servers made by https() are not tracked here; their callers close them.
		responder.close();
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}
}
