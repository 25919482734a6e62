/*
 * Robolectric tests of the main menu screen under the zh-rCN locale. After TestApp logs a member
 * in, they check several things: the welcome clip, the daily version-check date, the company
 * banner flipper, the weather and stored position that follow a simulated location fix, and the
 * screen each tile starts. The @Before hook lets the playing helper compare the clip resources of
 * players in the STARTED state with an expected list. Two tests edit Store.db for one case and
 * write a value back in finally, so a failing assertion doesn't leave the edit for later tests.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MenuActivityTest {
	/** The app's media players; the host plays any clip. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Runs before each test body creates an activity, so the location proxy is reset and both
	 * shadow hooks are in place before the app makes any player.
	 */
	@Before
	public void freshProcess() {
		// the stand-in's proxy is one per process; an earlier test's one would serve an earlier app
		LocationManagerProxy.getInstance(RuntimeEnvironment.getApplication()).destory();
		// Every data source reports a 1000 ms clip with no preparation delay, so any raw resource
		// can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Records each new player's shadow; the list is guarded by the same lock that the callable
		// from playing() takes while it reads.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (players) {
					players.add(shadow);
				}
			}
		});
	}

	/** Holds when exactly these clips have been started, in this order. */
	private Callable<Boolean> playing(final int... clips) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only players in STARTED count, in creation order; a player in any other state is
				// ignored.
				List<Integer> started = new ArrayList<Integer>(), want = new ArrayList<Integer>();
				synchronized (players) {
					for (ShadowMediaPlayer p : players) {
						if (p.getState() == ShadowMediaPlayer.State.STARTED) {
							started.add(p.getSourceResId());
						}
					}
				}
				for (int c : clips) {
					want.add(c);
				}
				// List equality checks order and count: with welcome and loginagain both started,
				// playing(R.raw.welcome) is false, since [welcome, loginagain] differs from
				// [welcome].
				return started.equals(want);
			}
		};
	}

	/**
	 * A null or non-bitmap drawable fails the instanceof test and gives false; a child that isn't
	 * an ImageView makes the cast throw.
	 */
	private static boolean fetched(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 128; // banners on the server are 128 x 64
	}

	@Test
	public void homeShowsCompanyBannerWeatherAndOpensTheTiles() throws Exception {
		final MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.waitUntil("welcome voice", playing(R.raw.welcome));
		// The version check stores today's date under version_check_date; the third test relies on
		// this same-day entry to expect no second check.
		assertEquals(TimeUtil.getStringNowDate(), menu.getSharedPreferences("version_check_info", 0).getString("version_check_date", ""));

		final ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.viewflipper_menu);
		// Both children must hold a 128-pixel-wide bitmap, so one fetched banner is not enough.
		TestApp.waitUntil("company banners", new Callable<Boolean>() {
			public Boolean call() {
				return flipper.getChildCount() == 2 && fetched(flipper.getChildAt(0)) && fetched(flipper.getChildAt(1));
			}
		});
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_banner_detail_menu).getVisibility()); // banner 1 links a paper

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2310);
		fix.setLongitude(121.4740);
		fix.setTime(System.currentTimeMillis());
		// The fix goes through the shadow of the system LocationManager, so the screen receives it
		// as a network-provider update.
		shadowOf((LocationManager) menu.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestApp.waitUntil("weather", new Callable<Boolean>() {
			public Boolean call() {
				// Only the prefix and its two spaces are checked; whatever follows is left free.
				return text(menu, R.id.tv_myLocation_menu).startsWith("上海  ");
			}
		});
		// Only the format is checked: for example "PM2.5 42" and "-3°" both pass, so the test
		// doesn't depend on live values.
		assertTrue(text(menu, R.id.text_pm25_menu).matches("PM2\\.5 \\d+"));
		assertTrue(text(menu, R.id.tv_temp).matches("-?\\d+°"));
		// The position reaches member 1 later, so it is polled; == against the same literals set
		// on the fix means any rounding on the way fails the check.
		TestApp.waitUntil("position stored", new Callable<Boolean>() {
			public Boolean call() {
				return Store.member("1").optDouble("lat") == 31.2310 && Store.member("1").optDouble("lon") == 121.4740;
			}
		});

		int[] tiles = { R.id.btn_health_race_menu, R.id.btn_health_paper_menu, R.id.btn_health_call_menu, R.id.btn_health_me_menu };
		Class<?>[] screens = { HealthRaceActivity.class, AboutHealthPaperActivity.class, HealthEvaluationActivity.class, MeActivity.class };
		// Each click is matched with the next started intent; getNextStartedActivity also removes
		// that intent, so the four checks don't see each other's intents.
		for (int k = 0; k < tiles.length; k++) {
			TestApp.click(menu, tiles[k]);
			assertEquals(screens[k].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aCompanyBannerWithoutALinkIdFlipsInAndOpensNoPaper() throws Exception {
		TestApp.server();
		JSONObject second = Store.db.getJSONObject("company").getJSONArray("banners").getJSONObject(1);
		second.put("link_id", ""); // left empty: the link ids come as "1;"
		try {
			final MenuActivity menu = TestApp.login("zhangwei", "123456");
			final ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.viewflipper_menu);
			TestApp.waitUntil("company banners", new Callable<Boolean>() {
				public Boolean call() {
					// Only the first banner's image and the visible detail button are required
					// before the swipe.
					return flipper.getChildCount() == 2 && fetched(flipper.getChildAt(0)) && flipper.getDisplayedChild() == 0
							&& menu.findViewById(R.id.btn_banner_detail_menu).getVisibility() == View.VISIBLE;
				}
			});
			// Down at x=200 and up at x=50 is a 150-pixel move to the left, which the flipper
			// takes as a swipe to child 1.
			flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
			flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0)); // a swipe to the left
			assertEquals(1, flipper.getDisplayedChild());
			TestApp.click(menu, R.id.btn_banner_detail_menu);
			// With the second banner's link_id empty, the detail button starts no activity.
			assertNull(shadowOf(menu).getNextStartedActivity());
		} finally {
			// Runs even when an assertion fails, so later tests see link_id as the string "null".
			second.put("link_id", "null");
		}
	}

	@Test
	public void withoutCompanyBuiltInBannersAndANewerVersionOfferedOnceADay() throws Exception {
		TestApp.server();
		JSONObject version = Store.db.getJSONObject("version");
		// Name 9.0 makes the server offer a version; finally sets it to 1.0 again.
		version.put("name", "9.0");
		try {
			MenuActivity menu = TestApp.login("xiaoyu", "123456");
			ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.viewflipper_menu);
			// A member without a company gets these four drawables, checked in order by the
			// resource each background was created from.
			int[] builtIn = { R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d };
			assertEquals(builtIn.length, flipper.getChildCount());
			for (int k = 0; k < builtIn.length; k++) {
				assertEquals(builtIn[k], shadowOf(flipper.getChildAt(k).getBackground()).getCreatedFromResId());
			}
			TestApp.waitUntil("update offered", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("更新咯~", shadowOf(offer).getTitle().toString());
			// The dialog message is the version's content field word for word.
			assertEquals(version.getString("content"), shadowOf(offer).getMessage().toString());

			// twice more the same day: no second check; the login greeting once instead of the welcome
			ShadowAlertDialog.reset();
			TestApp.launch(MenuActivity.class);
			TestApp.launch(MenuActivity.class);
			// A plain sleep, because a check that never starts gives nothing to wait for.
			Thread.sleep(500); // time for any check or greeting those would start
			// The welcome from the first login still counts as started; a second loginagain would
			// make the list longer and fail the check.
			TestApp.waitUntil("one login greeting", playing(R.raw.welcome, R.raw.loginagain));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			version.put("name", "1.0");
		}
	}
}
