/*
 * Lists the current member's reminder alarms and lets them be added, edited or deleted, switching
 * one activity between two layouts inflated once. editClock is the shared state: null means the
 * list is shown, otherwise it holds the clock being edited, and onBackPressed and onActivityResult
 * both branch on it. Label and repeat come back from two sub-activities through onActivityResult.
 * Saving writes the clock through AboutToRemind, then setAlarm schedules or cancels it with
 * AlarmManager, and showList reloads from the database.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import velravo.vhs.healthrun.adapter.AlarmClocksAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.broadcastreceiver.MyAlarmReceiver;
import velravo.vhs.healthrun.db.AboutToRemind;
import velravo.vhs.healthrun.entity.AlarmClocks;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 运动提醒：闹钟列表，以及添加、编辑、删除闹钟的页面（同一个 Activity 里切换两个布局）
 */
public class AlarmClocksActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request codes that let onActivityResult tell the label result from the repeat-days result.
	 */
	private static final int REQUEST_LABLE = 1;
	private static final int REQUEST_WEEK = 2;

	/**
	 * Both layouts are inflated once in onCreate and swapped with setContentView, so their views
	 * and wheels keep their state between switches.
	 */
	private View view_list, view_add;
	private ListView listV_alarmclock;
	private TextView tv_zanwu, tv_add_alarmclock, tv_labelcontext_alarmclock, tv_repeatcontext_alarmclock;
	private WheelView hour, mins;
	private CheckBox checkox_manager;
	private View layout_repeat_alarmclock_delete;
	private AlarmClocksAdater alarmClocksAdater;
	private AboutToRemind aboutToRemind;
	// 正在添加或编辑的闹钟，新闹钟的 alarm_id 为 null；显示列表时为 null
	private AlarmClocks editClock;
	private String member_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getIns().add(this);
		view_list = getLayoutInflater().inflate(R.layout.activity_setting_alarmclock, null);
		view_add = getLayoutInflater().inflate(R.layout.activity_setting_alarmclock_add, null);

		view_list.findViewById(R.id.relayt_alarmc_lock_setup).setOnClickListener(this);
		view_list.findViewById(R.id.img_more_alarmclock).setOnClickListener(this);
		listV_alarmclock = (ListView) view_list.findViewById(R.id.listV_alarmclock);
		tv_zanwu = (TextView) view_list.findViewById(R.id.tv_zanwu);
		alarmClocksAdater = new AlarmClocksAdater(this);
		listV_alarmclock.setAdapter(alarmClocksAdater);
		listV_alarmclock.setOnItemClickListener(this);

		view_add.findViewById(R.id.tv_cancel_alarmclock).setOnClickListener(this);
		view_add.findViewById(R.id.tv_preserve_alarmclock).setOnClickListener(this);
		view_add.findViewById(R.id.layout_alarmclock_lable).setOnClickListener(this);
		view_add.findViewById(R.id.layout_alarmclock_repeat).setOnClickListener(this);
		view_add.findViewById(R.id.btn_delete).setOnClickListener(this);
		tv_add_alarmclock = (TextView) view_add.findViewById(R.id.tv_add_alarmclock);
		tv_labelcontext_alarmclock = (TextView) view_add.findViewById(R.id.tv_labelcontext_alarmclock);
		tv_repeatcontext_alarmclock = (TextView) view_add.findViewById(R.id.tv_repeatcontext_alarmclock);
		checkox_manager = (CheckBox) view_add.findViewById(R.id.checkox_manager);
		layout_repeat_alarmclock_delete = view_add.findViewById(R.id.layout_repeat_alarmclock_delete);
		hour = (WheelView) view_add.findViewById(R.id.hour);
		mins = (WheelView) view_add.findViewById(R.id.mins);
		// The wheel item index equals the value (0 to 23, 0 to 59), so getCurrentItem can be
		// formatted straight into the time and setCurrentItem takes the parsed number.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
		hourAdapter.setTextType("时");
		hour.setViewAdapter(hourAdapter);
		NumericWheelAdapter minsAdapter = new NumericWheelAdapter(this, 0, 59);
		minsAdapter.setTextType("分");
		mins.setViewAdapter(minsAdapter);

		aboutToRemind = new AboutToRemind(this);
		member_id = getSharedPreferences("user_info", MODE_PRIVATE).getString("member_id", "");
		showList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayt_alarmc_lock_setup:// 返回设置
			finish();
			break;
		case R.id.img_more_alarmclock:// 添加闹钟：现在的时间，每天，开启
			// A new clock has no alarm_id, which makes showEdit title the page "添加提醒" and hide the
			// delete row; the repeat string has one character per weekday.
			AlarmClocks clock = new AlarmClocks();
			Calendar now = Calendar.getInstance();
			clock.setTime(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
			clock.setLabel("");
			clock.setRepeat("1111111");
			clock.setStatus("1");
			showEdit(clock);
			break;
		case R.id.tv_cancel_alarmclock:
			showList();
			break;
		case R.id.tv_preserve_alarmclock:// 保存
			// The wheels and checkbox are copied into editClock here; label and repeat were
			// already set on it by onActivityResult.
			editClock.setMember_id(member_id);
			editClock.setTime(String.format("%02d:%02d", hour.getCurrentItem(), mins.getCurrentItem()));
			editClock.setStatus(checkox_manager.isChecked() ? "1" : "0");
			// A new clock is inserted first and its id read back with selestEndClocks, because
			// setAlarm parses alarm_id as the PendingIntent request code.
			if (editClock.getAlarm_id() == null) {
				aboutToRemind.addAlarmClock(editClock);
				editClock.setAlarm_id(aboutToRemind.selestEndClocks());
			} else {
				aboutToRemind.updateAlarmClock(editClock.getAlarm_id(), editClock);
			}
			// Scheduling follows every save, new or edited; a clock saved with the checkbox off
			// has status "0" and is cancelled instead.
			setAlarm(editClock);
			showList();
			break;
		case R.id.btn_delete:
			// Status is forced to "0" before setAlarm so it takes the cancel branch before the row
			// is removed; the delete row is only visible for clocks with an alarm_id.
			editClock.setStatus("0");
			setAlarm(editClock);
			aboutToRemind.deleteAlarmClock(editClock.getAlarm_id());
			showList();
			break;
		case R.id.layout_alarmclock_lable:// 标签
			// The current label is passed in so the picker can start from it; the answer comes
			// back under the same extra key.
			Intent intent_lable = new Intent(this, SettingstabActivity.class);
			intent_lable.putExtra("lableContext", editClock.getLabel());
			startActivityForResult(intent_lable, REQUEST_LABLE);
			break;
		case R.id.layout_alarmclock_repeat:// 重复
			// The seven-character repeat string goes out and a new one comes back under
			// "weekContext".
			Intent intent_week = new Intent(this, AlarmClocksWeekActivity.class);
			intent_week.putExtra("weekContext", editClock.getRepeat());
			startActivityForResult(intent_week, REQUEST_WEEK);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showEdit((AlarmClocks) alarmClocksAdater.getItem(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With editClock null the list is showing, so a result that arrives after leaving the edit
		// page is dropped.
		if (resultCode != RESULT_OK || data == null || editClock == null) {
			return;
		}
		if (requestCode == REQUEST_LABLE) {
			editClock.setLabel(data.getStringExtra("lableContext"));
			tv_labelcontext_alarmclock.setText(editClock.getLabel());
		} else if (requestCode == REQUEST_WEEK) {
			editClock.setRepeat(data.getStringExtra("weekContext"));
			// getStrWeek turns the repeat string into the readable day text.
			tv_repeatcontext_alarmclock.setText(alarmClocksAdater.getStrWeek(editClock.getRepeat()));
		}
	}

	@Override
	public void onBackPressed() {
		// Back on the edit page returns to the list without saving; only on the list does it leave
		// the activity.
		if (editClock != null) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	// 列出本会员的闹钟
	private void showList() {
		// Clearing editClock switches to list mode; onBackPressed and onActivityResult read it.
		editClock = null;
		ArrayList<AlarmClocks> list = new ArrayList<AlarmClocks>();
		// Every stored clock is read and only those whose member id equals member_id are kept.
		for (AlarmClocks clock : aboutToRemind.selectalarmClocks()) {
			if (member_id.equals(clock.getMember_id())) {
				list.add(clock);
			}
		}
		alarmClocksAdater.cleanAlarmClocks();
		alarmClocksAdater.setData(list);
		tv_zanwu.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
		setContentView(view_list);
		alarmClocksAdater.notifyDataSetChanged();
	}

	// 编辑一个闹钟；time 为 "HH:mm"
	private void showEdit(AlarmClocks clock) {
		editClock = clock;
		tv_add_alarmclock.setText(clock.getAlarm_id() == null ? "添加提醒" : "编辑提醒");
		// For example "07:30" splits to "07" and "30", turning the hour wheel to 7 and the minute
		// wheel to 30.
		String[] time = clock.getTime().split(":");
		hour.setCurrentItem(Integer.parseInt(time[0]));
		mins.setCurrentItem(Integer.parseInt(time[1]));
		tv_labelcontext_alarmclock.setText(clock.getLabel());
		tv_repeatcontext_alarmclock.setText(alarmClocksAdater.getStrWeek(clock.getRepeat()));
		// Any status other than "0" shows as switched on.
		checkox_manager.setChecked(!clock.getStatus().equals("0"));
		layout_repeat_alarmclock_delete.setVisibility(clock.getAlarm_id() == null ? View.GONE : View.VISIBLE);
		setContentView(view_add);
	}

	/**
	 * An alarm that is on sends MyAlarmReceiver a broadcast every day at its time (the receiver
	 * keeps only the repeat days); one that is off is cancelled. The alarm_id tells the alarms apart.
	 */
	private void setAlarm(AlarmClocks clock) {
		Intent intent = new Intent(this, MyAlarmReceiver.class);
		intent.putExtra("lable_title", clock.getLabel());
		intent.putExtra("Repeat_week", clock.getRepeat());
		// The parsed alarm_id is the request code, so each clock has its own PendingIntent; the
		// same id matches the earlier one, so cancel finds it, FLAG_UPDATE_CURRENT replaces its
		// extras and a new setRepeating replaces its old schedule.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(clock.getAlarm_id()),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (clock.getStatus().equals("0")) {
			alarmManager.cancel(pendingIntent);
			return;
		}
		String[] time = clock.getTime().split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time not later than now starts tomorrow: at 08:00, a 07:30 clock first fires at 07:30
		// the next day, and a clock set to the current minute is also pushed a day.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC_WAKEUP fires on wall-clock time even while the device sleeps, then repeats every
		// INTERVAL_DAY.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the App registration made in onCreate.
		App.getIns().remove(this);
	}
}
