// Stand-in for MPAndroidChart 3.0's AxisBase (com.github.mikephil.charting.components): an axis' range, labels,
// grid and axis line settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

	boolean drawGridLines = true;
	boolean drawAxisLine = true;
	float[] gridDash;
	IAxisValueFormatter valueFormatter;
	Float axisMinimum, axisMaximum;
	float granularity = 1f;
	int labelCount = 6;
	boolean forceLabels;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		gridDash = new float[] { lineLength, spaceLength, phase };
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	/**
	 * The count is stored as given, while the library clamps it to between 2 and 25.
	 */
	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public float[] getGridDash() {
		return gridDash;
	}

	public Float getAxisMinimum() {
		return axisMinimum;
	}

	public Float getAxisMaximum() {
		return axisMaximum;
	}

	public float getGranularity() {
		return granularity;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public boolean isForceLabelsEnabled() {
		return forceLabels;
	}

	/** The label for value: the formatter's text, else the value itself. */
	public String getFormattedLabel(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value, this);
		}
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}
}
