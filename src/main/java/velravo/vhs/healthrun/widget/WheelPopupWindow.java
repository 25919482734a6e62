/*
 * Holds the popup plumbing shared by the picker windows. It inflates the layout, wires the submit
 * and cancel buttons, and on submit packs the subclass's value() into a Message for the caller's
 * Handler. Subclasses look up their wheels in mMenuView after this constructor returns. value() is
 * called only on a submit click.
 */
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

/**
 * 滚轮弹出框的共同部分：布局 layout 里有确定键 submitId 和取消键 cancelId；
 * 点确定时把 value() 以 what、键 key 发给 handler，然后关闭
 */
abstract class WheelPopupWindow extends PopupWindow implements View.OnClickListener {
	final View mMenuView;
	private Handler mHandler;
	private int submitId, what;
	private String key;

	WheelPopupWindow(Activity mContext, Handler mHandler, int layout, int submitId, int cancelId, int what, String key) {
		super(mContext);
		this.mHandler = mHandler;
		this.submitId = submitId;
		this.what = what;
		this.key = key;
		// Inflated with no parent because setContentView makes it the popup's root.
		mMenuView = LayoutInflater.from(mContext).inflate(layout, null);
		mMenuView.findViewById(submitId).setOnClickListener(this);
		mMenuView.findViewById(cancelId).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The transparent background lets the layout's own look show through.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/** The chosen text, sent on submit. */
	abstract String value();

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == submitId) {
			// A pooled Message carries what for dispatch and the chosen text in its data Bundle
			// under key.
			Message message = Message.obtain();
			message.what = what;
			Bundle bundle = new Bundle();
			bundle.putString(key, value());
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		// Both buttons close the window; in the submit case the message has already been sent.
		dismiss();
	}
}
