/*
 * Builds a dialog from the actionsheet layout, shows it full width and pinned to the screen
 * bottom, and returns it so callers can dismiss it themselves.
 */
package velravo.vhs.healthrun.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import velravo.vhs.vhealth.R;

/**
 * 从屏幕底部弹出的选项框：选项为 0，取消为 1。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * The private constructor leaves showSheet as the only entry point.
	 */
	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to the two buttons, so this id check splits them
				// into 0 and 1, and the sheet closes after reporting.
				actionSheetSelected.onClick(v.getId() == R.id.content_actionsheet ? 0 : 1);
				dlg.dismiss();
			}
		};
		layout.findViewById(R.id.content_actionsheet).setOnClickListener(listener);
		layout.findViewById(R.id.cancel_actionsheet).setOnClickListener(listener);
		dlg.setContentView(layout);
		Window w = dlg.getWindow();
		// The window is sized and placed after setContentView, so the sheet spans the width and
		// sits at the bottom.
		w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		w.setGravity(Gravity.BOTTOM);
		dlg.setCanceledOnTouchOutside(true);
		// A tap outside cancels without calling onClick; only cancelListener hears of it.
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
