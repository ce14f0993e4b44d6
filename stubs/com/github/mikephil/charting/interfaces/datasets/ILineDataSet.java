// Stand-in for MPAndroidChart 3.0's ILineDataSet (com.github.mikephil.charting.interfaces.datasets): what a
// LineChart reads from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	int getCircleColor();

	float getLineWidth();

	float getCircleRadius();

	boolean isDrawValuesEnabled();

	float getValueTextSize();

	int getValueTextColor();

	IValueFormatter getValueFormatter();
}
