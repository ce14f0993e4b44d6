// Stand-in for MPAndroidChart 3.0's LineDataSet (com.github.mikephil.charting.data): the entries of one line and
// how to draw them (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

	private final List<Entry> values;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private float lineWidth = 2.5f;
	private float circleRadius = 4f;
	private boolean drawValues = true;
	private float valueTextSize = 9f;
	private int valueTextColor = Color.BLACK;
	private IValueFormatter valueFormatter;

	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
		this.label = label;
	}

	/**
	 * The enabled flag is ignored here, whereas MPAndroidChart stores it and uses it to decide
	 * whether entry icons are drawn.
	 */
	public void setDrawIcons(boolean enabled) {
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	/** Filling below the line is not drawn by this stand-in. */
	public void setDrawFilled(boolean filled) {
	}

	public void setValueFormatter(IValueFormatter formatter) {
		valueFormatter = formatter;
	}

	@Override
	public int getEntryCount() {
		return values.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return values.get(index);
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	@Override
	public float getValueTextSize() {
		return valueTextSize;
	}

	@Override
	public int getValueTextColor() {
		return valueTextColor;
	}

	@Override
	public IValueFormatter getValueFormatter() {
		// With no formatter set, this returns null, unlike MPAndroidChart, which then hands back
		// its default value formatter.
		return valueFormatter;
	}
}
