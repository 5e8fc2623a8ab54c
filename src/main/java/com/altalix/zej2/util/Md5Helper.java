package com.altalix.zej2.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {

	/**
	 * 32位小写十六进制; 没有密码 (null) 时为 null: receiveLock 不带密码
	 */
	public static String getMD5(String source) {
		return source == null ? null : HexHelper.bytesToHexString(digest(source.getBytes()));
	}

	/**
	 * 32位大写十六进制
	 */
	public static String getMD52(String source) {
		return HexHelper.Bytes2HexString(digest(source.getBytes()));
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
