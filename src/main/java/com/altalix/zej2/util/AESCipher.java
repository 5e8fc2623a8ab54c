package com.altalix.zej2.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 ECB. The key string gives the 16 key bytes (longer keys are cut, shorter ones padded
 * with zero bytes). Cipher text is uppercase hex.
 */
public class AESCipher {

	private static SecretKeySpec getKey(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
	}

	/**
	 * 文本加密 (PKCS5 补位)
	 */
	public static String encrypt(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		return HexHelper.Bytes2HexString(cipher.doFinal(plain.getBytes("UTF-8")));
	}

	/**
	 * 锁命令加密: 明文为十六进制串, 后补 COMPLETECHARACTER 到16字节的整数倍
	 */
	public static String encryptLock(String key, String hexPlain) throws Exception {
		int len = (hexPlain.length() + 31) / 32 * 32;
		hexPlain = HexHelper.addNAfter(hexPlain, Math.max(len, 32), Constants.COMPLETECHARACTER);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		return HexHelper.Bytes2HexString(cipher.doFinal(HexHelper.HexString2Bytes(hexPlain)));
	}

	/**
	 * 锁命令解密: 返回大写十六进制明文
	 */
	public static String decryptLock(String key, String hexCipher) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		return HexHelper.Bytes2HexString(cipher.doFinal(HexHelper.HexString2Bytes(hexCipher)));
	}
}
