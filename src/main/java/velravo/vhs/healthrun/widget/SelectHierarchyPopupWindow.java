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
 * 选择层级的弹出框：public SelectHierarchyPopupWindow(Activity context, String hierarchy, Handler handler)。
 * 点确定时把所选的文字以 what=11、键 "hierarchy" 发给 handler，然后关闭
 */
public class SelectHierarchyPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final String[] HIERARCHIES = { "员工", "主管", "经理", "总监", "总经理" };
	private String[] values;
	private Handler mHandler;
	private WheelView wheel;

	public SelectHierarchyPopupWindow(Activity mContext, String hierarchy, Handler mHandler) {
		super(mContext);
		this.mHandler = mHandler;
		this.values = HIERARCHIES;
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_hierarchy, null);
		wheel = (WheelView) mMenuView.findViewById(R.id.gender_select_hierarchy);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, values);
		adapter.setItemResource(R.layout.hierarchy_item);
		adapter.setItemTextResource(R.id.tv_hierarchy_item);
		adapter.setEmptyItemResource(R.layout.hierarchy_item);
		wheel.setViewAdapter(adapter);
		// An unknown text (-1) leaves the first item selected.
		wheel.setCurrentItem(Arrays.asList(values).indexOf(hierarchy));
		mMenuView.findViewById(R.id.btn_submit_select_hierarchy).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_hierarchy).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_hierarchy) {
			Message message = Message.obtain();
			message.what = 11;
			Bundle bundle = new Bundle();
			bundle.putString("hierarchy", values[wheel.getCurrentItem()]);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
