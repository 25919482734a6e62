package velravo.vhs.healthrun.db;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", application = android.app.Application.class)
public class BaseDBTest {

	@Test
	public void createsEveryTableOnFirstOpen() {
		SQLiteDatabase db = new BaseDB(RuntimeEnvironment.getApplication()).getDbHelper().getReadableDatabase();
		Set<String> tables = new HashSet<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : new String[] { "action_summary", "action_lst", "action_detail", "goal_history", "alarm_lst",
				"action_test", "action_acceler", "action_step" }) {
			assertTrue(t, tables.contains(t));
		}
	}
}
