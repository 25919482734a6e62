/*
 * Shows an alarm's reminder over the lock screen and plays a looping sound until the confirm view
 * is tapped. onCreate fills in the text and starts the sound, onClick finishes the activity, and
 * onDestroy stops and releases the player, so the ringing ends with the activity.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import velravo.vhs.vhealth.R;

/**
 * 闹钟提醒：MyAlarmReceiver 到点打开，显示闹钟的标签并循环响铃，点确定后关闭
 */
public class AlarmAlertActivity extends Activity implements View.OnClickListener {

	private TextView tv_alarm_deloag_context, tv_alarm_deloag_queding;
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也亮屏显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarmalertactivity_dialog);
		tv_alarm_deloag_context = (TextView) findViewById(R.id.tv_alarm_deloag_context);
		tv_alarm_deloag_queding = (TextView) findViewById(R.id.tv_alarm_deloag_queding);
		tv_alarm_deloag_queding.setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		// 没有标签的闹钟显示布局里的默认提醒
		if (title != null && title.length() > 0) {
			tv_alarm_deloag_context.setText(title);
		}
		// create returns null when the sound cannot be opened
		mMediaPlayer = MediaPlayer.create(this, R.raw.alarm1);
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Finishing leads to onDestroy, which is where the looping sound is stopped.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is null when create failed, so there is nothing to stop; it is nulled after
		// release so a second pass does nothing.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
