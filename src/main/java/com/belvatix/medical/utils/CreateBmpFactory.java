package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (request code 1) or picks one from the gallery (request code 2); the result is
 * kept as a file in the app's cache and handed back as its path.
 */
public class CreateBmpFactory {
	public static final int OPEN_CAMERA = 1;
	public static final int OPEN_GALLERY = 2;

	private final Activity activity;

	public CreateBmpFactory(Activity activity) {
		this.activity = activity;
	}

	public void OpenCamera() {
		OpenCamera(activity);
	}

	public void OpenCamera(Context context) {
		((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), OPEN_CAMERA);
	}

	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, OPEN_GALLERY);
	}

	/**
	 * The picture's file path, or null when the result is not a picture from here.
	 */
	public String getBitmapFilePath(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		try {
			if (requestCode == OPEN_CAMERA) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} else if (requestCode == OPEN_GALLERY) {
				Uri uri = data.getData();
				if (uri == null) {
					return null;
				}
				InputStream in = activity.getContentResolver().openInputStream(uri);
				if (in == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
