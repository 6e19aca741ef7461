package com.lorleza.wlan.sdk.crypto;

import android.util.Base64;

import com.lorleza.wlan.sdk.config.Keys;
import com.lorleza.wlan.sdk.server.SdkSession;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's ciphers and digests: AES (ECB, PKCS5) in Base64 text, MD5 and other digests in hex.
 * Numbered keys are derived from the shared secret and the number.
 */
public final class CryptoUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String AES = "AES/ECB/PKCS5Padding";

	private CryptoUtils() {
	}

	/** The bytes as text. */
	public static String decode(byte[] bytes) {
		return new String(bytes, UTF8);
	}

	public static String decode(String name) {
		return name;
	}

	public static String decodeString(byte[] bytes) {
		return decode(bytes);
	}

	public static String decrypt(byte[] bytes) {
		return decode(bytes);
	}

	/** Field names of the negotiate envelope. */
	public static String keyField() {
		return "key";
	}

	public static String dataField() {
		return Keys.DATA;
	}

	public static SecretKey generateKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		return generator.generateKey();
	}

	/** Key number index, shared with the SDK's server. */
	public static SecretKey getKey(int index) {
		return new SecretKeySpec(digest(decode(SdkSession.sharedSecret) + "#" + index, "MD5"), "AES");
	}

	/** A session key, sealed with key 0 for the server. */
	public static String encodeKey(byte[] key) throws Exception {
		return encrypt(key, getKey(0));
	}

	public static String encodeSessionId(String sessionId) {
		return sessionId == null ? "" : Base64.encodeToString(sessionId.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String encrypt(byte[] plain, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
	}

	/** Decrypts Base64 text made by encrypt. */
	public static String decrypt(byte[] base64, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), UTF8);
	}

	public static String encrypt(String plain, int keyIndex) throws Exception {
		return encrypt(plain.getBytes(UTF8), getKey(keyIndex));
	}

	public static String decrypt(String base64, int keyIndex) throws Exception {
		return decrypt(base64.getBytes(UTF8), getKey(keyIndex));
	}

	public static String encrypt(byte[] plain, byte[] key) throws Exception {
		return encrypt(plain, new SecretKeySpec(key, "AES"));
	}

	public static String encryptApData(byte[] plain, SecretKey key) throws Exception {
		return encrypt(plain, key);
	}

	/** A 16-byte AES key from any key text. */
	public static byte[] deriveKey(byte[] key) {
		return digest(new String(key, UTF8), "MD5");
	}

	/** A portal token: the data sealed with the named key. */
	public static String encode(String data, String key) throws Exception {
		return encrypt(data.getBytes(UTF8), deriveKey(key.getBytes(UTF8)));
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Hex digest of the text with the named algorithm. */
	public static String hash(String text, String algorithm) {
		return hex(digest(text, algorithm));
	}

	/** Hex MD5 of the text followed by the salt. */
	public static String digestHex(String text, String salt) {
		return hash(text + salt, "MD5");
	}

	/** The stored name for a key. */
	public static String hashKey(String name) {
		return "wlan_" + digestHex(name, "");
	}

	public static RSAPublicKey getPublicKey(String modulus, String exponent) throws Exception {
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	public static RSAPrivateKey getPrivateKey(String modulus, String exponent) throws Exception {
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
	}

	private static byte[] digest(String text, String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
