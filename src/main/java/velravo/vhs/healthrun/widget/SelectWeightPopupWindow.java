/*
 * Offers weights from 30.0 to 200.9 kg on two wheels, whole kilograms and one decimal digit, and
 * submits the text that joins both. The passed value is turned into tenths of a kilogram, so a
 * single integer seeds both wheels.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.ArrayWheelAdapter;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择体重的弹出框：整数公斤一个滚轮，小数一位一个滚轮。
 * public SelectWeightPopupWindow(Activity context, String weight, Handler handler)；
 * 点确定时把体重（如 "70.5"）以 what=7、键 "weight" 发给 handler，然后关闭
 */
public class SelectWeightPopupWindow extends WheelPopupWindow {
	private static final int MIN_WEIGHT = 30;
	private static final int MAX_WEIGHT = 200;
	private static final String[] DECIMALS = { ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9" };
	private WheelView select_weight;
	private WheelView select_float;

	public SelectWeightPopupWindow(Activity mContext, String weight, Handler mHandler) {
		super(mContext, mHandler, R.layout.popupwindow_weight, R.id.btn_submit_select_weight, R.id.btn_cancel_select_weight, 7, "weight");
		select_weight = (WheelView) mMenuView.findViewById(R.id.weight_select_weight);
		select_float = (WheelView) mMenuView.findViewById(R.id.float_select_weight);
		NumericWheelAdapter weightAdapter = new NumericWheelAdapter(mContext, MIN_WEIGHT, MAX_WEIGHT);
		weightAdapter.setItemResource(R.layout.wheel_text_item);
		select_weight.setViewAdapter(weightAdapter);
		ArrayWheelAdapter<String> floatAdapter = new ArrayWheelAdapter<String>(mContext, DECIMALS);
		floatAdapter.setItemResource(R.layout.float_item);
		floatAdapter.setItemTextResource(R.id.tv_float_item);
		select_float.setViewAdapter(floatAdapter);
		// Weight in tenths of a kilogram; an empty or unreadable weight starts at 70.0.
		int tenths = 700;
		try {
			// Rounding instead of truncating stops a float product that falls just below a whole
			// tenth from dropping to the tenth beneath it.
			tenths = Math.round(Float.parseFloat(weight) * 10);
		} catch (NumberFormatException e) {
			// keeps 70.0
		}
		// For example, "70.5" gives 705 tenths. The kilogram wheel gets item 40 (70 − 30) and the
		// decimal wheel gets item 5 (".5").
		select_weight.setCurrentItem(tenths / 10 - MIN_WEIGHT);
		select_float.setCurrentItem(tenths % 10);
	}

	@Override
	String value() {
		// Joins the kilogram count with the decimal suffix, so item 40 and item 5 give "70.5".
		return (MIN_WEIGHT + select_weight.getCurrentItem()) + DECIMALS[select_float.getCurrentItem()];
	}
}
