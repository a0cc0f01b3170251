/*
 * Helper that returns an MD5 digest as a hex string.
 */
package com.gardetra.xfbpay.util;

import java.security.MessageDigest;

public class MD5Util {
	/** src按charsetName编码后的MD5，小写十六进制 */
	public static String Encoder(String src, String charsetName) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0-255 and %02x pads it, so 16 digest bytes give
				// 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
