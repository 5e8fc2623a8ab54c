/*
 * Static helpers for converting between bytes, hex text and int, padding and masking strings, and
 * deriving a key from a hash. Bytes2HexString and HexString2Bytes are the main pair: one writes
 * two uppercase digits per byte, the other reads two characters per byte through parse. The other
 * methods are independent string utilities.
 */
package com.altalix.zej2.util;

public class HexHelper {

	private static final byte[] hex = "0123456789ABCDEF".getBytes();


	/**
	 * Turns one hex character into its value 0-15. Characters that are not hex digits are not
	 * rejected; the mask still forces them into 0-15.
	 */
	private static int parse(char c) {
		if (c >= 'a') return (c - 'a' + 10) & 0x0f;
		if (c >= 'A') return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;
	}

	public static String toHex(byte b) {
		// Masking with 0xFF makes negative bytes positive, and single digits are zero-padded, so
		// -1 becomes "ff" and 10 becomes "0a".
		String result = Integer.toHexString(b & 0xFF);
		if (result.length() == 1) {
			result = '0' + result;
		}
		return result;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input returns null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}


	public static String Bytes2HexString(byte[] b) {
		byte[] buff = new byte[2 * b.length];
		for (int i = 0; i < b.length; i++) {
			// The shift sign-extends negative bytes, but the mask keeps only the high nibble, so
			// -1 still maps to 'F'.
			buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
			buff[2 * i + 1] = hex[b[i] & 0x0f];
		}
		return new String(buff);
	}

	public static byte[] HexString2Bytes(String hexstr) {
		// Each output byte takes two characters, so with an odd-length string the last character
		// is ignored.
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		Bytes2HexString(b);
		return b;
	}

    /**
     * Reads digits from the right, adding digit times 16^i, so "1A" gives 10 + 1·16 = 26. Null,
     * empty or non-hex input throws a RuntimeException.
     */
    public static int toInt(String str){
	    if(str == null || str.length() < 1){
	        throw new RuntimeException("字符串不合法");
        }
	    int sum = 0;

		char c;
	    for(int i=0; i < str.length(); i++){
	        c = str.charAt(str.length() - 1 - i);
	        int n;
	        if((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')){
	            n = Character.toUpperCase(c) - 'A' + 10;
            }else if(c >= '0' && c <= '9'){
	            n = c - '0';
            }else{
	            throw new RuntimeException("字符串不合法");
            }

            sum += (1 << (i * 4)) * n ;
        }

        return sum;
    }

	/**
	 * Adds one leading '0' only when the length is odd, so "ABC" becomes "0ABC".
	 */
	public static String addZero(String str) {
		StringBuffer sb = new StringBuffer();
		if (str.length() % 2 != 0) {
			sb.append("0").append(str);
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Appends n until the length reaches strLength. A single-character n lands exactly on
	 * strLength, and longer input is returned unchanged.
	 */
	public static String addNAfter(String str, int strLength, String n) {
		int strLen = str.length();
		while (strLen < strLength) {
			StringBuffer sb = new StringBuffer();
			sb.append(str).append(n);
			str = sb.toString();
			strLen = str.length();
		}

		return str;
	}

	/**
	 * Works like addNAfter but prepends n, which suits zero-padding numbers on the left.
	 */
	public static String addNBefore(String str, int strLength, String n) {
		int strLen = str.length();
		while (strLen < strLength) {
			StringBuffer sb = new StringBuffer();
			sb.append(n).append(str);
			str = sb.toString();
			strLen = str.length();
		}

		return str;
	}

	/**
	 * Keeps the first 3 and last 4 characters and puts four copies of n between them. The input
	 * needs at least 4 characters, so an 11-character number becomes 3 + 4 + 4 characters.
	 */
	public static String transPhone(String phone, String n) {
		String xn = n + n + n + n;
		return phone.substring(0, 3) + xn + phone.substring(phone.length() - 4, phone.length());
	}

	

	/**
	 * Keeps the first two characters and the last one, with four copies of n between them.
	 */
	public static String transCMDKey(String cmd, String n) {
		String xn = n + n + n + n;
		return cmd.substring(0, 2) + xn + cmd.substring(cmd.length() - 1);
	}

	

	
	/**
	 * Adds 0x73 to each byte of the hash's hex text and keeps the low two hex digits, so the pair
	 * "A0" gives 0x113 and contributes "13". The sums range from 0x73 to 0x172, so each pair
	 * always adds two characters, and the first 16 characters come from the first 8 bytes.
	 */
	public static String getALonelockKey(String source) {
		String strVaul = "";
		String md5 = Md5Helper.getMD52(source);
		long a1 =  Long.valueOf("73",16);
		
		for (int i = 0; i < md5.length(); i++) {
			if (i % 2 == 0) {
				String a2Vaul = md5.substring(i, i + 2);
				long a2 = Long.valueOf(a2Vaul, 16);
				String a3 = Long.toHexString(a1 + a2).toUpperCase();
				if(a3.length()>2)
					a3 = a3.substring(a3.length() - 2, a3.length());
				strVaul += a3;

			}
		}
		return strVaul.substring(0, 16);
	}
}
