/*
 * Reads and writes the action_summary table, which holds one row of running totals per member_id
 * because that column is its primary key. Each method opens a database from the inherited helper,
 * runs one insert, update, delete or query, and closes it again, so no connection is kept between
 * calls. queryDataExist can tell whether a member already has a row, which matters because a
 * second addData for the same member_id breaks the primary key and adds nothing.
 */
package velravo.vhs.healthrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.entity.Summary;

public class ActionSummaryTable extends BaseDB {
	/**
	 * Reassigned by every method and closed before that method returns, so outside a call it only
	 * holds a closed handle.
	 */
	SQLiteDatabase db = null;

	public ActionSummaryTable(Context context) {
		super(context);
	}

	public void addData(Summary summary) {
		ContentValues value = new ContentValues();

		db = getDbHelper().getWritableDatabase();
		value.put("member_id", summary.getMember_id());
		value.put("rank", summary.getRank());
		value.put("score", summary.getScore());
		value.put("experience", summary.getExperience());
		value.put("honor_num", summary.getHonor_num());
		value.put("honor_action_times", summary.getHonor_action_times());
		value.put("honor_action_distance", summary.getHonor_action_distance());
		value.put("distance", summary.getDistance());
		value.put("seconds", summary.getSeconds());
		value.put("calorie", summary.getCalorie());
		value.put("step", summary.getStep());
		value.put("times", summary.getTimes());
		value.put("voice", summary.getVoice());
		// insert reports a key clash or a not-null failure by returning -1 rather than throwing,
		// so a duplicate member_id or a null voice leaves the table unchanged with no error.
		db.insert("action_summary", "member_id", value);

		db.close();
	}

	public void delete() {
		db = getDbHelper().getWritableDatabase();

		db.delete("action_summary", null, null);

		db.close();
	}

	public void updateVoice(String member_id, String voice) {

		db = getDbHelper().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("voice", voice);
		db.update("action_summary",cv,"member_id = ?", new String[]{member_id});
		db.close();
	}
	/**
	 * Rewrites every total except voice, so a value set through updateVoice survives; a member_id
	 * with no row matches nothing and zero rows change.
	 */
	public void updateData(Summary summary) {
		db = getDbHelper().getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("rank", summary.getRank());
		value.put("score", summary.getScore());
		value.put("experience", summary.getExperience());
		value.put("honor_num", summary.getHonor_num());
		value.put("honor_action_times", summary.getHonor_action_times());
		value.put("honor_action_distance", summary.getHonor_action_distance());
		value.put("distance", summary.getDistance());
		value.put("seconds", summary.getSeconds());
		value.put("calorie", summary.getCalorie());
		value.put("step", summary.getStep());
		value.put("times", summary.getTimes());

		db.update("action_summary", value, "member_id = ?",new String[] {summary.getMember_id()});
		db.close();
	}

	public Summary queryData(String member_id) {
		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query(
				"action_summary",
				new String[] { "member_id", "rank", "score", "experience",
						"honor_num", "honor_action_times",
						"honor_action_distance", "distance", "seconds",
						"calorie", "step", "times","voice" }, "member_id = ?",
				new String[] { member_id }, null, null, null);

		// The result is never null: with no matching row the Summary is returned as newly
		// constructed, with no setter called.
		Summary summary = new Summary();

		if (cursor.moveToFirst()) {

			// Indexes 0 to 12 follow the order of the projection array above, so adding or moving
			// a column means shifting each index.
			summary.setMember_id(cursor.getString(0));
			summary.setRank(cursor.getInt(1));
			summary.setScore(cursor.getInt(2));
			summary.setExperience(cursor.getInt(3));
			summary.setHonor_num(cursor.getInt(4));
			summary.setHonor_action_times(cursor.getString(5));
			summary.setHonor_action_distance(cursor.getString(6));
			summary.setDistance(cursor.getFloat(7));
			summary.setSeconds(cursor.getInt(8));
			summary.setCalorie(cursor.getInt(9));
			summary.setStep(cursor.getInt(10));
			summary.setTimes(cursor.getInt(11));
			summary.setVoice(cursor.getString(12));

		}
		cursor.close();
		db.close();
		return summary;
	}
	
	/**
	 * Lists every member whose total step is greater than the argument, in no set order. The value
	 * is bound as text, e.g. 5000 becomes "5000", and the integer affinity of the step column
	 * makes SQLite compare it as a number.
	 */
	public List<Summary> queryBigData(int step) {
		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query(
				"action_summary",
				new String[] { "member_id", "rank", "score", "experience",
						"honor_num", "honor_action_times",
						"honor_action_distance", "distance", "seconds",
						"calorie", "step", "times","voice" }, "step > ?",
				new String[] { ""+step }, null, null, null);

		List<Summary> list = new ArrayList<Summary>();
		Summary summary = null;
		// The moveToFirst check keeps the do-while from reading a row on an empty result, which
		// gives an empty list.
		if (cursor.moveToFirst()) {
			do{
				summary = new Summary();
				summary.setMember_id(cursor.getString(0));
				summary.setRank(cursor.getInt(1));
				summary.setScore(cursor.getInt(2));
				summary.setExperience(cursor.getInt(3));
				summary.setHonor_num(cursor.getInt(4));
				summary.setHonor_action_times(cursor.getString(5));
				summary.setHonor_action_distance(cursor.getString(6));
				summary.setDistance(cursor.getFloat(7));
				summary.setSeconds(cursor.getInt(8));
				summary.setCalorie(cursor.getInt(9));
				summary.setStep(cursor.getInt(10));
				summary.setTimes(cursor.getInt(11));
				summary.setVoice(cursor.getString(12));
				list.add(summary);
			}while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * Returns null when the member has no row, unlike queryData, which returns an empty Summary.
	 */
	public String queryVoice(String member_id) {

		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db.query(
				"action_summary",
				new String[] { "voice" }, "member_id = ?",
				new String[] { member_id }, null, null, null);
		String voice = null;
		if (cursor.moveToFirst()) {
			voice =  cursor.getString(0);
		}
		cursor.close();
		db.close();
		return voice;
	}
	public int queryDataExist(String member_id) {

		db = getDbHelper().getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select count(*) as num from action_summary where member_id = ?",
						new String[] { member_id });
		// count(*) always yields exactly one row, so moveToFirst is not checked; the value is 0 or
		// 1 because member_id is the primary key.
		cursor.moveToFirst();
		int number = cursor.getInt(0);
		cursor.close();
		db.close();
		return number;
	}

}
