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
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择身高的弹出框：public SelectHeightPopupWindow(Activity context, String height, Handler handler)。
 * 点确定时把所选的厘米数（整数文字）以 what=6、键 "height" 发给 handler，然后关闭
 */
public class SelectHeightPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final int MIN_HEIGHT = 100;
	private static final int MAX_HEIGHT = 250;
	private Handler mHandler;
	private WheelView wheel;

	public SelectHeightPopupWindow(Activity mContext, String height, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_heigth, null);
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
		wheel.setCurrentItem(current - MIN_HEIGHT);
		mMenuView.findViewById(R.id.btn_submit_select_height).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_height).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_height) {
			Message message = Message.obtain();
			message.what = 6;
			Bundle bundle = new Bundle();
			bundle.putString("height", String.valueOf(MIN_HEIGHT + wheel.getCurrentItem()));
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
