/*
 * Draws one dot per page of a ScrollViewGroup and lights the dot of the page being shown.
 * bindScrollViewGroup rebuilds the dots from the group's current child count. It then sets this
 * view as the group's listener, replacing any earlier one, so each later page change repaints the
 * dots through onScreenChange.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import velravo.vhs.vhealth.R;

/**
 * 分页圆点：与 ScrollViewGroup 绑定，当前页为白点，其余为灰点。
 */
public class PageControlView extends LinearLayout implements ScrollViewGroup.OnScreenChangeListener {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollViewGroup(ScrollViewGroup scrollViewGroup) {
		removeAllViews();
		// This is 4 dp in pixels, and each dot is 12 dp square with 4 dp on every side. At density
		// 2 a dot is 24 px with 8 px margins.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		int size = 3 * margin;
		for (int i = 0; i < scrollViewGroup.getChildCount(); i++) {
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			addView(new ImageView(getContext()), lp);
		}
		scrollViewGroup.setOnScreenChangeListener(this);
		// Paints the dots now for the current page, because the listener only fires on later
		// changes.
		onScreenChange(scrollViewGroup.getCurrentScreenIndex());
	}

	@Override
	public void onScreenChange(int currentIndex) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == currentIndex ? R.drawable.white_point : R.drawable.gray_point);
		}
	}
}
