package com.glide.kmf.commons;

/**
 * Different Mode of operations for AES Encryption supported in KMF.
 */
public enum KMFAESEncryptionMode
{
  /**
   * KMFKeyMetadata matches modes against these constant names, ignoring case.
   */
  GCM ("GCM"),

  CBC ("CBC"),

  ECB ("ECB");

  private final String fModeName;

  KMFAESEncryptionMode(final String aModeName)
  {
    fModeName = aModeName;
  }

  public String getModeName()
  {
    return fModeName;
  }
}
