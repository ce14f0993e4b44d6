// Stand-in for the ImageGallery library's ImageGalleryAdapter (com.etiennelawlor.imagegallery.library.adapters):
// only its thumbnail-loader callback is used by the app.
package com.etiennelawlor.imagegallery.library.adapters;

import android.widget.ImageView;

public class ImageGalleryAdapter {

	public interface ImageThumbnailLoader {
		void loadImageThumbnail(ImageView iv, String imageUrl, int dimension);
	}
}
