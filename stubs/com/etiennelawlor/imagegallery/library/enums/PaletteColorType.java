// Stand-in for the ImageGallery library's PaletteColorType (com.etiennelawlor.imagegallery.library.enums):
// which palette swatch to prefer for a background.
package com.etiennelawlor.imagegallery.library.enums;

public enum PaletteColorType {
	VIBRANT, LIGHT_VIBRANT, DARK_VIBRANT, MUTED, LIGHT_MUTED, DARK_MUTED
}
