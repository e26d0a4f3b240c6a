package com.glide.communications;

import com.glide.util.GlideProperty;
import com.glide.util.Log;
import com.glide.util.StringUtil;
import com.glide.util.ThresholdStopWatch;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.http.HttpHost;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.IOSession;

import sun.security.util.HostnameChecker;

/**
 * <p>
 * SSL factory supporting hostname verification and certificate revocation
 * check. Both of these features are controlled by properties.
 */
public class GlideSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

  // Protocol constants and related properties
  public static final int DEFAULT_SO_TIMEOUT = 30000;

  /**
   * Turn on server certificate hostname verification. Defaults to false.
   * Note that certificate trust was always checked, regardless of this setting.
   */
  public static final String HTTPCLIENT_VERIFY_HOSTNAME =
      "com.glide.communications.httpclient.verify_hostname";

  /**
   * Allow the SSL connection when a duplicate certificate in the chain is detected.
   */
  private static final String HTTPCLIENT_ALLOW_DUPLICATE_CERTIFICATES =
      "com.glide.communications.httpclient.allow_duplicate_certificates";

  /**
   * Allow the SSL connection when a network error is encountered when attempting to validate the certificate using OCSP.
   */
  private static final String HTTPCLIENT_ALLOW_OCSP_NETWORK_ERROR =
      "com.glide.communications.httpclient.ocsp_allow_network_error";

  // Initialize global data structures needed for certificate validation.
  public static final GlideProperty fDoHostnameVerification = new GlideProperty(HTTPCLIENT_VERIFY_HOSTNAME,
      false);
  private static final GlideProperty fDebugHostnameVerification = new GlideProperty(
      "com.glide.communications.httpclient.debug_verify_hostname", false);
  private static final GlideProperty VERIFY_REVOKED_CERTIFICATE = new GlideProperty(
      "com.glide.communications.httpclient.verify_revoked_certificate", true);

  private static final GlideProperty ALLOW_DUPLICATE_CERTIFICATES =
      new GlideProperty(HTTPCLIENT_ALLOW_DUPLICATE_CERTIFICATES, true);

  private static final GlideProperty DEFAULT_SO_TIMEOUT_FOR_VERIFY =
      new GlideProperty("com.glide.communications.socket.timeout", DEFAULT_SO_TIMEOUT);

  private static final GlideProperty ALLOW_OCSP_NETWORK_ERROR =
      new GlideProperty(HTTPCLIENT_ALLOW_OCSP_NETWORK_ERROR, true);

  private static Set<Pattern> FORCE_VERIFY_HOSTNAMES_SET = Collections.emptySet();

  private SSLContext fSSLContext;

  /**
   * Creates an SSL context backed by the Glide trust manager.
   */
  private static SSLContext createGlideSSLContext() {
    try {
      SSLContext context = SSLContext.getInstance("SSL");
      KeyStore trustStore = GlideX509TrustManager.isTrustManagerTrustAll() ? null
          : GlideTrustStoreManager.loadCacertsKeyStore();
      context.init(null, new TrustManager[] { new GlideX509TrustManager(trustStore) }, null);
      return context;
    } catch (Exception e) {
      Log.error(e);
      throw new HttpClientError(e.toString());
    }
  }

  /**
   * Creates an SSL session strategy for asynchronous HTTP connections.
   */
  public static SSLIOSessionStrategy createGlideSSLStrategy() {
    return new SSLIOSessionStrategy(createGlideSSLContext()) {

      @Override
      protected void verifySession(final HttpHost host, final IOSession iosession, final SSLSession sslSession)
          throws SSLException {
        // validateEndpoint itself returns early when no check applies to this host.
        try {
          validateEndpoint(sslSession, host.getHostName());
        } catch (OCSPException e) {
          throw new SSLException(e.getMessage(), e.getCause());
        }
      }
    };
  }

  /**
   * This stores the pre-compiled, case-insensitive patterns instead of just the expressions themselves.
   */
  public static void setForceVerifyHostnamesSet(Set<String> forceVerifyHostnameSet) {
    if ((forceVerifyHostnameSet == null) || (forceVerifyHostnameSet.isEmpty())) {
      FORCE_VERIFY_HOSTNAMES_SET = Collections.emptySet();
    } else {
      FORCE_VERIFY_HOSTNAMES_SET = new HashSet<Pattern>(forceVerifyHostnameSet.size());
      for (String hostPattern : forceVerifyHostnameSet) {
        try {
          FORCE_VERIFY_HOSTNAMES_SET.add(Pattern.compile(hostPattern, Pattern.CASE_INSENSITIVE));
          if (fDebugHostnameVerification.isTrue()) {
            Log.warn("Valid Pattern added: " + hostPattern);
          }
        } catch (PatternSyntaxException pse) {
          // Prevent blackout by simply log the invalid pattern.
          Log.warn("Invalid pattern found for Force Verify host: " + pse.toString());
        }
      }
    }
  }

  /**
   * Returns an unmodifiable view of the compiled force-verify patterns.
   */
  public static Set<Pattern> getForceVerifyHostnamePatternSet() {
    return Collections.unmodifiableSet(FORCE_VERIFY_HOSTNAMES_SET);
  }

  /**
   * Lazily creates the SSL context used by this factory.
   */
  private SSLContext getSSLContext() {
    if (fSSLContext == null) {
      fSSLContext = createGlideSSLContext();
    }
    return fSSLContext;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
      throws IOException, UnknownHostException {
    SSLSocket socket = (SSLSocket) SocketFactoryUtil.getTLSSocket(
        getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort));
    setSoTimeout(socket, null);

    SocketFactoryUtil.setServerNameIndication(socket, host);

    // this will force SSL handshaking to happen.
    validateEndpoint(socket, host);
    return socket;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
      HttpConnectionParams params)
      throws IOException, UnknownHostException, ConnectTimeoutException {
    if (params == null) {
      throw new IllegalArgumentException("Parameters may not be null");
    }
    int timeout = params.getConnectionTimeout();
    SocketFactory socketfactory = getSSLContext().getSocketFactory();
    if (timeout == 0) {
      SSLSocket socket = (SSLSocket) SocketFactoryUtil.getTLSSocket(
          socketfactory.createSocket(host, port, localAddress, localPort));
      setSoTimeout(socket, params);

      SocketFactoryUtil.setServerNameIndication(socket, host);

      // Validate after setSoTimeout() so that the handshake and revocation
      // checks are bounded by the socket timeout.
      validateEndpoint(socket, host);
      return socket;
    } else {
      Socket socket = socketfactory.createSocket();
      // force sockets timeout to this value
      setSoTimeout(socket, params);

      SocketFactoryUtil.setServerNameIndication(socket, host);
      SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
      SocketAddress remoteaddr = new InetSocketAddress(host, port);
      socket.bind(localaddr);
      socket.connect(remoteaddr, timeout);

      SSLSocket sslSocket = (SSLSocket) SocketFactoryUtil.getTLSSocket(socket);

      // Validate after setSoTimeout() so that the handshake and revocation
      // checks are bounded by the socket timeout.
      validateEndpoint(sslSocket, host);
      return sslSocket;
    }
  }

  private static class OCSPException extends Exception {
    static final long serialVersionUID = 1L;

    OCSPException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Converts validation failures to HttpException for our clients.
   */
  private static void validateEndpoint(SSLSocket socket, String hostname) throws HttpException {
    try {
      // getSession() forces the handshake.
      validateEndpoint(socket.getSession(), hostname);
    } catch (SSLPeerUnverifiedException e) {
      throw new HttpException(e.getMessage(), e);
    } catch (OCSPException e) {
      throw new HttpException(e.getMessage(), e.getCause());
    }
  }

  /**
   * Convenience method to determine if the hostname is in the set of
   * FORCE_VERIFY patterns. 
   * @param hostname
   * @return true if it matches the forced pattern signalling that security
   * verification is mandatory.
   */
  static boolean securityVerificationIsMandatory(String hostname) {
    for (Pattern hostpattern : FORCE_VERIFY_HOSTNAMES_SET) {
      if (hostpattern.matcher(hostname).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Verifies server certificate chain if given.
   * <p>
   * hostname verification and revoke checks are performed and fail if problems are detected.
   */
  private static void validateEndpoint(SSLSession session, String hostName)
      throws SSLPeerUnverifiedException, OCSPException {

    boolean forceVerify = securityVerificationIsMandatory(hostName);
    if (!fDoHostnameVerification.isTrue() &&
        !VERIFY_REVOKED_CERTIFICATE.isTrue() &&
        !forceVerify) {
      return;
    }

    Certificate[] certs = getPeerCertificates(session);
    if (certs == null) {
      // Throwing an exception may be better. Unexpected, but could choose to move on.
      return;
    }
    if ((certs.length == 0) || !(certs[0] instanceof X509Certificate)) {
      throw new SSLPeerUnverifiedException("No server certificate found!");
    }

    int numberOfCertsToLog = OCSPCheck.OCSP_DEBUG_REVOKE_CHECK.isTrue() ? certs.length :
        (fDebugHostnameVerification.isTrue() ? 1 : 0);
    for (int i = 0; i < numberOfCertsToLog; i++) {
      if (i == 0) {
        Log.debug("Server certificate chain:");
      }
      Log.debug("X509Certificate[" + i + "]=" + certs[i]);
    }

    if (fDoHostnameVerification.isTrue() || forceVerify) {
      doHostnameCheck(hostName, (X509Certificate) certs[0]);
    }

    if (VERIFY_REVOKED_CERTIFICATE.isTrue() || forceVerify) {
      doRevokeCheck(hostName, certs);
    }
  }

  private void setSoTimeout(Socket socket, HttpConnectionParams params)
      throws HttpException {
    try {
      int so_timeout = DEFAULT_SO_TIMEOUT_FOR_VERIFY.getInt();
      if ((params != null) && (params.getSoTimeout() > 0)) {
        so_timeout = params.getSoTimeout();
      }
      socket.setSoTimeout(so_timeout);
    } catch (SocketException e) {
      throw new HttpException(e.getMessage(), e);
    }
  }

  /**
   * Checks the chain to see if there are any revoked certs.
   */
  private static void doRevokeCheck(String hostname, Certificate[] certs)
      throws SSLPeerUnverifiedException, OCSPException {
    if (certs.length < 2) {
      throw new SSLPeerUnverifiedException("No issuer certificate found for " + hostname);
    }
    // Every issuer certificate in the chain must be an X509 certificate.
    for (int i = 1; i < certs.length; i++) {
      if (!(certs[i] instanceof X509Certificate)) {
        throw new SSLPeerUnverifiedException("No X509 certificate found for " + hostname);
      }
    }

    walkCertChainToCheckIfRevoked(certs);
  }

  /**
   * Walks the chain from the server certificate, checking each certificate
   * against its issuer certificate found in our internal map.
   */
  private static void walkCertChainToCheckIfRevoked(Certificate[] certs)
      throws SSLPeerUnverifiedException, OCSPException {
    ThresholdStopWatch tsw = new ThresholdStopWatch();

    X509Certificate currentCert = (X509Certificate) certs[0];
    LinkedHashMap<CertificateSignatureWrapper, X509Certificate> uniqueCerts = getUniqueCertificates(certs);
    OCSPCheck ocspCheck = new OCSPCheck();

    do {
      // The new current cert will always be the issuer and thus not checked twice.
      currentCert = getNextCheckedCertificateFromChain(currentCert, uniqueCerts, ocspCheck);
      uniqueCerts.remove(new CertificateSignatureWrapper(currentCert));
    } while (uniqueCerts.size() > 0);

    tsw.log("GlideSSLProtocolSocketFactory.walkCertChainToCheckIfRevoked",
        ((X509Certificate) certs[0]).getSubjectX500Principal().toString());
  }

  /**
   * @param currentCert
   * @param uniqueCerts
   * @return Checked X509Certificate - the new current cert.
   * @throws SSLPeerUnverifiedException If no certificate in the collection is the issuer of the current cert.
   * @throws OCSPException If the revocation check fails with an I/O error that is not allowed.
   */
  private static X509Certificate getNextCheckedCertificateFromChain(
      X509Certificate currentCert, LinkedHashMap<CertificateSignatureWrapper, X509Certificate> uniqueCerts,
      OCSPCheck ocspCheck) throws SSLPeerUnverifiedException, OCSPException {
    for (X509Certificate candidateCert : uniqueCerts.values()) {
      if (currentCert.getIssuerX500Principal().equals(candidateCert.getSubjectX500Principal())) {
        try {
          ocspCheck.checkIfRevoked(currentCert, candidateCert);
        } catch (SocketException | ConnectTimeoutException e) {
          // Keep going on network errors unless the property disallows it.
          if (ALLOW_OCSP_NETWORK_ERROR.isFalse()) {
            throw new OCSPException(
                e.getMessage() + " " + CertificateUtil.getCertificateCN(currentCert), e);
          } else if (OCSPCheck.OCSP_DEBUG_REVOKE_CHECK.isTrue()) {
            Log.debug("OCSP revoke check network error skips check on " +
                CertificateUtil.getCertificateCN(currentCert) + ". " + e.toString());
          }
        } catch (IOException ioe) {
          Log.warn("OCSP revoke check IOException for " + CertificateUtil.getCertificateCN(currentCert));
          throw new OCSPException(ioe.getMessage(), ioe);
        }
        return candidateCert;
      }
    }

    throw new SSLPeerUnverifiedException("No issuer certificate found for subject " +
        CertificateUtil.getCertificateCN(currentCert));
  }

  private static Certificate[] getPeerCertificates(SSLSession session)
      throws SSLPeerUnverifiedException {
    try {
      return session.getPeerCertificates();
    } catch (Exception e) {
      if (fDebugHostnameVerification.isTrue() || OCSPCheck.OCSP_DEBUG_REVOKE_CHECK.isTrue()) {
        Log.debug(StringUtil.getStackTrace(e));
      }
      throw new SSLPeerUnverifiedException(e.toString());
    }
  }

  /**
   * Returns the unique certificates of the chain, keyed by signature,
   * without the server certificate.
   */
  private static LinkedHashMap<CertificateSignatureWrapper, X509Certificate>
    getUniqueCertificates(Certificate[] certs) throws SSLPeerUnverifiedException {
    LinkedHashMap<CertificateSignatureWrapper, X509Certificate> uniqueCerts = new LinkedHashMap<>(certs.length);
    CertificateSignatureWrapper baseCertificate = new CertificateSignatureWrapper(certs[0]);
    for (int i = 0; i < certs.length; i++) {
      // Certificates are keyed by their signature.
      CertificateSignatureWrapper certKey = new CertificateSignatureWrapper(certs[i]);

      if (uniqueCerts.containsKey(certKey)) {
        if (ALLOW_DUPLICATE_CERTIFICATES.isFalse()) {
          throw new SSLPeerUnverifiedException("Duplicate certificate for subject " +
              CertificateUtil.getCertificateCN((X509Certificate) certs[i]));
        }

        // Duplicates are allowed, so skip this one and continue processing.
        if (OCSPCheck.OCSP_DEBUG_REVOKE_CHECK.isTrue()) {
          Log.debug("Duplicate certificate for subject "
              + CertificateUtil.getCertificateCN((X509Certificate) certs[i]));
        }
      } else {
        uniqueCerts.put(certKey, (X509Certificate) certs[i]);
      }
    }
    // The server certificate is where the walk starts, so it is not a candidate issuer.
    uniqueCerts.remove(baseCertificate);
    return uniqueCerts;
  }

  private static void doHostnameCheck(String hostname, X509Certificate cert)
      throws SSLPeerUnverifiedException {
    HostnameChecker checker = HostnameChecker.getInstance(HostnameChecker.TYPE_TLS);

    try {
      checker.match(hostname, cert);

      if (fDebugHostnameVerification.isTrue()) {
        Log.debug(
            "Hostname " + hostname + " successfully matched against server certificate");
      }
    } catch (CertificateException e) {
      if (fDebugHostnameVerification.isTrue()) {
        Log.debug("Hostname " + hostname + " did not match server certificate");
      }
      throw new SSLPeerUnverifiedException(e.toString());
    }
  }

  /**
   * Creates a TLS socket and validates the endpoint.
   */
  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    SSLSocket socket = (SSLSocket) SocketFactoryUtil.getTLSSocket(
        getSSLContext().getSocketFactory().createSocket(host, port));
    setSoTimeout(socket, null);
    SocketFactoryUtil.setServerNameIndication(socket, host);

    // this will force SSL handshaking to happen.
    validateEndpoint(socket, host);
    return socket;
  }

  /**
   * Layers a TLS socket over an existing socket and validates the endpoint.
   */
  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException {
    SSLSocket tlsSocket =
        (SSLSocket) SocketFactoryUtil.getTLSSocket(
            getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose));
    SocketFactoryUtil.setServerNameIndication(tlsSocket, host);

    // this will force SSL handshaking to happen.
    validateEndpoint(tlsSocket, host);
    return tlsSocket;
  }

  /**
   * All instances are equal, so a protocol object using this factory
   * treats any two instances as the same.
   */
  @Override
  public boolean equals(Object obj) {
    return ((obj != null) && obj.getClass().equals(GlideSSLProtocolSocketFactory.class));
  }

  @Override
  public int hashCode() {
    return GlideSSLProtocolSocketFactory.class.hashCode();
  }

}
