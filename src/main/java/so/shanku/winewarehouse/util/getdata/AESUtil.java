/*
 * Encrypts request JSON and decrypts reply text with AES in ECB mode under one fixed key. The
 * binary ciphertext is carried as Base64 without line breaks, and decrypt reverses encrypt step by
 * step.
 */
package so.shanku.winewarehouse.util.getdata;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据AES加解密（AES/ECB/PKCS5Padding，密文为不换行的Base64文本）
 */
public class AESUtil {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** 与服务器约定的16位密钥 */
	private static final byte[] KEY = "ShanKuWine@2016#".getBytes(UTF8);

	/** 明文json加密为Base64文本 */
	public static String encrypt(String plainJson) throws Exception {
		// A new Cipher is made per call because Cipher objects hold state and are not thread-safe;
		// an AES key must be 16, 24 or 32 bytes.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(plainJson.getBytes(UTF8)), Base64.NO_WRAP);
	}

	/** Base64密文解密为明文json */
	public static String decrypt(String cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// The input must be the unwrapped Base64 that encrypt produces; the decrypted bytes are
		// read as UTF-8.
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
	}
}
