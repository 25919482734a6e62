/*
 * Checks the two sport type pickers, SportTypeActivity and SportModeActivity, which share the
 * lv_sport_type list. Opened with a "sport_type" extra, each ticks that row; a tap on a row or a
 * tap on back finishes with RESULT_OK, puts the type's name in "sport_type_back" and sets
 * Constant.SPORT_TYPE.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SportTypeActivityTest {

	static Activity open(Class<?> screen, int type) {
		return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sport_type", type));
	}

	/** Which rows are ticked, e.g. "--+". */
	static String ticks(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lv_sport_type);
		String t = "";
		for (int k = 0; k < list.getChildCount(); k++) {
			// A row counts as ticked when its tick image is shown, so type 2 gives "--+".
			t += list.getChildAt(k).findViewById(R.id.iv_select_sport_type_item).isShown() ? "+" : "-";
		}
		return t;
	}

	static String result(Activity a) {
		assertTrue(a.isFinishing());
		// Gives "result code, returned name, Constant.SPORT_TYPE" separated by spaces.
		return shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getStringExtra("sport_type_back") + " " + Constant.SPORT_TYPE;
	}

	@Test
	public void aTapSetsTheTypeAndReturnsItsNameBackReturnsTheTypeSet() {
		Class<?>[] screens = { SportTypeActivity.class, SportModeActivity.class };
		// Pass k = 0 taps row 0 ("跑步") on SportTypeActivity and pass k = 1 taps row 1 ("步行") on
		// SportModeActivity; each screen is then reopened with type k and left with back.
		for (int k = 0; k < screens.length; k++) {
			Activity a = open(screens[k], 2);
			assertEquals("--+", ticks(a));
			ListView list = (ListView) a.findViewById(R.id.lv_sport_type);
			list.performItemClick(list.getChildAt(k), k, k);
			assertEquals(Activity.RESULT_OK + " " + new String[] { "跑步", "步行" }[k] + " " + k, result(a));
			a = open(screens[k], k);
			TestApp.click(a, R.id.btn_back_sport_type);
			assertEquals(Activity.RESULT_OK + " " + new String[] { "跑步", "步行" }[k] + " " + k, result(a));
		}
		// The static type is put back to 0 once both screens have set it.
		Constant.SPORT_TYPE = 0;
	}
}
