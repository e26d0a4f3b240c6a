/*
 * Maps each padding choice to its padding name for cipher transformation strings; KMFKeyMetadata
 * uses PKCS7 for AES/CBC and OAEP-SHA1 as RSA default.
 */
package com.glide.kmf.commons;

/**
 * Encryption Padding methods supported by KMF.
 */
public enum KMFEncryptionPadding
{
  PKCS7 ("PKCS7PADDING"),
  
  OAEP_SHA1_MGF1 ("OAEPWithSHA1AndMGF1Padding"),
  
  OAEP_SHA256_MGF1 ("OAEPWithSHA256AndMGF1Padding"),
  
  NOPADDING ("NOPADDING");

  private final String fPadding;

  KMFEncryptionPadding(final String aPadding)
  {
    fPadding = aPadding;
  }

  public String getPadding()
  {
     return fPadding;
  }
}
