/*
 * Shows a bottom-style popup with a wheel of the given strings and confirm and cancel buttons, and
 * reports the choice to the caller's Handler. Confirm sends a message with what 13 and the
 * selected string under the key "subbranch", then closes the popup; cancel only closes it. The
 * inflated layout is wrapped in a ViewFlipper that becomes the popup's content, and the flipper is
 * started each time the popup is shown. The height follows the layout, because the popup uses
 * WRAP_CONTENT.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.ArrayWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择分型的弹出框 ,方法是： public SelectsubbranchPopupWindow
 * (Activity context,String[] values,Handler handler) 需注意的是，弹出框的高度有布局决定
 */
public class SelectsubbranchPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	private String[] dateType;
	private Handler mHandler;
	private View mMenuView;
	private Activity mContext;
	private ViewFlipper vf;
	private Button btn_submit;
	private Button btn_cancel;
	private WheelView select_subbranch_popup;
	private int mCurYear = 80;
	private int mCurMonth = 5;
	private int mCurDay = 14;
	private String[] values = {};
	private String subbranch;

	/**
	 * The same values array feeds the wheel adapter and the lookup in onClick, so the wheel's
	 * current index maps directly to an entry of values.
	 */
	public SelectsubbranchPopupWindow(Activity mContext, String[] values,Handler mHandler) {
		super(mContext);
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.values = values;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		mMenuView = inflater.inflate(R.layout.popupwindow_subbranch, null);

		// The flipper only ever receives the one inflated view.
		vf = new ViewFlipper(mContext);
		vf.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
				
		select_subbranch_popup = (WheelView) mMenuView.findViewById(R.id.gender_select_subbranch);
		
		// Each wheel row is inflated from subbranch_item, and the string is placed in its
		// tv_subbranch_item text view.
		ArrayWheelAdapter<String> subbranchAdapter = new ArrayWheelAdapter<String>(mContext, values);		
		subbranchAdapter.setItemResource(R.layout.subbranch_item);
		subbranchAdapter.setItemTextResource(R.id.tv_subbranch_item);
		subbranchAdapter.setEmptyItemResource(R.layout.subbranch_item);
		select_subbranch_popup.setViewAdapter(subbranchAdapter);
				
		// 确定按钮
		btn_submit = (Button) mMenuView.findViewById(R.id.btn_submit_select_subbranch);
		// 取消按钮
		btn_cancel = (Button) mMenuView
				.findViewById(R.id.btn_cancel_select_subbranch);
		// 设置按钮监听
		btn_submit.setOnClickListener(this);
		// 设置按钮监听
		btn_cancel.setOnClickListener(this);
		vf.addView(mMenuView);
		// 6,000,000 ms is 100 minutes between flips.
		vf.setFlipInterval(6000000);
		// 设置PopupWindow的View
		this.setContentView(vf);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Applies the size, focus and background settings made above.
		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The popup is shown first, and flipping starts afterwards.
		super.showAtLocation(parent, gravity, x, y);
		vf.startFlipping();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_cancel_select_subbranch:
			dismiss();
			break;

		case R.id.btn_submit_select_subbranch:
			Message message = Message.obtain();
			message.what = 13;
			Bundle bundle = new Bundle();
			// The index picks the string from the array, e.g. with {"A","B","C"} and the wheel on
			// item 2, "C" is sent.
			subbranch = values[select_subbranch_popup.getCurrentItem()];
			bundle.putString("subbranch", subbranch);
			message.setData(bundle);
			// The message is sent before dismiss, so the handler gets the choice whatever
			// dismissing triggers.
			mHandler.sendMessage(message);
			dismiss();
			break;
		default:
			break;
		}
	}

}
