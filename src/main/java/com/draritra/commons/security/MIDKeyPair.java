/*
 * Creates 2048-bit RSA key pairs through the Bouncy Castle provider, builds X.509 v3 certificates
 * for a subject key, and converts public keys to and from Base64 text. makeCertificate calls
 * generate for its signing key. encodePublicKey and decodePublicKey are inverses over the X.509
 * SubjectPublicKeyInfo encoding. Every method apart from decodePublicKey names the "BC" provider,
 * so it must be registered with the JCA first, or the lookups throw NoSuchProviderException.
 */
package com.draritra.commons.security;

import com.glideapp.ecc.IECC;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class MIDKeyPair
{
    /**
     * Private so the class stays a holder of static helpers and cannot be instantiated.
     */
    private MIDKeyPair()
    {
    }

    public static KeyPair generate() throws GeneralSecurityException
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "BC");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    public static X509Certificate makeCertificate(KeyPair subjectKeyPair, String subjectDistinguishName) throws GeneralSecurityException {

        // the certificate is signed with a freshly generated, discarded key pair
        final KeyPair issuerKeyPair = generate();
        final PublicKey subjectPublicKey = subjectKeyPair.getPublic();
        final PrivateKey issuerPrivateKey = issuerKeyPair.getPrivate();

        // The distinguished name is parsed from RFC 4519-style text such as "CN=example".
        final X500Name subjectName = new X500Name(subjectDistinguishName);

        final Instant now = Instant.now();
        // Validity runs from this instant for the lifespan defined in IECC.
        final Instant expiration = now.plus(IECC.KEYPAIR_CERTIFICATE_LIFESPAN);

        // Epoch seconds, so certificates made in the same second share a serial.
        final BigInteger serial = BigInteger.valueOf(now.getEpochSecond());

        // subjectName is passed as both issuer and subject, so the certificate names itself as its
        // issuer.
        final X509v3CertificateBuilder v3CertGen =
            new JcaX509v3CertificateBuilder(
                subjectName,
                serial,
                Date.from(now),
                Date.from(expiration),
                subjectName,
                subjectPublicKey);

        try {
            final JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder("SHA512withRSA");
            final ContentSigner contentSigner = signerBuilder.setProvider("BC").build(issuerPrivateKey);
            return new JcaX509CertificateConverter()
                .setProvider("BC")
                .getCertificate(v3CertGen.build(contentSigner));
        } catch (final OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * RSA public keys report X.509 encoding from getEncoded, which is the format decodePublicKey
     * expects back.
     */
    public static String encodePublicKey(final PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    public static PublicKey decodePublicKey(final String encodedKey) throws GeneralSecurityException {

        // Malformed Base64 raises the decoder's unchecked IllegalArgumentException, not
        // GeneralSecurityException.
        final byte[] keyData = Base64.getDecoder().decode(encodedKey);
        final X509EncodedKeySpec spec = new X509EncodedKeySpec(keyData);
        // Uses the default provider lookup rather than "BC".
        final KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }
}
