/*
 * Drives the register screen under Robolectric in the zh-rCN locale. regist fills the nickname,
 * password and confirmation fields and taps the register button, and bar reads whatever the top
 * prompt bar is showing. The tests judge each attempt in three ways: by that bar text, by whether
 * any next activity was started, and by what the user_info preferences hold. One test registers a
 * fresh nickname and follows on into the profile setup. The other walks through input errors, a
 * nickname the server refuses and a missing network, none of which may open another screen.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RegistActivityTest {

	/** What the top prompt bar shows ("" when none). */
	static String bar(Activity a) {
		TextView t = (TextView) a.findViewById(R.id.undobar_message);
		// The text counts only while the bar's parent is VISIBLE, so a bar that was shown and then
		// hidden reads as "" and not as its stale message.
		return t == null || ((View) t.getParent()).getVisibility() != View.VISIBLE ? "" : t.getText().toString();
	}

	/** Opens the register screen the way the login screen's link does and registers; returns it. */
	static RegistActivity regist(String nickname, String password, String confirm) {
		TestApp.server();
		RegistActivity a = (RegistActivity) TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
		TestApp.type(a, R.id.et_nickname_regist, nickname);
		TestApp.type(a, R.id.et_password_regist, password);
		TestApp.type(a, R.id.et_confirm_regist, confirm);
		// Returns right after the click. Checks that depend on a server answer must wait on the
		// screen themselves, as the taken-nickname case does with waitUntil.
		TestApp.click(a, R.id.btn_regist);
		return a;
	}

	static String uniqueName() {
		// nanoTime modulo 10^8 is padded to eight digits, giving names such as "run00012345":
		// always 11 characters, and unlikely to repeat a name registered on an earlier run.
		return String.format("run%08d", System.nanoTime() % 100000000);
	}

	@Test
	public void registersAndOpensFirstProfileSetup() {
		String name = uniqueName();
		RegistActivity a = regist(name, "abc123", "abc123");
		PersonalInformationActivity p = (PersonalInformationActivity) TestApp.follow(a, PersonalInformationActivity.class);
		SharedPreferences u = a.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals(name, u.getString("nickname", ""));
		assertEquals("4", u.getString("user_type", ""));
		// The "?" default makes a missing member_id fail here rather than match a missing extra.
		assertEquals(u.getString("member_id", "?"), p.getIntent().getStringExtra("member_id_from_regist"));
		// On the first profile setup reached from registration, the nickname and company rows are
		// hidden.
		assertEquals(View.GONE, p.findViewById(R.id.layout_nickname_personal_information).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.layout_memebe_modify_personal_company_visibility).getVisibility());
	}

	@Test
	public void refusesHarmlessMistakesAndATakenNickname() {
		// Each row holds nickname, password, confirmation and the expected bar text. Three letters
		// fail the nickname format while four pass. Five password characters fail, and so does an
		// embedded space. A differing confirmation is caught last.
		String[][] cases = { { "", "abc123", "abc123", Constant.NO_NICKNAME }, { "abc", "abc123", "abc123", Constant.NICKNAME_WRONG_FORMAT },
				{ "abcd", "", "", Constant.NO_PASSWORD }, { "abcd", "abc12", "abc12", Constant.PASSWORD_INCORRECT },
				{ "abcd", "abc 123", "abc 123", Constant.PASSWORD_INCORRECT }, { "abcd", "abc123", "", Constant.ENTER_PASSWORD_AGAIN },
				{ "abcd", "abc123", "abc124", Constant.TWO_PASSWORD_NOT_SAME } };
		for (String[] c : cases) {
			RegistActivity a = regist(c[0], c[1], c[2]);
			// The assertion message names the inputs, so a failing row identifies itself.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], bar(a));
			// No started activity shows that validation stopped the flow before any screen change.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// This nickname already exists on the server. The refusal arrives asynchronously, so the
		// wait also requires the register button to be enabled again.
		final RegistActivity taken = regist("zhangwei", "abc123", "abc123");
		TestApp.waitUntil("nickname used", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Constant.NICKNAME_USED.equals(bar(taken)) && taken.findViewById(R.id.btn_regist).isEnabled();
			}
		});
		assertNull(shadowOf(taken).getNextStartedActivity());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a valid unique name is refused at once with CHECK_NETCONNECTION,
		// read straight after the click.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Constant.CHECK_NETCONNECTION, bar(regist(uniqueName(), "abc123", "abc123")));
	}
}
