/*
 * Shows a message bar at the top of an activity's content view and hides it after a delay. A
 * Cancel button appears only when a listener is given. The first show call inflates the bar, adds
 * it to the content view and stores its controller in the view tag, so later calls reuse the same
 * bar. Each show cancels any pending hide and schedules a new one on the main-thread handler.
 */
package velravo.vhs.healthrun.msgshow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

/**
 * 屏幕上方的提示条：显示一条消息，过一段时间后自动隐藏。
 * 给了监听器时显示“撤销”按钮，点击后回调 onUndo。
 */
public class UndoBarController {

	public interface UndoListener {
		void onUndo(Parcelable token);
	}

	private final View mBarView;
	private final TextView mMessageView;
	private final View mButton;
	/**
	 * Bound to the main looper, so the hide runnable always runs on the UI thread whichever thread
	 * posts it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private UndoListener mListener;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mBarView.setVisibility(View.GONE);
		}
	};

	private UndoBarController(View barView) {
		mBarView = barView;
		mMessageView = (TextView) barView.findViewById(R.id.undobar_message);
		mButton = barView.findViewById(R.id.undobar_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is captured before hide() clears it, otherwise the callback would
				// never fire.
				UndoListener listener = mListener;
				hide();
				if (listener != null) {
					// The token passed is always null.
					listener.onUndo(null);
				}
			}
		});
	}

	public static void show(Activity activity, CharSequence message) {
		show(activity, message, null);
	}

	public static void show(Activity activity, CharSequence message, UndoListener listener) {
		// The default duration comes from Constant.TIME_TOP_PROMPT, in milliseconds.
		show(activity, message, listener, Constant.TIME_TOP_PROMPT);
	}

	public static void show(Activity activity, CharSequence message, UndoListener listener, int duration) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The id lookup finds a bar inflated on an earlier call, so at most one bar exists per
		// content view.
		View bar = content.findViewById(R.id._undobar);
		if (bar == null) {
			bar = LayoutInflater.from(activity).inflate(R.layout.undobar, content, false);
			content.addView(bar);
			// The tag is where later calls find this bar's controller.
			bar.setTag(new UndoBarController(bar));
		}
		// Keeps the bar above views added to the content after it.
		bar.bringToFront();
		((UndoBarController) bar.getTag()).showBar(message, listener, duration);
	}

	private void showBar(CharSequence message, UndoListener listener, int duration) {
		mListener = listener;
		mMessageView.setText(message);
		mButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		mBarView.setVisibility(View.VISIBLE);
		// Dropping the old timer makes each show last its full duration rather than ending on the
		// previous one's schedule.
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, duration);
	}

	private void hide() {
		mHandler.removeCallbacks(mHideRunnable);
		mListener = null;
		mBarView.setVisibility(View.GONE);
	}
}
