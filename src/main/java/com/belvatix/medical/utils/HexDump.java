package com.belvatix.medical.utils;

public class HexDump {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** Lower-case hex text of the bytes, two digits each. */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
		}
		return sb.toString();
	}
}
