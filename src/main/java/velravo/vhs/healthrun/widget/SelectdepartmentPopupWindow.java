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
import velravo.vhs.vhealth.R;

/**
 * 选择课的弹出框：public SelectdepartmentPopupWindow(Activity context, String[] values, Handler handler)。
 * 点确定时把所选的文字以 what=14、键 "department" 发给 handler，然后关闭
 */
public class SelectdepartmentPopupWindow extends PopupWindow implements View.OnClickListener {
	private String[] values;
	private Handler mHandler;
	private WheelView wheel;

	public SelectdepartmentPopupWindow(Activity mContext, String[] values, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
		this.values = values;
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_department, null);
		wheel = (WheelView) mMenuView.findViewById(R.id.gender_select_department);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, values);
		adapter.setItemResource(R.layout.department_item);
		adapter.setItemTextResource(R.id.tv_department_item);
		adapter.setEmptyItemResource(R.layout.department_item);
		wheel.setViewAdapter(adapter);
		mMenuView.findViewById(R.id.btn_submit_select_department).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_department).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_department) {
			Message message = Message.obtain();
			message.what = 14;
			Bundle bundle = new Bundle();
			bundle.putString("department", values[wheel.getCurrentItem()]);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
