/*
 * Tests the profile edit screen reached from Me. The first test uses the shared modify and pick
 * helpers to change nickname, phone, email, signature, gender, height and level. It then answers
 * the camera and crop intents to set a new portrait, saves, and compares the Store member, the
 * uploaded file and user_info, restoring the member's fields afterwards. The second test checks
 * the local nickname rules. It then checks the server's refusal of a nickname, phone and email
 * already taken, and that neither the Store record nor the saved nickname changes.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.PersonalInformationActivityTest.modify;
import static velravo.vhs.healthrun.PersonalInformationActivityTest.pick;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import uk.co.senab.photoview.PhotoView;
import velravo.vhs.backend.Store;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ModifyPersonalInformationActivityTest {

	/** Saves and waits for the prompt bar to tell the expected text. */
	private static void refused(final Activity a, final String expect) {
		// A server refusal arrives later, so the prompt is polled; the change-password button
		// being enabled again is part of the condition.
		TestApp.click(a, R.id.btn_save_modify_personal_information);
		TestApp.waitUntil(expect, new Callable<Boolean>() {
			public Boolean call() {
				return expect.equals(RegistActivityTest.bar(a)) && a.findViewById(R.id.btn_change_passowrd_modify_personal_information).isEnabled();
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the portrait screen decodes the saved file
	public void editProfileFromMeSavesItWithANewPortrait() throws Exception {
		MenuActivity menu = TestApp.login("wangqiang", "123456");
		// The copy made through the JSON text is independent of the live object the save edits, so
		// finally can write the original fields back.
		JSONObject member = Store.member("3"), before = new JSONObject(member.toString());
		try {
			TestApp.click(menu, R.id.btn_health_me_menu);
			Activity me = TestApp.follow(menu, MeActivity.class);
			TestApp.click(me, R.id.layout_head_portrait_me);
			final Activity a = TestApp.follow(me, ModifyPersonalInformationActivity.class);
			// The unique tag keeps nickname, phone and email from clashing with other members or
			// runs; the phone is 137 plus the tag from its fourth character.
			String tag = RegistActivityTest.uniqueName();
			modify(a, R.id.layout_nickname_modify_personal_information, R.id.et_nickname_modify_nickname, "强" + tag, R.id.btn_back_modify_nickname);
			modify(a, R.id.layout_phone_number_modify_personal_information, R.id.et_phonenumber_modify_phonenumber, "137" + tag.substring(3),
					R.id.btn_back_modify_phonenumber);
			modify(a, R.id.layout_emailaddress_modify_personal_information, R.id.et_emailaddress_modify_emailaddress, tag + "@mail.example",
					R.id.btn_back_modify_emailaddress);
			modify(a, R.id.layout_signature_modify_personal_information, R.id.et_modify_signature, "周末长跑", R.id.btn_back_modify_signature);
			// Wheel values are item indexes: gender item 1 is saved as sex 2, height item 82 as
			// 182, and hierarchy item 2 as the level checked below.
			pick(a, R.id.layout_gender_modify_personal_information, R.id.btn_submit_select_gender, R.id.gender_select_gender, 1);
			pick(a, R.id.layout_height_modify_personal_information, R.id.btn_submit_select_height, R.id.height_select_height, 82);
			pick(a, R.id.layout_memebe_modify_personal_company5, R.id.btn_submit_select_hierarchy, R.id.gender_select_hierarchy, 2);

			// portrait: the camera, then the crop, each answered as the system would
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Registers MediaStandIn under the media store authority, so the screen's call there
			// gets a file Uri back.
			Robolectric.setupContentProvider(PersonalInformationActivityTest.MediaStandIn.class, MediaStore.AUTHORITY);
			TestApp.click(a, R.id.layout_head_portrait_modify_personal_information);
			// Item 0 of the chooser dialog leads to the camera intent.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The camera result carries no data; the screen must then start the crop.
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
			IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			// The crop answers with a 200×200 bitmap in the data extra; the file at EXTRA_OUTPUT
			// must then be non-empty.
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
			File cropped = new File(crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
			assertTrue(cropped.length() > 0);
			// The viewer decodes the saved portrait and must show it 200 pixels wide; tapToClose
			// then returns to the edit screen.
			TestApp.click(a, R.id.iv_head_portrait_modify_personal_information);
			Activity show = TestApp.follow(a, ShowPictureActivity.class);
			assertEquals(200, ((BitmapDrawable) ((PhotoView) show.findViewById(R.id.iv_show_picture)).getDrawable()).getBitmap().getWidth());
			TestApp.tapToClose(show, R.id.iv_show_picture);
			// The portrait view must show the bitmap the crop returned.
			assertEquals(bmp, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_head_portrait_modify_personal_information)).getDrawable()).getBitmap());

			TestApp.click(a, R.id.btn_save_modify_personal_information);
			TestApp.waitUntil("saved", new Callable<Boolean>() {
				public Boolean call() {
					return a.isFinishing();
				}
			});
			// The seven fields are joined with | into one string, so one failure shows every
			// value.
			assertEquals("强" + tag + "|2|182|" + tag + "@mail.example|137" + tag.substring(3) + "|周末长跑|经理", member.getString("nickname") + "|"
					+ member.getString("sex") + "|" + member.getString("height") + "|" + member.getString("email") + "|"
					+ member.getString("mobile") + "|" + member.getString("sign") + "|" + member.getString("level"));
			assertTrue(member.getString("photo").endsWith("_portrait.jpg"));
			// The upload under member/3 must match the cropped file byte for byte.
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(new File(Store.uploads, "member/3/" + member.getString("photo")).toPath()));
			SharedPreferences u = a.getSharedPreferences("user_info", 0);
			assertEquals(member.getString("photo") + "|强" + tag + "|2|182|经理", u.getString("photo", "") + "|" + u.getString("nickname", "") + "|"
					+ u.getString("sex", "") + "|" + u.getString("height", "") + "|" + u.getString("level", ""));
		} finally {
			// Puts back each original key; a key the save added that wasn't in the copy stays.
			for (Iterator<String> k = before.keys(); k.hasNext();) {
				String key = k.next();
				member.put(key, before.get(key));
			}
		}
	}

	@Test
	public void refusesABadNicknameAndWhatAnotherMemberUses() throws Exception {
		TestApp.login("lina", "123456");
		// Member 2's record is kept as text, to show at the end that no field changed.
		String kept = Store.member("2").toString();
		Activity a = TestApp.launch(ModifyPersonalInformationActivity.class);
		// Empty gives NO_NICKNAME; one character and eleven characters both give
		// NICKNAME_WRONG_FORMAT.
		String[][] cases = { { "", Constant.NO_NICKNAME }, { "娜", Constant.NICKNAME_WRONG_FORMAT },
				{ "一二三四五六七八九十一", Constant.NICKNAME_WRONG_FORMAT } };
		for (String[] c : cases) {
			modify(a, R.id.layout_nickname_modify_personal_information, R.id.et_nickname_modify_nickname, c[0], R.id.btn_back_modify_nickname);
			TestApp.click(a, R.id.btn_save_modify_personal_information);
			// Read right after the click with no wait; the nickname tried is the message.
			assertEquals(c[0], c[1], RegistActivityTest.bar(a));
		}
		// Each of these values is expected to be refused by the server with the matching USED
		// prompt, so each uses refused() and polls.
		modify(a, R.id.layout_nickname_modify_personal_information, R.id.et_nickname_modify_nickname, "张伟跑者", R.id.btn_back_modify_nickname);
		refused(a, Constant.NICKNAME_USED);
		modify(a, R.id.layout_phone_number_modify_personal_information, R.id.et_phonenumber_modify_phonenumber, "13800000001",
				R.id.btn_back_modify_phonenumber);
		refused(a, Constant.PHONE_NUMBER_USED);
		modify(a, R.id.layout_emailaddress_modify_personal_information, R.id.et_emailaddress_modify_emailaddress, "zhangwei@vhealth.example",
				R.id.btn_back_modify_emailaddress);
		refused(a, Constant.EMAIL_ADDRESS_USED);
		assertEquals(kept, Store.member("2").toString());
		// The saved nickname stays the one the login stored.
		assertEquals("丽娜爱跑步", a.getSharedPreferences("user_info", 0).getString("nickname", ""));
	}
}
