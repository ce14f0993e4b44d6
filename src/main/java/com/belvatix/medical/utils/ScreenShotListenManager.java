/*
 * startListen records a start time and registers an observer on external images; on each change
 * checkNewest queries the newest image by DATE_ADDED and reports its path if it was added since
 * listening began and its path contains "screenshot". stopListen unregisters the observer held in
 * the field, which keeps only the latest registration.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new pictures whose path names them a screenshot.
 */
public class ScreenShotListenManager {

	public interface OnScreenShotListener {
		void onShot(String imagePath);
	}

	private final Context context;
	private OnScreenShotListener listener;
	private ContentObserver observer;
	private long startTime;
	private String lastPath;

	private ScreenShotListenManager(Context context) {
		this.context = context;
	}

	public static ScreenShotListenManager newInstance(Context context) {
		return new ScreenShotListenManager(context);
	}

	public void setListener(OnScreenShotListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		startTime = System.currentTimeMillis();
		// Callbacks run on the main looper, so the query and the listener call happen on the UI
		// thread.
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				checkNewest();
			}
		};
		context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	public void stopListen() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	private void checkNewest() {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED },
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String path = cursor.getString(0);
			// DATE_ADDED is in seconds; it is scaled to milliseconds for comparison with
			// startTime, and the one-second slack covers that truncation.
			long added = cursor.getLong(1) * 1000;
			if (path != null && added >= startTime - 1000
					&& path.toLowerCase().contains("screenshot") && !path.equals(lastPath)
					&& listener != null) {
				// Remembering the path stops repeated change events for one file from reporting it
				// twice.
				lastPath = path;
				listener.onShot(path);
			}
		}
		cursor.close();
	}
}
