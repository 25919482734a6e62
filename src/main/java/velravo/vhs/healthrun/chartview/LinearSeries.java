/*
 * Draws one polyline through its points, in the order they were added, using a shared stroke
 * paint. The paint is set up in the constructor and can be recoloured or resized afterwards. A
 * caller that knows the data range passes the target rectangle and pixels-per-unit scales to draw,
 * which maps each point into that rectangle.
 */
package velravo.vhs.healthrun.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线系列：按加入的顺序把点连成一条线
 */
public class LinearSeries {
	/**
	 * Insertion order is drawing order; points are never sorted, so out-of-order x values make the
	 * line double back.
	 */
	final List<LinearPoint> mPoints = new ArrayList<LinearPoint>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinearSeries() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(0xFF0099CC);
		mPaint.setStrokeWidth(2);
	}

	public void setLineColor(int color) {
		mPaint.setColor(color);
	}

	/** Line width in pixels. */
	public void setLineWidth(float width) {
		mPaint.setStrokeWidth(width);
	}

	public void addPoint(LinearPoint point) {
		mPoints.add(point);
	}

	/** Draws the line into rect, where minX/minY sit on its left/bottom edge and scale is pixels per unit. */
	void draw(Canvas canvas, Rect rect, double minX, double scaleX, double minY, double scaleY) {
		Path path = new Path();
		for (int i = 0; i < mPoints.size(); i++) {
			LinearPoint p = mPoints.get(i);
			// Example: rect.left 10, minX 0, scaleX 2 and p.x 5 give x = 10 + 5 * 2 = 20.
			float x = (float) (rect.left + (p.x - minX) * scaleX);
			// Screen y grows downward, so the offset is subtracted from the bottom: bottom 100,
			// minY 0, scaleY 3 and p.y 10 give y 70.
			float y = (float) (rect.bottom - (p.y - minY) * scaleY);
			if (i == 0) {
				// The first point only moves the pen; with no points the path stays empty and
				// nothing is drawn.
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, mPaint);
	}

	public static class LinearPoint {
		final double x;
		final double y;

		public LinearPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
}
