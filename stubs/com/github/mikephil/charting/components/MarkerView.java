// Stand-in for MPAndroidChart 3.0's MarkerView (com.github.mikephil.charting.components): a view inflated from a
// layout that a chart can show at a touched value, shifted by getOffset().
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	public MPPointF getOffset() {
		return new MPPointF(0, 0);
	}
}
