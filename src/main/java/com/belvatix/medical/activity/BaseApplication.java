package com.belvatix.medical.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context the toast helpers use, sets up the image loader that every
 * screen displays its pictures through, and loads OpenCV for the strip check.
 */
public class BaseApplication extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// OpenCV's native library, once, before the strip check makes its first Mat
		nu.pattern.OpenCV.loadLocally();
	}
}
