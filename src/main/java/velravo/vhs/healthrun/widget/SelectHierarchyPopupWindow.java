/*
 * Sets up the shared one-text-wheel popup with five fixed level names, shown in array order. The
 * passed text is preselected only when it equals one of them.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import velravo.vhs.vhealth.R;

/**
 * 选择层级的弹出框：public SelectHierarchyPopupWindow(Activity context, String hierarchy, Handler handler)。
 * 点确定时把所选的文字以 what=11、键 "hierarchy" 发给 handler，然后关闭
 */
public class SelectHierarchyPopupWindow extends TextWheelPopupWindow {
	private static final String[] HIERARCHIES = { "员工", "主管", "经理", "总监", "总经理" };

	public SelectHierarchyPopupWindow(Activity mContext, String hierarchy, Handler mHandler) {
		super(mContext, mHandler, HIERARCHIES, hierarchy, R.layout.popupwindow_hierarchy, R.id.gender_select_hierarchy, R.layout.hierarchy_item,
				R.id.tv_hierarchy_item, R.id.btn_submit_select_hierarchy, R.id.btn_cancel_select_hierarchy, 11, "hierarchy");
	}
}
