// Stand-in for MPAndroidChart 3.0's ViewPortHandler (com.github.mikephil.charting.utils): the chart's content
// rectangle, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

	final RectF contentRect = new RectF();

	public RectF getContentRect() {
		return contentRect;
	}
}
