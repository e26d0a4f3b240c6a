package com.glide.kmf.commons.key;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;

import javax.security.auth.Destroyable;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi;
import org.bouncycastle.jcajce.provider.config.ProviderConfiguration;

/**
 * An EC private key that stops handing out its encoding and its private value once destroyed; the
 * value is a private field of BouncyCastle's class, so it cannot be wiped.
 */
public class KMFDestroyableBCECPrivateKey extends BCECPrivateKey implements Destroyable {

	private static final long serialVersionUID = 1L;

	private boolean fDestroyed;

	public KMFDestroyableBCECPrivateKey(PrivateKeyInfo info, ProviderConfiguration configuration) throws IOException {
		super((ECPrivateKey) new KeyFactorySpi.EC().generatePrivate(info), configuration);
	}

	@Override
	public byte[] getEncoded() {
		return fDestroyed ? null : super.getEncoded();
	}

	@Override
	public BigInteger getS() {
		return getD();
	}

	@Override
	public BigInteger getD() {
		if (fDestroyed) {
			throw new IllegalStateException("The key is destroyed");
		}
		return super.getD();
	}

	@Override
	public void destroy() {
		fDestroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return fDestroyed;
	}
}
