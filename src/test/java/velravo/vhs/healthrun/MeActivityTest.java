/*
 * Checks the Me screen's figures, the screens it opens and its log-off, filling the local database
 * directly instead of running. sport writes a member's summary and one uploaded run, and shown
 * joins the screen's texts into one pipe-separated string that each check compares whole. The
 * first test logs in a member and waits for the portrait from the server. The second writes
 * user_info by hand for member 77 and launches the screen again after each write, so that each
 * check sees the rows just written.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MeActivityTest {

	/** Title, both level ends, progress, medals, score, target and last sport as the screen shows them. */
	private static String shown(Activity a) {
		// The order of ids fixes the order of fields in every expected string below.
		int[] ids = { R.id.tv_title_me, R.id.tv_low_level_me, R.id.tv_high_level_me, R.id.tv_honor_me, R.id.tv_score_me, R.id.tv_target_me,
				R.id.tv_history_me };
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// The progress bar's value follows the high level after a space, so 1500 experience
			// reads LV3|LV4 25|.
			b.append(((TextView) a.findViewById(id)).getText()).append(id == R.id.tv_high_level_me ? " " + ((ProgressBar) a.findViewById(R.id.pb_rank_me)).getProgress() + "|" : "|");
		}
		return b.toString();
	}

	private static void sport(Context c, String member, int experience, int score, int honors, String lastStart) {
		Summary s = new Summary();
		s.setMember_id(member);
		s.setExperience(experience);
		s.setScore(score);
		s.setHonor_num(honors);
		s.setHonor_action_times("00000000");
		s.setHonor_action_distance("000000000");
		s.setVoice("1");
		ActionSummaryTable t = new ActionSummaryTable(c);
		// addData runs only when the member has no row (queryDataExist gives 0), and updateData
		// always runs, so a second call overwrites experience, score and medals instead of adding
		// a row.
		if (t.queryDataExist(member) == 0) {
			t.addData(s);
		}
		t.updateData(s);
		ActionLst run = new ActionLst();
		// nanoTime gives each seeded run its own id, so repeated calls add runs instead of
		// clashing.
		run.setAction_id(String.valueOf(System.nanoTime()));
		run.setMember_id(member);
		run.setStart_time(lastStart);
		run.setAction_type("1");
		run.setTest_method("4");
		run.setUpload("1");
		new ActionLstTable(c).addData(run);
	}

	@Test
	public void meShowsTheMemberOpensItsScreensAndLogsOff() {
		final MenuActivity menu = TestApp.login("wangqiang", "123456");
		// Member 3 gets 1500 experience, score 321, four medals and a run on the given day; the
		// calorie target is read back rather than fixed.
		sport(menu, "3", 1500, 321, 4, "2024-05-01 07:00:00");
		int calorie = new GoalHistoryTable(menu).queryData("3").getCalorie();
		TestApp.click(menu, R.id.btn_health_me_menu);
		final MeActivity me = (MeActivity) TestApp.follow(menu, MeActivity.class);
		TestApp.waitUntil("portrait from the server", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) me.findViewById(R.id.iv_head_portrait_me)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64; // uploads/member/3/photo.png
			}
		});
		assertEquals(me.getString(R.string.lv3) + "|LV3|LV4 25|4|321|每天运动消耗" + calorie + "千卡|最近一次运动是2024-05-01|", shown(me));

		// rows and screens are paired by index: the click on each row must start the screen at the
		// same position.
		int[] rows = { R.id.layout_head_portrait_me, R.id.layout_target_me, R.id.layout_history_me, R.id.layout_record_me, R.id.layout_medal_me,
				R.id.layout_setting_me };
		Class<?>[] screens = { ModifyPersonalInformationActivity.class, SportTargetActivity.class, SportHistoryActivity.class,
				SportRecordActivity.class, SportMedalActivity.class, SettingActivity.class };
		for (int k = 0; k < rows.length; k++) {
			TestApp.click(me, rows[k]);
			// Each intent is taken off the shadow as it is read, so every pass sees only the
			// screen its own click started.
			assertEquals(screens[k].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}

		TestApp.click(me, R.id.btn_logoff_me);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Constant.LOOUT_HINT, shadowOf(ask).getMessage().toString());
		// The negative button closes the question and leaves the screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(me.isFinishing());
		TestApp.click(me, R.id.btn_logoff_me);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming finishes both Me and the menu beneath it.
		assertTrue(me.isFinishing() && menu.isFinishing());
		SharedPreferences login = me.getSharedPreferences("login_info", 0);
		// The default ? would show a missing key, so the expected text proves the password is kept
		// but empty while login_name survives.
		assertEquals("wangqiang|", login.getString("login_name", "") + "|" + login.getString("login_password", "?"));
		assertTrue(me.getSharedPreferences("user_info", 0).getAll().isEmpty());
		Intent launcher = me.getPackageManager().getLaunchIntentForPackage(me.getPackageName());
		assertFalse(TestApp.launch(launcher).isFinishing()); // the login screen stays up: no automatic login
	}

	@Test
	public void placeholderPortraitTodaysSportAndTheLevels() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("user_info", 0).edit().putString("member_id", "77").putString("sex", "2").putString("photo", "").commit();
		MeActivity me = TestApp.launch(MeActivity.class);
		// With sex 2 and an empty photo, the female placeholder drawable is shown.
		assertEquals(R.drawable.portrait_female, shadowOf(((ImageView) me.findViewById(R.id.iv_head_portrait_me)).getDrawable()).getCreatedFromResId());
		// With no summary row yet, the screen shows level 1 at progress 0, zero figures and the
		// first-step prompt.
		assertEquals(me.getString(R.string.lv1) + "|LV1|LV2 0|0|0|每天运动消耗0千卡|迈出第一步吧|", shown(me));
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		sport(c, "77", 0, 0, 0, yesterday + " 23:59:59"); // under a day ago, but not today
		assertEquals(me.getString(R.string.lv1) + "|LV1|LV2 0|0|0|每天运动消耗0千卡|最近一次运动是" + yesterday + "|",
				shown(TestApp.launch(MeActivity.class)));

		// A run one minute ago, which the screen reports as today.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
		// Each row holds experience, the expected level and the progress bar's value; for example
		// 4500 experience shows LV4 to LV5 at 50.
		int[][] levels = { { 300, 1, 100 }, { 1000, 2, 100 }, { 4500, 4, 50 }, { 9000, 5, 50 }, { 16000, 6, 50 }, { 25000, 7, 50 },
				{ 37500, 8, 50 }, { 52500, 9, 50 }, { 60001, 10, 100 } };
		// Indexed by level number, so names[l[1]] is the title of the level in that row; levels
		// that no row reaches hold 0.
		int[] names = { 0, R.string.lv1, R.string.lv2, 0, R.string.lv4, R.string.lv5, R.string.lv6, R.string.lv7, R.string.lv8, R.string.lv9,
				R.string.lv10 };
		for (int[] l : levels) {
			sport(c, "77", l[0], 0, 0, now);
			me = TestApp.launch(MeActivity.class);
			// Level 10 shows no next level, so the high end is empty.
			String high = l[1] == 10 ? "" : "LV" + (l[1] + 1);
			assertEquals(l[0] + "", me.getString(names[l[1]]) + "|LV" + l[1] + "|" + high + " " + l[2] + "|0|0|每天运动消耗0千卡|最近一次运动是今天|",
					shown(me));
		}
	}
}
