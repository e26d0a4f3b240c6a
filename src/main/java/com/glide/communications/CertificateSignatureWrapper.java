/*
 * Wraps a certificate's signature bytes so wrappers compare equal and hash alike by array content,
 * letting certificates act as set or map keys.
 */
package com.glide.communications;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class CertificateSignatureWrapper
{
  private final byte[] fSignature;


  CertificateSignatureWrapper(Certificate cert)
  {
    // Any certificate that is not an X509Certificate fails this cast with a ClassCastException.
    fSignature = ((X509Certificate) cert).getSignature();
  }


  byte[] getSignature()
  {
    return fSignature;
  }


  @Override
  public boolean equals(Object compare)
  {
    if(!(compare instanceof CertificateSignatureWrapper))
      return false;

    return Arrays.equals(fSignature, ((CertificateSignatureWrapper) compare).getSignature());
  }


  @Override
  public int hashCode()
  {
    return Arrays.hashCode(fSignature);
  }
}
