// Stand-in for MPAndroidChart 3.0's LineChart (com.github.mikephil.charting.charts): holds its LineData and axes
// and draws them in onDraw: left-axis labels and grid, x labels (rotated), each data set as a polyline with
// circles and optional value texts. animateX reveals the lines from left to right with the given easing.
// Dragging, scaling, markers, legend and description are not drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	/**
	 * The right axis's settings are kept but never drawn, whereas the library also draws a right
	 * axis.
	 */
	private final YAxis axisRight = new YAxis();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private float minOffset = 15f;
	private float phaseX = 1f;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/**
	 * Empty here, while the library turns the grid background fill on or off.
	 */
	public void setDrawGridBackground(boolean enabled) {
	}

	/**
	 * Empty here because the stub handles no touches, while the library turns dragging on or off.
	 */
	public void setDragEnabled(boolean enabled) {
	}

	/**
	 * Empty here, while the library turns scaling on or off.
	 */
	public void setScaleEnabled(boolean enabled) {
	}

	public void setHardwareAccelerationEnabled(boolean enabled) {
		setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
	}

	/** Minimum space in dp between the view's edges and the drawing. */
	public void setMinOffset(float minOffset) {
		this.minOffset = minOffset;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public void animateX(int durationMillis, final Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = easing.getInterpolation((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		phaseX = 0f;
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data the stub draws nothing, while the library draws its no-data text.
		if (data == null) {
			return;
		}
		float dp = getResources().getDisplayMetrics().density;
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (ILineDataSet set : data.getDataSets()) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
		if (xMin > xMax) {
			return;
		}
		// Without a set minimum or maximum the range is exactly the data extremes, while the
		// library adds space above and below by default.
		if (axisLeft.getAxisMinimum() != null) {
			yMin = axisLeft.getAxisMinimum();
		}
		if (axisLeft.getAxisMaximum() != null) {
			yMax = axisLeft.getAxisMaximum();
		}
		if (yMax == yMin) {
			yMax = yMin + 1f;
		}
		if (xMax == xMin) {
			xMax = xMin + 1f;
		}
		float textSize = 10f * dp;
		paint.setTextSize(textSize);
		float pad = minOffset * dp;
		RectF content = viewPortHandler.getContentRect();
		content.set(pad + (axisLeft.isEnabled() ? axisLeft.getXOffset() * dp : 0), pad,
				getWidth() - pad, getHeight() - pad - (xAxis.isEnabled() ? xAxis.getYOffset() * dp + 3 * textSize : 0));

		// left axis: grid lines and labels every granularity step
		if (axisLeft.isEnabled()) {
			paint.setColor(axisLeft.getTextColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			// The step is the granularity (1 by default) unless that is zero or less, so
			// labelCount is ignored here, while the library derives y steps from the label count.
			float step = axisLeft.getGranularity() > 0 ? axisLeft.getGranularity() : (yMax - yMin) / 5f;
			for (float v = yMin; v <= yMax + step / 1000f; v += step) {
				float y = content.bottom - (v - yMin) / (yMax - yMin) * content.height();
				if (axisLeft.isDrawGridLinesEnabled()) {
					paint.setStyle(Paint.Style.STROKE);
					float[] dash = axisLeft.getGridDash();
					paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] { dash[0], dash[1] }, dash[2]));
					canvas.drawLine(content.left, y, content.right, y, paint);
					paint.setPathEffect(null);
					paint.setStyle(Paint.Style.FILL);
				}
				String label = axisLeft.getFormattedLabel(v);
				if (label != null) {
					canvas.drawText(label, content.left - 4 * dp, y + textSize / 3, paint);
				}
			}
			if (axisLeft.isDrawAxisLineEnabled()) {
				canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
			}
		}

		// x axis: labelCount labels spread over the x range
		if (xAxis.isEnabled() && xAxis.getLabelCount() > 0) {
			paint.setColor(xAxis.getTextColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			int count = xAxis.getLabelCount();
			float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
					? content.bottom + xAxis.getYOffset() * dp : content.top - xAxis.getYOffset() * dp;
			for (int i = 0; i < count; i++) {
				float v = count == 1 ? xMin : xMin + i * (xMax - xMin) / (count - 1);
				float x = content.left + (v - xMin) / (xMax - xMin) * content.width();
				String label = xAxis.getFormattedLabel(v);
				if (label != null) {
					canvas.save();
					canvas.rotate(xAxis.getLabelRotationAngle(), x, labelY);
					canvas.drawText(label, x, labelY, paint);
					canvas.restore();
				}
			}
		}

		// the lines, revealed up to phaseX of the x range
		float xLimit = xMin + phaseX * (xMax - xMin);
		for (int s = 0; s < data.getDataSets().size(); s++) {
			ILineDataSet set = data.getDataSets().get(s);
			Path path = new Path();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * dp);
			paint.setColor(set.getColor());
			int drawn = 0;
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				if (e.getX() > xLimit) {
					break;
				}
				float x = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
				float y = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
				if (drawn++ == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < drawn; i++) {
				Entry e = set.getEntryForIndex(i);
				float x = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
				float y = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
				if (set.isDrawValuesEnabled()) {
					IValueFormatter f = set.getValueFormatter();
					String text = f != null ? f.getFormattedValue(e.getY(), e, s, viewPortHandler) : String.valueOf(e.getY());
					paint.setColor(set.getValueTextColor());
					paint.setTextSize(set.getValueTextSize() * dp);
					canvas.drawText(text, x, y - set.getCircleRadius() * dp - 2 * dp, paint);
					paint.setTextSize(textSize);
				}
			}
		}
	}
}
