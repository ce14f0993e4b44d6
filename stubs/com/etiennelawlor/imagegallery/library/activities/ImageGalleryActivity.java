// Stand-in for the ImageGallery library's ImageGalleryActivity (com.etiennelawlor.imagegallery.library.activities):
// the app only registers the thumbnail loader with it and never opens the thumbnail grid, so only that is kept.
package com.etiennelawlor.imagegallery.library.activities;

import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;

public class ImageGalleryActivity {

	static ImageGalleryAdapter.ImageThumbnailLoader imageThumbnailLoader;

	public static void setImageThumbnailLoader(ImageGalleryAdapter.ImageThumbnailLoader loader) {
		imageThumbnailLoader = loader;
	}
}
