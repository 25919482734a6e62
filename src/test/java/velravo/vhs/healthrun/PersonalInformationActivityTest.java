/*
 * Tests the first-profile setup screen and holds helpers that other screen tests import. pick
 * drives a wheel popup, modify runs a Modify* sub-screen and passes its result back, MediaStandIn
 * answers the media store, and portrait runs the camera or gallery step and then the crop. One
 * test registers a member, saves a profile and checks the server record, upload, local tables and
 * the jump to SportTargetActivity. The other runs the screen for a company member with
 * MODIFY_LEVEL set: it uses the architecture pickers, works through each save refusal including a
 * lost network, then saves.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PersonalInformationActivityTest {

	/** Opens a picker by its row, turns its wheels (id, item, ...) and confirms. */
	static void pick(Activity a, int row, int submit, int... wheels) {
		TestApp.click(a, row);
		// The popup is taken as the application's latest, so the row click must have opened it;
		// the assertion fails otherwise.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// wheels alternates a wheel id and an item index; for example (year, 90, month, 4, day,
		// 19) sets three wheels.
		for (int k = 0; k < wheels.length; k += 2) {
			((WheelView) popup.getContentView().findViewById(wheels[k])).setCurrentItem(wheels[k + 1]);
		}
		popup.getContentView().findViewById(submit).performClick();
		// Idling the main looper runs what the submit posted, so the labels are updated when pick
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a Modify* screen by its row, types the text, goes back and hands its result back. */
	static void modify(Activity a, int row, int edit, String value, int back) {
		TestApp.click(a, row);
		// The row must have started a sub-screen for result; its intent is launched as a real
		// activity, so the typed text goes through that screen's code.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Activity m = TestApp.launch(r.intent);
		TestApp.type(m, edit, value);
		TestApp.click(m, back);
		// Back must finish the sub-screen, or there is no result to pass on.
		assertTrue(m.isFinishing());
		// The request intent lets the shadow match the original request code; the code and data
		// are the ones the sub-screen set.
		shadowOf(a).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	/** The device's media store as far as a camera intent needs it: a scanned file is answered with its own Uri. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Whatever method is called, arg is read as a file path and answered as a file Uri under
		 * EXTRA_STREAM; the other methods return null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Takes a portrait (item 0 camera, 1 gallery) answering each intent as the system would; returns the cropped file. */
	private static File portrait(Activity a, int item, Intent picked) throws Exception {
		// Storage reads as mounted and the provider is registered before the row is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		TestApp.click(a, R.id.layout_head_portrait_personal_information);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// For the camera, a 640-pixel JPEG is written at EXTRA_OUTPUT before the result arrives;
		// for the gallery, picked carries the file instead.
		if (item == 0) {
			image(r.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640);
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, picked);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's output file is written here as a 200-pixel JPEG and returned, so callers
		// compare the upload with these bytes.
		File out = image(crop.intent.<Uri>getParcelableExtra("output"), 200);
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		assertSame(bmp, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_head_portrait_personal_information)).getDrawable()).getBitmap());
		return out;
	}

	/**
	 * Writes a size×size JPEG with one set pixel at the centre, e.g. (320, 320) for 640, creating
	 * parent folders first; ImageIO.write returns false when no writer fits.
	 */
	private static File image(Uri uri, int size) throws Exception {
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		img.setRGB(size / 2, size / 2, 0xff8800);
		assertTrue(ImageIO.write(img, "jpg", f));
		return f;
	}

	private static void save(final Activity a, final String expect) {
		TestApp.click(a, R.id.btn_yes_personal_information);
		TestApp.waitUntil(expect, new Callable<Boolean>() {
			public Boolean call() {
				// Serves both refusals and other prompts; the re-enabled button marks the end of
				// the attempt.
				return expect.equals(RegistActivityTest.bar(a)) && a.findViewById(R.id.btn_yes_personal_information).isEnabled();
			}
		});
	}

	/**
	 * Checks credentials straight against the backend and returns the whole reply; tests read its
	 * data object as the server's copy of the profile.
	 */
	private static JSONObject login(String name, String password) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("login_name", name));
		p.add(new BasicNameValuePair("login_password", password));
		return new JSONObject(HttpUtil.post(5000, 5000, "http://api.example/index.php?m=Interface&a=vertifyLogin", p));
	}

	@Test
	public void firstSetupSavesTheProfileAndOpensTheTarget() throws Exception {
		String name = RegistActivityTest.uniqueName();
		// Registering through RegistActivityTest leads to this screen for a member with no
		// profile.
		final Activity a = TestApp.follow(RegistActivityTest.regist(name, "abc123", "abc123"), PersonalInformationActivity.class);
		pick(a, R.id.layout_gender_personal_information, R.id.btn_submit_select_gender, R.id.gender_select_gender, 1);
		pick(a, R.id.layout_height_personal_information, R.id.btn_submit_select_height, R.id.height_select_height, 65);
		pick(a, R.id.layout_weight_personal_information, R.id.btn_submit_select_weight, R.id.weight_select_weight, 25,
				R.id.float_select_weight, 5);
		pick(a, R.id.layout_date_of_birth_personal_information, R.id.btn_submit_select_birthday, R.id.year_birthday, 90,
				R.id.month_birthday, 4, R.id.day_birthday, 19);
		// The picks give 女, 165, 55.5 and 1990-05-20; BMI is 55.5 / 1.65² = 55.5 / 2.7225 ≈ 20.39,
		// shown as 20.4.
		assertEquals("女 165 55.5 1990-05-20 20.4(正常)", text(a, R.id.tv_gender_personal_information) + " "
				+ text(a, R.id.tv_height_personal_information) + " " + text(a, R.id.tv_weight_personal_information) + " "
				+ text(a, R.id.tv_date_of_birth_personal_information) + " " + text(a, R.id.tv_BMI_personal_information));
		// The phone is 139 plus eight characters of the unique name, indexes 3 to 10.
		modify(a, R.id.layout_phone_number_personal_information, R.id.et_phonenumber_modify_phonenumber, "139" + name.substring(3, 11),
				R.id.btn_back_modify_phonenumber);
		modify(a, R.id.layout_signature_personal_information, R.id.et_modify_signature, "慢跑每一天", R.id.btn_back_modify_signature);
		// This email must be refused as taken; the portrait is set before that refusal, so the
		// later save still carries it.
		modify(a, R.id.layout_emailaddress_personal_information, R.id.et_emailaddress_modify_emailaddress, "zhangwei@vhealth.example",
				R.id.btn_back_modify_emailaddress);
		File crop = portrait(a, 0, null);
		save(a, Constant.EMAIL_ADDRESS_USED);
		modify(a, R.id.layout_emailaddress_personal_information, R.id.et_emailaddress_modify_emailaddress, name + "@mail.example",
				R.id.btn_back_modify_emailaddress);
		TestApp.click(a, R.id.btn_yes_personal_information);
		// A one-slot array carries the intent out of the callable; each poll takes one queued
		// intent, so a non-target intent is dropped and the next is checked.
		final Intent[] next = new Intent[1];
		TestApp.waitUntil("SportTargetActivity", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null && next[0].getComponent() != null
						&& SportTargetActivity.class.getName().equals(next[0].getComponent().getClassName());
			}
		});
		// The extra tells the target it was opened from this screen.
		assertEquals(1, next[0].getIntExtra("isFromPersonalInformation", 0));
		assertTrue(a.isFinishing());

		JSONObject d = login(name, "abc123").getJSONObject("data");
		SharedPreferences u = a.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String id = u.getString("member_id", "");
		// The server stores the 女 pick as sex 2, with the same height, weight, birth, signature
		// and new email.
		assertEquals("2 165 55.5 1990-05-20 慢跑每一天 " + name + "@mail.example", d.getString("sex") + " " + d.getString("height") + " "
				+ d.getString("weight") + " " + d.getString("birth") + " " + d.getString("sign") + " " + d.getString("email"));
		assertEquals(d.getString("photo"), u.getString("photo", ""));
		assertEquals("2", u.getString("sex", ""));
		// The upload is fetched back over HTTP and compared byte for byte with the crop file.
		byte[] stored = EntityUtils.toByteArray(new DefaultHttpClient().execute(
				new HttpGet("http://app.example/VHS-RUN/uploads/member/" + id + "/" + d.getString("photo"))).getEntity());
		assertArrayEquals(Files.readAllBytes(crop.toPath()), stored);
		// Saving must also leave a row for queryDataExist and a goal in mode 1 with some calories
		// and steps.
		assertEquals(1, new ActionSummaryTable(a).queryDataExist(id));
		Goal goal = new GoalHistoryTable(a).queryData(id);
		assertEquals("1", goal.getMode());
		assertTrue(goal.getCalorie() >= 100 && goal.getStep() > 0);
	}

	@Test
	public void companyMemberPicksArchitectureAndIsChecked() throws Exception {
		TestApp.login("zhangwei", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// Clearing level leaves the hierarchy unset, which later gives CHECK_LEVEL_INFO.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("level", "").commit();
		// MODIFY_LEVEL is static, so it is set only around the launch and reset in finally for
		// other tests.
		Constant.MODIFY_LEVEL = true;
		final PersonalInformationActivity a;
		try {
			a = (PersonalInformationActivity) TestApp.launch(new Intent(app, PersonalInformationActivity.class));
		} finally {
			Constant.MODIFY_LEVEL = false;
		}
		assertEquals("维乐健康科技 上海分公司 研发事业部 软件课", text(a, R.id.text_memeber_id_modify_company_right1) + " "
				+ text(a, R.id.text_memeber_id_modify_company_right2) + " " + text(a, R.id.text_memeber_id_modify_company_right3) + " "
				+ text(a, R.id.text_memeber_id_modify_company_right4));
		// The branch list arrives later; the picker is used only after its three entries are in.
		TestApp.waitUntil("architecture", new Callable<Boolean>() {
			public Boolean call() {
				return a.BranchList.size() == 3;
			}
		});
		pick(a, R.id.layout_memebe_modify_personal_company2, R.id.btn_submit_select_branch, R.id.gender_select_branch, 2);
		// A new branch empties the two levels below it.
		assertEquals("北京分公司||", text(a, R.id.text_memeber_id_modify_company_right2) + "|"
				+ text(a, R.id.text_memeber_id_modify_company_right3) + "|" + text(a, R.id.text_memeber_id_modify_company_right4));
		pick(a, R.id.layout_memebe_modify_personal_company3, R.id.btn_submit_select_subbranch, R.id.gender_select_subbranch, 1);
		assertEquals("综合事业部", text(a, R.id.text_memeber_id_modify_company_right3));
		pick(a, R.id.layout_memebe_modify_personal_company4, R.id.btn_submit_select_department, R.id.gender_select_department, 1);
		assertEquals("行政课", text(a, R.id.text_memeber_id_modify_company_right4));
		// Gallery case: a 300-pixel file in the cache comes back as the picked data Uri.
		portrait(a, 1, new Intent().setData(Uri.fromFile(image(Uri.fromFile(new File(app.getCacheDir(), "gallery.jpg")), 300))));

		// Each save is refused for one reason, which the next step removes: no nickname, then one
		// character, then no level, then a taken nickname.
		save(a, Constant.NO_NICKNAME);
		modify(a, R.id.layout_nickname_personal_information, R.id.et_nickname_modify_nickname, "张", R.id.btn_back_modify_nickname);
		save(a, Constant.NICKNAME_WRONG_FORMAT);
		modify(a, R.id.layout_nickname_personal_information, R.id.et_nickname_modify_nickname, "丽娜爱跑步", R.id.btn_back_modify_nickname);
		save(a, Constant.CHECK_LEVEL_INFO);
		pick(a, R.id.layout_memebe_modify_personal_company5, R.id.btn_submit_select_hierarchy, R.id.gender_select_hierarchy, 1);
		assertEquals("主管", text(a, R.id.text_memeber_id_modify_company_right5));
		save(a, Constant.NICKNAME_USED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With no active network, the save is refused with CHECK_NETCONNECTION.
		shadowOf(cm).setActiveNetworkInfo(null);
		save(a, Constant.CHECK_NETCONNECTION);
		// The server's level is still 员工, so no refused save got through.
		assertEquals("员工", login("zhangwei", "123456").getJSONObject("data").getString("level"));

		// the network back and a free nickname: saved on the phone and the server, then the target
		shadowOf(cm).setActiveNetworkInfo(on);
		// The copy made through the JSON text lets finally write member 1's original fields back.
		JSONObject member = Store.member("1"), before = new JSONObject(member.toString());
		try {
			String nick = RegistActivityTest.uniqueName();
			modify(a, R.id.layout_nickname_personal_information, R.id.et_nickname_modify_nickname, nick, R.id.btn_back_modify_nickname);
			TestApp.click(a, R.id.btn_yes_personal_information);
			TestApp.follow(a, SportTargetActivity.class);
			SharedPreferences u = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// These picks give rank 002001001, stored with the three names and the level.
			assertEquals(nick + " 002001001 北京分公司 综合事业部 行政课 主管", u.getString("nickname", "") + " " + u.getString("rank", "") + " "
					+ u.getString("rank2_name", "") + " " + u.getString("rank3_name", "") + " " + u.getString("rank4_name", "") + " "
					+ u.getString("level", ""));
			assertEquals(nick + " 002001001 主管", member.getString("nickname") + " " + member.getString("rank") + " " + member.getString("level"));
		} finally {
			// Puts back each original key; a key the save added stays.
			for (Iterator<String> k = before.keys(); k.hasNext();) {
				String key = k.next();
				member.put(key, before.get(key));
			}
		}
	}
}
