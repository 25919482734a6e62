/*
 * Drives the sport history, record and medal screens end to end under Robolectric by logging in,
 * saving three runs through the app's own stop path and comparing the texts the screens then show.
 * A run is made by putting two track points and its totals into the App's run state and calling
 * SaveSportInfoUtil.stopRun, so each run is set up and saved before the next one begins. Screens
 * are reached by tapping a view and following the intent it starts, and background loads are
 * awaited before reading. Several views' texts are joined with '|' so one assertEquals checks a
 * whole header or row.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.service.SportService;
import velravo.vhs.healthrun.util.SaveSportInfoUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SportHistoryActivityTest {
	/**
	 * Used both for the points' record times and for the start strings that run returns, so both
	 * are in the same "yyyy-MM-dd HH:mm:ss" form.
	 */
	static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** This day of the month (0: today's) at hour:minute, months back. */
	static Calendar at(int monthsBack, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The month is shifted before the day is set; Calendar.add clamps the day to the shorter
		// month, so day 0 keeps today's day only where that month has it.
		c.add(Calendar.MONTH, -monthsBack);
		// For example at(1, 15, 7, 0) gives the 15th of last month at 07:00:00.000, and at(0, 0,
		// 0, 10) gives today at 00:10.
		c.set(Calendar.DAY_OF_MONTH, day == 0 ? c.get(Calendar.DAY_OF_MONTH) : day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so action_id and the formatted start are exact to
		// the minute and match across calls.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A run as the SportService leaves it when it is stopped (the App's run state), saved by the app's own save path. */
	static String run(Activity a, Calendar start, int seconds, int metres, int calorie, int steps) {
		App app = App.getIns();
		// The run's id is its start time in milliseconds; both points' times are counted from it.
		app.action_id = start.getTimeInMillis();
		// Two points per run, a start (k = 0) and an end (k = 1) placed seconds later, e.g. 1500 s
		// puts the end 25 minutes after the start.
		for (int k = 0; k < 2; k++) {
			Point p = new Point();
			p.setRecord_time(DF.format(new Date(app.action_id + k * seconds * 1000L)));
			// 111194.93 is metres per degree of latitude on a sphere of radius 6371 km (6371000 ×
			// π / 180), so the end point lies the given metres due north of the start.
			p.setLat(31.2304 + k * metres / 111194.93);
			p.setLon(121.4737);
			app.point_lst.add(p);
		}
		// The totals are set directly instead of being worked out from the two points.
		app.sport_distance = metres;
		app.calorie = calorie;
		app.step_number = steps;
		SportService.isAoto_finish = false;
		// The member id comes from the "user_info" preferences, or "" when none is stored there.
		SaveSportInfoUtil.stopRun(a, a.getSharedPreferences("user_info", 0).getString("member_id", ""));
		return DF.format(start.getTime());
	}

	/** lina's home screen after two runs today and one on the 15th of last month. */
	static MenuActivity runs(String[] starts) {
		MenuActivity menu = TestApp.login("lina", "123456");
		// Both of today's runs start after midnight and end by 01:56:40, so they stay on today's
		// date; run 0 covers 6 km in 25 minutes, 14.4 km/h.
		starts[0] = run(menu, at(0, 0, 0, 10), 1500, 6000, 650, 7000); // fastest, most calories
		starts[1] = run(menu, at(0, 0, 0, 50), 4000, 4500, 300, 5000); // longest time
		starts[2] = run(menu, at(1, 15, 7, 0), 3600, 10500, 500, 12000); // farthest
		return menu;
	}

	/**
	 * Taps the view with that id on from and returns the screen of class next that the tap starts.
	 */
	static Activity open(Activity from, int id, Class<?> next) {
		TestApp.click(from, id);
		return TestApp.follow(from, next);
	}

	/** The run screen once it shows a run. */
	static Activity shows(final Activity run) {
		TestApp.waitUntil("the run", new Callable<Boolean>() {
			public Boolean call() {
				// A distance of "0.00" is taken to mean the run is not yet shown.
				return !text(run, R.id.tv_sport_distance_sport_completed).equals("0.00");
			}
		});
		return run;
	}

	static String shown(Activity a, int... ids) {
		return shown(a.getWindow().getDecorView(), ids);
	}

	/**
	 * Each id must name a TextView; three views give "a|b|c|", with a trailing bar.
	 */
	static String shown(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return b.toString();
	}

	static String label(View chart, int axis, int k) {
		// The chart's child at index axis holds its labels; a negative k counts from the end, so
		// -1 is the last label.
		ViewGroup labels = (ViewGroup) ((ViewGroup) chart).getChildAt(axis);
		return ((TextView) labels.getChildAt(k < 0 ? labels.getChildCount() + k : k)).getText().toString();
	}

	@Test
	public void historyShowsTheMonthsRunsAndOpensOne() {
		String[] starts = new String[3];
		MenuActivity menu = runs(starts);
		Activity h = open(open(menu, R.id.btn_health_me_menu, MeActivity.class), R.id.layout_history_me, SportHistoryActivity.class);
		TestApp.loaded(h, R.id.pb_sport_history);
		Calendar now = Calendar.getInstance();
		int[] month = { R.id.tv_date_sport_history, R.id.tv_sport_times_sport_history, R.id.tv_seconds_sport_history,
				R.id.tv_sport_distance_sport_history, R.id.tv_step_sport_history, R.id.tv_calorie_sport_history };
		// This month has runs 0 and 1: 1500 + 4000 s = 5500 s = 1:31:40, 6 + 4.5 = 10.50 km and
		// 650 + 300 = 950 kcal.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月|2|1:31:40|10.50|12000|950|", shown(h, month));
		ListView list = (ListView) h.findViewById(R.id.lv_graphic_sport_history);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// Row 0 is the later run at 00:50, so the newest run comes first; substring(5, 7) and (8,
		// 10) take the month and day out of the start string.
		assertEquals(starts[1].substring(5, 7) + "月" + starts[1].substring(8, 10) + "日| 00:50|1:06:40|4.50|5000|300|",
				shown(row, R.id.tv_sport_date_item_sport_history, R.id.tv_sport_hour_item_sport_history, R.id.tv_sport_time_item_sport_history,
						R.id.tv_sport_distance_item_sport_history, R.id.tv_sport_step_item_sport_history, R.id.tv_sport_calorie_item_sport_history));

		// the chart of daily kilometres: 10.5 today, up to the last day of the month
		TestApp.click(h, R.id.btn_switch_sport_history);
		View chart = h.findViewById(R.id.chart_view_sport_history);
		// The switch shows the chart and hides the list layout; the second click switches back.
		assertTrue(chart.isShown() && !h.findViewById(R.id.layout_graphic_sport_history).isShown());
		// The last label of the second axis must be the number of days in this month, so the chart
		// runs to month end.
		assertEquals("11 " + now.getActualMaximum(Calendar.DAY_OF_MONTH), label(chart, 0, 0) + " " + label(chart, 1, -1));
		TestApp.click(h, R.id.btn_switch_sport_history);
		assertTrue(list.isShown());

		TestApp.click(h, R.id.btn_pre_month_sport_history);
		TestApp.loaded(h, R.id.pb_sport_history);
		// The expected header moves back with the screen: last month holds run 2 only, 3600 s =
		// 1:00:00.
		now.add(Calendar.MONTH, -1);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月|1|1:00:00|10.50|12000|500|", shown(h, month));
		TestApp.click(h, R.id.btn_next_month_sport_history);
		TestApp.loaded(h, R.id.pb_sport_history);
		// Going forward again reloads this month's two rows.
		assertEquals(2, list.getAdapter().getCount());

		// a row opens its run, the race card the latest
		int[] run = { R.id.tv_title_sport_completed, R.id.btn_back_sport_completed, R.id.tv_sport_time_sport_completed,
				R.id.tv_sport_distance_sport_completed, R.id.tv_burn_sport_completed, R.id.tv_step_number_sport_completed };
		// Row 1 is the earlier run (00:10), whose detail shows 0:25:00, 6.00 km, 650 kcal and 7000
		// steps, with "运动历史" on the back button.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("运动详细|运动历史|0:25:00|6.00|650|7000|", shown(shows(TestApp.follow(h, SportCompletedActivity.class)), run));
		Activity race = open(menu, R.id.btn_health_race_menu, HealthRaceActivity.class);
		// The race screen's history card opens the latest run, run 1, and its back button reads
		// "返回".
		assertEquals("运动详细|返回|1:06:40|4.50|300|5000|", shown(shows(open(race, R.id.layout_history_data_health_race, SportCompletedActivity.class)), run));
	}

	@Test
	public void recordsAndMedalsOfTheRunsSaved() {
		String[] starts = new String[3];
		Activity me = open(runs(starts), R.id.btn_health_me_menu, MeActivity.class);
		final Activity r = open(me, R.id.layout_record_me, SportRecordActivity.class);
		TestApp.waitUntil("the records", new Callable<Boolean>() {
			public Boolean call() {
				return text(r, R.id.tv_finish_time_speed_sport_record).length() > 0;
			}
		});
		// Each record is paired with the start of the run that set it: longest time run 1,
		// farthest run 2, most calories run 0, and the top speed of 14.40 km/h is run 0's 6 km in
		// 25 minutes.
		assertEquals("1:06:40|" + starts[1] + "|10.50|" + starts[2] + "|650|" + starts[0] + "|14.40|" + starts[0] + "|",
				shown(r, R.id.tv_time_sport_record, R.id.tv_finish_time_time_sport_record, R.id.tv_distance_sport_record,
						R.id.tv_finish_time_distance_sport_record, R.id.tv_calorie_sport_record, R.id.tv_finish_time_calorie_sport_record,
						R.id.tv_speed_sport_record, R.id.tv_finish_time_speed_sport_record));

		// two runs today: the first run-count medal; 10.5 km at once and 21 km in all: the first four distance medals
		final Activity m = open(me, R.id.layout_medal_me, SportMedalActivity.class);
		TestApp.waitUntil("the medals", new Callable<Boolean>() {
			public Boolean call() {
				// The distance medal count is read last to appear, so the waits end only once it
				// reads "4".
				return text(m, R.id.tv_sport_distance_medal_number).equals("4");
			}
		});
		assertEquals("1", text(m, R.id.tv_sport_times_medal_number));
		int[] ids = { R.id.sport_times_medal_1, R.id.sport_times_medal_2, R.id.sport_distance_medal_1, R.id.sport_distance_medal_4,
				R.id.sport_distance_medal_5 };
		int[] images = { R.drawable.sport_times_medal1, R.drawable.sport_times_medal_first_floor_no, R.drawable.sport_distance_medal1,
				R.drawable.sport_distance_medal4, R.drawable.sport_distance_medal_no };
		for (int k = 0; k < ids.length; k++) {
			// Robolectric's shadow gives the drawable resource each medal image was made from: the
			// first run-count medal and distance medals 1 and 4 are earned, while run-count medal
			// 2 and distance medal 5 are not.
			assertEquals(images[k], shadowOf(((ImageView) m.findViewById(ids[k])).getDrawable()).getCreatedFromResId());
		}
		Activity rule = open(m, R.id.btn_rule, SportMedalRuleActivity.class);
		TestApp.click(rule, R.id.btn_back_sport_medal);
		// The back button on the rule screen finishes it.
		assertTrue(rule.isFinishing());
	}
}
