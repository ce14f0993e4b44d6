// Stand-in for the zxing-simplify barcode scanner screen (com.zxingsimplify.Activity.CaptureActivity). There is
// no camera here: the "scanned" code is the system property stub.barcode. If it is set, the screen returns
// RESULT_OK with the extras barCode (that text), fmtCode (property stub.barcode.fmtCode, default 0) and fmtName
// (property stub.barcode.fmtName, may be absent); otherwise RESULT_CANCELED, as when the user backs out.
package com.zxingsimplify.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = System.getProperty("stub.barcode");
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("barCode", code);
			data.putExtra("fmtCode", Integer.getInteger("stub.barcode.fmtCode", 0));
			data.putExtra("fmtName", System.getProperty("stub.barcode.fmtName"));
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
