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

import java.util.Arrays;

import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.ArrayWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择性别的弹出框：public SelectGenderPopupWindow(Activity context, String gender, Handler handler)。
 * 点确定时把所选的文字以 what=5、键 "gender" 发给 handler，然后关闭
 */
public class SelectGenderPopupWindow extends PopupWindow implements View.OnClickListener {
	private String[] values;
	private Handler mHandler;
	private WheelView wheel;

	public SelectGenderPopupWindow(Activity mContext, String gender, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
		this.values = new String[] { "男", "女" };
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_gender, null);
		wheel = (WheelView) mMenuView.findViewById(R.id.gender_select_gender);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, values);
		adapter.setItemResource(R.layout.gender_item);
		adapter.setItemTextResource(R.id.tv_gender_item);
		adapter.setEmptyItemResource(R.layout.gender_item);
		wheel.setViewAdapter(adapter);
		// An unknown text (-1) leaves the first item selected.
		wheel.setCurrentItem(Arrays.asList(values).indexOf(gender));
		mMenuView.findViewById(R.id.btn_submit_select_gender).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_gender).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_gender) {
			Message message = Message.obtain();
			message.what = 5;
			Bundle bundle = new Bundle();
			bundle.putString("gender", values[wheel.getCurrentItem()]);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
