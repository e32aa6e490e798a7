/*
 * Hashes a string's UTF-8 bytes with MD5; signum 1 keeps the BigInteger positive and %032x
 * restores leading zeros it drops.
 */
package com.talnoza.app.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

	/** 32位小写十六进制MD5 */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
