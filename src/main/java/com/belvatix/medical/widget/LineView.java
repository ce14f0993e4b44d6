/*
 * Plots one dot per value at fixed 60dp steps to the right of a y-label column, joins the dots
 * with a line, and draws a grid line for each level from 0 up to the highest map key or value. The
 * setters swap in new lists, turning null into empty, and request a new layout, because the
 * measured width depends on the point count and the label width. A tap selects a point, and onDraw
 * then shows the matching popupData entry's value and unit in a bubble above it.
 */
package com.belvatix.medical.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belvatix.medical.modle.DataModle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Line chart of a result's history. Each point is one test: its x label comes from the bottom
 * text list and its height is the result level (the detail index), named on the y axis by the
 * map given to formatYCoord. Tapping a point shows that test's value above it. The chart is wider
 * than the screen when there are many tests, so it sits in a HorizontalScrollView.
 */
public class LineView extends View {
	private final float density;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private HashMap<Integer, String> yCoords = new HashMap<Integer, String>();
	private List<String> bottomTextList = new ArrayList<String>();
	private List<Integer> dataList = new ArrayList<Integer>();
	private List<DataModle> popupData = new ArrayList<DataModle>();
	/**
	 * Index into dataList of the tapped point, or -1 when no bubble shows.
	 */
	private int selected = -1;

	public LineView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.rgb(0x3C, 0x9C, 0xF0));
		linePaint.setStrokeWidth(2 * density);
		linePaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
		gridPaint.setStrokeWidth(density);
		textPaint.setColor(Color.rgb(0x96, 0x96, 0x96));
		textPaint.setTextSize(11 * density);
		popupPaint.setColor(Color.rgb(0x3C, 0x9C, 0xF0));
	}

	/**
	 * The y-axis names by level: key 0 is the bottom line.
	 */
	public void formatYCoord(HashMap<Integer, String> yCoords) {
		this.yCoords = yCoords != null ? yCoords : new HashMap<Integer, String>();
		requestLayout();
		invalidate();
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList != null ? bottomTextList : new ArrayList<String>();
		requestLayout();
		invalidate();
	}

	public void setDataList(ArrayList<Integer> dataList) {
		this.dataList = dataList != null ? dataList : new ArrayList<Integer>();
		// The old selection indexed the previous list, so it is dropped.
		selected = -1;
		requestLayout();
		invalidate();
	}

	/**
	 * The tests behind the points, in the same order; a tapped point shows its value.
	 */
	public void setPopupData(List<DataModle> popupData) {
		this.popupData = popupData != null ? popupData : new ArrayList<DataModle>();
	}

	/**
	 * One more than the largest key or value, so at least 1; e.g. keys 0..3 with values up to 5
	 * give 6 levels.
	 */
	private int levels() {
		int max = 0;
		for (Integer key : yCoords.keySet()) {
			max = Math.max(max, key);
		}
		for (Integer value : dataList) {
			max = Math.max(max, value);
		}
		return max + 1;
	}

	private float left() {
		float widest = 0;
		for (String label : yCoords.values()) {
			widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
		}
		return widest + 12 * density;
	}

	private float step() {
		return 60 * density;
	}

	private float pointX(int i) {
		// Each point sits in the middle of its 60dp slot: with left() = 50 and density 1, point 2
		// is at 50 + 30 + 120 = 200.
		return left() + step() / 2 + i * step();
	}

	private float pointY(int level) {
		float top = 30 * density;
		float bottom = getHeight() - 24 * density;
		int levels = levels();
		// Level 0 lies 24dp above the bottom, leaving room for the x labels, and the top level
		// lies 30dp below the top. E.g. height 300, density 1 and 4 levels put level 1 at 276 -
		// 246 * 1 / 3 = 194. A single level keeps everything on the bottom line and avoids
		// dividing by zero.
		return levels <= 1 ? bottom : bottom - (bottom - top) * level / (levels - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int points = Math.max(dataList.size(), bottomTextList.size());
		int wanted = (int) (left() + points * step());
		// Covers every slot of the longer list, but never less than the width offered.
		int width = Math.max(wanted, MeasureSpec.getSize(widthMeasureSpec));
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int level = 0; level < levels(); level++) {
			float y = pointY(level);
			canvas.drawLine(left(), y, getWidth(), y, gridPaint);
			String label = yCoords.get(level);
			if (label != null) {
				canvas.drawText(label, 4 * density, y + textPaint.getTextSize() / 3, textPaint);
			}
		}
		for (int i = 0; i < bottomTextList.size(); i++) {
			String text = bottomTextList.get(i);
			canvas.drawText(text, pointX(i) - textPaint.measureText(text) / 2, getHeight() - 6 * density, textPaint);
		}
		Path path = new Path();
		for (int i = 0; i < dataList.size(); i++) {
			float x = pointX(i), y = pointY(dataList.get(i));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, linePaint);
		for (int i = 0; i < dataList.size(); i++) {
			canvas.drawCircle(pointX(i), pointY(dataList.get(i)), 4 * density, popupPaint);
		}
		// Both lists are set separately, so the index must fit each.
		if (selected >= 0 && selected < dataList.size() && selected < popupData.size()) {
			DataModle modle = popupData.get(selected);
			String text = modle.getValue() + (modle.getUnit() == null ? "" : modle.getUnit());
			float x = pointX(selected), y = pointY(dataList.get(selected)) - 10 * density;
			float w = textPaint.measureText(text) + 12 * density, h = textPaint.getTextSize() + 8 * density;
			canvas.drawRoundRect(new RectF(x - w / 2, y - h, x + w / 2, y), 4 * density, 4 * density, popupPaint);
			int color = textPaint.getColor();
			textPaint.setColor(Color.WHITE);
			canvas.drawText(text, x - w / 2 + 6 * density, y - 4 * density - textPaint.descent(), textPaint);
			// textPaint is shared with the axis labels, so its grey is put back after the white
			// bubble text.
			textPaint.setColor(color);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming the down event is what lets the view receive the up event that follows.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			selected = -1;
			float reach = 20 * density;
			for (int i = 0; i < dataList.size(); i++) {
				if (Math.abs(event.getX() - pointX(i)) < reach && Math.abs(event.getY() - pointY(dataList.get(i))) < reach) {
					// There is no break, so when several dots lie within 20dp of the tap on both
					// axes, the last one wins. A tap near none leaves -1 and hides the bubble.
					selected = i;
				}
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
