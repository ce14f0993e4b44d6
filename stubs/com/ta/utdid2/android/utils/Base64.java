// Stand-in for the UTDID library's Base64 (com.ta.utdid2.android.utils.Base64): delegates to android.util.Base64.
package com.ta.utdid2.android.utils;

public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
