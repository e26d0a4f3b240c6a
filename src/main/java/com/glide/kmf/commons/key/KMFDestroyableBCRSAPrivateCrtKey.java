/*
 * Holds the eight numbers of an RSA private key in CRT form, taken from a Bouncy Castle ASN.1
 * RSAPrivateKey, and serves them through the RSAPrivateCrtKey getters. getEncoded rebuilds a
 * PKCS#8 structure from the current fields. destroy swaps every field for BigInteger.ZERO, so a
 * getter or getEncoded called after destroy sees zeros.
 */
package com.glide.kmf.commons.key;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.security.auth.Destroyable;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPrivateKey;

/**
 * An RSA private CRT key whose values can be dropped with destroy().
 */
public class KMFDestroyableBCRSAPrivateCrtKey extends BCRSAPrivateKey implements RSAPrivateCrtKey, Destroyable {

	private static final long serialVersionUID = 1L;

	private BigInteger fPublicExponent;
	private BigInteger fPrimeP;
	private BigInteger fPrimeQ;
	private BigInteger fPrimeExponentP;
	private BigInteger fPrimeExponentQ;
	private BigInteger fCrtCoefficient;
	/**
	 * Set only by destroy. No getter checks it, so reads after destroy return zero rather than
	 * failing.
	 */
	private boolean fDestroyed;

	/**
	 * modulus and privateExponent are fields inherited from BCRSAPrivateKey; the other six are
	 * kept in this class.
	 */
	public KMFDestroyableBCRSAPrivateCrtKey(RSAPrivateKey key) {
		modulus = key.getModulus();
		privateExponent = key.getPrivateExponent();
		fPublicExponent = key.getPublicExponent();
		fPrimeP = key.getPrime1();
		fPrimeQ = key.getPrime2();
		fPrimeExponentP = key.getExponent1();
		fPrimeExponentQ = key.getExponent2();
		fCrtCoefficient = key.getCoefficient();
	}

	@Override
	public BigInteger getPublicExponent() {
		return fPublicExponent;
	}

	@Override
	public BigInteger getPrimeP() {
		return fPrimeP;
	}

	@Override
	public BigInteger getPrimeQ() {
		return fPrimeQ;
	}

	@Override
	public BigInteger getPrimeExponentP() {
		return fPrimeExponentP;
	}

	@Override
	public BigInteger getPrimeExponentQ() {
		return fPrimeExponentQ;
	}

	@Override
	public BigInteger getCrtCoefficient() {
		return fCrtCoefficient;
	}

	/** PKCS#8 of the full key. */
	@Override
	public byte[] getEncoded() {
		try {
			// The algorithm identifier is rsaEncryption with a NULL parameter, and the inner
			// structure carries all eight numbers.
			return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
					new RSAPrivateKey(modulus, fPublicExponent, privateExponent, fPrimeP, fPrimeQ, fPrimeExponentP,
							fPrimeExponentQ, fCrtCoefficient)).getEncoded();
		} catch (Exception e) {
			// An encoding failure gives null instead of an exception.
			return null;
		}
	}

	/** Sets every value to zero; a BigInteger cannot be wiped in place. */
	@Override
	public void destroy() {
		modulus = privateExponent = fPublicExponent = fPrimeP = fPrimeQ = BigInteger.ZERO;
		fPrimeExponentP = fPrimeExponentQ = fCrtCoefficient = BigInteger.ZERO;
		fDestroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return fDestroyed;
	}
}
