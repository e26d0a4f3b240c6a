package com.glide.kmf.commons;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * This is a basic implementation of the Destroyable SecretKey overriding methods that does not come by default with crypto lib
 * this is needed for overriding the destroy method of the destroyable key. It also provides a mechanism to retrieve the keyinfo from the object
 */
public class KMFDestroyableSecretKey implements SecretKey
{
  private byte[] fKeyBytes;
  private String fAlgorithm;
  private boolean fIsDestroyed;

  KMFDestroyableSecretKey(byte[] aKeyBytes, int aOffset, int aLength, String aAlg)
  {
      fKeyBytes = new byte[aLength];
      // Copies only the given range, so the caller may wipe its own array afterwards.
      System.arraycopy(aKeyBytes, aOffset, fKeyBytes, 0, aLength);
      fAlgorithm = aAlg;
  }

  @Override
  public String getAlgorithm()
  {
    return fAlgorithm;
  }

  @Override
  public String getFormat()
  {
    return "RAW";
  }

  @Override
  public byte[] getEncoded()
  {
    // Returns the internal array rather than a copy, so callers see the wiped bytes after destroy.
    return fKeyBytes;
  }

  @Override
  public void destroy()
  {
      Arrays.fill(fKeyBytes, (byte) 0x80);
      fIsDestroyed = true;
  }

  @Override
  public boolean isDestroyed()
  {
    return fIsDestroyed;
  }
}
