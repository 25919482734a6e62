/*
 * Stores goal settings in goal_history, where member_id and ymd together form the primary key, so
 * a member has at most one row per ymd value. addData and insertOrReplace write the same columns
 * and differ only in what happens on a clash, and queryData reads back the row with the greatest
 * ymd.
 */
package velravo.vhs.healthrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velravo.vhs.healthrun.entity.Goal;

public class GoalHistoryTable extends BaseDB {
	SQLiteDatabase db = null;

	public GoalHistoryTable(Context context) {
		super(context);
	}

	public void addData(Goal goal) {
		ContentValues value = new ContentValues();

		db = getDbHelper().getWritableDatabase();
		value.put("ymd", goal.getYmd());
		value.put("member_id", goal.getMember_id());
		value.put("mode", goal.getMode());
		value.put("calorie", goal.getCalorie());
		value.put("distance", goal.getDistance());
		value.put("step", goal.getStep());
		value.put("slim_month", goal.getSlim_month());
		value.put("slim_weight", goal.getSlim_weight());
		// insert returns -1 instead of throwing when the member already has a row for that ymd, so
		// the new goal is dropped.
		db.insert("goal_history", "ymd", value);

		db.close();
	}
	public void insertOrReplace(Goal goal){
		ContentValues value = new ContentValues();

		db = getDbHelper().getWritableDatabase();
		value.put("ymd", goal.getYmd());
		value.put("member_id", goal.getMember_id());
		value.put("mode", goal.getMode());
		value.put("calorie", goal.getCalorie());
		value.put("distance", goal.getDistance());
		value.put("step", goal.getStep());
		value.put("slim_month", goal.getSlim_month());
		value.put("slim_weight", goal.getSlim_weight());
		// replace deletes the clashing row and inserts this one, so the latest call for a member
		// and ymd wins.
		db.replace("goal_history", "ymd", value);

		db.close();
	}

	public void delete() {
		db = getDbHelper().getWritableDatabase();

		db.delete("goal_history", null,null);
		
		db.close();
	}
	public Goal queryData(String member_id) {
		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query(
				"goal_history",
				new String[] { "ymd", "member_id", "mode", "calorie",
						"distance", "step", "slim_month", "slim_weight" },
				"member_id = ?", new String[] { member_id }, null, null, "ymd desc");

		// ymd desc sorts as text and only the first row is read; with no match the Goal is
		// returned as newly constructed.
		Goal goal = new Goal();

		if (cursor.moveToFirst()) {
			goal.setYmd(cursor.getString(0));
			goal.setMember_id(cursor.getString(1));
			goal.setMode(cursor.getString(2));
			goal.setCalorie(cursor.getInt(3));
			goal.setDistance(cursor.getFloat(4));
			goal.setStep(cursor.getInt(5));
			goal.setSlim_month(cursor.getInt(6));
			goal.setSlim_weight(cursor.getInt(7));
		}
		cursor.close();
		db.close();
		return goal;
	}

}
