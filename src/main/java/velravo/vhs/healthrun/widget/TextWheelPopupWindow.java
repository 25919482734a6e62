/*
 * Backs each popup that picks one text from an array. The wheel shows the array in order through
 * an array adapter, and the submitted value is the array entry at the wheel's current index.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import java.util.Arrays;

import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.ArrayWheelAdapter;

/**
 * 一个文字滚轮的弹出框：滚轮 wheelId 的每行是 itemLayout，文字在 itemTextId；
 * current 是 values 之一时选中它；点确定时发所选的文字
 */
class TextWheelPopupWindow extends WheelPopupWindow {
	private String[] values;
	private WheelView wheel;

	TextWheelPopupWindow(Activity mContext, Handler mHandler, String[] values, String current, int layout, int wheelId,
			int itemLayout, int itemTextId, int submitId, int cancelId, int what, String key) {
		super(mContext, mHandler, layout, submitId, cancelId, what, key);
		this.values = values;
		wheel = (WheelView) mMenuView.findViewById(wheelId);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, values);
		adapter.setItemResource(itemLayout);
		adapter.setItemTextResource(itemTextId);
		// Rows shown beyond the data use the same layout as real rows.
		adapter.setEmptyItemResource(itemLayout);
		wheel.setViewAdapter(adapter);
		// An unknown text or none (-1) leaves the first item selected.
		wheel.setCurrentItem(Arrays.asList(values).indexOf(current));
	}

	@Override
	String value() {
		// Index and text come from the same array given to the adapter, so the text sent is the
		// row the wheel shows.
		return values[wheel.getCurrentItem()];
	}
}
