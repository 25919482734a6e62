/*
 * Checks the run track, step and alarm clock tables. Their no-argument queries return null on an
 * empty table; after one row each they read "5", "5" and "1". A track query for a run id returns
 * only that run's points, numbered from 1, and an earlier query's list is unchanged by later
 * queries.
 */
package velravo.vhs.healthrun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.AlarmClocks;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.entity.Step;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RunAndReminderTablesTest {

	private static Point point(String time, double lat) {
		Point p = new Point();
		p.setRecord_time(time);
		p.setLat(lat);
		p.setLon(121.47);
		return p;
	}

	/**
	 * Each row becomes "action_id/record_no/lat", e.g. "1/2/31.2" for run 1's second point.
	 */
	private static List<String> track(List<ActionDetail> rows) {
		List<String> l = new ArrayList<String>();
		for (ActionDetail d : rows) {
			l.add(d.getAction_id() + "/" + d.getRecord_no() + "/" + d.getLat());
		}
		return l;
	}

	@Test
	public void theLatestRowOfAnEmptyTableIsNone() {
		Context c = RuntimeEnvironment.getApplication();
		// Each table is checked empty on its own, since concatenating null would give "null"
		// rather than fail.
		assertNull(new ActionDetailTable(c).queryData());
		assertNull(new ActionStepTable(c).queryData());
		assertNull(new AboutToRemind(c).selestEndClocks());

		new ActionDetailTable(c).addData("5", new ArrayList<Point>(Arrays.asList(point("2026-12-13 08:00:00", 31.1))));
		Step s = new Step();
		s.setRecord_time("2026-12-13 08:00:00");
		s.setStep(12);
		new ActionStepTable(c).addData("5", new ArrayList<Step>(Arrays.asList(s)));
		AlarmClocks clock = new AlarmClocks();
		clock.setMember_id("2");
		clock.setLabel("");
		clock.setRepeat("1111111");
		clock.setTime("06:30");
		clock.setStatus("1");
		new AboutToRemind(c).addAlarmClock(clock);
		// The track and step queries give run "5" and the clock query gives "1" for the one clock
		// added.
		assertEquals("5 5 1", new ActionDetailTable(c).queryData() + " " + new ActionStepTable(c).queryData() + " "
				+ new AboutToRemind(c).selestEndClocks());
	}

	@Test
	public void eachTrackQueryReturnsThatRunsPointsOnly() {
		ActionDetailTable table = new ActionDetailTable(RuntimeEnvironment.getApplication());
		table.addData("1", new ArrayList<Point>(Arrays.asList(point("2026-12-13 08:00:00", 31.1), point("2026-12-13 08:00:05", 31.2))));
		// Run 2's single point is numbered 1, not 3, so numbering restarts for each run.
		table.addData("2", new ArrayList<Point>(Arrays.asList(point("2026-12-13 09:00:00", 31.3))));
		List<ActionDetail> first = table.queryData("1");
		assertEquals(Arrays.asList("1/1/31.1", "1/2/31.2"), track(first));
		assertEquals(Arrays.asList("2/1/31.3"), track(table.queryData("2")));
		// Querying run 1 again after run 2 returns the same two rows.
		assertEquals(Arrays.asList("1/1/31.1", "1/2/31.2"), track(table.queryData("1")));
		// The list returned first still holds its two rows after the later queries.
		assertEquals(Arrays.asList("1/1/31.1", "1/2/31.2"), track(first));
	}
}
