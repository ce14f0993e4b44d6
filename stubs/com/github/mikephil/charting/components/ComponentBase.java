// Stand-in for MPAndroidChart 3.0's ComponentBase (com.github.mikephil.charting.components): what every chart
// component has (enabled, offsets in dp, text colour).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

	boolean enabled = true;
	float xOffset = 5f;
	float yOffset = 5f;
	int textColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public float getXOffset() {
		return xOffset;
	}

	public float getYOffset() {
		return yOffset;
	}

	public int getTextColor() {
		return textColor;
	}
}
