/*
 * Tests the change-password screen. One test registers a member over HTTP, reaches the screen
 * through the menu, Me and profile screens, and changes the password twice. The other seeds
 * preferences for member 2 and checks the local validation prompts, then a refusal from the
 * server. Each outcome is read from two places, the Store's member record and the login_info
 * preference.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ModifyPasswordActivityTest {

	/**
	 * Fills both fields and presses confirm; it asserts nothing, so it serves valid and invalid
	 * input alike.
	 */
	private static void enter(Activity a, String password, String confirm) {
		TestApp.type(a, R.id.et_password_modify_password, password);
		TestApp.type(a, R.id.et_confirm_modify_password, confirm);
		TestApp.click(a, R.id.btn_yes_modify_password);
	}

	/** Opens the change-password screen from the profile screen, changes the password and waits for the screen to close. */
	private static void change(Activity profile, String password) {
		TestApp.click(profile, R.id.btn_change_passowrd_modify_personal_information);
		final Activity a = TestApp.follow(profile, ModifyPasswordActivity.class);
		enter(a, password, password);
		// The screen closing is the sign that the change went through.
		TestApp.waitUntil("password changed", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void changesThePasswordFromTheProfileTwice() throws Exception {
		String name = RegistActivityTest.uniqueName();
		TestApp.server();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("nickname", name));
		form.add(new BasicNameValuePair("password", "abc123"));
		// Registration goes straight to the backend with no UI; the new member_id comes from the
		// data object of the JSON reply.
		String id = new JSONObject(HttpUtil.post(5000, 5000, "http://api.example/index.php?m=Interface&a=registerUser", form))
				.getJSONObject("data").getString("member_id");
		// Filling sex, birth, height and weight gives a complete profile, so login reaches
		// MenuActivity instead of the first profile setup.
		JSONObject member = Store.member(id).put("sex", "1").put("birth", "1990-01-01").put("height", "170").put("weight", "60.0");
		MenuActivity menu = TestApp.login(name, "abc123");
		TestApp.click(menu, R.id.btn_health_me_menu);
		Activity me = TestApp.follow(menu, MeActivity.class);
		TestApp.click(me, R.id.layout_head_portrait_me);
		Activity profile = TestApp.follow(me, ModifyPersonalInformationActivity.class);

		change(profile, "def456");
		assertEquals("def456", member.getString("password"));
		assertEquals("def456", profile.getSharedPreferences("login_info", 0).getString("login_password", ""));
		change(profile, "Ghi789"); // sends the saved password as the old one
		assertEquals("Ghi789", member.getString("password"));
		assertEquals("Ghi789", profile.getSharedPreferences("login_info", 0).getString("login_password", ""));
	}

	@Test
	public void refusesBadPasswordsAndAWrongOldOne() throws Exception {
		TestApp.server();
		Context c = RuntimeEnvironment.getApplication();
		// Seeds the screen's member id and a saved password of 654321, while the Store keeps
		// 123456 for member 2, so the old password sent is wrong.
		c.getSharedPreferences("user_info", 0).edit().putString("member_id", "2").commit();
		c.getSharedPreferences("login_info", 0).edit().putString("login_password", "654321").commit();
		final Activity a = TestApp.launch(ModifyPasswordActivity.class);
		// Each row holds the input, the confirmation and the expected prompt: empty, five
		// characters, a space, no confirmation, a mismatch.
		String[][] cases = { { "", "", Constant.NO_PASSWORD }, { "abc12", "abc12", Constant.PASSWORD_INCORRECT },
				{ "abc 123", "abc 123", Constant.PASSWORD_INCORRECT }, { "abc123", "", Constant.ENTER_PASSWORD_AGAIN },
				{ "abc123", "abc124", Constant.TWO_PASSWORD_NOT_SAME } };
		for (String[] k : cases) {
			enter(a, k[0], k[1]);
			// Read right after the click with no wait; the input text and confirmation name the
			// failing row.
			assertEquals(k[0] + "/" + k[1], k[2], RegistActivityTest.bar(a));
		}
		enter(a, "abc123", "abc123");
		// The wrong old password ends in NETWORK_BAD; the re-enabled button marks the end of the
		// attempt.
		TestApp.waitUntil("refused", new Callable<Boolean>() {
			public Boolean call() {
				return Constant.NETWORK_BAD.equals(RegistActivityTest.bar(a)) && a.findViewById(R.id.btn_yes_modify_password).isEnabled();
			}
		});
		// Nothing changed: the screen stays open, and both the server and saved passwords keep
		// their values.
		assertFalse(a.isFinishing());
		assertEquals("123456", Store.member("2").getString("password"));
		assertEquals("654321", c.getSharedPreferences("login_info", 0).getString("login_password", ""));
	}
}
