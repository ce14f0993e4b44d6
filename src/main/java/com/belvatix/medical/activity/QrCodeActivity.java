/*
 * Shows a QR-code image. A long press on it decodes the QR drawable and writes it as a quality-100
 * JPEG to the app-private file "image", replacing any earlier copy. Errors while opening or
 * closing the file are swallowed.
 */
package com.belvatix.medical.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrCodeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		setBackListener();
		setHeadTitle("健康助手公众号");
		View layout = findViewById(R.id.qrcode_img);
		layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				save();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	private void save() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("image", MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
