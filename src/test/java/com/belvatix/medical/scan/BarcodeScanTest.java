/*
 * Checks that a scanned code comes back into the barcode field. The test sets the stub.barcode
 * system property to the code it expects. It opens UpdateBarcodeActivity with action "scan" and
 * the default member, and taps the scan button. It then hands the scanner's result code and intent
 * back to that screen, since Robolectric does not pass results between activities on its own.
 */
package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.UpdateBarcodeActivity;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The barcode scanner hands the scanned code back to the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

	@Test
	public void scannedSampleCodeFillsTheNewBarcode() throws Exception {
		AppHost.signIn("13900000020");
		System.setProperty("stub.barcode", "6901234567892");
		// as the member page opens it
		Activity update = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UpdateBarcodeActivity.class)
				.setAction("scan").putExtra("familymodle", Globe.defaultPersonModle));
		update.findViewById(R.id.btn_scan).performClick();
		// peek leaves the request in place, so the same intent can be reused when the result is
		// handed back.
		Intent asked = shadowOf(update).peekNextStartedActivityForResult().intent;
		Activity scanner = AppHost.next(update);
		shadowOf(update).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		assertEquals("6901234567892", ((EditText) update.findViewById(R.id.barcode_new)).getText().toString());
	}
}
