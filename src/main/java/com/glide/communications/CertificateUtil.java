package com.glide.communications;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public final class CertificateUtil
{
  private CertificateUtil()
  {
  }


  /**
   * Gets the common name entry from the subject of the specified certificate.
   *
   * @param cert Certificate
   *
   * @return The common name of the specified X500Name or null if not found
   */
  public static String getCertificateCN(X509Certificate cert)
  {
    if (cert == null)
      return null;

    return getPrincipalCN(cert.getSubjectX500Principal());
  }

  /**
   * Parses the common name from the specified X500Principal
   *
   * @param certPrincipal
   *
   * @return The common name of the specified X500Name or null if not found
   */
  public static String getPrincipalCN(X500Principal certPrincipal)
  {
    // A null principal throws NullPointerException here, unlike getCertificateCN, which returns
    // null for a null certificate.
    X500Name xName = new X500Name(certPrincipal.getName());

    RDN[] rdnCNs = xName.getRDNs(BCStyle.CN);
    if (rdnCNs.length == 0)
    {
      return null;
    }

    // Only the first CN is used. Further CN RDNs, and further attributes in a multi-valued RDN,
    // are ignored.
    AttributeTypeAndValue commonTypeAndValue = rdnCNs[0].getFirst();
    if (commonTypeAndValue == null)
    {
      return null;
    }

    ASN1Encodable commonValue = commonTypeAndValue.getValue();

    return IETFUtils.valueToString(commonValue);
  }
}
