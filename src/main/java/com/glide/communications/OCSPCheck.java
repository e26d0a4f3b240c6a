/*
 * Decides whether a server certificate has been revoked by asking the OCSP responder named in its
 * AuthorityInfoAccess extension, and caches the answers so the same certificate is not queried
 * again. checkIfRevoked gets the responder URL and looks in the checked cache and then the revoked
 * cache, both keyed by a CertificateSignatureWrapper. On a miss it takes a JVM-wide lock and looks
 * in both caches again. It then builds a nonce-bearing request, POSTs it, reads the Cache-Control
 * max-age, verifies the signed response and reads its status. Good and unknown results become an
 * expiring RevocationCheckEntry, while revoked results go into the revoked cache and are raised as
 * HttpException. Both caches are static and shared by every instance; they are created lazily by
 * the constructor and rebuilt when their size properties change.
 */
package com.glide.communications;

import com.glide.lock.JVMLock;
import com.glide.sys.cache.IExpiringCacheEntry;
import com.glide.sys.cache.SynchronizedLRUCache;
import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperty;
import com.glide.util.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.net.ConnectException;
import java.security.Security;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * 
 * OCSPCheck provides mechanism to check the Online Certificate Status Protocol
 * of certificates.
 */
public class OCSPCheck {
	/**
	 * Control debug output with property com.glide.communications.ocsp.debug_revoke_check
	 */
	protected static final GlideProperty OCSP_DEBUG_REVOKE_CHECK = new GlideProperty("com.glide.communications.ocsp.debug_revoke_check", false);
	/**
	 * Turns the property's minutes into milliseconds in RevocationCheckEntry.isExpired.
	 */
	private static final long ONE_MINUTE_MILLIS = 60*1000L;
	private static final String OCSP_CHECK_DEFAULT_EXPIRATION_MINUTES =
		"com.glide.communications.ocsp.check.default_expiration_minutes";
	private static final String OCSP_CHECK_INCREMENT_OUTBOUND_COUNT =
			"com.glide.communications.ocsp.check.increment_outbound_count";
	
	private static final String OCSP_CHECKED_CACHE_MAX_SIZE =
		"com.glide.communications.ocsp.checked_cache.max_size";
	private static final String OCSP_REVOKED_CACHE_MAX_SIZE =
		"com.glide.communications.ocsp.revoked_cache.max_size";
	private static final String OCSP_REVOKED_CERTIFICATE_CACHE = "OCSPRevokedCertificateCache";
	private static final String OCSP_CHECKED_CERTIFICATE_CACHE = "OCSPCheckedCertificateCache";
	
	/**
	 * Records which source set an entry's expiry. PROPERTY keeps no fixed time, so the expiration
	 * property is read again at every isExpired call.
	 */
	private enum RecheckTimeType {
		MAX_AGE,
		NEXT_UPDATE,
		PROPERTY
	}
	
	/**
	 * Set/get as property com.glide.communications.ocsp.checked_cache.max_size
	 */
	private static final BoundedIntProperty CHECKED_CACHE_MAX_SIZE =
		new BoundedIntProperty(OCSP_CHECKED_CACHE_MAX_SIZE, 32, 8, Integer.MAX_VALUE) {
			@Override
			public void notify(String propertyName, String changedFrom, String changedTo) {
				super.notify(propertyName, changedFrom, changedTo);
				// Rebuilding clears and replaces the cache, so after a size change every
				// certificate is queried again.
				OCSPCheck.buildCheckedCache();
			}
	};

	/**
	 * Set/get as property com.glide.communications.ocsp.revoked_cache.max_size
	 */
	private static final BoundedIntProperty REVOKED_CACHE_MAX_SIZE =
		new BoundedIntProperty(OCSP_REVOKED_CACHE_MAX_SIZE, 16, 8, Integer.MAX_VALUE) {
			@Override
			public void notify(String propertyName, String changedFrom, String changedTo) {
				super.notify(propertyName, changedFrom, changedTo);
				// Clears and replaces the revoked cache, so revocations learned so far are
				// forgotten and those certificates are queried again.
				OCSPCheck.buildRevokedCache();
			}
	};
	
	/**
	 * Set/get as property com.glide.communications.ocsp.check.default_expiration_minutes
	 */
	private static final BoundedIntProperty fExpirationOffsetInMinutes =
		new BoundedIntProperty(OCSP_CHECK_DEFAULT_EXPIRATION_MINUTES, 60, 0, Integer.MAX_VALUE);

	/**
	 * whether outbound count should be incremented
	 * Set/get as property com.glide.communications.ocsp.check.increment_outbound_count
	 */
	private static final GlideProperty INCREMENT_OUTBOUND_COUNT =
		new GlideProperty(OCSP_CHECK_INCREMENT_OUTBOUND_COUNT, false);
	
	/**
	 * Refuses every retry, so a failed OCSP POST is attempted exactly once.
	 */
	private static final OCSPRetryHandler OCSP_RETRY_HANDLER = new OCSPRetryHandler();
	private static final String OCSP_CONTENT_TYPE = "application/ocsp-request";
	/**
	 * One shared generator supplies the per-request nonce bytes in getOCSPRequest.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();
	/**
	 * Maps a CertificateSignatureWrapper to a RevocationCheckEntry. buildCheckedCache replaces the
	 * instance as a whole, so callers always go through this field.
	 */
	private static SynchronizedLRUCache CHECKED_CACHE;
	/**
	 * Maps a CertificateSignatureWrapper to the revocation time as text. Entries are written by
	 * handleResponse.
	 */
	private static SynchronizedLRUCache REVOKED_CACHE;
	
	static {
		// Runs once when the class loads. getOCSPRequest and the signature verifiers later ask for
		// the provider by the name "BC".
		addSecurityProvider();
	}
	
	/**
	 * Creates only the caches that do not exist yet, so existing entries survive the creation of
	 * new OCSPCheck instances.
	 */
	public OCSPCheck(){
		if (CHECKED_CACHE == null)
			buildCheckedCache();
		if (REVOKED_CACHE == null)
			buildRevokedCache();
	}

	/**
	 * Add a BouncyCastle security provider - not fatal if it fail, just revocation check will fail...
	 */
	private static void addSecurityProvider() {
		// A SecurityException is logged and swallowed, so class initialisation still completes;
		// later lookups of "BC" are then what fails.
		try {
			if (OCSP_DEBUG_REVOKE_CHECK.isTrue())
				logProviderSource();
			// Security.addProvider returns the position at which the provider was installed, or -1
			// if a provider of that name is already present.
			int providerPosition = Security.addProvider(new BouncyCastleProvider());
			Log.info("OCSPCheck adding BouncyCastle provider at " + providerPosition);
		} catch (SecurityException se) {
			Log.error("OCSPCheck unable to add BouncyCastle provider " + se);
		}
	}
	
	/**
	 * Build and re-build checked cache...
	 */
	private static void buildCheckedCache() {
		// This lock name is the same constant that checkIfRevoked locks on while it queries and
		// fills CHECKED_CACHE.
		JVMLock checkLock = new JVMLock(OCSP_CHECKED_CERTIFICATE_CACHE);
		checkLock.get();
		try {
			// The old instance is cleared before it is replaced, so any code still holding it sees
			// it empty instead of stale.
			if (CHECKED_CACHE != null) {
				Log.info("OCSPCheckedCertificateCache clear with size " + CHECKED_CACHE.size());
				CHECKED_CACHE.clear();
			}
			Log.info("OCSPCheckedCertificateCache build with max capacity " + CHECKED_CACHE_MAX_SIZE.getInt());
			// Takes the capacity from the current property value each time it is called.
			CHECKED_CACHE = new SynchronizedLRUCache(CHECKED_CACHE_MAX_SIZE.getInt());
			CHECKED_CACHE.setName(OCSP_CHECKED_CERTIFICATE_CACHE);
		} finally {
			checkLock.release();
		}
	}
	
	/**
	 * Build and re-build revoked cache...
	 */
	private static void buildRevokedCache() {
		// Locked under its own name, which differs from the lock that checkIfRevoked holds when
		// handleResponse writes revocations.
		JVMLock revokeLock = new JVMLock(OCSP_REVOKED_CERTIFICATE_CACHE);
		revokeLock.get();
		try {
			if (REVOKED_CACHE != null) {
				Log.info("OCSPRevokedCertificateCache clear with size " + REVOKED_CACHE.size());
				REVOKED_CACHE.clear();
			}
			Log.info("OCSPRevokedCertificateCache build with max capacity " + REVOKED_CACHE_MAX_SIZE.getInt());
			REVOKED_CACHE = new SynchronizedLRUCache(REVOKED_CACHE_MAX_SIZE.getInt());
			REVOKED_CACHE.setName(OCSP_REVOKED_CERTIFICATE_CACHE);
		} finally {
			revokeLock.release();
		}
	}
	
	/**
	 * print source of security provider - useful for debugging
	 * @throws SecurityException
	 */
	private static void logProviderSource() throws SecurityException {
		// The empty-string prefix turns a null domain into the text "null". For example, a first
		// line ending in ".../lib/bc.jar (signers)" is logged as "/bc.jar (signers)".
		String bcSource = "" + BouncyCastleProvider.class.getProtectionDomain();
		int position = bcSource.indexOf('\n');
		// Text with no newline is treated as carrying no usable source.
		if (position==-1) {
			Log.debug("BouncyCastle provider source not available");
			return;
		}
		bcSource = bcSource.substring(0, position);
		position = bcSource.lastIndexOf('/');
		Log.debug("BouncyCastle provider source " + (position==-1 ? bcSource : bcSource.substring(position)));
	}

	/** 
	 * Check whether the given certificate is revoked by querying the OCSP
	 * responder mentioned in its AuthorityInfoAccess Extension.
	 * 
	 * @param cert
	 *            the certificate to be checked for revocation
	 * @param issuerCert
	 *            certificate of the issuer
	 * @throws HttpException
	 *             if end-entity certificate is revoked or there are errors
	 *             when querying the status of the certificate.
	 * @throws IOException
	 *             if an IOException occurs
	 */
	public void checkIfRevoked(X509Certificate cert, X509Certificate issuerCert) throws HttpException, IOException {
		// A certificate without AuthorityInfoAccess, or without an OCSP URI in it, passes without
		// any check.
		String responderURLString = getOCSPResponderURL(cert);
		if (responderURLString == null) {
			if (OCSP_DEBUG_REVOKE_CHECK.isTrue())
				Log.debug("Skipping OCSP check, AuthorityInfoAccess extension is not present in certificate for "
					+ CertificateUtil.getCertificateCN(cert));
			return;
		}
		// signature is our hash code/equals key
		CertificateSignatureWrapper certSignature = new CertificateSignatureWrapper(cert);
		// Lock-free fast path. Any entry in the cache counts as a pass, whether the good answer
		// came from max-age, nextUpdate or the expiration property.
		RevocationCheckEntry revocationCheck = (RevocationCheckEntry)CHECKED_CACHE.get(certSignature);
		if (revocationCheck != null)
			return;
		// A cached revocation fails at once, without contacting the responder.
		String revokedOn = (String)REVOKED_CACHE.get(certSignature);
		if (revokedOn != null)
			throw new HttpException("Server certificate cached revoked " + revokedOn);
		// This lock has the same name as the one in buildCheckedCache, so the whole network
		// exchange runs while it is held. Checks for different certificates therefore wait for
		// each other.
		JVMLock checkLock = new JVMLock(OCSP_CHECKED_CERTIFICATE_CACHE);
		checkLock.get();
		try {
			// Looks again after taking the lock, because a thread that held it may already have
			// finished the query for this same certificate.
			revocationCheck = (RevocationCheckEntry)CHECKED_CACHE.get(certSignature);
			if (revocationCheck != null)
				return;
			revokedOn = (String)REVOKED_CACHE.get(certSignature);
			if (revokedOn != null)
				throw new HttpException("Server certificate cached revoked " + revokedOn);
			OCSPReq ocspReq = getOCSPRequest(cert, issuerCert);
			byte[] requestBytes = ocspReq.getEncoded();
			HTTPResponse response = sendOCSPRequest(responderURLString, requestBytes);
			// max-age is read from the response headers before the body is parsed; zero means none
			// was found.
			long maxAge = getMaxAge(response);
			OCSPResp ocspResp = new OCSPResp(response.getBodyAsStream());
			// Verification comes before interpretation, so a revoked or good status is only acted
			// on once the signer, certificate ID, freshness and nonce have passed. Non-successful
			// responses pass through here and are reported by handleResponse.
			verifyResponse(ocspResp, ocspReq, issuerCert);
			// handleResponse throws for every error and for revocation, so execution reaches the
			// next line only for a good or unknown status; unknown gives a null date.
			Date nextUpdate = handleResponse(ocspResp, certSignature);
			// Any exception above skips this put, so a failed check is tried again on the next
			// call.
			CHECKED_CACHE.put(certSignature, new RevocationCheckEntry(cert, maxAge, nextUpdate));
		} finally {
			checkLock.release();
		}
	}
	
	/**
	 * Get value in seconds for Cache-Control header max-age - default value zero
	 * @param response - http response
	 * @return long
	 */
	private long getMaxAge(HTTPResponse response) {
		// Zero stands for "absent", and RevocationCheckEntry then falls back to nextUpdate or the
		// property. For example, "Cache-Control: no-cache, max-age=300" yields 300 seconds.
		long maxAge = 0;
		if (response == null)
			return maxAge;
		org.apache.commons.httpclient.HttpMethod httpMethod = response.getHttpMethod();
		if (httpMethod == null)
			return maxAge;
		Header cacheControlHeader = httpMethod.getResponseHeader("Cache-Control");
		if (cacheControlHeader == null)
			return maxAge;
		HeaderElement[] ccSubElements = cacheControlHeader.getElements();
		for (HeaderElement he : ccSubElements) {
			if (!"max-age".equals(he.getName().toLowerCase()))
				continue;
			if (OCSP_DEBUG_REVOKE_CHECK.isTrue())
				Log.info("ocsp cache-control response header " + he);
			try {
				// A null or non-numeric value throws NumberFormatException, a subclass of
				// IllegalArgumentException, and leaves zero. A negative value parses but is
				// ignored later, because the entry requires a value above zero.
				maxAge = Long.parseLong(he.getValue());
			} catch (IllegalArgumentException e) {
			}
			// Stops at the first max-age element, even when its value failed to parse.
			break;
		}
		return maxAge;
	}
	
	/** 
	 * Generation of OCSPRequest
	 * @param cert
	 *            the certificate to be checked for revocation
	 * @param issuerCert
	 *            certificate of the issuer           
	 * @return OCSPReq
	 * @throws HttpException
	 */
	private OCSPReq getOCSPRequest(X509Certificate cert, X509Certificate issuerCert) throws HttpException {
		try {
			DigestCalculatorProvider calcProvider = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
			// The CertificateID hashes the issuer's name and key with SHA-1 and adds the subject's
			// serial number; this is the identifier the responder matches.
			CertificateID certID = new CertificateID(calcProvider.get(CertificateID.HASH_SHA1),
					new X509CertificateHolder(issuerCert.getEncoded()), cert.getSerialNumber());
			// Create a request with the certID
			OCSPReqBuilder reqBuilder = new OCSPReqBuilder();
			reqBuilder.addRequest(certID);
			// create a nonce to avoid replay attack
			byte[] nonce = new byte[16];
			// verifyResponse compares these 16 random bytes with the nonce the responder echoes
			// back.
			NONCE_RANDOM.nextBytes(nonce);
			// Marked non-critical (false), so a responder that does not support nonces can still
			// answer.
			Extension[] certExt = new Extension[] { 
				new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce))
			};
			Extensions certExts = new Extensions(certExt);
			reqBuilder.setRequestExtensions(certExts);
			return reqBuilder.build();
		} catch (Exception ce) {
			// Every failure, including a missing "BC" provider, is raised as HttpException with
			// the cause kept.
			throw new HttpException(ce.getMessage(), ce);
		}
	}
	
	/** 
	 * Gets OCSP Responder URL from AuthorityInfoAccess Extension
	 * @param cert
	 * @throws IOException
	 * @return String
	 */
	private String getOCSPResponderURL(X509Certificate cert) throws IOException {
		// getExtensionValue returns the DER octet string wrapper, and fromExtensionValue unwraps
		// it into a sequence of AccessDescriptions, each holding an access-method OID and a
		// GeneralName.
		byte[] aiaExt = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (aiaExt == null)
			return null;
		ASN1Sequence aiaExtSeq = (ASN1Sequence) X509ExtensionUtil.fromExtensionValue(aiaExt);
		Enumeration<ASN1Sequence> aiaSequences = aiaExtSeq.getObjects();
		while (aiaSequences.hasMoreElements()) {
			ASN1Sequence aiaSequenceObj = aiaSequences.nextElement();
			// Entries with fewer than two elements cannot hold both an OID and a location, so they
			// are skipped.
			if (aiaSequenceObj.size() < 2)
				continue;
			DERObjectIdentifier aiaSequenceObjID = (DERObjectIdentifier) aiaSequenceObj.getObjectAt(0);
			if (!aiaSequenceObjID.equals(X509ObjectIdentifiers.id_ad_ocsp))
				continue;
			DERTaggedObject aiaSequenceObjValue = (DERTaggedObject) aiaSequenceObj.getObjectAt(1);
			// Only the uniformResourceIdentifier choice of GeneralName is accepted, and the first
			// OCSP URI found is returned.
			if (aiaSequenceObjValue.getTagNo() != GeneralName.uniformResourceIdentifier)
				continue;
			DEROctetString aiaURI = (DEROctetString) aiaSequenceObjValue.getObject();
			if (aiaURI != null)
				return new String(aiaURI.getOctets());
		}
		// AuthorityInfoAccess Extension is present but OCSPResponder URI is not found
		return null;
	}
	
	/**
	 * Verify that a successful OCSP response is signed by the issuer or by a responder the
	 * issuer delegated OCSP signing to, that it answers the request and that it is current
	 * @param ocspResp
	 * @param ocspReq
	 * @param issuerCert
	 * @throws HttpException
	 */
	private void verifyResponse(OCSPResp ocspResp, OCSPReq ocspReq, X509Certificate issuerCert) throws HttpException {
		// Non-successful responses are left to handleResponse, which reports their status code.
		if (ocspResp.getStatus() != OCSPResp.SUCCESSFUL)
			return;
		BasicOCSPResp basicResp;
		X509CertificateHolder signer;
		try {
			basicResp = (BasicOCSPResp) ocspResp.getResponseObject();
			// A null body returns here; handleResponse then throws the "empty" error.
			if (basicResp == null)
				return;
			// Parsing or encoding failures while looking for the signer are reported as an invalid
			// response.
			signer = findResponseSigner(basicResp, new X509CertificateHolder(issuerCert.getEncoded()));
		} catch (Exception e) {
			throw new HttpException("OCSP certificate revocation check response is invalid", e);
		}
		// A response that neither the issuer nor a qualifying delegate signed is rejected.
		if (signer == null)
			throw new HttpException("OCSP certificate revocation check response signature is invalid");
		SingleResp[] responses = basicResp.getResponses();
		// Only the first SingleResp is checked, matching handleResponse. getOCSPRequest puts
		// exactly one CertificateID in the request.
		if (responses != null && responses.length > 0) {
			CertificateID requested = ocspReq.getRequestList()[0].getCertID();
			if (!requested.equals(responses[0].getCertID()))
				throw new HttpException("OCSP certificate revocation check response does not match the request");
			Date nextUpdate = responses[0].getNextUpdate();
			// A response whose nextUpdate has already passed counts as stale. A response without
			// nextUpdate is accepted.
			if (nextUpdate != null && nextUpdate.getTime() < System.currentTimeMillis())
				throw new HttpException("OCSP certificate revocation check response is out of date");
		}
		Extension respNonce = basicResp.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		Extension reqNonce = ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		// The nonces are compared only when both request and response carry one, so a response
		// without a nonce still passes.
		if (respNonce != null && reqNonce != null && !respNonce.getExtnValue().equals(reqNonce.getExtnValue()))
			throw new HttpException("OCSP certificate revocation check response nonce does not match the request");
	}

	/**
	 * Find the certificate that signed the response - the issuer itself or a delegated
	 * OCSP signing certificate issued by it - null if none matches
	 */
	private static X509CertificateHolder findResponseSigner(BasicOCSPResp basicResp, X509CertificateHolder issuer) {
		// The issuer signing the response directly is tried first.
		if (isSignedBy(basicResp, issuer))
			return issuer;
		X509CertificateHolder[] certs = basicResp.getCerts();
		if (certs == null)
			return null;
		Date now = new Date();
		// An embedded certificate is accepted as a delegate only if it has the OCSPSigning
		// extended key usage, is valid now, was signed by the issuer's key and signed this
		// response. Any exception while testing one of them skips only that certificate.
		for (X509CertificateHolder responder : certs) {
			try {
				Extension eku = responder.getExtension(Extension.extendedKeyUsage);
				if (eku == null || !ExtendedKeyUsage.getInstance(eku.getParsedValue()).hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning))
					continue;
				if (!responder.isValidOn(now)
						|| !responder.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(issuer)))
					continue;
			} catch (Exception e) {
				continue;
			}
			if (isSignedBy(basicResp, responder))
				return responder;
		}
		return null;
	}

	private static boolean isSignedBy(BasicOCSPResp basicResp, X509CertificateHolder signer) {
		try {
			// Any verification exception counts as "not signed by", so callers simply try the next
			// candidate.
			return basicResp.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(signer));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Handle OCSP response, when response is good returns the date upon which the responder
	 * responder believe the status will change - null if the date not defined 
	 * @param ocspResp
	 * @param certSignature - add revoked entries to cache
	 * @throws HttpException
	 * @return Date
	 */
	private Date handleResponse(OCSPResp ocspResp, CertificateSignatureWrapper certSignature) throws HttpException {
		// The message carries the numeric OCSP response status.
		if (ocspResp.getStatus() != OCSPResp.SUCCESSFUL) 
			throw new HttpException("OCSP certificate revocation check was not processed "+ ocspResp.getStatus());
		BasicOCSPResp ocspRespWrapper;
		try {
			ocspRespWrapper = (BasicOCSPResp) ocspResp.getResponseObject();
			if (ocspRespWrapper == null)
				throw new HttpException("OCSP certificate revocation check response is empty");
		} catch (OCSPException oe) {
			throw new HttpException("OCSP certificate revocation check response is invalid", oe);
		}
		SingleResp[] ocspResponses = ocspRespWrapper.getResponses();
		if (ocspResponses == null || ocspResponses.length == 0)
			throw new HttpException("OCSP revocation check reponse contains no elements.");
		// Only the first single response is read; the request asked about exactly one certificate.
		Object ocspRespStatus = ocspResponses[0].getCertStatus();
		// In BouncyCastle, CertificateStatus.GOOD is the null constant, so identity comparison is
		// how a good status is detected.
		if (ocspRespStatus == CertificateStatus.GOOD){
			Date nextUpdate = ocspResponses[0].getNextUpdate();
			if (OCSP_DEBUG_REVOKE_CHECK.isTrue()){
				Log.debug("OCSP certificate revocation status GOOD, Next Update " + nextUpdate);
			}
			return nextUpdate;
		} else if (ocspRespStatus instanceof RevokedStatus) {
			Date revokedOn = ((RevokedStatus) ocspRespStatus).getRevocationTime();
			// The revocation is cached before the throw, so later calls fail from the cache. A
			// missing revocation time is stored as fixed text.
			REVOKED_CACHE.put(certSignature, revokedOn == null ? "Date not provided" : revokedOn.toString());
			throw new HttpException("Server certificate revoked " + revokedOn);
		} else {
			// An unknown status, or any other status type, falls through and returns null. The
			// caller then caches it as passed, with an expiry taken from the property.
			if (OCSP_DEBUG_REVOKE_CHECK.isTrue())
				Log.debug("OCSP certificate revocation status unknown"
					+ (ocspRespStatus instanceof UnknownStatus ? "": " type"));
		}
		return null;
	}
	
	/**
	 * Sends OCSPRequest to OCSPResponder
	 * 
	 * @param requestURL
	 *            responder url
	 * @param requestBytes
	 *            ocsp request content
	 * @throws HttpException
	 *            if status code is not 2xx
	 * @throws IOException
	 *            if action performed on inputStreams is not successful
	 * @return HTTPResponse
	 */
	private HTTPResponse sendOCSPRequest(String requestURL, byte[] requestBytes) throws HttpException, IOException {
		HTTPRequest request = new HTTPRequest(requestURL);
		// The outbound watcher is disabled unless the increment property is true.
		if (INCREMENT_OUTBOUND_COUNT.isFalse())
			request.disableOutboundWatcher();
		PostMethod postMethod = new PostMethod(request.getURLWithParams());
		postMethod.setRequestHeader("Content-Length", String.valueOf(requestBytes.length));
		postMethod.setRequestEntity(new ByteArrayRequestEntity(requestBytes, OCSP_CONTENT_TYPE));
		// Sets the no-retry handler on this method only.
		postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, OCSP_RETRY_HANDLER);
		request.setContentType(OCSP_CONTENT_TYPE);
		HTTPResponse response = null;
		try {
			request.setHeaders(postMethod);
			request.executeMethod(postMethod);
			response = new HTTPResponse(postMethod);
		} catch (ConnectException | ConnectTimeoutException ie) {
			// ConnectException and ConnectTimeoutException extend IOException -
			// be sure to call out these exceptions first so they are rethrown unwrapped
			throw ie;
		} catch (Exception e){
			// Any other failure is recorded on the request and wrapped, keeping its message and
			// cause.
			request.setError(e);
			throw new HttpException(e.getMessage(), e);
		} catch (Error er){
			// Errors are recorded on the request and rethrown unchanged.
			request.setError(er);
			throw er;
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
		// Reaching this point means execution succeeded, so response is set. A status outside
		// 200-299, such as 404 or 500, is raised with a CertPathValidatorException cause carrying
		// the same message.
		int ocspCommStatus = response.getStatusCode();
		if (ocspCommStatus < 200 || ocspCommStatus >= 300) {
			String error = "OCSP communication error " + ocspCommStatus + " " +
					response.getErrorMessage();
			throw new HttpException(error, new CertPathValidatorException(error));
		}
		return response;
	}

	/**
	 * Cache entry for a certificate that passed the revocation check. It expires
	 * after the Cache-Control max-age if given, else at the responder's next update
	 * time if given, else fExpirationOffsetInMinutes minutes after the check.
	 */
	class RevocationCheckEntry implements IExpiringCacheEntry {
		CertificateSignatureWrapper	fCertificateSignature;
		RecheckTimeType fRecheckType;
		long fCheckedAtMillis;
		long fExpiresAtMillis;
		
		/**
		 * The fields are set in order of priority. For example, max-age 300 at check time T gives
		 * an expiry of T + 300,000 ms, even when nextUpdate is also present.
		 */
		RevocationCheckEntry(Certificate certificate, long maxAge, Date nextUpdate) {
			fCertificateSignature = new CertificateSignatureWrapper(certificate);
			fCheckedAtMillis = System.currentTimeMillis();
			if (maxAge > 0) {
				fExpiresAtMillis = fCheckedAtMillis + maxAge * 1000;
				fRecheckType = RecheckTimeType.MAX_AGE;
			} else if (nextUpdate != null) {
				fExpiresAtMillis = nextUpdate.getTime();
				fRecheckType = RecheckTimeType.NEXT_UPDATE;
			} else {
				// fExpiresAtMillis stays 0 here and is not used for PROPERTY entries.
				fRecheckType = RecheckTimeType.PROPERTY;
			}
		}
		
		public CertificateSignatureWrapper getCertificateSignature() {
			return fCertificateSignature;
		}
		
		@Override
		public boolean isExpired() {
			// For PROPERTY entries the property is read on every call, so changing it moves the
			// expiry of existing entries. With the value 60, an entry checked at T expires after T
			// + 3,600,000 ms; with 0 it expires as soon as the clock passes T.
			long expirationMillis = 0;
			if (fRecheckType == RecheckTimeType.PROPERTY)
				expirationMillis = ONE_MINUTE_MILLIS*fExpirationOffsetInMinutes.getInt() + fCheckedAtMillis;
			else
				expirationMillis = fExpiresAtMillis;
			// Strictly less-than, so an entry is still valid at exactly its expiry millisecond.
			return expirationMillis < System.currentTimeMillis();
		}
	}
	
	/**
	 * HttpClient asks this handler after each IOException. Returning false for every call means no
	 * attempt is ever repeated.
	 */
	static final class OCSPRetryHandler implements HttpMethodRetryHandler {
		@Override
		public boolean retryMethod(org.apache.commons.httpclient.HttpMethod method, IOException exception,
				int executionCount) {
			return false;
		}
	}
}
