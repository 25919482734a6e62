package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.entity.Mission;
import velravo.vhs.healthrun.service.SportService;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.vhealth.R;

/**
 * The tests share static state: `played`, the App singleton and Constant's in-motion flag. So
 * phone() clears `played` at each test's start, and noRunLeft turns the flag off after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InMotionActivityTest {
	/** The raw clips the service's player was given, by their offset in the package, in order. */
	static final List<Long> played = Collections.synchronizedList(new ArrayList<Long>());

	/** The phone's part: GPS on, a media store for the camera's file, and any clip plays for 300 ms. */
	static void phone() {
		// The list is static, so clips played in an earlier test would otherwise be counted here.
		played.clear();
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.setupContentProvider(PersonalInformationActivityTest.MediaStandIn.class, MediaStore.AUTHORITY);
		// The service's player gets a file descriptor and an offset, and the offset is the only
		// thing clips() can match against, so each play is recorded by its offset.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(FileDescriptor fd, long offset) {
				played.add(offset);
				return "raw@" + offset;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every clip is 300 ms long with no preparation delay, so a warning finishes well
				// within one gps() step.
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
	}

	/** The raw clips by their offset in the package, as the service hands them to its player. */
	static List<Long> clips(int... raw) {
		List<Long> l = new ArrayList<Long>();
		for (int r : raw) {
			// This is the same start offset the transform records when the player opens this raw
			// resource.
			l.add(RuntimeEnvironment.getApplication().getResources().openRawResourceFd(r).getStartOffset());
		}
		return l;
	}

	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static ShadowApplication host() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static App app() {
		return App.getIns();
	}

	static String member() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("member_id", "");
	}

	/** A point this many metres north of the start. */
	static LatLng north(double metres) {
		// 111194.93 m is about one degree of latitude. So north(6) is 6 / 111194.93 ≈ 0.000054°
		// further north, with longitude fixed.
		return new LatLng(31.2304 + metres / 111194.93, 121.4737);
	}

	/** Lets real time pass (the run's clock is the wall clock) and the main looper's clock with it. */
	static void pause(long ms) {
		// This sleeps in 20 ms steps and advances the main looper by exactly the wall time that
		// passed. The two clocks never drift apart by more than one step.
		long last = System.currentTimeMillis(), end = last + ms;
		try {
			while (last < end) {
				Thread.sleep(20);
				long now = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
				last = now;
			}
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than returning with less time passed than asked.
			throw new AssertionError(e);
		}
	}

	/** The receiver's next fix, 1.1 s after the last one, accurate to 5 m. */
	static void gps(LatLng p) {
		// Each fix comes at least 1.1 s after the last. At 6 m a step that is about 5.5 m/s; at
		// 16000 m it is about 14.5 km/s.
		pause(1100);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p.latitude);
		l.setLongitude(p.longitude);
		l.setAccuracy(5);
		// Both the wall time and the elapsed-realtime stamp are current, whichever one the service
		// reads.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm()).simulateLocation(l);
		// This delivers the queued listener callbacks before the test takes its next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A run started as HealthRaceActivity starts one: the screen, then the service by its action. */
	static ActivityController<InMotionActivity> start() {
		ActivityController<InMotionActivity> a = Robolectric.buildActivity(InMotionActivity.class).setup();
		// The service is started by its action, not its class; service() checks that action.
		RuntimeEnvironment.getApplication().startService(new Intent(Constant.SPORT_SERVICE_ACTION));
		return a;
	}

	/** The run screen the activity started, as the system opens it. */
	static ActivityController<InMotionActivity> running(final Activity from) {
		final Intent[] next = new Intent[1];
		TestApp.waitUntil("InMotionActivity", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				// getNextStartedActivity pops the intent, so intents for other screens are
				// consumed and skipped while waiting.
				return next[0] != null && InMotionActivity.class.getName().equals(next[0].getComponent().getClassName());
			}
		});
		return Robolectric.buildActivity(InMotionActivity.class, next[0]).setup();
	}

	/** The system's part once the run screen has finished: its end, which stops its clock. */
	static void end(ActivityController<InMotionActivity> a) {
		// Only a screen that has finished itself is torn down here.
		assertTrue(a.get().isFinishing());
		a.pause().stop().destroy();
	}

	/** The host's part: creates the SportService the app started. */
	static ServiceController<SportService> service() {
		final Intent[] started = new Intent[1];
		TestApp.waitUntil("SportService started", new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = host().getNextStartedService()) != null;
			}
		});
		// This drains older stops so that stopped() waits for a stop from this run.
		while (host().getNextStoppedService() != null) {
			// stops asked before this run (the App's at its start)
		}
		assertEquals(Constant.SPORT_SERVICE_ACTION, started[0].getAction());
		return Robolectric.buildService(SportService.class, started[0]).create().startCommand(0, 1);
	}

	/** The host's part: destroys the service once the app (or the service itself) has stopped it. */
	static void stopped(ServiceController<SportService> service) {
		TestApp.waitUntil("SportService stopped", new Callable<Boolean>() {
			public Boolean call() {
				return host().getNextStoppedService() != null;
			}
		});
		service.destroy();
		// Once the service is destroyed, the in-motion flag must be off.
		assertFalse(Constant.getInMotion());
	}

	/** Answers the latest dialog with its button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	static void answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The mission list (its id) in the latest popup, once it holds n missions. */
	static ListView missions(final int id, final int n) {
		final ListView[] list = new ListView[1];
		TestApp.waitUntil(n + " missions", new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = host().getLatestPopupWindow();
				// The popup may not exist yet, or may hold no such list. The wait goes on until
				// the list holds exactly n missions.
				list[0] = p == null ? null : (ListView) p.getContentView().findViewById(id);
				return list[0] != null && list[0].getAdapter().getCount() == n;
			}
		});
		return list[0];
	}

	/** The run the replacement server holds for this member and action, or null. */
	static JSONObject uploaded(String member, String actionId) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("member_id", member));
		// This asks the server directly for the member's cloud data; the run is found by its
		// action_id.
		JSONArray runs = new JSONObject(HttpUtil.post(5000, 5000, "http://api.example/index.php?m=Interface&a=downloadCloudData", p))
				.getJSONObject("action_summary").getJSONArray("action_data");
		for (int k = 0; k < runs.length(); k++) {
			if (runs.getJSONObject(k).getString("action_id").equals(actionId)) {
				return runs.getJSONObject(k);
			}
		}
		return null;
	}

	static void notice(String message) {
		ShadowAlertDialog.reset();
		TestApp.launch(MenuActivity.class);
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@After
	public void noRunLeft() {
		Constant.setInMotion(false); // a failed test leaves no run for the next
	}

	@Test
	public void autoStopsSaveWhatTheyMayAndTheMenuSaysWhy() throws Exception {
		phone();
		TestApp.login("zhangwei", "123456");
		ActionLstTable runs = new ActionLstTable(RuntimeEnvironment.getApplication());

		// a jump of 16 km in a second: a car, nothing is kept
		ActivityController<InMotionActivity> a = start();
		ServiceController<SportService> s = service();
		gps(north(0));
		// A jump of 16000 m within about 1.1 s of the previous fix.
		gps(north(16000));
		gps(north(16006));
		stopped(s);
		end(a);
		assertNull(runs.queryLatestActionID(member()));
		notice(Constant.CHEAT_HIT);

		// three hours since the first fix: the run so far is kept
		a = start();
		s = service();
		gps(north(0));
		gps(north(6));
		// This moves the first fix three hours into the past, so the next fix sees a run over
		// three hours long without waiting.
		app().firstALocationTime -= 3 * 3600 * 1000L;
		gps(north(12));
		gps(north(18));
		stopped(s);
		end(a);
		String first = runs.queryLatestActionID(member());
		// Four fixes 6 m apart give 18 m, which is 0.018 km.
		assertEquals(0.018f, runs.queryData(member(), first).getDistance(), 0.001f);
		notice(Constant.TIME_OUT_HIT);

		// the battery at 10 % while another app is in front: the warning, then the run is kept
		a = start();
		s = service();
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// With a launcher on top, the app counts as not in front.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(other));
		gps(north(0));
		gps(north(6));
		// A level of 10 out of a scale of 100 is 10 %.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		gps(north(12));
		stopped(s);
		end(a);
		// `played` was cleared only at the test's start, so the two earlier runs played nothing
		// and this run played just the battery clip.
		assertEquals(clips(R.raw.battery), played);
		assertNotEquals(first, runs.queryLatestActionID(member()));
		// Three fixes 6 m apart give 12 m.
		assertEquals(0.012f, runs.queryData(member(), runs.queryLatestActionID(member())).getDistance(), 0.001f);
		notice(Constant.SAVE_HIT);
	}

	@Test
	public void switchingMissionsUploadsTheRunSoFarAndGoesOnFromHere() throws Exception {
		phone();
		Locale.setDefault(Locale.GERMANY); // a phone that writes decimal commas (Robolectric sets it again for each test)
		TestApp.login("zhangwei", "123456");
		TestApp.click(TestApp.launch(SettingActivity.class), R.id.cb_voice_setting); // the voice off
		ActivityController<InMotionActivity> c = start();
		InMotionActivity a = c.get();
		ServiceController<SportService> s = service();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
		// Fixes at 0, 8, 16 and 24 m.
		for (int m = 0; m <= 24; m += 8) {
			gps(north(m));
		}
		assertTrue(played.isEmpty()); // no low-battery warning: the run follows the voice switch
		final String before = String.valueOf(app().action_id);
		TestApp.click(a, R.id.layout_mode_in_motion);
		ListView list = missions(R.id.lv_mission_in_motion, 5);
		assertEquals("五月健步走挑战", ((Mission) list.getAdapter().getItem(1)).getMission_name());
		list.performItemClick(null, 1, 1);
		answer(AlertDialog.BUTTON_POSITIVE);

		assertNotEquals(before, String.valueOf(app().action_id));
		// The new run starts at zero. Under a German default locale the dot shows that the
		// distance is not formatted with the default locale.
		assertEquals("五月健步走挑战 0.00", text(a, R.id.tv_everyday_mission_in_motion) + " " + text(a, R.id.tv_sport_distance_in_motion));
		AMap map = ((MapView) a.findViewById(R.id.map_in_motion)).getMap();
		// The marker stays at the runner's last fix, not at the first run's start.
		assertEquals(north(24), map.getMapScreenMarkers().get(0).getPosition());
		final ActionLstTable runs = new ActionLstTable(a);
		TestApp.waitUntil("the run so far uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(runs.queryData(member(), before).getUpload());
			}
		});
		JSONObject run = uploaded(member(), before);
		assertEquals(0.024, run.getDouble("distance"), 0.001);
		assertEquals(2, run.getJSONArray("action_detail").length());

		// a switch with one fix, too short to keep, then one made offline: each goes on from where the runner is
		gps(north(30));
		TestApp.click(a, R.id.layout_mode_in_motion);
		missions(R.id.lv_mission_in_motion, 5).performItemClick(null, 2, 2);
		assertEquals(north(30) + " " + before, map.getMapScreenMarkers().get(0).getPosition() + " " + runs.queryLatestActionID(member()));
		for (int m = 30; m <= 42; m += 6) {
			gps(north(m));
		}
		pause(1100); // the screen's clock shows the 12 m
		String third = String.valueOf(app().action_id);
		TestApp.click(a, R.id.layout_mode_in_motion);
		list = missions(R.id.lv_mission_in_motion, 5);
		// The network is dropped after the list is open, so only the switch itself is made
		// offline.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 1, 1);
		assertEquals(north(42), map.getMapScreenMarkers().get(0).getPosition());
		// Fixes at 30, 36 and 42 m: the third run is saved with its 12 m.
		assertEquals(0.012f, runs.queryData(member(), third).getDistance(), 0.001f);

		// the new run has no fix: stop ends it
		TestApp.click(a, R.id.btn_finish_stop_in_motion);
		stopped(s);
		end(c);
	}
}
