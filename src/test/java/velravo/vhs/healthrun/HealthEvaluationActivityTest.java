/*
 * Checks that the home tile loads a sign-on URL into the web view whose uName parameter is the
 * member's name, DES-encrypted and hex-encoded. The test decodes the hex, decrypts it with the
 * app's own key and compares the result with the expected name. Only the URL recorded by the
 * shadow web view is read, so no page is fetched.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.util.DesUtil;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthEvaluationActivityTest {

	/** The home tile opens the evaluation site's sign-on with the member's name, DES-encrypted; the site itself is not called. */
	@Test
	public void homeTileSignsOnWithTheEncryptedName() throws Exception {
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.click(menu, R.id.btn_health_call_menu);
		HealthEvaluationActivity a = (HealthEvaluationActivity) TestApp.follow(menu, HealthEvaluationActivity.class);
		String url = shadowOf((WebView) a.findViewById(R.id.wv_banner_detail)).getLastLoadedUrl();
		String prefix = "http://203.0.113.10:9093/remoteCall.do?method=ssologin&uName=";
		assertTrue(url, url.startsWith(prefix));
		String uName = url.substring(prefix.length());
		// DES works in 8-byte blocks and each byte is two hex digits, so the text must be
		// upper-case hex in whole multiples of 16 digits.
		assertTrue(uName, uName.matches("([0-9A-F]{16})+"));
		byte[] bytes = new byte[uName.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of hex digits becomes one byte: "4A" parses to 74. The cast to byte keeps
			// values above 127 as negative bytes.
			bytes[i] = (byte) Integer.parseInt(uName.substring(2 * i, 2 * i + 2), 16);
		}
		// Mode and padding must match what the app used, otherwise doFinal throws a padding error
		// or yields different bytes.
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DesUtil.KEY.getBytes("UTF-8"), "DES"));
		assertEquals("JTYH1", new String(des.doFinal(bytes), "UTF-8"));
	}
}
