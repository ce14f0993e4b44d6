package com.belvatix.medical.utils;

import android.os.CountDownTimer;

/**
 * android.os.CountDownTimer under the name the scan screen uses.
 */
public abstract class CountDownTimerUtil extends CountDownTimer {

	public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
