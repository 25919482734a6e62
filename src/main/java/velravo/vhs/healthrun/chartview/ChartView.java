/*
 * Draws line series over a grid, with label rows on the left and bottom that come from
 * LabelAdapters. Every change, whether a series or an adapter, calls refresh, which finds the x
 * and y range of all points and rebuilds both label rows with one value per grid line. onDraw then
 * lays out the chart rectangle inside the label margins, draws the grid and has each series draw
 * itself scaled to that range. The two label rows are child views, and the margins they get in the
 * constructor match the chart rectangle used in onDraw.
 */
package velravo.vhs.healthrun.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.vhealth.R;

/**
 * 折线图：在网格上画出各个系列，左边和下边是由 LabelAdapter 提供的坐标标签。
 * The axes run from the smallest to the largest x and y of all points; there is one left label
 * per horizontal grid line and one bottom label per vertical grid line.
 */
public class ChartView extends FrameLayout {
	private final List<LinearSeries> mSeries = new ArrayList<LinearSeries>();
	private final Paint mGridPaint = new Paint();
	private final Rect mChartRect = new Rect();
	private final LinearLayout mLeftLabelLayout;
	private final LinearLayout mBottomLabelLayout;
	private LabelAdapter mLeftLabelAdapter;
	private LabelAdapter mBottomLabelAdapter;
	private int mGridLinesHorizontal;
	private int mGridLinesVertical;
	private int mLeftLabelWidth;
	private int mTopLabelHeight;
	private int mRightLabelWidth;
	private int mBottomLabelHeight;
	/**
	 * Axis ranges set by refresh and read by onDraw; after refresh max is always larger than min.
	 */
	private double mMinX, mMaxX, mMinY, mMaxY;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartView, defStyle, 0);
		mGridPaint.setColor(a.getColor(R.styleable.ChartView_gridLineColor, 0xFFDDDDDD));
		mGridPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ChartView_gridLineWidth, 1));
		// At least one grid line in each direction, since fillLabels and onDraw divide by lines -
		// 1 only when there is more than one.
		mGridLinesHorizontal = Math.max(1, a.getInt(R.styleable.ChartView_gridLinesHorizontal, 5));
		mGridLinesVertical = Math.max(1, a.getInt(R.styleable.ChartView_gridLinesVertical, 5));
		mLeftLabelWidth = a.getDimensionPixelSize(R.styleable.ChartView_leftLabelWidth, (int) (40 * density));
		mTopLabelHeight = a.getDimensionPixelSize(R.styleable.ChartView_topLabelHeight, (int) (10 * density));
		mRightLabelWidth = a.getDimensionPixelSize(R.styleable.ChartView_rightLabelWidth, (int) (10 * density));
		mBottomLabelHeight = a.getDimensionPixelSize(R.styleable.ChartView_bottomLabelHeight, (int) (20 * density));
		a.recycle();
		// FrameLayout skips onDraw by default; without this no grid or series would be drawn.
		setWillNotDraw(false);

		mLeftLabelLayout = new LinearLayout(context);
		mLeftLabelLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams left = new LayoutParams(mLeftLabelWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		// The left labels take the chart's height: they sit between the top and bottom margins, as
		// the chart rectangle does.
		left.setMargins(0, mTopLabelHeight, 0, mBottomLabelHeight);
		addView(mLeftLabelLayout, left);

		mBottomLabelLayout = new LinearLayout(context);
		LayoutParams bottom = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomLabelHeight, Gravity.BOTTOM);
		// The bottom labels take the chart's width, between the left label column and the right
		// margin.
		bottom.setMargins(mLeftLabelWidth, 0, mRightLabelWidth, 0);
		addView(mBottomLabelLayout, bottom);
		refresh();
	}

	public void addSeries(LinearSeries series) {
		mSeries.add(series);
		refresh();
	}

	public void setLeftLabelAdapter(LabelAdapter adapter) {
		mLeftLabelAdapter = adapter;
		refresh();
	}

	public void setBottomLabelAdapter(LabelAdapter adapter) {
		mBottomLabelAdapter = adapter;
		refresh();
	}

	/** Recomputes the axis ranges from the points and rebuilds both label rows. */
	private void refresh() {
		// Starting at the opposite extremes makes the first point set both min and max.
		mMinX = mMinY = Double.MAX_VALUE;
		mMaxX = mMaxY = -Double.MAX_VALUE;
		for (LinearSeries series : mSeries) {
			for (LinearSeries.LinearPoint p : series.mPoints) {
				mMinX = Math.min(mMinX, p.x);
				mMaxX = Math.max(mMaxX, p.x);
				mMinY = Math.min(mMinY, p.y);
				mMaxY = Math.max(mMaxY, p.y);
			}
		}
		// min above max only happens when there are no points; the axes then run from 0 and are
		// widened to 0 to 1 below.
		if (mMinX > mMaxX) {
			mMinX = mMaxX = mMinY = mMaxY = 0;
		}
		// An axis with a single value still gets a range of one unit to scale by.
		if (mMaxX == mMinX) {
			mMaxX = mMinX + 1;
		}
		if (mMaxY == mMinY) {
			mMaxY = mMinY + 1;
		}
		fillLabels(mLeftLabelLayout, mLeftLabelAdapter, mGridLinesHorizontal, mMinY, mMaxY, true);
		fillLabels(mBottomLabelLayout, mBottomLabelAdapter, mGridLinesVertical, mMinX, mMaxX, false);
		invalidate();
	}

	private void fillLabels(LinearLayout layout, LabelAdapter adapter, int lines, double min, double max,
			boolean vertical) {
		layout.removeAllViews();
		if (adapter == null) {
			return;
		}
		double[] values = new double[lines];
		for (int i = 0; i < lines; i++) {
			// Evenly spread from min to max: 5 lines over 0 to 2 give 0, 0.5, 1, 1.5 and 2; a
			// single line gets min.
			values[i] = lines == 1 ? min : min + i * (max - min) / (lines - 1);
		}
		adapter.setValues(values);
		for (int i = 0; i < lines; i++) {
			View label = adapter.getView(i, null, layout);
			if (vertical) {
				// The left labels run upwards: position 0 is the lowest.
				layout.addView(label, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			} else {
				// Each label gets weight 1, so the labels share the row's length equally.
				layout.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The same margins the label rows were given, so the grid lines up with its labels.
		mChartRect.set(mLeftLabelWidth, mTopLabelHeight, getWidth() - mRightLabelWidth,
				getHeight() - mBottomLabelHeight);
		Rect r = mChartRect;
		for (int i = 0; i < mGridLinesHorizontal; i++) {
			float y = mGridLinesHorizontal == 1 ? r.bottom
					: r.bottom - i * (float) r.height() / (mGridLinesHorizontal - 1);
			canvas.drawLine(r.left, y, r.right, y, mGridPaint);
		}
		for (int i = 0; i < mGridLinesVertical; i++) {
			float x = mGridLinesVertical == 1 ? r.left
					: r.left + i * (float) r.width() / (mGridLinesVertical - 1);
			canvas.drawLine(x, r.top, x, r.bottom, mGridPaint);
		}
		// Pixels per unit: a 300-pixel-wide chart over days 1 to 31 gives 300 / 30 = 10 pixels per
		// day.
		double scaleX = r.width() / (mMaxX - mMinX);
		double scaleY = r.height() / (mMaxY - mMinY);
		for (LinearSeries series : mSeries) {
			series.draw(canvas, r, mMinX, scaleX, mMinY, scaleY);
		}
	}
}
