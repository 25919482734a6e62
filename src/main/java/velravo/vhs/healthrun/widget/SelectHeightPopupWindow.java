/*
 * Offers heights from 100 to 250 cm on one numeric wheel. Each item index is the height minus 100,
 * and the chosen height is submitted as whole-number text through the base popup.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择身高的弹出框：public SelectHeightPopupWindow(Activity context, String height, Handler handler)。
 * 点确定时把所选的厘米数（整数文字）以 what=6、键 "height" 发给 handler，然后关闭
 */
public class SelectHeightPopupWindow extends WheelPopupWindow {
	private static final int MIN_HEIGHT = 100;
	private static final int MAX_HEIGHT = 250;
	private WheelView wheel;

	public SelectHeightPopupWindow(Activity mContext, String height, Handler mHandler) {
		super(mContext, mHandler, R.layout.popupwindow_heigth, R.id.btn_submit_select_height, R.id.btn_cancel_select_height, 6, "height");
		wheel = (WheelView) mMenuView.findViewById(R.id.height_select_height);
		NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, MIN_HEIGHT, MAX_HEIGHT);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setTextType("厘米");
		wheel.setViewAdapter(adapter);
		int current = 170;
		try {
			current = Integer.parseInt(height);
		} catch (NumberFormatException e) {
			// an empty or unreadable height starts at 170
		}
		// For example, "175" selects item 75, and an unreadable text selects item 70.
		wheel.setCurrentItem(current - MIN_HEIGHT);
	}

	@Override
	String value() {
		// Adds the offset back, so item 75 is sent as "175".
		return String.valueOf(MIN_HEIGHT + wheel.getCurrentItem());
	}
}
