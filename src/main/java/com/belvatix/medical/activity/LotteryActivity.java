package com.belvatix.medical.activity;

import android.os.Bundle;

import com.belvatix.medical.http.NetRestClient;

/**
 * "天天抽奖": the lottery page in WebLoadingActivity. Callers start it without a URL, so the
 * lottery address is set as the action that WebLoadingActivity loads.
 */
public class LotteryActivity extends WebLoadingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getAction() == null) {
			getIntent().setAction(NetRestClient.SHARE_LOTTERY_URL);
		}
		super.onCreate(savedInstanceState);
	}
}
