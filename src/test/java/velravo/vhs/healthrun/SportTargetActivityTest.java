/*
 * Checks the sport target screen: it first shows the recommended goal worked out at login, the
 * custom and slimming modes change its figures, and saving writes a goal that GoalHistoryTable
 * reads back for the member. Each test logs in through TestApp, reaches the screen from the Me
 * screen or by launching an intent directly, and reads the stored goal with queryData(member()).
 * figures waits for the expected mode button to be checked before it reads the calories, steps and
 * kilometres.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.InMotionActivityTest.member;
import static velravo.vhs.healthrun.TestApp.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SportTargetActivityTest {

	/** Waits for the screen to check the stored goal's mode; returns calories, steps and kilometres shown. */
	private static String figures(final Activity t, final int mode) {
		// waitUntil fails the test if the button is not checked within 20 seconds.
		TestApp.waitUntil("the stored mode", new Callable<Boolean>() {
			public Boolean call() {
				return ((RadioButton) t.findViewById(mode)).isChecked();
			}
		});
		return text(t, R.id.tv_calorie_sport_target) + " " + text(t, R.id.tv_step_sport_target) + " "
				+ text(t, R.id.tv_distance_sport_target);
	}

	@Test
	public void meOpensTheTargetAndSavesASlimmingGoalForToday() {
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		GoalHistoryTable goals = new GoalHistoryTable(menu);
		// The goal is read before the screen opens, so it is the one later screens are compared
		// against.
		Goal made = goals.queryData(member()); // the recommended goal the login worked out
		TestApp.click(menu, R.id.btn_health_me_menu);
		Activity me = TestApp.follow(menu, MeActivity.class);
		TestApp.click(me, R.id.layout_target_me);
		Activity t = TestApp.follow(me, SportTargetActivity.class);
		// The stored distance is written with two decimals, e.g. 5.5 becomes "5.50", as the screen
		// shows it.
		assertEquals(made.getCalorie() + " " + made.getStep() + " " + new DecimalFormat("0.00").format(made.getDistance()),
				figures(t, R.id.rb_recommend_sport_target));

		TestApp.click(t, R.id.rb_custom_sport_target);
		((SeekBar) t.findViewById(R.id.seek_sport_target)).setProgress(500);
		// Progress 500 gives 500 kcal; the step figure is only checked to end in "00".
		String[] custom = figures(t, R.id.rb_custom_sport_target).split(" ");
		assertEquals("500", custom[0]);
		assertTrue(custom[1].endsWith("00"));

		// slimming 5 kg in 2 months: 5 × 30 / 2 = 75 kcal a day more
		TestApp.click(t, R.id.rb_slim_sport_target);
		assertEquals(View.VISIBLE, t.findViewById(R.id.layout_select_duration_target_sport_target).getVisibility());
		((WheelView) t.findViewById(R.id.duration_select_sport_target)).setCurrentItem(1);
		((WheelView) t.findViewById(R.id.weight_select_sport_target)).setCurrentItem(4);
		assertEquals(String.valueOf(made.getCalorie() + 75), text(t, R.id.tv_calorie_sport_target));
		TestApp.click(t, R.id.btn_save_sport_target);
		assertTrue(t.isFinishing());
		// Opened from the Me screen, saving finishes the screen without starting another.
		assertNull(shadowOf(t).getNextStartedActivity());
		Goal saved = goals.queryData(member());
		// Mode "3" is stored for slimming, together with today's date, 2 months, 5 kg and the
		// raised calorie figure.
		assertEquals(TimeUtil.getStringNowDate() + " 3 2 5 " + (made.getCalorie() + 75), saved.getYmd() + " " + saved.getMode() + " "
				+ saved.getSlim_month() + " " + saved.getSlim_weight() + " " + saved.getCalorie());
	}

	@Test
	public void aPhoneThatWritesDecimalCommasSavesItsGoal() {
		MenuActivity menu = TestApp.login("xiaoyu", "123456");
		Locale.setDefault(Locale.GERMANY); // for this test only: Robolectric sets it from the qualifiers for each
		Activity t = TestApp.launch(new Intent(menu, SportTargetActivity.class));
		// Float.parseFloat accepts only a '.' decimal point, so this passes only if the shown
		// kilometres use '.' under a German default locale.
		String km = figures(t, R.id.rb_recommend_sport_target).split(" ")[2];
		TestApp.click(t, R.id.btn_save_sport_target);
		assertTrue(t.isFinishing());
		// The saved distance has to equal the shown one to within 0.001.
		assertEquals(Float.parseFloat(km), new GoalHistoryTable(t).queryData(member()).getDistance(), 0.001f);
	}

	@Test
	public void afterTheFirstSetupItGoesOnToTheMenuAndAnUnsetProfileIs70kgAnd170cm() {
		MenuActivity menu = TestApp.login("xiaoyu", "123456");
		// The extra marks the first setup after the profile, which goes on to the home screen.
		Intent first = new Intent(menu, SportTargetActivity.class).putExtra("isFromPersonalInformation", 1);
		SharedPreferences u = menu.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// commit writes synchronously, so each launch below sees the weight and height just set.
		u.edit().putString("weight", "70").putString("height", "170").commit();
		String set = figures(TestApp.launch(first), R.id.rb_recommend_sport_target);
		u.edit().putString("weight", "48.0").putString("height", "160").commit();
		// A 48 kg, 160 cm profile must give figures different from 70 kg and 170 cm.
		assertNotEquals(set, figures(TestApp.launch(first), R.id.rb_recommend_sport_target));
		u.edit().remove("weight").remove("height").commit();
		Activity t = TestApp.launch(first);
		// With no weight or height stored, the figures equal those for 70 kg and 170 cm.
		assertEquals(set, figures(t, R.id.rb_recommend_sport_target));

		assertEquals(View.GONE, t.findViewById(R.id.btn_back_sport_target).getVisibility());
		TestApp.click(t, R.id.btn_save_sport_target);
		assertEquals(MenuActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// Saving with the recommended mode left checked stores mode "1".
		assertEquals("1", new GoalHistoryTable(t).queryData(member()).getMode());
	}
}
