/*
 * Handles JSON request results for an activity. A successful response is passed to
 * CommonUtil.isSuccess along with the activity, and a 401 failure from either failure overload
 * resets the session. The reset shows a toast, clears stored preferences and the user, family and
 * default-person fields in Globe, then starts the login activity.
 */
package com.belvatix.medical.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.MyProgressDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyLoadHttpResponseHendler extends JsonHttpResponseHandler {
	Activity ctx;
	private final ProgressDialog dialog;

	public MyLoadHttpResponseHendler(Activity ctx) {
		this.ctx = ctx;
		this.dialog = new MyProgressDialog(this.ctx);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Whatever isSuccess returns is discarded here. A subclass that overrides onSuccess and
		// calls super gets this check run first.
		CommonUtil.isSuccess(ctx, response);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		super.onFailure(statusCode, headers, throwable, response);
		if (response != null || statusCode == 401) {
			try {
				throwable.printStackTrace();
				if (statusCode == 401) {
					sessionInvalid();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// An empty or non-JSON body comes here instead of the JSONObject overload.
		if (statusCode == 401) {
			try {
				sessionInvalid();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sessionInvalid() {
		// session失效
		CommonUtil.ShowToast(ctx, ctx.getResources().getString(R.string.session_invalid));
		SharedPrefsUtil.clear(ctx);
		Intent intentLogin = new Intent(ctx, LoginActivity3.class);
		Globe.userModle = null;
		Globe.familyLists = null;
		Globe.defaultPersonModle = null;
		// Unlike the other handlers in this package, this one does not finish the activity, so it
		// stays on the back stack beneath the login screen.
		ctx.startActivity(intentLogin);
	}
}
