/*
 * Shows the loading layout as a dialog. Its message is set only in the constructor, so a different
 * text needs a new dialog.
 */
package velravo.vhs.healthrun.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import velravo.vhs.vhealth.R;

/**
 * 带转圈和提示文字的等待对话框。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context, R.style.DialogStyle);
		setContentView(R.layout.view_tips_loading);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
	}
}
