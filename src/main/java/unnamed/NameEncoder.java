/*
 * Encrypts and decrypts strings with AES under a 128-bit key stored as hex text in a file named
 * settings2 in the cache directory. encrypt and decrypt each load or create the key on every call,
 * run the cipher and pass the bytes through Base64, so the text that encrypt returns is what
 * decrypt expects. Strings are converted with the platform default charset on both sides.
 */
package unnamed;

import com.velvitro.launcher.CacheBootstrap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;

public final class NameEncoder {

	public static String encrypt(String str) throws InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			UnrecoverableKeyException, KeyStoreException,
			CertificateException, FileNotFoundException, IOException {
		SecretKey key = loadOrCreateKey();
		Cipher cipher = newAesCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptedBytes = cipher.doFinal(str.getBytes());
		// doFinal returns raw cipher bytes rather than text, so they are Base64-encoded before a
		// String is built from them.
		byte[] encryptedBytesBase64 = new Base64().encode(encryptedBytes);
		return new String(encryptedBytesBase64);
	}

	public static String decrypt(String str) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException,
			UnrecoverableKeyException, KeyStoreException,
			CertificateException, FileNotFoundException, IOException {
		SecretKey key = loadOrCreateKey();
		Cipher cipher = newAesCipher();
		cipher.init(Cipher.DECRYPT_MODE, key);

		// This reverses encrypt's Base64 step. Input made under a different key, for example after
		// the key file has changed, fails in doFinal or decrypts to different text.
		byte[] encryptedBytes = new Base64().decode(str.getBytes());
		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
		return new String(decryptedBytes);
	}

	public static Cipher newAesCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		return Cipher.getInstance("AES");
	}

	public static SecretKey loadOrCreateKey() throws NoSuchAlgorithmException,
			IOException {
		// The directory string is joined directly to the file name, so it must already end with a
		// separator.
		final File keyFile = new File(CacheBootstrap.directory() + "settings2");

		if (keyFile.exists()) {
			try {
				return readKey(keyFile);
			} catch (Exception e) {
				// an unreadable key file yields a fresh key that is not saved
				return generateKey();
			}
		}

		// This line runs only when no key file exists, so a key is written once and reused by
		// later calls.
		SecretKey key = generateKey();
		saveKey(key, keyFile);

		return key;
	}

	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(128);
		return kg.generateKey();
	}

	public static void saveKey(SecretKey key, File file) throws IOException {
		// The 16 key bytes become 32 hex characters, which readKey turns back into bytes.
		char[] keyHex = Hex.encodeHex(key.getEncoded());
		FileUtils.writeStringToFile(file, String.valueOf(keyHex),
				Charset.defaultCharset());
	}

	public static SecretKey readKey(File file) throws IOException {
		String content = new String(FileUtils.readFileToByteArray(file));
		byte[] key;
		try {
			key = Hex.decodeHex(content.toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
			return null;
		}
		return new SecretKeySpec(key, "AES");
	}
}
