// Stand-in for the ImageGallery library's FullScreenImageGalleryAdapter
// (com.etiennelawlor.imagegallery.library.adapters): one page per image URL, each an ImageView on a background
// layout, filled by the app's FullScreenImageLoader; a long press on an image hands its URL to the
// FullScreenImageDownloader.
package com.etiennelawlor.imagegallery.library.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FullScreenImageGalleryAdapter extends PagerAdapter {

	public interface FullScreenImageLoader {
		void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bglinearLayout);
	}

	public interface FullScreenImageDownloader {
		void downloadFullScreenImage(String imageUrl);
	}

	private final List<String> images;
	private final FullScreenImageLoader loader;
	private final FullScreenImageDownloader downloader;

	public FullScreenImageGalleryAdapter(List<String> images, FullScreenImageLoader loader,
			FullScreenImageDownloader downloader) {
		this.images = images;
		this.loader = loader;
		this.downloader = downloader;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final String url = images.get(position);
		LinearLayout page = new LinearLayout(container.getContext());
		page.setGravity(android.view.Gravity.CENTER);
		ImageView image = new ImageView(container.getContext());
		image.setAdjustViewBounds(true);
		page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (downloader == null) {
					return false;
				}
				downloader.downloadFullScreenImage(url);
				return true;
			}
		});
		if (loader != null) {
			loader.loadFullScreenImage(image, url, container.getResources().getDisplayMetrics().widthPixels, page);
		}
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
