/*
 * Lays its children side by side, each the size of the group, and pages between them by scrolling
 * the group itself. Child i sits at x = i × width, and page i is shown at scrollX = i × width.
 * Interception takes a gesture once its horizontal move passes the touch slop. onTouchEvent then
 * follows the finger between the first and last page. On release it settles on a page and tells
 * the listener through setCurrentScreenIndex.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向分页容器：每个子视图占满一屏，左右拖动翻页，松手后停在所到的一页。
 */
public class ScrollViewGroup extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	private final int mTouchSlop;
	private int mCurrentScreen;
	private float mDownX, mLastX;
	private boolean mDragging;
	private OnScreenChangeListener mListener;

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentScreenIndex() {
		return mCurrentScreen;
	}

	public void setCurrentScreenIndex(int index) {
		// Keeps the index in 0..childCount-1. With no children the upper bound is -1 and the
		// result is 0. For example, index 5 with 3 children gives page 2, scrolled to 2 × width.
		mCurrentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mListener != null) {
			mListener.onScreenChange(mCurrentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped during a drag so that a relayout does not snap the view away from the finger.
		if (!mDragging) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts, so vertical moves stay with the
			// children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		default:
			mDragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child and routes it to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxX = (getChildCount() - 1) * getWidth();
			// A finger moving left (smaller x) raises scrollX and reveals the next page. The
			// result is kept between 0 and the last page's offset.
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxX)), 0);
			mLastX = ev.getX();
			break;
		default: // ACTION_UP / ACTION_CANCEL：拖过四分之一屏即翻页
			mDragging = false;
			float moved = mDownX - ev.getX();
			int target = mCurrentScreen;
			// With width 1080 the threshold is 270 px. A 300 px drag to the left moves one page
			// forward, while a 200 px drag returns to the current page. Any single gesture moves
			// at most one page, however long it is.
			if (moved > getWidth() / 4) {
				target++;
			} else if (moved < -getWidth() / 4) {
				target--;
			}
			setCurrentScreenIndex(target);
			break;
		}
		return true;
	}
}
