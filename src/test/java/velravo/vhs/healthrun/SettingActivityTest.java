/*
 * Exercises the settings screen, reached from the home menu through the me screen, against the
 * in-process BackendServer. Tests swap handlers in its ACTIONS map to record or fail requests, and
 * always put the original back in a finally block. settings navigates to the screen, waitBar polls
 * the prompt bar through RegistActivityTest.bar, and next reads the class of the next started
 * activity. The tests cover the voice switch and the version check, feedback, the paged
 * introduction and guide, and the authorization list. They also cover syncing runs up to the
 * server and back down to a freshly cleared install, and the sync failure messages.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import velravo.vhs.backend.Action;
import velravo.vhs.backend.BackendServer;
import velravo.vhs.backend.Request;
import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionStepTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.entity.Step;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.entity.SystemMessage;
import velravo.vhs.healthrun.util.CloudUploadUtil;
import velravo.vhs.healthrun.util.SaveSportInfoUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.healthrun.widget.PageControlView;
import velravo.vhs.healthrun.widget.ScrollViewGroup;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingActivityTest {

	/** Home → 我 → 设置, through the real screens. */
	static SettingActivity settings(MenuActivity menu) {
		TestApp.click(menu, R.id.btn_health_me_menu);
		Activity me = TestApp.follow(menu, MeActivity.class);
		TestApp.click(me, R.id.layout_setting_me);
		// The me screen has to be followed before its setting row can be clicked, because each
		// step acts on the activity the previous follow returned.
		return (SettingActivity) TestApp.follow(me, SettingActivity.class);
	}

	/** Waits for the screen's top prompt bar to say text. */
	static void waitBar(final Activity a, final String text) {
		TestApp.waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(RegistActivityTest.bar(a));
			}
		});
	}

	static String next(Activity a) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call sees a
		// new start. With nothing started it returns null and this line throws a
		// NullPointerException instead of failing an assertion.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsSwitchTheVoiceCheckTheVersionAndOpenEachPage() throws Exception {
		MenuActivity menu = TestApp.login("wangqiang", "123456");
		SettingActivity s = settings(menu);
		CheckBox voice = (CheckBox) s.findViewById(R.id.cb_voice_setting);
		// The voice switch starts checked. Each click flips the flag that queryVoice("3") reads,
		// from "1" to "0" and back.
		assertTrue(voice.isChecked());
		voice.performClick();
		assertEquals("0", new ActionSummaryTable(s).queryVoice("3"));
		// Relaunching the menu is the check itself: with voice off, login_date in sound_info stays
		// empty, and with it on it becomes today's date from TimeUtil.
		TestApp.launch(MenuActivity.class); // no greeting with the voice off
		assertEquals("", s.getSharedPreferences("sound_info", 0).getString("login_date", ""));
		voice.performClick();
		assertEquals("1", new ActionSummaryTable(s).queryVoice("3"));
		TestApp.launch(MenuActivity.class);
		assertEquals(TimeUtil.getStringNowDate(), s.getSharedPreferences("sound_info", 0).getString("login_date", ""));

		TestApp.click(s, R.id.layout_version_setting);
		waitBar(s, "当前已是最新版本");
		// Keeps the current dialog so the wait can tell when a new alert appears;
		// getLatestAlertDialog returns the same object until another dialog is shown.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		JSONObject version = Store.db.getJSONObject("version");
		// A stored version name of "1.1" makes the server report a newer version. The finally
		// block restores "1.0" even if the wait times out.
		version.put("name", "1.1");
		try {
			TestApp.click(s, R.id.layout_version_setting);
			TestApp.waitUntil("update dialog", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != before;
				}
			});
		} finally {
			version.put("name", "1.0");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The update dialog's message is the content text from the server's version record.
		assertEquals(version.getString("content"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(s).getNextStartedActivity();
		// The download opens as an ACTION_VIEW intent whose data is the server's download address.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/vhealth", download.getDataString());

		// rows and pages are parallel arrays: clicking rows[k] must start pages[k]. Because next
		// consumes each intent, every loop pass sees only the start from its own click.
		int[] rows = { R.id.layout_AlarmClocks_auth_setting, R.id.layout_operating_auth_setting, R.id.layout_opinion_setting,
				R.id.layout_product_introduce_setting, R.id.layout_operating_guide_setting };
		Class<?>[] pages = { AlarmClocksActivity.class, AuthPageActivity.class, FeedBackActivity.class,
				ProductIntroduceActivity.class, UserGuideActivity.class };
		for (int k = 0; k < rows.length; k++) {
			TestApp.click(s, rows[k]);
			assertEquals(pages[k].getName(), next(s));
		}
		// The first row's first child is its label.
		assertEquals("运动提醒", ((TextView) ((ViewGroup) s.findViewById(rows[0])).getChildAt(0)).getText().toString());
		TestApp.click(s, R.id.btn_back_setting);
		// Back finishes the settings screen rather than starting another one.
		assertTrue(s.isFinishing());
	}

	@Test
	public void feedbackIsSentAndShowsInTheAssistantList() {
		MenuActivity menu = TestApp.login("lina", "123456");
		SettingActivity s = settings(menu);
		TestApp.click(s, R.id.layout_opinion_setting);
		FeedBackActivity f = (FeedBackActivity) TestApp.follow(s, FeedBackActivity.class);
		TextView left = (TextView) f.findViewById(R.id.tv_left_feed_back);
		// Sending with empty content is refused with a prompt and does not finish the screen.
		TestApp.click(f, R.id.btn_send_feed_back);
		waitBar(f, "请输入反馈内容");
		TestApp.type(f, R.id.et_content_feed_back, new String(new char[130]).replace('\0', '跑'));
		// 130 characters leave the counter at "0", not 128 − 130 = −2, and turn it fully opaque
		// red (0xFFFF0000).
		assertEquals("0", left.getText().toString());
		assertEquals(0xFFFF0000, left.getCurrentTextColor());
		// The nanoTime suffix makes the text unique, so the later lookup cannot match feedback
		// left by an earlier run.
		final String text = "希望增加配速提醒" + System.nanoTime();
		TestApp.type(f, R.id.et_content_feed_back, text);
		// The counter shows 128 minus the text's length, here 8 characters of prefix plus the
		// digits of nanoTime.
		assertEquals(String.valueOf(128 - text.length()), left.getText().toString());
		TestApp.click(f, R.id.btn_send_feed_back);
		final Activity done = f;
		// The feedback screen finishing is the sign that the send succeeded.
		TestApp.waitUntil("feedback sent", new Callable<Boolean>() {
			public Boolean call() {
				return done.isFinishing();
			}
		});

		final ListView list = (ListView) TestApp.launch(HealthAideActivity.class).findViewById(R.id.xListView);
		// A one-element array lets the anonymous Callable hand the matched row view out to the
		// test.
		final View[] row = new View[1];
		TestApp.waitUntil("feedback in the assistant list", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				// Rescans every item on each poll because the list fills asynchronously. Only a
				// SystemMessage whose content equals this text counts.
				for (int k = 0; k < a.getCount(); k++) {
					if (a.getItem(k) instanceof SystemMessage && text.equals(((SystemMessage) a.getItem(k)).getContent())) {
						row[0] = a.getView(k, null, list);
					}
				}
				return row[0] != null;
			}
		});
		// The matched row is titled as feedback.
		assertEquals("意见反馈", ((TextView) row[0].findViewById(R.id.tv_sys_aid1)).getText().toString());
	}

	/** Drags the pages a third of a screen to the left. */
	static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		float w = v.getWidth();
		// All three events share the down time t and the same y of 100. The finger goes down at
		// 80% of the width, moves to 50% after 50 ms and lifts at 40% after 100 ms, a leftward
		// drag of 0.4 of the width.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.4f, 100, 0));
	}

	@Test
	public void introductionAndGuideTurnFourPagesAndAuthorizationListsThePlatforms() {
		TestApp.server();
		// Launched straight after TestApp.server(), without logging in.
		SettingActivity s = TestApp.launch(SettingActivity.class);
		// Each row lists the settings row to click, the page group, the dot indicator and the back
		// button that sits on the last page.
		int[][] ids = { { R.id.layout_product_introduce_setting, R.id.scrollViewGroup_product_introduce,
				R.id.pageControl_product_introduce, R.id.ib_back_product_introduce },
				{ R.id.layout_operating_guide_setting, R.id.scrollViewGroup_user_guide, R.id.pageControl_user_guide,
						R.id.ib_back_user_guide } };
		Class<?>[] screens = { ProductIntroduceActivity.class, UserGuideActivity.class };
		for (int k = 0; k < 2; k++) {
			TestApp.click(s, ids[k][0]);
			Activity a = TestApp.follow(s, screens[k]);
			ScrollViewGroup pages = (ScrollViewGroup) a.findViewById(ids[k][1]);
			PageControlView dots = (PageControlView) a.findViewById(ids[k][2]);
			assertEquals(4, pages.getChildCount());
			assertEquals(4, dots.getChildCount());
			for (int p = 0; p < 4; p++) {
				// On page p the group reports index p and is scrolled by p widths, for example 2 ×
				// width on the third page.
				assertEquals(p, pages.getCurrentScreenIndex());
				assertEquals(p * pages.getWidth(), pages.getScrollX());
				for (int d = 0; d < 4; d++) {
					ImageView dot = (ImageView) dots.getChildAt(d);
					// Only the dot at the current page uses white_point; the other three use
					// gray_point.
					assertEquals(d == p ? R.drawable.white_point : R.drawable.gray_point,
							shadowOf(dot.getDrawable()).getCreatedFromResId());
				}
				swipe(pages);
			}
			// The loop swipes four times, so the last swipe starts on the fourth page and leaves
			// the index at 3.
			assertEquals(3, pages.getCurrentScreenIndex());
			// The back button is looked up inside the fourth page, since that is where it lives.
			View back = pages.getChildAt(3).findViewById(ids[k][3]);
			back.performClick();
			assertTrue(a.isFinishing());
		}

		TestApp.click(s, R.id.layout_operating_auth_setting);
		AuthPageActivity auth = (AuthPageActivity) TestApp.follow(s, AuthPageActivity.class);
		ListView plats = (ListView) auth.findViewById(R.id.lvPlats);
		// The authorization list holds eight platforms. The first is labelled as not yet
		// authorized and starts unchecked.
		assertEquals(8, plats.getAdapter().getCount());
		View first = plats.getAdapter().getView(0, null, plats);
		CheckedTextView name = (CheckedTextView) first.findViewById(R.id.ctvName);
		assertEquals("新浪微博（尚未授权）", name.getText().toString());
		assertFalse(name.isChecked());
		plats.performItemClick(first, 0, 0);
		// Tapping it makes the authorization attempt fail, and the failure is reported in a toast.
		TestApp.waitUntil("authorization answer", new Callable<Boolean>() {
			public Boolean call() {
				return "应用授权失败：授权服务不可用".equals(TestApp.toast());
			}
		});
	}

	/** Saves a run the way the app does when a run stops, from the run state in App. */
	static String run(Context c, String member, long start, int metres, boolean photo) throws Exception {
		App app = App.getIns();
		app.action_id = start;
		// Adds one point per 100 metres plus the start, 30 s apart, each 0.0009° of latitude
		// further north. For 1200 m, k runs 0..12, giving 13 points, which matches the 13 detail
		// rows checked after the restore.
		for (int k = 0; k <= metres / 100; k++) {
			Point p = new Point();
			p.setRecord_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start + k * 30000L)));
			p.setLat(31.23 + k * 0.0009);
			p.setLon(121.47);
			app.point_lst.add(p);
		}
		app.sport_distance = metres;
		// Integer arithmetic: 1200 m gives 80 calories and 1600 steps, 800 m gives 53 and 1066.
		app.calorie = metres / 15;
		app.step_number = metres * 4 / 3;
		File dir = new File(Environment.getExternalStorageDirectory(), "VHealth/" + member + "/" + start);
		// mkdirs is true only when it creates the folder, so a folder that already exists skips
		// writing the photo.
		if (photo && dir.mkdirs()) { // what the in-run camera leaves
			FileOutputStream out = new FileOutputStream(new File(dir, "p1.jpg"));
			// Five bytes are written, which is the length the second phone waits for once the
			// photo comes back.
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9 });
			out.close();
		}
		// stopRun saves from App's run state. The returned id is the start time, the same value
		// set in app.action_id.
		SaveSportInfoUtil.stopRun(c, member);
		return String.valueOf(start);
	}

	static void sync(SettingActivity s, String outcome) {
		TestApp.click(s, R.id.layout_download_data_setting);
		// The loading dialog must already be up right after the click. After the outcome text
		// appears it must be gone and App's sync flag cleared, whether the sync succeeded or
		// failed.
		LoadingDialog pd = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		waitBar(s, outcome);
		assertFalse(pd.isShowing());
		assertFalse(App.getIns().isInSynchronous());
	}

	@Test
	public void syncUploadsTheRunsAndASecondPhoneGetsThemBack() throws Exception {
		MenuActivity menu = TestApp.login("xiaoyu", "123456");
		long now = System.currentTimeMillis();
		// Run a, from two hours ago, is 1200 m with a photo; run b, from one hour ago, is 800 m
		// without one.
		String a = run(menu, "4", now - 7200000L, 1200, true), b = run(menu, "4", now - 3600000L, 800, false);
		ArrayList<Step> steps = new ArrayList<Step>(); // no app path records step samples yet
		for (int k = 1; k <= 3; k++) {
			steps.add(new Step());
			// Three step samples of 100, 200 and 300, all stamped with run a's start time.
			steps.get(k - 1).setRecord_time(new ActionLstTable(menu).queryData("4", a).getStart_time());
			steps.get(k - 1).setStep(100 * k);
		}
		new ActionStepTable(menu).addData(a, steps);
		// An older app sent run a without marking it: the first sync only marks it.
		assertEquals("8", CloudUploadUtil.sendDataByHttpClientPost(menu, "http://api.example/index.php?m=Interface&a=uploadSportData", "4", a));
		final Action upload = BackendServer.ACTIONS.get("uploadSportData");
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		// The wrapper records each uploaded action_id and then delegates to the real handler. A
		// synchronized list is used because the server side calls it, not necessarily on the test
		// thread.
		BackendServer.ACTIONS.put("uploadSportData", new Action() {
			public String handle(Request r) throws Exception {
				sent.add(r.p("action_id"));
				return upload.handle(r);
			}
		});
		try {
			sync(settings(menu), "同步成功");
		} finally {
			BackendServer.ACTIONS.put("uploadSportData", upload);
		}
		// During the sync only b is uploaded, because a was already sent and is only marked.
		assertEquals(Collections.singletonList(b), sent);
		assertTrue(new ActionLstTable(menu).queryUploadActionID("4").isEmpty());
		// Kept so the totals can be compared after the restore.
		Summary mine = new ActionSummaryTable(menu).queryData("4");

		// A second phone: fresh app state, the same member.
		for (String prefs : new String[] { "user_info", "login_info", "sound_info", "action_cache", "version_check_info", "weather_info" }) {
			// Clearing these preference files and deleting the database makes a fresh install;
			// deleteDatabase returns true only if the file existed.
			menu.getSharedPreferences(prefs, 0).edit().clear().commit();
		}
		assertTrue(menu.deleteDatabase("VHealthUser.db"));
		File photos = new File(Environment.getExternalStorageDirectory(), "VHealth/4");
		// The photo is removed so that its reappearance proves it was downloaded.
		new File(photos, a + "/p1.jpg").delete();
		menu = TestApp.login("xiaoyu", "123456");
		assertEquals(0, new ActionLstTable(menu).queryTimes("4"));
		sync(settings(menu), "同步成功");

		ActionLstTable list = new ActionLstTable(menu);
		assertTrue(list.queryAllActionID("4").containsAll(Arrays.asList(a, b)));
		// The local run count equals the server's totals "times" for member "4".
		assertEquals(list.queryAllActionID("4").size(), Store.db.getJSONObject("totals").getJSONObject("4").getInt("times"));
		// Distance comes back in kilometres: 1200 m is stored as 1.2.
		assertEquals(1.2f, list.queryData("4", a).getDistance(), 0.001f);
		assertEquals("1", list.queryData("4", b).getUpload());
		assertEquals(13, new ActionDetailTable(menu).queryData(a).size());
		// Index 2 is the third sample, the one stored with 300 steps.
		assertEquals(300, new ActionStepTable(menu).queryData(a).get(2).getStep());
		Summary back = new ActionSummaryTable(menu).queryData("4");
		assertEquals(mine.getTimes(), back.getTimes());
		assertEquals(mine.getDistance(), back.getDistance(), 0.001f);
		assertEquals(mine.getHonor_action_distance(), back.getHonor_action_distance());
		final File photo = new File(photos, a + "/p1.jpg");
		TestApp.waitUntil("run photo", new Callable<Boolean>() {
			public Boolean call() {
				// The download finishes asynchronously. Polling for length 5 waits until the file
				// holds the full five bytes written earlier.
				return photo.length() == 5;
			}
		});
	}

	@Test
	public void syncTellsOfNoNetworkAndOfAServerError() {
		SettingActivity s = settings(TestApp.login("zhangwei", "123456"));
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored for the server-error checks.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TestApp.click(s, R.id.layout_download_data_setting);
		waitBar(s, "请检查网络连接");
		// With no network, the refusal comes before any loading dialog is shown.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		shadowOf(cm).setActiveNetworkInfo(net);

		Action check = BackendServer.ACTIONS.get("checkIsDownload");
		BackendServer.ACTIONS.put("checkIsDownload", new Action() {
			public String handle(Request r) throws Exception {
				// Throwing here makes the server answer with an error, which sync must report as a
				// failure.
				throw new IllegalStateException("database down"); // HTTP 500
			}
		});
		try {
			sync(s, "同步失败");
		} finally {
			BackendServer.ACTIONS.put("checkIsDownload", check);
		}
		// With the handler restored, the same screen syncs again, so a failed sync leaves the
		// screen usable.
		sync(s, "同步成功");

		BackendServer.ACTIONS.put("checkIsDownload", new Action() {
			public String handle(Request r) {
				// An unrecognized result code also ends as a sync failure.
				return "{\"result\":\"6\"}"; // a code the app doesn't know
			}
		});
		try {
			sync(s, "同步失败");
		} finally {
			BackendServer.ACTIONS.put("checkIsDownload", check);
		}
	}
}
