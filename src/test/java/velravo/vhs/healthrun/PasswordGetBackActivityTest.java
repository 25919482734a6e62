/*
 * Tests password recovery. The login screen's link must open the recovery page in a WebView. The
 * page's own HTML form must reset a password on the backend: the test fetches the page over HTTP,
 * takes the form action with a regular expression and posts to it. The old password must then be
 * refused and the new one must log in through the UI.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PasswordGetBackActivityTest {
	private static final String PAGE = "http://api.example/index.php?m=Interface&a=forgetPassword&company=vhs";

	/**
	 * kv must hold name, value pairs; an odd length makes kv[k + 1] throw.
	 */
	private static String post(String url, String... kv) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int k = 0; k < kv.length; k += 2) {
			p.add(new BasicNameValuePair(kv[k], kv[k + 1]));
		}
		return HttpUtil.post(5000, 5000, url, p);
	}

	@Test
	public void loginLinkOpensTheRecoveryPage() {
		TestApp.server();
		LoginActivity login = TestApp.launch(LoginActivity.class);
		TestApp.click(login, R.id.layout_forget_password_login);
		PasswordGetBackActivity a = (PasswordGetBackActivity) TestApp.follow(login, PasswordGetBackActivity.class);
		assertEquals(PAGE, shadowOf((WebView) a.findViewById(R.id.wv_password_get)).getLastLoadedUrl());
	}

	@Test
	public void pageFormResetsThePassword() throws Exception {
		TestApp.server();
		String name = RegistActivityTest.uniqueName();
		post("http://run-service.example/index.php?m=Interface&a=registerUser", "nickname", name, "password", "old123");
		// Fetched directly rather than through the WebView, so the test reads the raw HTML.
		String page = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(PAGE)).getEntity(), "UTF-8");
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		// The page text is the failure message, so a missing form or field shows what came back.
		assertTrue(page, action.find() && page.contains("name=\"login_name\"") && page.contains("name=\"new_password\""));
		// The action is HTML-escaped, so &amp; becomes & before it is resolved against PAGE; a
		// relative action becomes an absolute URL.
		String target = URI.create(PAGE).resolve(action.group(1).replace("&amp;", "&")).toString();
		// An unknown name must be refused before the real reset.
		assertTrue(post(target, "login_name", "nobody" + name, "new_password", "x").contains("用户名不存在"));
		assertTrue(post(target, "login_name", name, "new_password", "new456").contains("密码已重置"));

		String login = "http://api.example/index.php?m=Interface&a=vertifyLogin";
		// The old password must now yield result "2"; the new one goes through the login screen
		// next.
		assertEquals("2", new JSONObject(post(login, "login_name", name, "login_password", "old123")).getString("result"));
		LoginActivity screen = TestApp.submit(name, "new456");
		// a member without a profile yet goes on to the first profile setup
		TestApp.follow(screen, PersonalInformationActivity.class);
	}
}
