/*
 * Builds a centre-cropped ImageView that loads its own BannerModle's picture and is labelled with
 * the banner's title for accessibility.
 */
package com.belvatix.medical.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belvatix.medical.modle.BannerModle;
import com.belvatix.medical.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner page showing the picture of one banner from the server.
 */
public class GoodsAd extends AdEntity {
	private final BannerModle modle;

	public GoodsAd(Activity activity, BannerModle modle) {
		super(activity);
		this.modle = modle;
	}

	@Override
	public View getView(String imgUrl) {
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setContentDescription(modle.getTitle());
		// The imgUrl the container passes is ignored; the picture comes from modle, which must not
		// be null.
		ImageLoader.getInstance().displayImage(modle.getImgUrl(), imageView, ImageUtils.initImageOptionsNotRound(null));
		return imageView;
	}
}
