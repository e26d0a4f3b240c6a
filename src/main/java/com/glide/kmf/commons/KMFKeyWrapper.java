/*
 * Builds a JCA Key from raw key bytes according to the key type in KMFKeyMetadata and holds the
 * key together with that metadata. The byte constructor dispatches on that type: 1 parses an X.509
 * public key through the BC provider, 2 parses a PKCS#8 private key into a destroyable RSA or EC
 * key chosen by its algorithm OID, and 3 copies the bytes into a KMFDestroyableSecretKey. destroy
 * clears the held key where it can, and copy rebuilds a fresh key from the current key's encoding.
 */
package com.glide.kmf.commons;

import com.glide.kmf.commons.key.KMFDestroyableBCECPrivateKey;
import com.glide.kmf.commons.key.KMFDestroyableBCRSAPrivateCrtKey;

import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.RSAUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The KMF key that needs to be created for the crypto service, which could be either crypto key or rsa public and private key Need to make sure
 * we create the current type that is ciphertype here and then do a casting based on the key type
 */
public class KMFKeyWrapper implements Destroyable
{
  /**
   * Key type 3 makes NULL_KEY a secret key; with an empty algorithm its mode becomes None and its
   * cipher spec "/None/NOPADDING".
   */
  private static final KMFKeyMetadata NULL_METADATA = new KMFKeyMetadata("", "", "", "", -1, "", 3, "");

  public static final KMFKeyWrapper NULL_KEY = new KMFKeyWrapper(new byte[] { (byte) 0x80 }, NULL_METADATA);

  private static final String BC_PROVIDER = "BC";

  private Key fKey;

  private KMFKeyMetadata fKMFKeyMetadata;

  private boolean fIsDestroyed = false;

  public KMFKeyWrapper(byte[] aKeyData, KMFKeyMetadata aKMFKeyMetadata)
  {
    Objects.requireNonNull(aKeyData);
    Objects.requireNonNull(aKMFKeyMetadata);
    this.fKMFKeyMetadata = aKMFKeyMetadata;
    // The metadata is set first because createKeyFromBytes reads the key type and algorithm from
    // it; any parse failure surfaces as a RuntimeException.
    this.fKey = createKeyFromBytes(aKeyData, aKMFKeyMetadata);
  }

  private Key createKeyFromBytes(byte[] bytes, KMFKeyMetadata aKmfKeyMetadata)
  {
    try
    {
      int cipherType = aKmfKeyMetadata.getKeyType();
      switch (cipherType)
      {
        // public key
        case 1:
          KeyFactory publicKeyFactory = KeyFactory.getInstance(aKmfKeyMetadata.getAlg(), BC_PROVIDER);
          X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
          return publicKeyFactory.generatePublic(x509EncodedKeySpec);
        // private key
        case 2:
          PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(bytes);
          PrivateKeyInfo pki = PrivateKeyInfo.getInstance(pkcs8EncodedKeySpec.getEncoded());
          return generatePrivate(pki);
        // secret key
        case 3:
          return new KMFDestroyableSecretKey(bytes, 0, bytes.length, aKmfKeyMetadata.getAlg());
        default:
          throw new IllegalArgumentException("Unknown key type");
      }
    }
    catch (Exception e)
    {
      // Checked and unchecked failures, including the unknown-type IllegalArgumentException, are
      // rethrown wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  private PrivateKey generatePrivate(PrivateKeyInfo aPrivateKeyInfo) throws IOException
  {
    ASN1ObjectIdentifier algOid = aPrivateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();

    PrivateKey key;
    // RSA OIDs yield a destroyable RSA CRT key and the EC public-key OID a destroyable EC key; any
    // other OID is rejected.
    if (RSAUtil.isRsaOid(algOid))
    {
      key = new KMFDestroyableBCRSAPrivateCrtKey(RSAPrivateKey.getInstance(aPrivateKeyInfo.parsePrivateKey()));
    }
    else if (algOid.equals(X9ObjectIdentifiers.id_ecPublicKey))
    {
      key = new KMFDestroyableBCECPrivateKey(aPrivateKeyInfo, BouncyCastleProvider.CONFIGURATION);
    }
    else
    {
      throw new IllegalArgumentException("Algorithm identifier " + algOid + " in key not recognised");
    }

    return key;
  }

  /**
   * Takes an already built key as is, without re-encoding or parsing it.
   */
  public KMFKeyWrapper(Key aKey, KMFKeyMetadata aKMFKeyMetadata)
  {
    Objects.requireNonNull(aKey);
    Objects.requireNonNull(aKMFKeyMetadata);
    fKey = aKey;
    fKMFKeyMetadata = aKMFKeyMetadata;
  }

  public Key getKey()
  {
    return fKey;
  }

  public KMFKeyMetadata getKMFKeyMetadata()
  {
    return fKMFKeyMetadata;
  }

  @Override
  public boolean isDestroyed()
  {
    return fIsDestroyed;
  }

  @Override
  public void destroy()
  {
    if (fKey instanceof Destroyable)
    {
      try
      {
        ((Destroyable) fKey).destroy();
      }
      catch (DestroyFailedException e)
      {
        // Ignore it for now
      }
    }
    // Set even when the key is not Destroyable or its destroy threw.
    fIsDestroyed = true;
  }

  public KMFKeyWrapper copy()
  {
    // The copy shares the same metadata object, so metadata setters called on either wrapper
    // affect both.
    return new KMFKeyWrapper(fKey.getEncoded(), fKMFKeyMetadata);
  }
}
