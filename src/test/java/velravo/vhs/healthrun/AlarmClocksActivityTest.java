/*
 * Tests the reminder screens under Robolectric. A reminder is built through the time wheels, the
 * label page and the repeat page, then saved. It is then checked in the local store read through
 * AboutToRemind, in the list rows and in the alarm manager's schedule. fire() replays the
 * scheduled broadcast into MyAlarmReceiver to see whether the alert screen opens, which depends on
 * whether today is a repeat day. The first test keeps one activity and list throughout, so each
 * later stage (edit, switch off, delete) acts on the reminder saved before it. The second test
 * repeats the ringing check under an English locale.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import velravo.vhs.healthrun.broadcastreceiver.MyAlarmReceiver;
import velravo.vhs.healthrun.db.AboutToRemind;
import velravo.vhs.healthrun.entity.AlarmClocks;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AlarmClocksActivityTest {

	/** Hands the finished page's result back to the screen that opened it, as the system does. */
	static void back(Activity parent, Activity child) {
		// The child must already have finished itself. receiveResult then calls the parent's
		// onActivityResult with the child's starting intent, result code and result data.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Ticks exactly the given days (0 = Sunday) on the repeat page. */
	static void repeat(AlarmClocksActivity a, Integer... days) {
		TestApp.click(a, R.id.layout_alarmclock_repeat);
		Activity week = TestApp.follow(a, AlarmClocksWeekActivity.class);
		ListView rows = (ListView) week.findViewById(R.id.listView_week);
		// getChildAt(d) assumes all seven rows are laid out, in order from Sunday (0) to Saturday
		// (6). A click toggles a row, so only rows whose state differs from the wanted set are
		// clicked; with days {3} and row 3 already ticked, row 3 is left alone.
		for (int d = 0; d < 7; d++) {
			View row = rows.getChildAt(d);
			if (((CheckBox) row.findViewById(R.id.cbCheckBox)).isChecked() != Arrays.asList(days).contains(d)) {
				rows.performItemClick(row, d, d);
			}
		}
		// The return button finishes the week page, and back() hands its result to the editor so
		// the editor picks up the ticked days.
		TestApp.click(week, R.id.layout_alarmclock_week_return);
		back(a, week);
	}

	/**
	 * Delivers the scheduled alarm's broadcast as the alarm manager does (the receiver gets its own copy;
	 * Robolectric's fireAlarm would hand it the saved intent itself, which the receiver then changes);
	 * returns the activity it opens, if any.
	 */
	static Intent fire(ScheduledAlarm alarm) {
		new MyAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(shadowOf(alarm.operation).getSavedIntent()));
		// This is the next activity the receiver asked to start, or null when it started none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The rows that the list shows once laid out: time, label and whether the on icon is drawn. */
	static List<String> rows(ListView list) {
		// Running pending main-looper work first lets the adapter's latest data be laid out into
		// child views.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The state is read from the resource the icon's drawable was created from:
			// da_state_alert counts as on, anything else as off.
			rows.add(((TextView) row.findViewById(R.id.tv_alarm_time)).getText() + " " + ((TextView) row.findViewById(R.id.tv_alarm_title)).getText()
					+ (shadowOf(((ImageView) row.findViewById(R.id.iv_da_state_alarmclock)).getDrawable()).getCreatedFromResId() == R.drawable.da_state_alert ? " on" : " off"));
		}
		return rows;
	}

	@Test
	public void aReminderIsStoredScheduledAndRingsOnlyOnItsRepeatDays() throws Exception {
		// Logged in as lina, whose member id "2" the stored reminder must carry.
		MenuActivity menu = TestApp.login("lina", "123456");
		TestApp.click(menu, R.id.btn_health_me_menu);
		Activity me = TestApp.follow(menu, MeActivity.class);
		TestApp.click(me, R.id.layout_setting_me);
		Activity settings = TestApp.follow(me, SettingActivity.class);
		TestApp.click(settings, R.id.layout_AlarmClocks_auth_setting);
		AlarmClocksActivity a = (AlarmClocksActivity) TestApp.follow(settings, AlarmClocksActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listV_alarmclock);
		assertEquals(0, rows(list).size());

		// img_more_alarmclock opens the editor. Wheel positions 6 and 30 give the 06:30 checked in
		// the store.
		TestApp.click(a, R.id.img_more_alarmclock);
		((WheelView) a.findViewById(R.id.hour)).setCurrentItem(6);
		((WheelView) a.findViewById(R.id.mins)).setCurrentItem(30);
		TestApp.click(a, R.id.layout_alarmclock_lable);
		Activity label = TestApp.follow(a, SettingstabActivity.class);
		TestApp.type(label, R.id.edit_table, "晨跑");
		TestApp.click(label, R.id.relayt_calte);
		back(a, label);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6. other is three
		// days later, wrapping around: Friday (5) gives (5 + 3) % 7 = 1, Monday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, other = (today + 3) % 7;
		repeat(a, today, other);
		// The stored repeat field has seven characters, one per day from Sunday, with '1' marking
		// a repeat day. With today Wednesday (3) and other Saturday (6), it is "0001001".
		char[] mask = "0000000".toCharArray();
		mask[today] = mask[other] = '1';
		TestApp.click(a, R.id.tv_preserve_alarmclock);

		List<AlarmClocks> stored = new AboutToRemind(a).selectalarmClocks();
		assertEquals(1, stored.size());
		AlarmClocks clock = stored.get(0);
		// The stored fields are member id, time, label, repeat mask and status, where "1" means
		// switched on.
		assertEquals(Arrays.asList("2", "06:30", "晨跑", new String(mask), "1"),
				Arrays.asList(clock.getMember_id(), clock.getTime(), clock.getLabel(), clock.getRepeat(), clock.getStatus()));
		assertEquals(Arrays.asList("06:30 晨跑, on"), rows(list));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Arrays.asList(6, 30, 0), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
		// The alarm fires daily at the next 06:30, so the trigger is strictly ahead and at most
		// one day away. The receiver gets the mask as Repeat_week and decides on each firing
		// whether to ring.
		long ahead = at.getTimeInMillis() - System.currentTimeMillis(); // the next 06:30
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
		assertEquals(MyAlarmReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals("晨跑", sent.getStringExtra("lable_title"));
		assertEquals(new String(mask), sent.getStringExtra("Repeat_week"));

		// Today is a repeat day: the alert opens, shows the label and rings until dismissed.
		Intent alert = fire(alarm);
		assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
		// The alert's sound source must be registered with ShadowMediaPlayer as a 3000 ms clip
		// before the alert prepares it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.alarm1),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<AlarmAlertActivity> ring = Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup();
		AlarmAlertActivity shown = ring.get();
		assertEquals("晨跑", ((TextView) shown.findViewById(R.id.tv_alarm_deloag_context)).getText().toString());
		// The player is read from the activity's mMediaPlayer field by reflection.
		MediaPlayer player = ReflectionHelpers.getField(shown, "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// After 10 s, longer than the 3 s clip, the sound still plays because it loops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(player.isPlaying());
		TestApp.click(shown, R.id.tv_alarm_deloag_queding);
		assertTrue(shown.isFinishing());
		// Running the lifecycle through to destroy must release the player, leaving it in the END
		// state.
		ring.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// Edited so that today is no longer a repeat day, at 07:15: the same alarm, updated, rings no more today.
		list.performItemClick(list.getChildAt(0), 0, 0);
		((WheelView) a.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) a.findViewById(R.id.mins)).setCurrentItem(15);
		// Only other stays ticked, so today is no longer a repeat day.
		repeat(a, other);
		TestApp.click(a, R.id.tv_preserve_alarmclock);
		// Saving an edit replaces the scheduled alarm rather than adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals("晨跑", shadowOf(alarm.operation).getSavedIntent().getStringExtra("lable_title"));
		// Fired on a day outside the mask, the receiver starts nothing.
		assertNull(fire(alarm));
		assertEquals(Arrays.asList("07:15 晨跑, on"), rows(list));

		// Switched off: kept, no longer scheduled, and the row shows it off.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The checkbox switches the reminder off; saving then cancels the alarm but keeps the row,
		// with status "0".
		TestApp.click(a, R.id.checkox_manager);
		TestApp.click(a, R.id.tv_preserve_alarmclock);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("0", new AboutToRemind(a).selectalarmClocks().get(0).getStatus());
		assertEquals(Arrays.asList("07:15 晨跑, off"), rows(list));

		// Deleted: no longer stored nor scheduled.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Deleting removes both the stored row and the schedule, and the page itself stays open.
		TestApp.click(a, R.id.btn_delete);
		assertTrue(new AboutToRemind(a).selectalarmClocks().isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, rows(list).size());
		assertFalse(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aReminderRingsOnItsRepeatDayWhateverThePhonesLanguage() {
		// The page is launched directly, without a login.
		AlarmClocksActivity a = TestApp.launch(AlarmClocksActivity.class);
		TestApp.click(a, R.id.img_more_alarmclock);
		// Today is the only repeat day, so firing now must open the alert under en-rUS just as
		// under zh-rCN.
		repeat(a, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		TestApp.click(a, R.id.tv_preserve_alarmclock);
		ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmAlertActivity.class.getName(), fire(alarm).getComponent().getClassName());
	}
}
