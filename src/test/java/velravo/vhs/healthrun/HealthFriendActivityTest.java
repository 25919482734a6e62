/*
 * Exercises the friends list, the runner detail screen and the greeting flow against the test
 * server. upload saves a run locally and posts it; friends navigates from the menu to the friends
 * screen and waits for its load; detail launches a detail screen from an intent and waits for its
 * info overlay to hide; portrait opens the enlarged picture and checks which drawable it shows;
 * served tells a downloaded bitmap apart from an app resource; choose picks an item in a dialog.
 * The tests cover a member with a company and friends, a member with neither, the detail of a
 * friend, of a stranger and of an unknown id, and the detail screen while loading and when given a
 * new intent.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.util.CloudUploadUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthFriendActivityTest {

	/** A run northwards, saved as the app saves a stopped run and sent to the server as CloudUploadUtil sends it. */
	static void upload(Context c, String member, long start, int metres) throws Exception {
		// The last argument is false; the run's start time doubles as the action id that the post
		// below sends.
		SettingActivityTest.run(c, member, start, metres, false);
		// The test requires the post to return "8"; any other reply fails the calling test at
		// once.
		assertEquals("8", CloudUploadUtil.sendDataByHttpClientPost(c, "http://api.example/" + Constant.UPLOADSPORTDATA, member, String.valueOf(start)));
	}

	static boolean served(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// A resource id of -1 means the drawable was not inflated from a resource, so it was
		// decoded from fetched bytes.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1; // loaded, not a drawable of the app
	}

	static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// start; if nothing was started, the call throws a NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks an item of the latest single-choice dialog and confirms it. */
	static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// performItemClick sets the single-choice selection, and the positive button then acts on
		// it; idle runs whatever that posts to the main looper.
		d.getListView().performItemClick(null, item, item);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static HealthFriendActivity friends(String name) {
		MenuActivity menu = TestApp.login(name, "123456");
		TestApp.click(menu, R.id.btn_health_race_menu);
		HealthRaceActivity race = (HealthRaceActivity) TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.iv_running_sdk);
		final HealthFriendActivity f = (HealthFriendActivity) TestApp.follow(race, HealthFriendActivity.class);
		TestApp.waitUntil("friends", new Callable<Boolean>() {
			public Boolean call() {
				return f.findViewById(R.id.pb_onloading).getVisibility() == View.GONE;
			}
		});
		return f;
	}

	/** The race screen's friends icon: the friends with portraits, the company and assistant rows, the nearby/colleague menu. */
	@Test
	public void friendsListOpensTheirScreens() {
		final HealthFriendActivity f = friends("zhangwei");
		final ListView list = (ListView) f.findViewById(R.id.lv_friend);
		// The seeded member has exactly two friends, listed in this order.
		assertEquals(2, list.getAdapter().getCount());
		final View lina = list.getAdapter().getView(0, null, list);
		assertEquals("丽娜爱跑步", text(lina, R.id.tv_run_title));
		assertEquals("强子", text(list.getAdapter().getView(1, null, list), R.id.tv_run_title));
		assertEquals("维乐健康科技", text(f, R.id.tv_company_name));
		// Portraits arrive asynchronously after the list, so the test polls instead of asserting
		// right after the load.
		TestApp.waitUntil("portraits", new Callable<Boolean>() {
			public Boolean call() {
				return served(lina, R.id.iv_head_pic) && served(f.getWindow().getDecorView(), R.id.iv_company);
			}
		});

		TestApp.click(f, R.id.rl_company);
		assertEquals(CompanyMessageActivity.class.getName(), started(f));
		TestApp.click(f, R.id.rl_health_aide);
		assertEquals(HealthAideActivity.class.getName(), started(f));
		TestApp.click(f, R.id.iv_more);
		// With a company the menu has two entries. Item 1 starts the nearby screen with whichId 2,
		// while the one-entry menu in the next test gives 1 for item 0.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose(1);
		Intent near = shadowOf(f).getNextStartedActivity();
		assertEquals(AboutNearPerActivity.class.getName(), near.getComponent().getClassName());
		assertEquals(2, near.getIntExtra("whichId", 0));
	}

	/** A member outside any company sees no company row, only 附近的人 in the menu, and 暂无好友 without friends. */
	@Test
	public void aMemberWithoutCompanyOrFriends() throws Exception {
		// member() returns a fresh member as {id, nickname}, with no company and no friends.
		HealthFriendActivity f = friends(FriendMessageActivityTest.member()[1]);
		assertEquals(View.GONE, f.findViewById(R.id.rl_company).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals("暂无好友", text(f, R.id.tv_sjjzsb));
		assertEquals(0, ((ListView) f.findViewById(R.id.lv_friend)).getAdapter().getCount());
		TestApp.click(f, R.id.iv_more);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose(0);
		assertEquals(1, shadowOf(f).getNextStartedActivity().getIntExtra("whichId", 0));
	}

	static HealthFriendDetailActivity detail(Intent i) {
		final HealthFriendDetailActivity d = (HealthFriendDetailActivity) TestApp.launch(i);
		TestApp.waitUntil("runner detail", new Callable<Boolean>() {
			public Boolean call() {
				// The Relat_info overlay hides once the runner's data has loaded.
				return d.findViewById(R.id.Relat_info).getVisibility() == View.GONE;
			}
		});
		return d;
	}

	/** Taps the portrait: ShowRunningPictureActivity shows the served photo (-1) or this drawable of the app, and a tap closes it. */
	static void portrait(Activity d, final int picture) {
		TestApp.click(d, R.id.iv_head_info);
		Activity s = TestApp.follow(d, ShowRunningPictureActivity.class);
		final ImageView p = (ImageView) s.findViewById(R.id.iv_runninginfo_picture);
		TestApp.waitUntil("the portrait", new Callable<Boolean>() {
			public Boolean call() {
				// picture is -1 for a served photo or else the expected resource id; the wait
				// holds until the shown drawable matches it.
				return p.getDrawable() instanceof BitmapDrawable && shadowOf(p.getDrawable()).getCreatedFromResId() == picture;
			}
		});
		TestApp.tapToClose(s, R.id.iv_runninginfo_picture);
	}

	/** A friend's detail offers 发消息 into their chat and a portrait opens large; another runner's shows the last uploaded run with its track, and 打招呼 asks to be friends. */
	@Test
	public void runnerDetailChatsWithFriendsAndGreetsOthers() throws Exception {
		String[] runner = FriendMessageActivityTest.member();
		// The "x" + id nickname is unique, so this registers a second stranger with no runs.
		String id = runner[0], other = FriendMessageActivityTest.call("registerUser&password=123456&nickname=x" + id).getJSONObject("data").getString("member_id");
		long now = System.currentTimeMillis();
		MenuActivity phone = TestApp.login(runner[1], "123456");
		// Two runs, one a day ago over 3000 m and one ten minutes ago over 1000 m; the detail must
		// show only the later one.
		upload(phone, id, now - 86400000L, 3000);
		upload(phone, id, now - 600000L, 1000);

		HealthFriendActivity f = friends("zhangwei");
		ListView list = (ListView) f.findViewById(R.id.lv_friend);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		HealthFriendDetailActivity d = detail(shadowOf(f).getNextStartedActivity());
		assertEquals("丽娜爱跑步", text(d, R.id.tv_info_nicheng));
		assertEquals("女", text(d, R.id.tv_sex));
		assertEquals("跑步让我快乐", text(d, R.id.tv_sign));
		assertEquals("发消息", text(d, R.id.btn_dzh));
		final View page = d.getWindow().getDecorView();
		TestApp.waitUntil("portrait", new Callable<Boolean>() {
			public Boolean call() {
				return served(page, R.id.iv_head_info);
			}
		});
		portrait(d, -1);
		TestApp.click(d, R.id.btn_dzh);
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
		// The group and runner ids come from the seeded friendship between the two members.
		assertEquals("1", chat.getStringExtra("group_id"));
		assertEquals("2", chat.getStringExtra("runner_id"));

		Intent near = new Intent(f, HealthFriendDetailActivity.class).putExtra("nickname", runner[1]).putExtra("runner_id", id); // as AboutNearPerActivity sends it
		d = detail(near);
		// Shows the start of the later run, formatted to the second after a full-width space.
		assertEquals("最后一次运动是在　" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 600000L)), text(d, R.id.tv_run_time));
		assertEquals("里程1.0公里 ,用时 0:05:00", text(d, R.id.tv_run_info));
		AMap map = ((MapView) d.findViewById(R.id.map_movement_runningInfo)).getMap();
		assertEquals(View.VISIBLE, d.findViewById(R.id.map_movement_runningInfo).getVisibility());
		assertEquals(11, map.getPolylines().get(0).getPoints().size());
		assertEquals(2, map.getMapScreenMarkers().size());
		assertEquals(31.239, map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-6);
		portrait(d, R.drawable.hear_sex_man); // no photo: the picture of the sex

		// putExtra overwrites runner_id on the same intent, so the nickname stays and the
		// stranger's data loads.
		d = detail(near.putExtra("runner_id", other));
		assertEquals("还没有运动过!", text(d, R.id.tv_run_time));
		assertEquals("未设置性别", text(d, R.id.tv_sex));
		// With no sex set, the small icon is the girl drawable, yet the enlarged picture falls
		// back to another default, so the two screens choose their pictures separately.
		assertEquals(R.drawable.head_sex_girl, shadowOf(((ImageView) d.findViewById(R.id.iv_head_info)).getDrawable()).getCreatedFromResId());
		portrait(d, R.drawable.portrait_male); // nor a sex: the picture screen's default
		assertEquals("打招呼", text(d, R.id.btn_dzh));
		TestApp.click(d, R.id.btn_dzh);
		TestApp.waitUntil("greeting", new Callable<Boolean>() {
			public Boolean call() {
				return "打招呼成功,等待对方验证".equals(TestApp.toast());
			}
		});
		// The stranger's newest chat record is the greeting, still unverified with status "0".
		JSONObject group = FriendMessageActivityTest.call("getNewChatRecord&member_id=" + other).getJSONArray("data").getJSONObject(0);
		assertEquals("0", group.getString("verify_status"));
		assertEquals("1", group.getString("receive_member_id"));
		// Setting sex 2 on the server makes the enlarged portrait the girl drawable.
		FriendMessageActivityTest.call("modifyInformation&member_id=" + other + "&sex=2");
		portrait(detail(near), R.drawable.head_sex_girl);

		d = detail(near.putExtra("runner_id", "999999"));
		// An id the server does not know shows the nearby-person fallback layout.
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_nearper).getVisibility());
	}

	/** Taps before the detail arrives do nothing; a greeting's thread ends; the screen reopened for another runner shows that runner alone. */
	@Test
	public void runnerDetailWhileLoadingAndReopened() throws Exception {
		String[] runner = FriendMessageActivityTest.member();
		upload(TestApp.login(runner[1], "123456"), runner[0], System.currentTimeMillis() - 600000L, 1000);
		HealthFriendActivity f = friends("zhangwei");
		Intent near = new Intent(f, HealthFriendDetailActivity.class).putExtra("nickname", runner[1]).putExtra("runner_id", runner[0]);
		// Clears earlier recorded starts so that the null check inside the lock sees only taps
		// made while loading.
		shadowOf(f).clearNextStartedActivities();
		ActivityController<HealthFriendDetailActivity> c;
		synchronized (HttpUtil.class) { // the detail's request waits as behind another one
			c = Robolectric.buildActivity(HealthFriendDetailActivity.class, near).setup();
			// While the lock is held the screen has no data, so neither this tap nor the next may
			// start any activity.
			TestApp.click(c.get(), R.id.iv_head_info);
			TestApp.click(c.get(), R.id.btn_dzh);
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		}
		final HealthFriendDetailActivity d = c.get();
		// Once the lock is released the request completes and the overlay hides.
		TestApp.loaded(d, R.id.Relat_info);
		AMap map = ((MapView) d.findViewById(R.id.map_movement_runningInfo)).getMap();
		assertEquals(1, map.getPolylines().size());
		TestApp.click(d, R.id.btn_dzh);
		TestApp.waitUntil("the greeting, its thread ended", new Callable<Boolean>() {
			public Boolean call() {
				// The wait passes only when no GreetThread is still alive and the success toast
				// has appeared, which shows that the greeting's thread ends.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof HealthFriendDetailActivity.GreetThread) {
						return false;
					}
				}
				return "打招呼成功,等待对方验证".equals(TestApp.toast());
			}
		});

		// newIntent reuses the same activity instance, so the previous runner's track and markers
		// must be cleared from the same map object.
		c.newIntent(new Intent(f, HealthFriendDetailActivity.class).putExtra("nickname", "丽娜爱跑步").putExtra("runner_id", "2"));
		TestApp.loaded(d, R.id.Relat_info);
		assertEquals("丽娜爱跑步", text(d, R.id.tv_info_nicheng));
		assertEquals("发消息", text(d, R.id.btn_dzh));
		assertTrue(map.getPolylines().isEmpty() && map.getMapScreenMarkers().isEmpty());
	}
}
