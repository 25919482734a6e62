/*
 * Drives the ranking page under Robolectric against the test server. ranking() walks from the menu
 * to the page, and row() switches to a tab and reads one nickname's row as a space-joined string.
 * The first test gives a freshly registered member two uploaded runs, one now and one 800 days
 * back. It checks that only the whole-history tab adds both runs together, while every time span
 * and the friends tab count the recent run alone. The second test logs in three company members
 * and checks which of four nicknames each company level and the friends tab lists.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutRankingActivityTest {

	/**
	 * The steps must run in this order because follow() picks up the activity started by the
	 * previous click. loaded() on the progress bar is called last, so callers read the list only
	 * after the load it tracks.
	 */
	static AboutRankingActivity ranking(MenuActivity menu) {
		TestApp.click(menu, R.id.btn_health_race_menu);
		HealthRaceActivity race = (HealthRaceActivity) TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.btn_health_ranking_health_race);
		AboutRankingActivity a = (AboutRankingActivity) TestApp.follow(race, AboutRankingActivity.class);
		TestApp.loaded(a, R.id.progreBar_ranking);
		return a;
	}

	/** Taps a span or scope and returns the nickname's row as "no time km kcal", or null. */
	static String row(AboutRankingActivity a, int tab, String nick) {
		// A tab of 0 means the list is read as it stands, with no click and no wait. This lets
		// callers look up several nicknames after a single tab switch.
		if (tab != 0) {
			TestApp.click(a, tab);
			TestApp.loaded(a, R.id.progreBar_ranking);
		}
		ListView list = (ListView) a.findViewById(R.id.listv_phb);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with no convert view, so a nickname is found even
			// when its row is off screen.
			View v = list.getAdapter().getView(i, null, list);
			if (nick.equals(TestApp.text(v, R.id.tv_rank_name))) {
				return TestApp.text(v, R.id.tv_rank_no) + " " + TestApp.text(v, R.id.tv_rank_time) + " "
						+ TestApp.text(v, R.id.tv_rank_kilometre) + " " + TestApp.text(v, R.id.tv_rank_kilocalorie);
			}
		}
		// null means the nickname is not listed under the current tab.
		return null;
	}

	/** The race screen's ranking: a member's uploaded runs summed over each span, among everyone and among friends. */
	@Test
	public void rankingSumsTheUploadedRunsBySpan() throws Exception {
		String[] m = FriendMessageActivityTest.member();
		String id = m[0], nick = m[1];
		MenuActivity menu = TestApp.login(nick, "123456");
		AboutRankingActivity a = ranking(menu);
		// For this freshly registered member, the company tab and the first level tab are gone.
		assertEquals(View.GONE, a.findViewById(R.id.tv_rank_comparty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_rank2_name).getVisibility());
		// Before any upload, the friends tab does not list the member and the page shows 暂无排名.
		assertNull(row(a, R.id.tv_rank_goodfriend, nick));
		assertEquals("暂无排名", TestApp.text(a, R.id.tv_ranking_sjjzsb));

		long now = System.currentTimeMillis();
		HealthFriendActivityTest.upload(menu, id, now, 2000);
		// The run 800 days back lies outside every span, the year included, so only the
		// whole-history tab tv_qb counts it. It adds 3000 m, 0:15:00 and 200千卡: 2.00 + 3.00 =
		// 5.00公里, 0:10:00 + 0:15:00 = 0:25:00 and 133 + 200 = 333.
		HealthFriendActivityTest.upload(menu, id, now - 800 * 86400000L, 3000);
		// The friends tab lists the member alone (the count check next), so its rank is 1.
		assertEquals("1 0:10:00 2.00公里 133千卡", row(a, R.id.tv_rank_goodfriend, nick));
		assertEquals(1, ((ListView) a.findViewById(R.id.listv_phb)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.layout_ranking).getVisibility());
		// Among everyone, the rank number varies with whoever else has runs on the server, so only
		// the sums are checked.
		assertTrue(row(a, R.id.tv_rank_total, nick).endsWith(" 0:10:00 2.00公里 133千卡"));
		assertTrue(row(a, R.id.tv_qb, nick).endsWith(" 0:25:00 5.00公里 333千卡"));
		String today = TimeUtil.getStringNowDate();
		for (int span : new int[] { R.id.tv_week, R.id.tv_month, R.id.tv_quarter, R.id.tv_bann, R.id.tv_year, R.id.tv_day }) {
			assertTrue(row(a, span, nick).endsWith(" 0:10:00 2.00公里 133千卡"));
			// btn_time_show reads "start~end", and today must fall inside it. The comparison is
			// done on strings, which orders dates correctly only in a fixed zero-padded format.
			// The day tab is exempt from this check.
			String[] dates = TestApp.text(a, R.id.btn_time_show).split("~");
			assertTrue(span == R.id.tv_day || dates[0].compareTo(today) <= 0 && dates[1].compareTo(today) >= 0);
		}
		// A tab of 0 reads the day tab, the last one clicked in the loop.
		String no = row(a, 0, nick).split(" ")[0];
		ListView list = (ListView) a.findViewById(R.id.listv_phb);
		// The rank number is 1-based and matches the row's position, so row no - 1 must hold the
		// member's nickname.
		assertEquals(nick, TestApp.text(list.getAdapter().getView(Integer.parseInt(no) - 1, null, list), R.id.tv_rank_name));
	}

	/** A company member ranks within the company and each level of its hierarchy by rank prefix, and among friends. */
	@Test
	public void companyLevelsAndFriends() throws Exception {
		// Each login name is paired with the member id its run is uploaded under. The loop leaves
		// menu logged in as the last one, zhangwei.
		String[][] members = { { "lina", "2" }, { "wangqiang", "3" }, { "zhangwei", "1" } };
		MenuActivity menu = null;
		for (String[] m : members) {
			menu = TestApp.login(m[0], "123456");
			HealthFriendActivityTest.upload(menu, m[1], System.currentTimeMillis(), 1000);
		}
		AboutRankingActivity a = ranking(menu);
		// For a company member the total tab is hidden, and the company tab opens already
		// selected.
		assertEquals(View.GONE, a.findViewById(R.id.tv_rank_total).getVisibility());
		assertEquals("维乐健康科技", TestApp.text(a, R.id.tv_rank_comparty));
		assertTrue(a.findViewById(R.id.tv_rank_comparty).isSelected());
		assertEquals("上海分公司|研发事业部|软件课", TestApp.text(a, R.id.tv_rank2_name) + "|"
				+ TestApp.text(a, R.id.tv_rank3_name) + "|" + TestApp.text(a, R.id.tv_rank4_name));
		String[] names = { "张伟跑者", "丽娜爱跑步", "强子", "小雨" };
		int[] tabs = { 0, R.id.tv_rank2_name, R.id.tv_rank3_name, R.id.tv_rank4_name, R.id.tv_rank_goodfriend };
		// shown[t] holds one Y or N per entry of names, for tabs[t]. For example, the third level
		// (tv_rank3_name) lists only the first two nicknames, giving "YYNN". A tab of 0 stands for
		// the company tab, already selected on opening.
		String[] shown = { "YYYN", "YYYN", "YYNN", "YNNN", "YYYN" };
		for (int t = 0; t < tabs.length; t++) {
			String got = "";
			for (int k = 0; k < names.length; k++) {
				// Only the first lookup clicks the tab; the other three read the same list.
				got += row(a, k == 0 ? tabs[t] : 0, names[k]) == null ? "N" : "Y";
			}
			assertEquals(shown[t], got);
		}
	}
}
