// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV): the default key-value store, kept in the
// application's SharedPreferences file "mmkv.default".
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

	private static MMKV sDefault;
	private final SharedPreferences prefs;

	private MMKV(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static synchronized MMKV defaultMMKV() {
		if (sDefault == null) {
			Context app = ActivityThread.currentApplication();
			sDefault = new MMKV(app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
		}
		return sDefault;
	}

	public boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}
}
