package com.belvatix.medical.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belvatix.medical.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Page with no advert of its own: it shows the picture the container holds for it, or stays
 * blank while there is none (the placeholder before the banner list arrives).
 */
public class EmptyAd extends AdEntity {

	public EmptyAd(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(String imgUrl) {
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (imgUrl != null && imgUrl.length() > 0) {
			ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageUtils.initImageOptionsNotRound(null));
		}
		return imageView;
	}
}
