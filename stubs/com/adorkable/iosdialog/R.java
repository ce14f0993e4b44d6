// Stand-in for the R class of the iOS-style dialog library (com.adorkable.iosdialog.R): its ic_launcher is the app's.
package com.adorkable.iosdialog;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = com.belvatix.medical.activity.R.drawable.ic_launcher;
	}
}
