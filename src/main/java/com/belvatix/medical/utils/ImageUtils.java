/*
 * Bitmap helpers: builds Universal Image Loader display options, encodes bitmaps to PNG bytes,
 * shrinks them by stepping JPEG quality down, resolves a URI to a file path, and writes views or
 * loaded pictures into the app's external pictures folder. The two size-limited compress entry
 * points share one loop and differ only in the kilobyte limit. The screenshot overload without a
 * context calls the other and turns a file error into null.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Options with rounded corners; the options passed in are replaced.
	 */
	public static DisplayImageOptions initImageOptions(DisplayImageOptions options) {
		// Both memory and disk caching are on; RGB_565 uses two bytes a pixel and drops alpha, and
		// RoundedBitmapDisplayer(10) rounds corners with a 10-pixel radius.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * Options without rounding; the options passed in are replaced.
	 */
	public static DisplayImageOptions initImageOptionsNotRound(DisplayImageOptions options) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value 100.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * JPEG quality is lowered until the picture is at most 100 KB.
	 */
	public static Bitmap compressImage(Bitmap image) {
		return compress(image, 100);
	}

	/**
	 * As compressImage, for head images: at most 30 KB.
	 */
	public static Bitmap compressImage4icon(Bitmap image) {
		return compress(image, 30);
	}

	private static Bitmap compress(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division counts whole kilobytes, so 100 KB plus 1023 bytes still passes. Quality
		// never drops below 10, so the result can stay above the limit. Example: 350 KB at 100,
		// 180 KB at 90, then 95 KB at 80 ends the loop.
		while (baos.size() / 1024 > maxKb && quality > 10) {
			// The stream is emptied before each attempt so only the latest encoding is measured.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] bytes = baos.toByteArray();
		// The decoded bitmap carries the JPEG loss, but its memory size depends on its pixel
		// count, not on the file size.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static String getRealPathFromUri(Activity context, Uri uri) {
		// A file URI already holds the path; any other is looked up in the media store's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// Null comes back when the query gives no cursor or no row.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Draws the view into a PNG in the app's picture folder and returns its path.
	 */
	public static String screenshot(Context context, View view) throws FileNotFoundException {
		// The bitmap takes the view's current size, so the view must already be laid out; a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"screenshot_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// A failed close is only logged and the path is still returned.
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * As screenshot(Context, View); null when the file cannot be written.
	 */
	public static String screenshot(View view) {
		try {
			return screenshot(view.getContext(), view);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads the picture and keeps it in the app's picture folder.
	 */
	public static void saveImgToSD(Activity context, ImageLoader imageLoader, String url) {
		// loadImageSync waits for the picture and gives null when it cannot be loaded, which is
		// reported with a toast.
		Bitmap bitmap = imageLoader.loadImageSync(url);
		if (bitmap == null) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The file is named by the current time in milliseconds.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Toast.makeText(context, "图片已保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
