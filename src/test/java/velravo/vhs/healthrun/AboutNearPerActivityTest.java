/*
 * Robolectric tests for the nearby-people and colleagues screens, reached from the friends
 * screen's menu. fix feeds one network location to the LocationManager. loaded lets the list's
 * delays pass and waits for the loading view. names reads each row's nickname, and more returns
 * the footer's content view, whose visibility shows whether another page can be loaded. The tests
 * check paging by distance, pull to refresh, the sex filter, opening a row, the colleague list
 * after a location timeout and retry, and the failure view for a refused member.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutNearPerActivityTest {

	/** One network fix at zhangwei's place, through the AMap location stand-in. */
	static void fix() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		// The fixed point that the added members below are placed north of.
		l.setLatitude(31.2304);
		l.setLongitude(121.4737);
		l.setTime(System.currentTimeMillis());
		// Delivered through the shadow LocationManager. The screen waits for such a fix before the
		// list can load.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static void loaded(final AboutNearPerActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list's pull and load-more wait 200 ms
		TestApp.loaded(a, R.id.layout_near_jz);
	}

	static List<String> names(XListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			l.add(TestApp.text(rows.getView(i, null, list), R.id.tv_near_nc));
		}
		return l;
	}

	/** True when the list offers more: its footer is shown. Clicking it loads the next page. */
	static View more(XListView list) {
		// The footer is the last item of the header-wrapped adapter, after all data rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return footer.findViewById(R.id.xlistview_footer_content);
	}

	/** Nearby people nearest first, a page at a time, refreshed by a pull and filtered by sex. */
	@Test
	public void nearbyPeoplePageByDistanceAndFilterBySex() throws Exception {
		List<String> far = new ArrayList<String>();
		for (int k = 1; k <= 8; k++) { // with the seed's three, more than a page
			String[] m = FriendMessageActivityTest.member();
			// Member k is placed k × 0.1° of latitude north of the fix, so each added member is
			// farther away than the one before it.
			FriendMessageActivityTest.call("updateGPS&gps_lon=121.4737&gps_time=2024-05-01&member_id=" + m[0] + "&gps_lat=" + (31.2304 + k * 0.1));
			far.add(m[1]);
		}
		HealthFriendActivity f = HealthFriendActivityTest.friends("zhangwei");
		TestApp.click(f, R.id.iv_more);
		// Menu choice 0 opens the nearby-people mode, whose title is checked below.
		HealthFriendActivityTest.choose(0);
		AboutNearPerActivity a = (AboutNearPerActivity) TestApp.follow(f, AboutNearPerActivity.class);
		assertEquals("附近的人", TestApp.text(a, R.id.tv_near_hrszs));
		fix();
		loaded(a);
		XListView list = (XListView) a.findViewById(R.id.xListView);
		// The first page holds ten of the candidates, including the three seeded members asserted
		// next.
		assertEquals(10, names(list).size());
		assertTrue(names(list).containsAll(Arrays.asList("丽娜爱跑步", "强子", "小雨")));
		for (int round = 0; round < 2; round++) {
			// Clicks the footer until it hides, loading one page each time, so the whole list is
			// read.
			while (more(list).getVisibility() == View.VISIBLE) {
				more(list).performClick();
				loaded(a);
			}
			List<String> all = names(list);
			assertTrue(all.size() > 10);
			for (int k = 1; k < far.size(); k++) {
				// Each added member must come after the nearer one added before it, which shows
				// distance order holds across pages.
				assertTrue(all.indexOf(far.get(k - 1)) >= 0 && all.indexOf(far.get(k - 1)) < all.indexOf(far.get(k)));
			}
			// Only in the first round does a pull reload from page one. The second round then
			// checks that paging still works after the refresh.
			if (round == 0) {
				long t = SystemClock.uptimeMillis();
				// The same downward drag as a pull to refresh: y 10 to 600 at x 100, with one
				// shared timestamp.
				for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
					list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
				}
				loaded(a);
				assertEquals(10, names(list).size());
			}
		}

		TestApp.click(a, R.id.tv_near_more);
		HealthFriendActivityTest.choose(2); // 只看女生
		loaded(a);
		List<String> women = names(list);
		assertTrue(women.containsAll(Arrays.asList("丽娜爱跑步", "小雨")));
		// Male members and the nearest added member must be filtered out.
		assertFalse(women.contains("强子") || women.contains(far.get(0)));

		int lina = women.indexOf("丽娜爱跑步");
		list.performItemClick(null, lina + 1, lina); // below the list's header
		// The click starts the detail screen with the member's runner_id.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HealthFriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("runner_id"));
	}

	/** Colleagues are the company's other members; without a fix in 30 s the screen offers a retry. */
	@Test
	public void colleaguesAfterALocationTimeout() {
		HealthFriendActivity f = HealthFriendActivityTest.friends("zhangwei");
		TestApp.click(f, R.id.iv_more);
		HealthFriendActivityTest.choose(1);
		AboutNearPerActivity a = (AboutNearPerActivity) TestApp.follow(f, AboutNearPerActivity.class);
		assertEquals("同事", TestApp.text(a, R.id.tv_near_hrszs));
		// No fix is delivered, so running the clock past 30 s makes the screen give up and show
		// its retry view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_nearper).getVisibility());
		assertEquals("加载失败", TestApp.text(a, R.id.tv_nearper_sjjzsb));

		// Tapping the failure view retries, and the fix delivered after it lets the colleague list
		// load.
		TestApp.click(a, R.id.layout_nearper);
		fix();
		loaded(a);
		List<String> colleagues = names((XListView) a.findViewById(R.id.xListView));
		// Only the company's other two members are listed.
		assertEquals(2, colleagues.size());
		assertTrue(colleagues.containsAll(Arrays.asList("丽娜爱跑步", "强子")));
		assertEquals(View.GONE, a.findViewById(R.id.layout_nearper).getVisibility());
	}

	/** The server refuses a member it doesn't hold: the loading ends on 加载失败. */
	@Test
	public void aRefusedListEndsTheLoading() {
		HealthFriendActivity f = HealthFriendActivityTest.friends("zhangwei");
		TestApp.click(f, R.id.iv_more);
		HealthFriendActivityTest.choose(0);
		// Sets an unknown member id before the screen starts, so its list request is refused.
		f.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("member_id", "999999").commit();
		AboutNearPerActivity a = (AboutNearPerActivity) TestApp.follow(f, AboutNearPerActivity.class);
		fix();
		loaded(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_nearper).getVisibility());
		assertEquals("加载失败", TestApp.text(a, R.id.tv_nearper_sjjzsb));
	}
}
