/*
 * Robolectric tests for the events screen in the Simplified Chinese locale, reached through the
 * app's real screens and checked against the served pages. The helpers unwrap the list's header
 * adapter to the data rows, wait for loading to end, find a row by title, and read a row's badge
 * from the drawable resource it was made from. pull sends a downward drag and lets the main looper
 * run. The tests check badges, dates and counts per event, that joining on the detail page changes
 * the row after a refresh, and that an outside or unknown member sees fewer events or the failure
 * view.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutCampaignActivityTest {

	static ListAdapter rows(View list) {
		// The list wraps its data adapter with header and footer views, and only the wrapped
		// adapter's views are event rows.
		return ((HeaderViewListAdapter) ((XListView) list).getAdapter()).getWrappedAdapter();
	}

	/** Waits for the loaded list and returns the row showing title, or null. */
	static View row(final AboutCampaignActivity a, String title) {
		TestApp.waitUntil("events", new Callable<Boolean>() {
			public Boolean call() {
				// The loading view going away is the signal that the event request has ended. The
				// failure case in the second test relies on this as well.
				return a.findViewById(R.id.layout_yc_campaign).getVisibility() == View.GONE;
			}
		});
		ListAdapter ad = rows(a.findViewById(R.id.xListView));
		for (int i = 0; i < ad.getCount(); i++) {
			// Builds the row view for position i without a recycled view, so each row is read on
			// its own.
			View v = ad.getView(i, null, null);
			if (title.equals(text(v, R.id.tv_title_item))) {
				v.setTag(i + 1); // the list's position (the header is 0)
				return v;
			}
		}
		return null;
	}

	static int badge(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_huodong)).getDrawable()).getCreatedFromResId();
	}

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			// All events share one down time and event time t at x 100. The finger goes from y 10
			// to 600 and lifts where it last moved.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Lets the refresh's posted work run on the paused main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** 最近活动 lists the company's events with badge, dates and count; a row opens its served page, whose link joins. */
	@Test
	public void raceScreenListsEventsAndJoinsFromTheDetailPage() {
		// Logs in as a seeded company member and walks menu, race, events, the way a user reaches
		// the screen.
		MenuActivity menu = TestApp.login("lina", "123456");
		TestApp.click(menu, R.id.btn_health_race_menu);
		HealthRaceActivity race = (HealthRaceActivity) TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.btn_health_activity_health_race);
		AboutCampaignActivity a = (AboutCampaignActivity) TestApp.follow(race, AboutCampaignActivity.class);

		View joined = row(a, "五月健步走挑战");
		// This is the badge a joined event shows, which the row below gets after joining.
		assertEquals(R.drawable.lab_ycj, badge(joined));
		assertEquals("起 2024年05月01日", text(joined, R.id.tv_startime_item));
		assertEquals("止 2030年12月31日", text(joined, R.id.tv_endtime_item));
		assertEquals("2", text(joined, R.id.tv_person_item));
		assertEquals(R.drawable.lab_jxz, badge(row(a, "晨跑打卡月")));
		assertEquals(R.drawable.lab_yjs, badge(row(a, "春季团队接力")));
		assertEquals(R.drawable.lab_jxz, badge(row(a, "全民健康跑"))); // open to all, not only the company
		View coming = row(a, "秋季长跑赛");
		assertEquals(R.drawable.lab_wcj, badge(coming));

		XListView list = (XListView) a.findViewById(R.id.xListView);
		// Clicks with the list position that row stored in the tag.
		list.performItemClick(coming, (Integer) coming.getTag(), 0);
		HealthActivityDetailActivity d = (HealthActivityDetailActivity) TestApp.follow(a, HealthActivityDetailActivity.class);
		assertEquals("秋季长跑赛", ((TextView) d.findViewById(R.id.tv_title_health_activity_detail)).getText().toString());
		WebView web = (WebView) d.findViewById(R.id.wv_health_activity_detail);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://service.example/index.php?m=Interface&a=getEventDetail&member_id=2&event_id=103", url);
		String page = TestApp.fetch(url);
		// The served detail page shows the event's rule and date range. The page text is the
		// assertion message.
		assertTrue(page, page.contains("累计时长 120 分钟") && page.contains("2035-09-01 至 2035-10-31"));
		String join = url + "&join=1";
		// The page's join link is relative, so its href is checked as text while the full URL is
		// built by appending join=1.
		assertTrue(page, page.contains("href=\"index.php?m=Interface&a=getEventDetail&member_id=2&event_id=103&join=1\""));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, join); // the link opens in the same view
		assertEquals(join, shadowOf(web).getLastLoadedUrl());
		// After the join request, the served page reports the member as joined.
		assertTrue(TestApp.fetch(join).contains("您已参加"));

		// A pull reloads the list. The event now shows the joined badge and a count of 1, and
		// there are still six rows.
		pull(list);
		coming = row(a, "秋季长跑赛");
		assertEquals(R.drawable.lab_ycj, badge(coming));
		assertEquals("1", text(coming, R.id.tv_person_item));
		assertEquals(6, rows(list).getCount());
	}

	/** A member outside any company sees only the events open to all; an unknown member gets the failure view. */
	@Test
	public void eventsFollowTheCompanyAndFailureShowsRetry() {
		// This member belongs to no company, so only the event open to all is listed, already
		// joined.
		TestApp.login("xiaoyu", "123456");
		AboutCampaignActivity a = TestApp.launch(AboutCampaignActivity.class);
		assertEquals(R.drawable.lab_ycj, badge(row(a, "全民健康跑")));
		assertEquals(1, rows(a.findViewById(R.id.xListView)).getCount());

		// Overwrites the stored member id with one the server does not hold, so the next launch
		// fails to load.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("member_id", "999").commit();
		a = TestApp.launch(AboutCampaignActivity.class);
		// row still waits for loading to end and then finds no row.
		assertEquals(null, row(a, "全民健康跑"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_campaign).getVisibility());
		assertEquals(0, rows(a.findViewById(R.id.xListView)).getCount());
	}
}
