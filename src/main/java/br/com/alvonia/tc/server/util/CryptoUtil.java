/*
 * Converts setting strings to Base64 text and back. Both public encrypt overloads end in the
 * private byte-array encrypt, which draws a fresh IV from the shared SecureRandom on each call.
 * decrypt splits that IV prefix off again and lets GCM check the tag before returning any text.
 */
package br.com.alvonia.tc.server.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored settings (PASSWORD, DB_USER, DB_PASSWORD): AES-GCM with a
 * fixed application key. The text is Base64 of a random 12-byte IV followed by the cipher text,
 * so decrypt(encrypt(x)) equals x.
 */
public final class CryptoUtil {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	/**
	 * Sixteen ASCII bytes, so SecretKeySpec yields an AES-128 key.
	 */
	private static final byte[] KEY = "TcServerSettings".getBytes(StandardCharsets.US_ASCII);
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtil() {
	}

	public static String encrypt(String value) {
		return encrypt(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String encrypt(char[] value) {
		// Goes through a String, so a char array follows the same UTF-8 path as the String
		// overload.
		return encrypt(new String(value));
	}

	/**
	 * Throws IllegalArgumentException if the text was not made by encrypt.
	 */
	public static String decrypt(String value) {
		try {
			byte[] data = Base64.getDecoder().decode(value);
			// Invalid Base64 already makes decode throw IllegalArgumentException; a value shorter
			// than 12 bytes has no room for the IV.
			if (data.length < IV_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
					new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			// doFinal checks the 128-bit tag at the end of the data, so altered bytes, another key
			// or too few bytes after the IV throw GeneralSecurityException, rethrown below as
			// IllegalArgumentException.
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException ex) {
			throw new IllegalArgumentException("Cannot decrypt value", ex);
		}
	}

	private static String encrypt(byte[] plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// GCM must not reuse an IV under the same key, so every call draws a new one; the same
			// text encrypted twice gives different results.
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plain);
			// Example: a 5-byte value gives 5 cipher bytes plus a 16-byte tag, so data is 12 + 21
			// = 33 bytes, or 44 Base64 characters.
			byte[] data = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(data);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
