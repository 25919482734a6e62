/*
 * Checks GoalHistoryTable against the app's database with goals for member "7" in mode "2".
 * addData keeps the first goal stored for a day, insertOrReplace overwrites it, and queryData
 * returns the member's latest day. For a member with no rows queryData returns a Goal whose ymd is
 * null, not null itself.
 */
package velravo.vhs.healthrun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.entity.Goal;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GoalHistoryTableTest {

	private static Goal goal(String ymd, int calorie) {
		Goal g = new Goal();
		g.setYmd(ymd);
		g.setMember_id("7");
		g.setMode("2");
		g.setCalorie(calorie);
		return g;
	}

	@Test
	public void keepsOneGoalADayAndReadsTheLatestDay() {
		GoalHistoryTable table = new GoalHistoryTable(RuntimeEnvironment.getApplication());
		// Before any row exists, the returned goal has no date.
		assertNull(table.queryData("7").getYmd());
		table.addData(goal("2026-12-12", 300));
		table.addData(goal("2026-12-13", 400));
		table.addData(goal("2026-12-13", 999)); // same day: addData does not overwrite
		// The day's later add of 999 is ignored, and the 13th wins over the 12th as the latest
		// day.
		assertEquals(400, table.queryData("7").getCalorie());
		// Replacing the same day turns its calorie figure from 400 into 500.
		table.insertOrReplace(goal("2026-12-13", 500));
		Goal latest = table.queryData("7");
		assertEquals("2026-12-13", latest.getYmd());
		assertEquals(500, latest.getCalorie());
		// Rows of member "7" are never returned for member "8".
		assertNull(table.queryData("8").getYmd());
	}
}
