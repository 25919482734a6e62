package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.ArrayWheelAdapter;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择体重的弹出框：整数公斤一个滚轮，小数一位一个滚轮。
 * public SelectWeightPopupWindow(Activity context, String weight, Handler handler)；
 * 点确定时把体重（如 "70.5"）以 what=7、键 "weight" 发给 handler，然后关闭
 */
public class SelectWeightPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final int MIN_WEIGHT = 30;
	private static final int MAX_WEIGHT = 200;
	private static final String[] DECIMALS = { ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9" };
	private Handler mHandler;
	private WheelView select_weight;
	private WheelView select_float;

	public SelectWeightPopupWindow(Activity mContext, String weight, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_weight, null);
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
			tenths = Math.round(Float.parseFloat(weight) * 10);
		} catch (NumberFormatException e) {
			// keeps 70.0
		}
		select_weight.setCurrentItem(tenths / 10 - MIN_WEIGHT);
		select_float.setCurrentItem(tenths % 10);
		mMenuView.findViewById(R.id.btn_submit_select_weight).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_weight).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_weight) {
			Message message = Message.obtain();
			message.what = 7;
			Bundle bundle = new Bundle();
			bundle.putString("weight", (MIN_WEIGHT + select_weight.getCurrentItem())
					+ DECIMALS[select_float.getCurrentItem()]);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
