/*
 * Extends ListView with a pull-down refresh header and a pull-up or tap load-more footer, driven
 * by raw touch moves in onTouchEvent. Finger movement is divided by a damping ratio, and releasing
 * past the header's natural height triggers the listener's onRefresh or onLoadMore. The list then
 * stays in the refreshing or loading state until the caller calls stopRefresh or stopLoadMore. The
 * header is added in the constructor; the footer is added on the first setAdapter call.
 */
package velravo.vhs.healthrun.pultorefreshlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import velravo.vhs.vhealth.R;

/**
 * 带下拉刷新头部和上拉加载更多尾部的 ListView。头部算作第 0 项。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Example: a 90-pixel finger move stretches the header by 90 / 1.8 = 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 手指移动与头尾拉伸的比例
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is in progress; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private float mPull; // 顶部下拉的距离
	private float mPush; // 底部上拉的距离

	private final LinearLayout mHeaderView;
	private final View mHeaderContainer, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private final TextView mHeaderHint, mHeaderTime;
	private final int mHeaderHeight;
	private boolean mHeadRemoved;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private final View mFooterView, mFooterContent, mFooterLoad;
	private final TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部放在一个包装里，改变 mHeaderContainer 的高度即露出多少头部
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		// The container starts at height 0, so the header is hidden until pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// The full header height is read from the content's layout parameters and used as the
		// release threshold for both header and footer.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterLoad = mFooterView.findViewById(R.id.xlistview_footer_load);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts disabled, so load-more must be switched on explicitly.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag keeps the footer from being added twice when the adapter is replaced.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling or re-enabling also clears any load in progress and resets the hint.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	public void stopRefresh() {
		// Calls with no refresh running are ignored, so repeated calls do no harm.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 去掉头部；下拉超过一个头部高度松手后仍回调 onRefresh。 */
	public void removHead() {
		if (!mHeadRemoved) {
			mHeadRemoved = true;
			removeHeaderView(mHeaderView);
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterLoad.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private boolean atTop() {
		// True when item 0, the header, is visible and its top has not scrolled above the list
		// padding; an empty list also counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean atBottom() {
		// True when the last item is visible and its bottom sits within the padded height; it is
		// false while the list has no children.
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Each new gesture starts with no stretch.
			mPull = mPush = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Handles a move that arrives without a preceding down, so dy starts at 0 instead of a
			// jump from -1.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once a pull has begun, mPull > 0 keeps the gesture on the header even if the list is
			// no longer at the top.
			if (mEnablePullRefresh && !mPullRefreshing && (mPull > 0 || (dy > 0 && atTop()))) {
				// Moving back up shrinks the pull, floored at 0. Example: dy 90 then -120 gives
				// 50, then max(0, 50 - 66.7) = 0.
				mPull = Math.max(0, mPull + dy / OFFSET_RADIO);
				if (!mHeadRemoved) {
					setHeaderHeight((int) mPull);
					setHeaderState(mPull > mHeaderHeight ? STATE_READY : STATE_NORMAL);
					// Pins the list to the header so stretching it does not scroll the rows.
					setSelection(0);
				}
			} else if (mEnablePullLoad && !mPullLoading && (mPush > 0 || (dy < 0 && atBottom()))) {
				// dy is negative for an upward push, so subtracting it makes mPush grow.
				mPush = Math.max(0, mPush - dy / OFFSET_RADIO);
				setFooterState(mPush > mHeaderHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		default: // ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			if (mPull > 0) {
				// Past the threshold the refresh fires; with the header removed only the callback
				// runs, without the loading state.
				if (mPull > mHeaderHeight && mEnablePullRefresh && !mPullRefreshing) {
					if (!mHeadRemoved) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
					}
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				if (!mHeadRemoved) {
					// While refreshing the header stays open at full height; otherwise it snaps
					// back to 0.
					setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
			}
			if (mPush > 0) {
				if (mPush > mHeaderHeight) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			// Resetting here keeps a leftover stretch from carrying into the next gesture.
			mPull = mPush = 0;
			break;
		}
		// The base class still receives every event, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
