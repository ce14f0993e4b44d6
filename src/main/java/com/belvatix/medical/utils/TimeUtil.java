/*
 * Formats timestamps with SimpleDateFormat in the default time zone and locale, and turns a count
 * of seconds into an hours-minutes-seconds string.
 */
package com.belvatix.medical.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The getDate_* methods take milliseconds; timeStamp2Date takes Unix seconds.
 */
public class TimeUtil {

	private static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getDate_M_d(long millis) {
		return format(millis, "MM-dd");
	}

	public static String getDate_HH_mm(long millis) {
		return format(millis, "HH:mm");
	}

	public static String getDate_MM_dd_HH_mm(long millis) {
		return format(millis, "MM-dd HH:mm");
	}

	public static String getDate_y_M_d(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	public static String timeStamp2Date(long seconds, String pattern) {
		return format(seconds * 1000, pattern);
	}

	/**
	 * Seconds as e.g. "1小时2分5秒"; leading zero units are left out.
	 */
	public static String convertSecToTimeString(int seconds) {
		// Example: 3725 gives 1小时2分5秒, 65 gives 1分5秒, and 3605 gives 1小时0分5秒 because minutes show
		// whenever hours do.
		int hours = seconds / 3600, minutes = seconds / 60 % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		return sb.append(seconds % 60).append("秒").toString();
	}
}
