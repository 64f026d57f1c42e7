// Stand-in for the MPAndroidChart 2.1 library (LineChart): not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.1's line chart; not the real library. A plain View that keeps its
 * data, description, marker, axes and legend, and draws the data sets simply: axes with labels,
 * the lines (optionally filled), their circles, the legend and the description. No touch
 * handling, zoom or animation.
 */
public class LineChart extends View {
	private static final String NO_DATA_TEXT = "No chart data available.";

	private LineData mData;
	private String mDescription = "Description";
	private String mNoDataTextDescription;
	private boolean mDrawGridBackground = true;
	private boolean mHighlightEnabled = true;
	private boolean mScaleEnabled = true;
	private MarkerView mMarkerView;
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGridPaint = new Paint();
	private float mDensity;

	public LineChart(Context context) {
		super(context);
		init();
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(10 * mDensity);
		mTextPaint.setColor(Color.BLACK);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mFillPaint.setStyle(Paint.Style.FILL);
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setColor(Color.GRAY);
		mGridPaint.setStrokeWidth(1);
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public boolean isHighlightEnabled() {
		return mHighlightEnabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public boolean isScaleEnabled() {
		return mScaleEnabled;
	}

	/**
	 * The marker is only stored and never drawn in this stub, while MPAndroidChart shows it over a
	 * highlighted value.
	 */
	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	public MarkerView getMarkerView() {
		return mMarkerView;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/** The stand-in does not animate; the chart is drawn at once. */
	public void animateX(int durationMillis) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		mTextPaint.setTypeface(null);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		if (mData == null || mData.getYValCount() == 0) {
			float y = height / 2f;
			canvas.drawText(NO_DATA_TEXT, width / 2f, y, mTextPaint);
			if (!TextUtils.isEmpty(mNoDataTextDescription)) {
				canvas.drawText(mNoDataTextDescription, width / 2f, y + mTextPaint.getTextSize() * 1.5f, mTextPaint);
			}
			return;
		}

		// 数值范围（与库一样从 0 开始）
		float yMin = 0, yMax = 0;
		for (LineDataSet set : mData.getDataSets()) {
			if (set == null || set.getYVals() == null) {
				continue;
			}
			for (Entry e : set.getYVals()) {
				yMin = Math.min(yMin, e.getVal());
				yMax = Math.max(yMax, e.getVal());
			}
		}
		if (yMax == yMin) {
			yMax = yMin + 1;
		}

		float pad = 8 * mDensity;
		float textH = mTextPaint.getTextSize();
		float left = pad, right = width - pad, top = pad, bottom = height - pad;
		if (mLegend.isEnabled()) {
			bottom -= textH * 1.8f;
		}
		if (mXAxis.isEnabled()) {
			// Every position other than BOTTOM is laid out as TOP here, while MPAndroidChart also
			// has BOTH_SIDED and the inside positions.
			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				bottom -= textH * 1.5f;
			} else {
				top += textH * 1.5f;
			}
		}
		if (mAxisLeft.isEnabled()) {
			left += labelWidth(mAxisLeft, yMin, yMax) + pad / 2;
		}
		if (mAxisRight.isEnabled()) {
			right -= labelWidth(mAxisRight, yMin, yMax) + pad / 2;
		}
		if (right <= left || bottom <= top) {
			return;
		}
		if (mDrawGridBackground) {
			mFillPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, mFillPaint);
		}

		List<String> xVals = mData.getXVals();
		int xCount = Math.max(xVals.size(), 1);
		float xStep = (right - left) / Math.max(xCount - 1, 1);
		float yScale = (bottom - top) / (yMax - yMin);

		drawYAxis(canvas, mAxisLeft, true, left, right, top, bottom, yMin, yMax);
		drawYAxis(canvas, mAxisRight, false, left, right, top, bottom, yMin, yMax);
		drawXAxis(canvas, xVals, left, right, top, bottom, xStep);

		// 折线
		for (LineDataSet set : mData.getDataSets()) {
			if (set == null || set.getEntryCount() == 0) {
				continue;
			}
			List<Entry> entries = set.getYVals();
			Path line = new Path();
			float prevX = 0, prevY = 0;
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = left + e.getXIndex() * xStep;
				float y = bottom - (e.getVal() - yMin) * yScale;
				if (i == 0) {
					line.moveTo(x, y);
				} else if (set.isDrawCubicEnabled()) {
					float midX = (prevX + x) / 2;
					line.cubicTo(midX, prevY, midX, y, x, y);
				} else {
					line.lineTo(x, y);
				}
				prevX = x;
				prevY = y;
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				float zeroY = bottom - (0 - yMin) * yScale;
				fill.lineTo(prevX, zeroY);
				fill.lineTo(left + entries.get(0).getXIndex() * xStep, zeroY);
				fill.close();
				mFillPaint.setColor(set.getFillColor());
				mFillPaint.setAlpha(85);
				canvas.drawPath(fill, mFillPaint);
			}
			mLinePaint.setColor(set.getColor());
			mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
			canvas.drawPath(line, mLinePaint);
			mFillPaint.setColor(set.getCircleColor());
			for (Entry e : entries) {
				canvas.drawCircle(left + e.getXIndex() * xStep, bottom - (e.getVal() - yMin) * yScale,
						set.getCircleSize() * mDensity, mFillPaint);
			}
			if (set.isDrawValuesEnabled()) {
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				mTextPaint.setTypeface(null);
				for (Entry e : entries) {
					canvas.drawText(format(e.getVal()), left + e.getXIndex() * xStep,
							bottom - (e.getVal() - yMin) * yScale - set.getCircleSize() * mDensity - 2 * mDensity,
							mTextPaint);
				}
			}
		}

		drawLegend(canvas, width, height, pad);
		if (!TextUtils.isEmpty(mDescription)) {
			mTextPaint.setTypeface(null);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, right, bottom - pad, mTextPaint);
		}
	}

	private float labelWidth(YAxis axis, float yMin, float yMax) {
		mTextPaint.setTypeface(axis.getTypeface());
		return Math.max(mTextPaint.measureText(format(yMin)), mTextPaint.measureText(format(yMax)));
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft, float left, float right, float top,
			float bottom, float yMin, float yMax) {
		if (!axis.isEnabled()) {
			return;
		}
		mTextPaint.setTypeface(axis.getTypeface());
		mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float textX = isLeft ? left - 4 * mDensity : right + 4 * mDensity;
		int n = axis.getLabelCount();
		for (int i = 0; i < n; i++) {
			float value = yMin + (yMax - yMin) * i / (n - 1);
			float y = bottom - (bottom - top) * i / (n - 1);
			canvas.drawText(format(value), textX, y + mTextPaint.getTextSize() / 3, mTextPaint);
			if (axis.isDrawGridLinesEnabled()) {
				canvas.drawLine(left, y, right, y, mGridPaint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			float x = isLeft ? left : right;
			canvas.drawLine(x, top, x, bottom, mGridPaint);
		}
	}

	private void drawXAxis(Canvas canvas, List<String> xVals, float left, float right, float top, float bottom,
			float xStep) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		boolean atBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float axisY = atBottom ? bottom : top;
		if (mXAxis.isDrawAxisLineEnabled()) {
			canvas.drawLine(left, axisY, right, axisY, mGridPaint);
		}
		mTextPaint.setTypeface(mXAxis.getTypeface());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float widest = 1;
		for (String label : xVals) {
			widest = Math.max(widest, mTextPaint.measureText(label == null ? "" : label));
		}
		// 标签过密时隔几个画一个
		int every = Math.max(1, (int) Math.ceil(widest * 1.2f / Math.max(xStep, 1)));
		float textY = atBottom ? bottom + mTextPaint.getTextSize() * 1.2f : top - mTextPaint.getTextSize() * 0.4f;
		for (int i = 0; i < xVals.size(); i++) {
			float x = left + i * xStep;
			if (mXAxis.isDrawGridLinesEnabled()) {
				canvas.drawLine(x, top, x, bottom, mGridPaint);
			}
			if (i % every == 0 && xVals.get(i) != null) {
				canvas.drawText(xVals.get(i), x, textY, mTextPaint);
			}
		}
	}

	private void drawLegend(Canvas canvas, int width, int height, float pad) {
		if (!mLegend.isEnabled()) {
			return;
		}
		mTextPaint.setTypeface(mLegend.getTypeface());
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		float box = mTextPaint.getTextSize();
		float total = 0;
		for (LineDataSet set : mData.getDataSets()) {
			if (set != null) {
				total += box + pad / 2 + mTextPaint.measureText(label(set)) + pad;
			}
		}
		// Every legend position but BELOW_CHART_RIGHT is drawn at the bottom left here, unlike
		// MPAndroidChart, which can also place the legend beside the chart.
		float x = mLegend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT ? width - pad - total : pad;
		float y = height - pad;
		for (LineDataSet set : mData.getDataSets()) {
			if (set == null) {
				continue;
			}
			mFillPaint.setColor(set.getColor());
			canvas.drawRect(x, y - box, x + box, y, mFillPaint);
			x += box + pad / 2;
			canvas.drawText(label(set), x, y - box * 0.15f, mTextPaint);
			x += mTextPaint.measureText(label(set)) + pad;
		}
	}

	private static String label(LineDataSet set) {
		return set.getLabel() == null ? "" : set.getLabel();
	}

	/**
	 * Values show as a whole number or with one decimal, with no value formatter, while
	 * MPAndroidChart formats them through one.
	 */
	private static String format(float value) {
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format("%.1f", value);
	}
}
