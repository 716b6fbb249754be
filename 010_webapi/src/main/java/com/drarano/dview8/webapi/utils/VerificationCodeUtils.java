/*
 * Builds random strings from one SecureRandom shared by all calls. It makes six-digit email codes
 * and letter-and-digit passwords of a requested length; both go through the private random helper.
 */
package com.drarano.dview8.webapi.utils;

import java.security.SecureRandom;

/**
 * 验证码和随机密码
 */
public class VerificationCodeUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String DIGITS = "0123456789";

	private static final String LETTERS_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 邮件验证码: 6位数字
	 */
	public static String generateVerificationCode() {
		return random(DIGITS, 6);
	}

	/**
	 * 随机密码: 指定长度的字母和数字
	 */
	public static String generatePassWord(int length) {
		return random(LETTERS_DIGITS, length);
	}

	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is picked by a uniform random index into the alphabet. A length of 0
			// gives an empty string; a negative length already fails when the StringBuilder is
			// created.
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
