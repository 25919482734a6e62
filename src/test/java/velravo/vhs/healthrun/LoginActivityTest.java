/*
 * Drives the login screen through the launcher intent and TestApp's helpers, checking what a login
 * stores and which screen it leads to. The helper next reads the screen a screen started from its
 * shadow without launching it. It polls, like waitToast, because the login answer comes back from
 * a worker thread. The last two tests first call TestApp.server and set up accounts over HTTP with
 * HttpUtil, so the server state they check is made inside the test itself.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LoginActivityTest {

	/** The next activity the screen starts (waiting for its thread), without launching it. */
	static String next(final Activity from) {
		// A one-slot array lets the anonymous Callable hand the intent it found back out, since it
		// may only capture final locals.
		final Intent[] next = new Intent[1];
		TestApp.waitUntil("next screen", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so a later call sees only
				// screens started after this one.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0].getComponent().getClassName();
	}

	static void waitToast(final String text) {
		TestApp.waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				// Polled rather than asserted once, because these toasts only appear after the
				// server has answered.
				return text.equals(TestApp.toast());
			}
		});
	}

	@Test
	public void startShowsLoginAndASavedLoginGoesStraightHome() {
		App app = App.getIns();
		// App.getIns must be the very application Robolectric created, which the remaining checks
		// then treat as the started app.
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(app.getDatabasePath("VHealthUser.db").exists());
		assertNotNull(app.mapView);

		// Going through the launcher intent checks that LoginActivity is the app's entry screen,
		// not just a screen that can be launched by class.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity login = (LoginActivity) TestApp.launch(launcher);
		assertFalse(login.isFinishing());
		ClearEditText name = (ClearEditText) login.findViewById(R.id.et_username_login);
		assertEquals("", name.getText().toString());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The menu that login returns is finished, so the second launch starts from the login
		// screen with the saved login left behind.
		TestApp.login("wangqiang", "123456").finish();
		LoginActivity again = (LoginActivity) TestApp.launch(launcher);
		// With a saved login the screen finishes itself at once and hands over to MenuActivity
		// without staying up.
		assertTrue(again.isFinishing());
		assertEquals(MenuActivity.class.getName(), next(again));
	}

	@Test
	public void loginSavesTheMemberAndStartsTheDay() {
		MenuActivity menu = TestApp.login("lina", "123456");
		SharedPreferences info = menu.getSharedPreferences("user_info", 0);
		// The member's profile from the server is copied into user_info field by field;
		// company_banner keeps its semicolon-joined list as one string.
		assertEquals("2", info.getString("member_id", ""));
		assertEquals("丽娜爱跑步", info.getString("nickname", ""));
		assertEquals("1", info.getString("company_id", ""));
		assertEquals("上海分公司", info.getString("rank2_name", ""));
		assertEquals("banner1.png;banner2.png", info.getString("company_banner", ""));
		SharedPreferences login = menu.getSharedPreferences("login_info", 0);
		assertEquals("lina", login.getString("login_name", ""));
		assertEquals("123456", login.getString("login_password", ""));
		// Login also creates the member's summary row (1 means it exists) and today's goal, whose
		// figures are only checked for range because they depend on the profile.
		assertEquals(1, new ActionSummaryTable(menu).queryDataExist("2"));
		Goal goal = new GoalHistoryTable(menu).queryData("2");
		assertEquals(TimeUtil.getStringNowDate(), goal.getYmd());
		assertTrue(goal.getCalorie() >= 100 && goal.getStep() > 0 && goal.getDistance() > 0);
	}

	@Test
	public void noSexAsksForTheProfileNoBirthStillStartsTheDayAndAHeldSummaryMakesNoGoal() {
		TestApp.server();
		// A nickname of u plus at most eight digits of nanoTime, so repeated runs are unlikely to
		// meet an account that already exists.
		String nick = "u" + System.nanoTime() % 100000000;
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("nickname", nick));
		form.add(new BasicNameValuePair("password", "pw1234"));
		// Registers straight through the server; the reply must contain the quoted 8 that the test
		// accepts as success.
		assertTrue(HttpUtil.post(5000, 5000, "http://api.example/index.php?m=Interface&a=registerUser", form).contains("\"8\""));
		LoginActivity login = TestApp.submit(nick, "pw1234");
		// A new account has no sex yet, so login sends it to PersonalInformationActivity, while
		// the nickname is already saved.
		assertEquals(PersonalInformationActivity.class.getName(), next(login));
		assertEquals(nick, login.getSharedPreferences("user_info", 0).getString("nickname", ""));
		// sex set but no birth yet: home, with the target of a 30-year-old man of 170 cm and 70 kg
		String id = login.getSharedPreferences("user_info", 0).getString("member_id", "");
		form.clear();
		form.add(new BasicNameValuePair("member_id", id));
		form.add(new BasicNameValuePair("sex", "1"));
		assertTrue(HttpUtil.post(5000, 5000, "http://api.example/index.php?m=Interface&a=modifyInformation", form).contains("\"8\""));
		LoginActivity again = TestApp.submit(nick, "pw1234");
		assertEquals(MenuActivity.class.getName(), next(again));
		assertEquals(261, new GoalHistoryTable(again).queryData(id).getCalorie());
		// A summary already held locally for member 1 before zhangwei logs in means login writes
		// no goal, so the goal read back has no date.
		Summary summary = new Summary();
		summary.setMember_id("1");
		summary.setHonor_action_times("00000000");
		summary.setHonor_action_distance("000000000");
		summary.setVoice("1");
		new ActionSummaryTable(RuntimeEnvironment.getApplication()).addData(summary);
		TestApp.login("zhangwei", "123456");
		assertNull(new GoalHistoryTable(RuntimeEnvironment.getApplication()).queryData("1").getYmd());
	}

	@Test
	public void mistakesAreToldOnTheLoginScreen() {
		TestApp.server();
		LoginActivity login = TestApp.launch(LoginActivity.class);
		TestApp.click(login, R.id.btn_login);
		// An empty name and an empty password are caught before any request, so their toasts are
		// there at once; the next two cases need the server.
		assertEquals("账号不能为空", TestApp.toast());
		TestApp.type(login, R.id.et_username_login, "zhangwei");
		TestApp.click(login, R.id.btn_login);
		assertEquals("密码不能为空", TestApp.toast());
		TestApp.type(login, R.id.et_password_login, "654321");
		TestApp.click(login, R.id.btn_login);
		waitToast("密码不正确");
		TestApp.type(login, R.id.et_username_login, "nobody");
		TestApp.click(login, R.id.btn_login);
		waitToast("该账号不存在");
		// After every failure the button still works, no screen was started and no login_name was
		// saved.
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", login.getSharedPreferences("login_info", 0).getString("login_name", ""));
	}
}
