// Stand-in for the ImageGallery library's ImageGalleryFragment (com.etiennelawlor.imagegallery.library): the app
// only registers the thumbnail loader with it and never shows the thumbnail grid, so only that is kept.
package com.etiennelawlor.imagegallery.library;

import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;

public class ImageGalleryFragment {

	static ImageGalleryAdapter.ImageThumbnailLoader imageThumbnailLoader;

	public static void setImageThumbnailLoader(ImageGalleryAdapter.ImageThumbnailLoader loader) {
		imageThumbnailLoader = loader;
	}
}
