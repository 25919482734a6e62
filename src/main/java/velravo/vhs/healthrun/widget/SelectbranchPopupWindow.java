package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.vhealth.R;

/**
 * 选择分公司的弹出框：public SelectbranchPopupWindow(Activity context, String[] values, Handler handler)。
 * 点确定时把所选的文字以 what=12、键 "branch" 发给 handler，然后关闭
 */
public class SelectbranchPopupWindow extends TextWheelPopupWindow {
	public SelectbranchPopupWindow(Activity mContext, String[] values, Handler mHandler) {
		// The caller supplies the branch names, and no current branch is passed; values should
		// hold at least one name, because value() reads the selected entry from it.
		super(mContext, mHandler, values, null, R.layout.popupwindow_branch, R.id.gender_select_branch, R.layout.branch_item,
				R.id.tv_branch_item, R.id.btn_submit_select_branch, R.id.btn_cancel_select_branch, 12, "branch");
	}
}
