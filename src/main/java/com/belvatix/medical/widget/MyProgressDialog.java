package com.belvatix.medical.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvatix.medical.activity.R;

/**
 * The app's waiting dialog: an indeterminate progress dialog in the app's dialog style that back
 * does not close; whoever shows it dismisses it.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setIndeterminate(true);
		setCancelable(false);
	}
}
