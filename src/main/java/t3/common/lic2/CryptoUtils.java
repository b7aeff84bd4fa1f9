package t3.common.lic2;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest, Base64 and the reversible scrambling of the application's own state files.
 */
public final class CryptoUtils {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final byte[] STATE_KEY_SEED = "app-state-store".getBytes(StandardCharsets.UTF_8);

	private CryptoUtils() {
	}

	/** Lower-case hex SHA-1 of the bytes. */
	public static String sha1(byte[] data) {
		try {
			// Every Java platform must provide SHA-1, so this is not expected to happen.
			return BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String base64(byte[] data) {
		return BaseEncoding.base64().encode(data);
	}

	public static byte[] fromBase64(String text) {
		// Only surrounding whitespace is trimmed. Line breaks or other non-alphabet characters
		// inside still throw an IllegalArgumentException.
		return BaseEncoding.base64().decode(text.trim());
	}

	/**
	 * Scrambles state data (AES-GCM, random IV in front) so that it is not stored as plain text.
	 */
	public static byte[] obfuscate(byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// Each call needs a fresh random IV: with GCM an IV must never repeat under the same key,
		// and this key never changes.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, stateKey(), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(data);
		// The copy is padded to the full length, and the ciphertext is then placed after the IV.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	/** Reverses {@link #obfuscate(byte[])}. */
	public static byte[] deobfuscate(byte[] data) throws GeneralSecurityException {
		// Only checks that the IV is present. Input shorter than 28 bytes (IV plus tag), or
		// altered input, fails in doFinal.
		if (data.length < IV_LENGTH) {
			throw new GeneralSecurityException("Data too short");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, stateKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	/**
	 * Stand-in for the decoder of the certificates embedded, scrambled, in the product's code. They
	 * are not decoded: this always fails, so every check that needs them fails closed.
	 */
	public static byte[] deobfuscateRootCert(byte[] scrambled) throws GeneralSecurityException {
		throw new GeneralSecurityException("Embedded certificate is not available");
	}

	private static SecretKeySpec stateKey() throws GeneralSecurityException {
		// The SHA-256 digest of a fixed seed gives 32 bytes; the first 16 form an AES-128 key. It
		// is the same every run, so stored files stay readable.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(STATE_KEY_SEED), 16);
		return new SecretKeySpec(key, "AES");
	}
}
