// Stand-in for the ImageGallery library's FullScreenImageGalleryActivity
// (com.etiennelawlor.imagegallery.library.activities): pages through the image URLs of the extra "KEY_IMAGES",
// starting at "KEY_POSITION", with the loader and downloader the app registered; the title shows "n/total".
package com.etiennelawlor.imagegallery.library.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;

import java.util.ArrayList;

public class FullScreenImageGalleryActivity extends Activity {

	private static FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader;
	private static FullScreenImageGalleryAdapter.FullScreenImageDownloader fullScreenImageDownloader;

	public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader loader) {
		fullScreenImageLoader = loader;
	}

	public static void setFullScreenImageDownloader(FullScreenImageGalleryAdapter.FullScreenImageDownloader downloader) {
		fullScreenImageDownloader = downloader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> images = getIntent().getStringArrayListExtra("KEY_IMAGES");
		if (images == null) {
			images = new ArrayList<String>();
		}
		final int total = images.size();
		// The pager is built in code with android.R.id.list as its id, while the library inflates
		// its own layout with a toolbar.
		ViewPager pager = new ViewPager(this);
		pager.setId(android.R.id.list);
		pager.setAdapter(new FullScreenImageGalleryAdapter(images, fullScreenImageLoader, fullScreenImageDownloader));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitle((position + 1) + "/" + total);
			}
		});
		setContentView(pager);
		int position = getIntent().getIntExtra("KEY_POSITION", 0);
		pager.setCurrentItem(position, false);
		if (total > 0) {
			setTitle((pager.getCurrentItem() + 1) + "/" + total);
		}
	}
}
