package com.altalix.zej2.util;

import java.util.regex.Pattern;

public class MatchHelper {

	/**
	 * 手机号: 1[3-9]开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
