/*
 * Drives the assistant and company-notice screens through the app's own navigation against the
 * test server, and reads back what each list renders. The helper rows waits for the screen's
 * loading spinner to hide, unwraps the list's header/footer adapter and inflates every data row,
 * joining the chosen text views with "|". The first test walks from the menu through the race and
 * friends screens to both notice screens and compares the oldest assistant rows and every company
 * row. The second test registers a fresh member and sends eleven feedback messages, then checks
 * paging, pull-to-refresh, the empty company state and the failure state for an unknown member id.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthAideActivityTest {

	/** Waits for the load under way and returns each row's texts joined by "|". */
	static List<String> rows(final Activity a, int... ids) {
		// The wait ends only when pb_onloading is GONE, so callers must invoke rows after a load
		// has begun; reading the adapter earlier would see the list before its rows arrive.
		TestApp.waitUntil("messages", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.pb_onloading).getVisibility() == View.GONE;
			}
		});
		ListView list = (ListView) a.findViewById(R.id.xListView);
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts only data rows, which keeps the footer out of getCount.
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// Passing null as convertView inflates a fresh view per position, so no recycled row's
			// text can carry over to the next one.
			View v = ad.getView(i, null, list);
			String s = "";
			for (int id : ids) {
				// The separator goes only between texts: ids (a, b, c) whose views show "x", "y"
				// and "z" give "x|y|z". Every id must name a TextView in the row, or the cast
				// fails.
				s += (s.length() > 0 ? "|" : "") + ((TextView) v.findViewById(id)).getText();
			}
			l.add(s);
		}
		return l;
	}

	/** The friends screen opens the assistant (notices and feedback replies) and the company's notices, newest first. */
	@Test
	public void friendsScreenOpensAssistantAndCompanyNotices() {
		// The seeded member's company, friends and assistant messages are fixed in the test
		// server's data, which the assertions below rely on.
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.click(menu, R.id.btn_health_race_menu);
		HealthRaceActivity race = (HealthRaceActivity) TestApp.follow(menu, HealthRaceActivity.class);
		TestApp.click(race, R.id.iv_running_sdk);
		HealthFriendActivity friends = (HealthFriendActivity) TestApp.follow(race, HealthFriendActivity.class);
		TestApp.click(friends, R.id.rl_health_aide);
		HealthAideActivity aide = (HealthAideActivity) TestApp.follow(friends, HealthAideActivity.class);
		// The three ids are the message type, its body and its time.
		List<String> notes = rows(aide, R.id.tv_sys_aid1, R.id.tv_sys_aid2, R.id.tv_sys_aid3);
		// feedback sent meanwhile (by other tests) comes first, the seeded ones last
		assertEquals(Arrays.asList("系统通知|新版本已上线：新增好友约跑功能。|2024-04-30 10:00:00",
				"意见反馈|希望增加夜跑模式。\n回复：感谢建议，夜跑模式正在开发中。|2024-04-26 10:00:00",
				"系统通知|欢迎使用V Health，开始你的第一次跑步吧！|2024-04-01 10:00:00"), notes.subList(notes.size() - 3, notes.size()));

		// The aide screen was started from friends, so clicking on friends again is valid here;
		// follow takes the next activity that friends started.
		TestApp.click(friends, R.id.rl_company);
		CompanyMessageActivity company = (CompanyMessageActivity) TestApp.follow(friends, CompanyMessageActivity.class);
		assertEquals(Arrays.asList("请各部门提交运动会报名名单。|2024-04-30 09:00:00", "本周五下午健身房开放，欢迎锻炼。|2024-04-29 09:00:00",
				"公司五月健步走挑战开始报名，欢迎大家参加。|2024-04-28 09:00:00"), rows(company, R.id.tv_sys_company2, R.id.tv_sys_company3));
		// The company header name arrives with the same load as the rows.
		assertEquals("维乐健康科技", text(company, R.id.tv_company_hrsz));
	}

	/** Ten a page, the next one appended by the footer, a pull starts over; no company: 暂无消息; unknown member: 加载失败. */
	@Test
	public void pagesAndEmptyAndFailure() throws Exception {
		// Starts the local server so that fetch can call the interface directly, outside any
		// screen.
		TestApp.server();
		// The nanoTime suffix, taken modulo 100000000, keeps the nickname unique, so registration
		// always creates a member with no earlier messages.
		String name = "aide" + System.nanoTime() % 100000000;
		String id = new JSONObject(TestApp.fetch("http://service.example/index.php?m=Interface&a=registerUser&password=123456&nickname=" + name))
				.getJSONObject("data").getString("member_id");
		// Eleven feedback messages plus the two seeded system notices make 13 assistant rows: one
		// full page of ten and three more on the next page.
		for (int i = 1; i <= 11; i++) {
			TestApp.fetch("http://service.example/index.php?m=Interface&a=sendAdvice&member_id=" + id + "&content=advice" + i);
		}
		LoginActivity login = TestApp.submit(name, "123456"); // a new member is sent on to fill in the profile
		TestApp.follow(login, PersonalInformationActivity.class);
		// Launched directly because a new member is held on the profile screen; the member id that
		// login stored is what this screen queries.
		HealthAideActivity aide = TestApp.launch(HealthAideActivity.class);
		assertEquals(10, rows(aide, R.id.tv_sys_aid2).size());
		View footer = aide.findViewById(R.id.xlistview_footer_content);
		// A visible footer means more pages remain to load.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Advances the main looper's clock by 300 ms so that delayed work posted by the footer
		// click runs before rows starts waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		List<String> all = rows(aide, R.id.tv_sys_aid1, R.id.tv_sys_aid2);
		assertEquals(13, all.size());
		// Index 12 is the last row, and the oldest seeded notice closes the list because rows run
		// newest first.
		assertEquals("系统通知|欢迎使用V Health，开始你的第一次跑步吧！", all.get(12));
		// Once the last page has arrived, the footer hides.
		assertEquals(View.GONE, footer.getVisibility());
		// A pull reloads from the first page and replaces the rows instead of appending them, so
		// the count drops back to ten.
		AboutCampaignActivityTest.pull(aide.findViewById(R.id.xListView));
		assertEquals(10, rows(aide, R.id.tv_sys_aid2).size());

		// The new member belongs to no company, so the list stays empty and the fail layout shows
		// the empty text, not the failure text.
		CompanyMessageActivity company = TestApp.launch(CompanyMessageActivity.class);
		assertEquals(0, rows(company, R.id.tv_sys_company2).size());
		assertEquals(View.VISIBLE, company.findViewById(R.id.rl_load_fail).getVisibility());
		assertEquals("暂无消息", text(company, R.id.tv_company_sjjzsb));

		// Stores a member id the server does not know; commit writes synchronously, so the next
		// launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("member_id", "999").commit();
		aide = TestApp.launch(HealthAideActivity.class);
		assertEquals(0, rows(aide, R.id.tv_sys_aid2).size());
		// An unknown member gives the failure text, which is distinct from the empty-list text
		// checked above.
		assertEquals("加载失败", text(aide, R.id.tv_aide_sjjzsb));
	}
}
