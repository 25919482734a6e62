/*
 * Sets up the shared one-text-wheel popup with names supplied by the caller and passes no current
 * text. The chosen name is sent under the department key.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.vhealth.R;

/**
 * 选择课的弹出框：public SelectdepartmentPopupWindow(Activity context, String[] values, Handler handler)。
 * 点确定时把所选的文字以 what=14、键 "department" 发给 handler，然后关闭
 */
public class SelectdepartmentPopupWindow extends TextWheelPopupWindow {
	public SelectdepartmentPopupWindow(Activity mContext, String[] values, Handler mHandler) {
		super(mContext, mHandler, values, null, R.layout.popupwindow_department, R.id.gender_select_department, R.layout.department_item,
				R.id.tv_department_item, R.id.btn_submit_select_department, R.id.btn_cancel_select_department, 14, "department");
	}
}
