/*
 * Tests the race screen from the start dialog through a tracked run to its saved and uploaded
 * record. Helpers from InMotionActivityTest set up the phone's GPS, feed fixes along a line
 * northwards, answer dialogs, pause for the app's timers and drive SportService. created lists the
 * raw clips behind each MediaPlayer.create player, row renders one mission row, and background
 * reads which drawable the stop/finish button shows. One test runs the daily mission and checks
 * the display, the local rows, the summary and the upload; one runs events with time rules and
 * switches events mid-run; two cover cancelling the countdown, missing GPS and a missing network.
 * @After clears the in-motion flag.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.InMotionActivityTest.answer;
import static velravo.vhs.healthrun.InMotionActivityTest.clips;
import static velravo.vhs.healthrun.InMotionActivityTest.gps;
import static velravo.vhs.healthrun.InMotionActivityTest.member;
import static velravo.vhs.healthrun.InMotionActivityTest.north;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.service.SportService;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthRaceActivityTest {

	/** The clips the app's MediaPlayer.create players were made from, in order. */
	private static List<Integer> created(List<ShadowMediaPlayer> players) {
		List<Integer> l = new ArrayList<Integer>();
		// The create listener appends from whatever thread creates a player, so reading and
		// writing both lock the same list.
		synchronized (players) {
			for (ShadowMediaPlayer p : players) {
				// Only players built from a raw resource have a positive source id; players given
				// another source are skipped.
				if (p.getSourceResId() > 0) {
					l.add(p.getSourceResId());
				}
			}
		}
		return l;
	}

	/** The mission row as the list shows it: name, target, done. */
	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.tv_mission_name_mission_item)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_mission_target_mission_item)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_mission_completed_mission_item)).getText();
	}

	@After
	public void noRunLeft() {
		Constant.setInMotion(false); // a failed test leaves no run for the next
	}

	private static int background(Activity a, int id) {
		// The drawable's resource id tells the stop button apart from the finish button.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void dailyMissionCountsDownThenTheRunIsTrackedSavedAndUploaded() throws Exception {
		InMotionActivityTest.phone();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener is registered before any screen opens, so every player created afterwards
		// is recorded.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (players) {
					players.add(shadow);
				}
			}
		});
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		String id = member();
		ActionSummaryTable sums = new ActionSummaryTable(menu);
		Summary before = sums.queryData(id);
		before.setHonor_action_times("01100000"); // medals for 7 and 15 runs, earned on another phone
		// Steps start at 1000, so the summary checked after the run expects 1000 plus this run's
		// steps.
		before.setStep(1000);
		sums.updateData(before);
		players.clear(); // the home screen's own sounds

		TestApp.click(menu, R.id.btn_health_race_menu);
		Activity race = TestApp.follow(menu, HealthRaceActivity.class);
		assertEquals(View.VISIBLE, race.findViewById(R.id.layout_click_to_start_health_race).getVisibility());
		TestApp.click(race, R.id.btn_start_health_race);
		// The positive answer picks the daily mission; the other tests use the negative one for
		// all missions.
		answer(AlertDialog.BUTTON_POSITIVE); // 每日任务
		ListView list = InMotionActivityTest.missions(R.id.lv_mission_health_race, 1);
		assertEquals("每日任务 " + new GoalHistoryTable(menu).queryData(id).getCalorie() + "千卡 0千卡", row(list, 0));
		ActivityController<InMotionActivity> c = InMotionActivityTest.running(race);
		// The countdown plays "five" and then alarm4 down to alarm1, one new player per clip.
		assertEquals(Arrays.asList(R.raw.five, R.raw.alarm4, R.raw.alarm3, R.raw.alarm2, R.raw.alarm1), created(players));
		ServiceController<SportService> s = InMotionActivityTest.service();
		InMotionActivity a = c.get();
		assertEquals("每日任务", text(a, R.id.tv_everyday_mission_in_motion));
		// The run's action id keys its row in the local tables and in the uploaded record.
		String aid = String.valueOf(InMotionActivityTest.app().action_id);

		// 204 m north, 6 m a fix, a fix a little over a second: a brisk runner
		float metres = 0;
		gps(north(0));
		for (int k = 1; k <= 34; k++) {
			gps(north(6 * k));
			// metres sums the same line distance the app measures, so the expected values use the
			// app's own measure rather than a flat 6 × 34.
			metres += AMapUtils.calculateLineDistance(north(6 * k - 6), north(6 * k));
			if (k == 10) { // a photo on the way
				TestApp.click(a, R.id.btn_camera_in_motion);
				IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
				// The capture intent's output URI names the file the app expects; a blank
				// 1600×1200 JPEG is written there before the result is returned.
				File f = new File(shot.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
				assertTrue(ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", f));
				shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
				assertEquals("已拍照", TestApp.toast());
			}
		}
		// Lets the app's timers tick past the last fix so that distance, calories and steps are
		// redrawn.
		InMotionActivityTest.pause(1100);
		SharedPreferences u = a.getSharedPreferences("user_info", Context.MODE_PRIVATE); // the BMR from the profile
		int age = Integer.parseInt(TimeUtil.getStringNowYear()) - Integer.parseInt(u.getString("birth", "").substring(0, 4));
		float weight = Float.parseFloat(u.getString("weight", ""));
		int height = Integer.parseInt(u.getString("height", ""));
		// Sex "1" uses the first formula: weight 60, height 170 and age 30 give 822 + 850 − 204 +
		// 66 = 1534; the cast truncates.
		int bmr = (int) ("1".equals(u.getString("sex", "")) ? 13.7 * weight + 5 * height - 6.8 * age + 66
				: 9.6 * weight + 1.8 * height - 4.7 * age + 655);
		// With about 204 m and a BMR of 1534, 204 × 1534 × 0.038 / 1000 ≈ 11.89, which truncates
		// to 11.
		int calorie = (int) (metres * (float) bmr * 0.038 / 1000); // above 10.5 km/h
		// With height 170: 204 × 230 / 170 = 276 steps.
		int steps = (int) (metres * 230 / height);
		DecimalFormat km = new DecimalFormat("0.00");
		// Rounding down means 0.2049 km shows as "0.20" and never rounds up to the next hundredth.
		km.setRoundingMode(RoundingMode.FLOOR);
		assertEquals(km.format(metres / 1000) + " " + calorie + " " + steps, text(a, R.id.tv_sport_distance_in_motion) + " "
				+ text(a, R.id.tv_burn_in_motion) + " " + text(a, R.id.tv_step_number_in_motion));
		String[] hms = text(a, R.id.tv_sport_time_in_motion).split(":");
		// 34 fixes a little over a second apart plus the pause make at least 38 seconds on the
		// clock.
		assertTrue(Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]) >= 38);
		AMap map = ((MapView) a.findViewById(R.id.map_in_motion)).getMap();
		assertEquals(north(204), map.getMapScreenMarkers().get(0).getPosition());
		// The marker sits on the last fix, and the polyline holds the first fix plus the 34 that
		// follow it.
		assertEquals(35, map.getPolylines().get(0).getPoints().size());
		assertEquals(R.drawable.btn_stop, background(a, R.id.btn_finish_stop_in_motion));

		TestApp.click(a, R.id.btn_finish_stop_in_motion);
		// The positive answer uploads the run.
		answer(AlertDialog.BUTTON_POSITIVE); // upload
		InMotionActivityTest.stopped(s);
		assertEquals(SportCompletedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		InMotionActivityTest.end(c);
		final ActionLstTable runs = new ActionLstTable(a);
		final String run = aid;
		// The upload runs asynchronously and sets the row's upload flag to "1" when it finishes.
		TestApp.waitUntil("the run uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(runs.queryData(member(), run).getUpload());
			}
		});
		ActionLst saved = runs.queryData(id, aid);
		assertEquals(metres / 1000, saved.getDistance(), 0.0001f);
		// Daily mission runs are saved with action mode 0 and score 1.
		assertEquals(calorie + " " + steps + " 0 1", saved.getCalorie() + " " + saved.getStep() + " " + saved.getAction_mode() + " " + saved.getScore());
		assertTrue(saved.getSeconds() >= 36);
		int points = new ActionDetailTable(a).queryData(aid).size();
		assertTrue(points >= 9);
		Summary after = sums.queryData(id);
		// One run and rank 1; the medal string is unchanged and honor_num 2 counts its two preset
		// medals; steps and calories add this run's values, and experience is 1.
		assertEquals("1 1 01100000 2 " + (1000 + steps) + " " + calorie + " 1", after.getTimes() + " " + after.getRank() + " "
				+ after.getHonor_action_times() + " " + after.getHonor_num() + " " + after.getStep() + " " + after.getCalorie() + " "
				+ after.getExperience());
		JSONObject up = InMotionActivityTest.uploaded(id, aid);
		// The upload must carry the same seconds, calories and steps as the saved row, with one
		// detail entry per stored point.
		assertEquals(saved.getSeconds() + " " + calorie + " " + steps + " " + points, up.getInt("seconds") + " " + up.getInt("calorie")
				+ " " + up.getInt("step") + " " + up.getJSONArray("action_detail").length());
		// The photo is sent as fourteen digits followed by ".jpg".
		assertTrue(up.getString("photo").matches("\\d{14}\\.jpg"));
		assertEquals(metres / 1000, up.getDouble("distance"), 0.0001);

		// the totals card: this run and the member's summary
		Activity again = TestApp.launch(HealthRaceActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_history_data_health_race).getVisibility());
		assertEquals("里程" + new DecimalFormat("0.00").format(saved.getDistance()) + "公里， 1 " + TimeUtil.getStringNowDate(),
				text(again, R.id.tv_one_sport_distance_health_race) + " " + text(again, R.id.tv_times_health_race) + " "
						+ text(again, R.id.tv_latest_sport_time_health_race));
	}

	@Test
	public void allMissionsShowTodaysProgressAndTheTimeRulesEndWithTheirPrompts() throws Exception {
		InMotionActivityTest.phone();
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		// runs earlier today, saved as the app saves a stopped run: 59:55 for the morning-run event
		// (10 km or 60 minutes), and 59:55 for the time-only event (60 minutes)
		InMotionActivityTest.app().action_mode = 102;
		// action_mode is set on the app before each stored run so the saved row carries that
		// event; 3595 seconds is 59:55.
		SportHistoryActivityTest.run(menu, SportHistoryActivityTest.at(0, 0, 0, 0), 3595, 1500, 100, 2000);
		InMotionActivityTest.app().action_mode = 106;
		SportHistoryActivityTest.run(menu, SportHistoryActivityTest.at(0, 0, 0, 1), 3595, 100, 10, 100);
		final ActionLstTable runs = new ActionLstTable(menu);

		TestApp.click(menu, R.id.btn_health_race_menu);
		Activity race = TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.btn_start_health_race);
		answer(AlertDialog.BUTTON_NEGATIVE); // 所有任务
		// All five missions are listed, each with today's progress.
		ListView list = InMotionActivityTest.missions(R.id.lv_mission_health_race, 5);
		assertEquals("五月健步走挑战 20.0公里 0.0公里", row(list, 1));
		// The morning event shows the 1.5 km and 59:55 of the earlier run against its targets of
		// 10 km and one hour.
		assertEquals("晨跑打卡月 10.0公里,1:00:00 1.5公里,0:59:55", row(list, 2));
		assertEquals("全民健康跑  0.0公里,0:00:00", row(list, 3));
		assertEquals("耐力一小时 1:00:00 0:59:55", row(list, 4));
		// Item 2 is the morning-run event.
		list.performItemClick(null, 2, 2);
		ActivityController<InMotionActivity> c = InMotionActivityTest.running(race);
		ServiceController<SportService> s = InMotionActivityTest.service();
		InMotionActivity a = c.get();
		assertEquals("晨跑打卡月", text(a, R.id.tv_everyday_mission_in_motion));

		gps(north(0));
		gps(north(6));
		// Once movement starts, the button shows stop.
		assertEquals(R.drawable.btn_stop, background(a, R.id.btn_finish_stop_in_motion));
		for (int m = 12; m <= 36; m += 6) {
			gps(north(m));
		}
		// five seconds more make the hour: the prompt, clip after clip, and the button says finish
		InMotionActivityTest.pause(1100);
		// The prompt is three clips in order, and the button turns to finish.
		assertEquals(clips(R.raw.rule3no_prefix, R.raw.nine, R.raw.rule3no_suffix), InMotionActivityTest.played);
		assertEquals(R.drawable.btn_finish, background(a, R.id.btn_finish_stop_in_motion));

		// switched to the time-only event: the run so far is kept, and five seconds of a new one make the hour
		TestApp.click(a, R.id.layout_mode_in_motion);
		// Item 4 of the in-motion list is the time-only event.
		InMotionActivityTest.missions(R.id.lv_mission_in_motion, 5).performItemClick(null, 4, 4);
		answer(AlertDialog.BUTTON_NEGATIVE); // keep it on the phone
		ActionLst saved = runs.queryData(member(), runs.queryLatestActionID(member()));
		// The run so far stays on the phone, not uploaded, with mode 102.
		assertEquals("0 102", saved.getUpload() + " " + saved.getAction_mode()); // kept for the mission it was run for
		// Six fixes 6 m apart cover 36 m, saved as 0.036 km.
		assertEquals(0.036f, saved.getDistance(), 0.001f);
		List<Long> played = InMotionActivityTest.played;
		// Clearing the list lets the next prompt be checked on its own.
		played.clear();
		gps(north(36));
		assertEquals(R.drawable.btn_stop, background(a, R.id.btn_finish_stop_in_motion));
		for (int m = 42; m <= 66; m += 6) {
			gps(north(m));
		}
		// Polls at most 50 × 100 ms, five seconds, until the suffix clip has played.
		for (int k = 0; k < 50 && !played.contains(clips(R.raw.rule2_suffix).get(0)); k++) {
			InMotionActivityTest.pause(100); // the prompt: the run's minutes and seconds, clip after clip
		}
		// Only the first and last clips are fixed; the ones between depend on the run's minutes
		// and seconds.
		assertEquals(clips(R.raw.rule2_prefix, R.raw.rule2_suffix), Arrays.asList(played.get(0), played.get(played.size() - 1)));
		assertEquals(R.drawable.btn_finish, background(a, R.id.btn_finish_stop_in_motion));
		TestApp.click(a, R.id.btn_finish_stop_in_motion);
		answer(AlertDialog.BUTTON_NEGATIVE);
		InMotionActivityTest.stopped(s);
		InMotionActivityTest.end(c);
		// The second run is saved under the time-only event.
		assertEquals(106, runs.queryData(member(), runs.queryLatestActionID(member())).getAction_mode());
	}

	@Test
	public void closingTheCountdownWithBackStartsNoRunAndAStartAfterItDoes() {
		InMotionActivityTest.phone();
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.click(menu, R.id.btn_health_race_menu);
		Activity race = TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.btn_start_health_race);
		answer(AlertDialog.BUTTON_POSITIVE); // 每日任务
		View pop = InMotionActivityTest.missions(R.id.lv_mission_health_race, 1).getRootView();
		// A full back press, key down then key up, closes the mission popup.
		pop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(InMotionActivityTest.host().getLatestPopupWindow().isShowing());
		// 6500 ms is past the end of the countdown, and still no run started, because back
		// cancelled it.
		InMotionActivityTest.pause(6500); // past the end of the count
		assertNull(shadowOf(race).getNextStartedActivity());

		TestApp.click(race, R.id.btn_start_health_race);
		answer(AlertDialog.BUTTON_POSITIVE);
		// A start after the cancel counts down again and opens InMotionActivity, so the cancel
		// left nothing behind to block it.
		InMotionActivityTest.pause(6500);
		assertEquals(InMotionActivity.class.getName(), shadowOf(race).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithoutGpsOpensTheLocationSettingsAndAllMissionsNeedTheNetwork() {
		InMotionActivityTest.phone();
		Activity race = TestApp.launch(HealthRaceActivity.class);
		// With GPS off, starting asks for the location settings instead of opening the mission
		// choice.
		shadowOf(InMotionActivityTest.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TestApp.click(race, R.id.btn_start_health_race);
		assertEquals("请开启GPS卫星定位", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE); // 设置
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(race).getNextStartedActivity().getAction());

		shadowOf(InMotionActivityTest.lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A null active network makes the all-missions choice show the network message in the undo
		// bar and start nothing.
		shadowOf((ConnectivityManager) race.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestApp.click(race, R.id.btn_start_health_race);
		answer(AlertDialog.BUTTON_NEGATIVE); // 所有任务
		assertEquals("请检查网络连接", text(race, R.id.undobar_message));
		assertNull(shadowOf(race).getNextStartedActivity());
	}
}
