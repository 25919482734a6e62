/*
 * Sets up the shared one-text-wheel popup with two fixed choices and this screen's layout and view
 * ids. The passed text is preselected when it equals one of the choices.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.vhealth.R;

/**
 * 选择性别的弹出框：public SelectGenderPopupWindow(Activity context, String gender, Handler handler)。
 * 点确定时把所选的文字以 what=5、键 "gender" 发给 handler，然后关闭
 */
public class SelectGenderPopupWindow extends TextWheelPopupWindow {
	public SelectGenderPopupWindow(Activity mContext, String gender, Handler mHandler) {
		super(mContext, mHandler, new String[] { "男", "女" }, gender, R.layout.popupwindow_gender, R.id.gender_select_gender, R.layout.gender_item,
				R.id.tv_gender_item, R.id.btn_submit_select_gender, R.id.btn_cancel_select_gender, 5, "gender");
	}
}
