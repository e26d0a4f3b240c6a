/*
 * Checks round trips through a key-management and encryption library: values, streams, byte arrays
 * and keys are encrypted with keys from an in-memory key source and decrypted again by looking
 * those keys up by id. Encrypted values are wrapped in the markers of TAGS, which lets decryption
 * find payloads inside surrounding text. Other tests cover the byte scanner that spots a marker
 * split across buffers, wrapping and destroying asymmetric keys, and how key metadata derives
 * cipher specifications and serializes to JSON.
 */
package com.glide.kmf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.security.auth.Destroyable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.glide.kmf.commons.IKMFKeySource;
import com.glide.kmf.commons.KMFKeyMetadata;
import com.glide.kmf.commons.KMFKeyWrapper;
import com.glide.kmf.commons.meta.KMFTagMap;
import com.glide.kmf.commons.transformer.KMFTransformationException;
import com.glide.kmf.commons.util.bytes.KMFBufferBuilder;
import com.glide.kmf.commons.util.search.KMFPattern;
import com.glide.kmf.commons.util.search.KMFPatternScanner;
import com.glide.kmf.commons.util.search.KMFScanResult;
import com.glide.kmf.commons.util.transform.KMFTransformerInputStream;
import com.glide.kmf.commons.util.transform.KMFTransformerUtil;
import com.glide.kmf.decryption.decrypter.KMFDecrypter;
import com.glide.kmf.decryption.util.KMFDecryptionUtil;
import com.glide.kmf.encryption.encrypter.IKMFEncrypter;
import com.glide.kmf.encryption.encrypter.KMFEncrypterFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

class KMFTest {

	/**
	 * Opening and closing markers around each payload; the tests expect payloads shaped like
	 * "<<KMF|id,flag|...|KMF>>".
	 */
	static final KMFTagMap TAGS = new KMFTagMap("<<KMF|", "|KMF>>");

	/** The caller's key source: keys in memory, by id. */
	static class Keys implements IKMFKeySource {
		/**
		 * Left open so a test can map an id to different key material and force a decryption
		 * failure.
		 */
		final Map<String, KMFKeyWrapper> keys = new HashMap<>();

		public Optional<KMFKeyWrapper> getKeyById(String id) {
			// An unknown id yields an empty Optional, which ends in a KMFTransformationException,
			// as encryptsAndDecryptsValues expects.
			return Optional.ofNullable(keys.get(id));
		}

		KMFKeyWrapper add(String id, String mode, boolean equalityPreserving) throws Exception {
			byte[] raw = KeyGenerator.getInstance("AES").generateKey().getEncoded();
			// Arguments are algorithm, mode, empty padding, hash, size, id, type, a further string
			// and the equality-preserving flag; every AES key in these tests uses type 3.
			KMFKeyWrapper key = new KMFKeyWrapper(raw, new KMFKeyMetadata("AES", mode, "", "SHA256", 256, id, 3, "t", equalityPreserving));
			keys.put(id, key);
			return key;
		}
	}

	@BeforeAll
	static void bc() {
		// Registers Bouncy Castle once, before any cipher such as the "BC" RSA cipher in wrapsKeys
		// is requested.
		Security.addProvider(new BouncyCastleProvider());
	}

	static String encrypt(KMFKeyWrapper key, String value) {
		return KMFTransformerUtil.transform(value, KMFEncrypterFactory.getSymmetricEncrypter(key, TAGS));
	}

	static String decrypt(Keys keys, String text) {
		return KMFDecryptionUtil.decrypt(text, new KMFDecrypter(keys, TAGS));
	}

	@Test
	void encryptsAndDecryptsValues() throws Exception {
		Keys keys = new Keys();
		KMFKeyWrapper gcm = keys.add("gcm", "GCM", false);
		KMFKeyWrapper cbc = keys.add("cbc", "CBC", false);
		KMFKeyWrapper equal = keys.add("eq", "GCM", true);
		String value = "secret value ünïcode";

		String payload = encrypt(gcm, value);
		// The header carries the key id so the decrypter knows which key to fetch; the plaintext
		// must not appear anywhere.
		assertTrue(payload.startsWith("<<KMF|gcm,true|") && payload.endsWith("|KMF>>"), payload);
		assertFalse(payload.contains("secret"));
		assertEquals(value, decrypt(keys, payload));
		// Decrypting the same payload twice gives the same value, so the first call uses up
		// nothing the second needs.
		assertEquals(value, decrypt(keys, payload));
		assertEquals(value, decrypt(keys, encrypt(gcm, value)));
		assertEquals(value, decrypt(keys, encrypt(cbc, value)));
		// An equality-preserving key turns the same value into the same payload every time, so
		// encrypted values can be compared, and it still decrypts.
		assertEquals(encrypt(equal, value), encrypt(equal, value));
		assertEquals(value, decrypt(keys, encrypt(equal, value)));
		// A null value encrypts to an empty string, and a null text decrypts to null.
		assertEquals("", encrypt(gcm, null));
		assertNull(decrypt(keys, null));

		Keys wrongKeys = new Keys();
		// Id "gcm" now maps to different key material, so the payload fails to decrypt instead of
		// giving wrong plaintext.
		wrongKeys.keys.put("gcm", wrongKeys.add("other", "GCM", false));
		assertThrows(KMFTransformationException.class, () -> decrypt(wrongKeys, payload));
		assertThrows(KMFTransformationException.class, () -> decrypt(new Keys(), payload));
	}

	@Test
	void encryptsStreams() throws Exception {
		Keys keys = new Keys();
		KMFKeyWrapper key = keys.add("k", "GCM", false);
		byte[] big = "0123456789".repeat(10000).getBytes();
		// A 100000-byte input and an empty one; the empty case must still give output the
		// decrypter turns back into zero bytes.
		for (byte[] input : new byte[][] { big, new byte[0] }) {
			IKMFEncrypter encrypter = KMFEncrypterFactory.getSymmetricEncrypter(key, TAGS, false, false);
			byte[] encrypted = new KMFTransformerInputStream(new ByteArrayInputStream(input), encrypter).readAllBytes();
			assertArrayEquals(input, KMFDecryptionUtil.decrypt(encrypted, new KMFDecrypter(keys, TAGS)));
		}
	}

	@Test
	void decryptsPayloadsInText() throws Exception {
		Keys keys = new Keys();
		KMFKeyWrapper key = keys.add("k", "CBC", false);
		// Two payloads under different keys and modes sit in plain text; the stray "<<KMF " lacks
		// the full opening marker and passes through untouched.
		String text = "a " + encrypt(key, "one") + " b <<KMF " + encrypt(keys.add("k2", "GCM", false), "two") + " c";
		assertEquals("a one b <<KMF two c", decrypt(keys, text));

		byte[] attachment = "binary \0 content".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = KMFTransformerUtil.transform(attachment, KMFEncrypterFactory.getSymmetricEncrypter(key, TAGS, true, false));
		// ISO-8859-1 maps each byte to one character, so the header can be checked as a string
		// though the rest is binary.
		assertTrue(new String(encrypted, StandardCharsets.ISO_8859_1).startsWith("<<KMF|k,false|"));
		assertArrayEquals(attachment, KMFDecryptionUtil.decryptToByteBuffer(encrypted, new KMFDecrypter(keys, TAGS)).array());
	}

	@Test
	void encryptersKeepTheirOwnTags() throws Exception {
		KMFKeyWrapper key = new Keys().add("k", "GCM", false);
		IKMFEncrypter first = KMFEncrypterFactory.getSymmetricEncrypter(key, TAGS);
		// A second encrypter with other markers must not change the markers the first one writes.
		KMFEncrypterFactory.getSymmetricEncrypter(key, new KMFTagMap("[[", "]]"));
		assertTrue(KMFTransformerUtil.transform("x", first).startsWith("<<KMF|"));
	}

	@Test
	void scansAcrossBuffers() {
		KMFPatternScanner scanner = new KMFPatternScanner(new KMFPattern("<<KMF|".getBytes()));
		KMFBufferBuilder out = new KMFBufferBuilder();
		// The trailing "<<K" could start the pattern, so it is held back and only "ab" reaches the
		// output.
		KMFScanResult first = scanner.scan("ab<<K".getBytes(), 0, 5, out::write);
		assertFalse(first.pattern().isPresent());
		KMFScanResult second = scanner.scan("MF|cd".getBytes(), 0, 5, out::write);
		assertTrue(second.pattern().isPresent());
		// The match completes with "MF|", the first 3 bytes of this buffer, so consumed tells the
		// caller where the bytes after the marker start.
		assertEquals(3, second.consumed());
		// buildArray does not clear the builder; later checks see the output accumulate.
		assertEquals("ab", new String(out.buildArray()));

		scanner.scan("<<K".getBytes(), 0, 3, out::write);
		// finish flushes the held partial match as plain bytes, giving "ab<<K".
		scanner.finish(out::write);
		assertEquals("ab<<K", new String(out.buildArray()));
		scanner.finish(out::write);
		// After finish the scanner has forgotten the "<<K", so "MF|" alone completes no match and
		// is written out as is.
		assertFalse(scanner.scan("MF|".getBytes(), 0, 3, out::write).pattern().isPresent());
		assertEquals("ab<<KMF|", new String(out.buildArray()));
		// Patterns compare by content, so an equal pattern is found in a hash set.
		assertTrue(new HashSet<>(List.of(new KMFPattern("|".getBytes()))).contains(new KMFPattern("|".getBytes())));
		assertThrows(IllegalArgumentException.class, () -> new KMFPattern(new byte[0]));
		assertThrows(IllegalArgumentException.class, KMFPatternScanner::new);
	}

	static KMFKeyMetadata metadata(String alg, String mode, String padding, int type) {
		// The eight-argument form without the equality-preserving flag, with size 2048 and id
		// "id"; wrapsKeys uses type 2 for private keys, 1 for public ones, and 9 is rejected.
		return new KMFKeyMetadata(alg, mode, padding, "SHA256", 2048, "id", type, "t");
	}

	@Test
	void wrapsKeys() throws Exception {
		KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
		rsaGenerator.initialize(2048);
		KeyPair rsa = rsaGenerator.generateKeyPair();
		// The wrapper rebuilds a usable key object from the encoded bytes and the metadata.
		KMFKeyWrapper rsaPrivate = new KMFKeyWrapper(rsa.getPrivate().getEncoded(), metadata("RSA", "", "", 2));
		KMFKeyWrapper rsaPublic = new KMFKeyWrapper(rsa.getPublic().getEncoded(), metadata("RSA", "", "", 1));
		Cipher cipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, rsaPublic.getKey());
		byte[] sealed = cipher.doFinal("hi".getBytes());
		cipher.init(Cipher.DECRYPT_MODE, rsaPrivate.getKey());
		assertEquals("hi", new String(cipher.doFinal(sealed)));
		// copy() yields a key with the same encoding as the original private key.
		assertArrayEquals(rsa.getPrivate().getEncoded(), rsaPrivate.copy().getKey().getEncoded());

		KeyPairGenerator ecGenerator = KeyPairGenerator.getInstance("EC");
		ecGenerator.initialize(256);
		KeyPair ec = ecGenerator.generateKeyPair();
		KMFKeyWrapper ecPrivate = new KMFKeyWrapper(ec.getPrivate().getEncoded(), metadata("EC", "", "", 2));
		Signature signer = Signature.getInstance("SHA256withECDSA");
		signer.initSign((java.security.PrivateKey) ecPrivate.getKey());
		signer.update("data".getBytes());
		Signature verifier = Signature.getInstance("SHA256withECDSA");
		verifier.initVerify(ec.getPublic());
		verifier.update("data".getBytes());
		assertTrue(verifier.verify(signer.sign()));

		// destroy() wipes the private keys: the RSA key reports itself destroyed and the EC key no
		// longer returns an encoding.
		rsaPrivate.destroy();
		ecPrivate.destroy();
		assertTrue(((Destroyable) rsaPrivate.getKey()).isDestroyed());
		assertNull(ecPrivate.getKey().getEncoded());
		signer.initSign((java.security.PrivateKey) ecPrivate.getKey());
		signer.update("data".getBytes());
		// Signing with the destroyed EC key still initializes but fails when the signature is
		// produced.
		assertThrows(IllegalStateException.class, signer::sign);
		assertThrows(RuntimeException.class, () -> new KMFKeyWrapper(new byte[16], metadata("AES", "GCM", "", 9)));
	}

	@Test
	void derivesCipherSpecs() {
		// With empty padding, GCM gives NOPADDING and CBC gives PKCS7PADDING; an RSA private key
		// gets OAEP with SHA-1 and MGF1.
		assertEquals("AES/GCM/NOPADDING", metadata("AES", "GCM", "", 3).getCipherSpecification());
		assertEquals("AES/CBC/PKCS7PADDING", metadata("AES", "CBC", "", 3).getCipherSpecification());
		assertEquals("RSA/None/OAEPWithSHA1AndMGF1Padding", metadata("RSA", "", "", 2).getCipherSpecification());
		// Gson serialization exposes the derived specification as cipher_spec and the id as
		// key_id.
		JsonObject json = new Gson().toJsonTree(metadata("AES", "GCM", "", 3)).getAsJsonObject();
		assertEquals("AES/GCM/NOPADDING", json.get("cipher_spec").getAsString());
		assertEquals("id", json.get("key_id").getAsString());
	}

	@Test
	void encryptsKeys() throws Exception {
		Keys keys = new Keys();
		KMFKeyWrapper master = keys.add("master", "GCM", false);
		byte[] dataKey = KeyGenerator.getInstance("AES").generateKey().getEncoded();
		KMFKeyWrapper wrapped = new KMFKeyWrapper(dataKey, metadata("AES", "GCM", "", 3));
		// The data key is encrypted under the master key with transformKey, decrypted back to raw
		// bytes, wrapped again, and must match the original.
		byte[] stored = KMFTransformerUtil.transformKey(wrapped.getKey(), KMFEncrypterFactory.getSymmetricEncrypter(master, TAGS));
		byte[] restored = KMFDecryptionUtil.decrypt(stored, new KMFDecrypter(keys, TAGS));
		assertArrayEquals(dataKey, new KMFKeyWrapper(restored, metadata("AES", "GCM", "", 3)).getKey().getEncoded());
	}
}
