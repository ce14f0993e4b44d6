// Stand-in for Jiguang's core SDK interface (cn.jiguang.api.JCoreInterface): nothing wakes other apps here.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

	public static void setWakeEnable(Context context, boolean enable) {
	}
}
