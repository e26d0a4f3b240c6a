import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.draritra.commons.security.MIDKeyPair;
import com.glide.communications.CertificateUtil;

/** A short tour of the library; the README gives the command that runs it. */
public class Example {

	public static void main(String[] args) throws Exception {
		// The caller registers BouncyCastle where the library asks for "BC".
		Security.addProvider(new BouncyCastleProvider());

		KeyPair keyPair = MIDKeyPair.generate();
		X509Certificate cert = MIDKeyPair.makeCertificate(keyPair, "CN=mid1,O=example");
		System.out.println("certificate CN: " + CertificateUtil.getCertificateCN(cert));
		System.out.println("public key: " + MIDKeyPair.encodePublicKey(keyPair.getPublic()));
	}
}
