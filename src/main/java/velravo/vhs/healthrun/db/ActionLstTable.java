/*
 * Reads and writes the action_lst SQLite table, where each row is one exercise record identified
 * by action_id and owned by member_id. Each public method opens its own database through the
 * inherited helper, runs one insert, query or update, and closes the cursor and database before it
 * returns, so no call depends on an earlier one. Query methods read cursor columns by position, so
 * the indexes they use must follow the order of the projection they pass. Results come back as
 * ActionLst or ChartViewKilometer objects, scalars, or small String arrays of formatted numbers.
 */
package velravo.vhs.healthrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ChartViewKilometer;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;

public class ActionLstTable extends BaseDB {
	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Holds only the handle of the method now running: every method reassigns it on entry and
	 * closes it before returning.
	 */
	SQLiteDatabase db = null;

	private ArrayList<ActionLst> actionLst_lst = new ArrayList<ActionLst>();

	public ActionLstTable(Context context) {
		super(context);
	}


	// 向表中插入一条数据
	public void addData(ActionLst actionLst) {
		db = this.getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			// The order of the placeholders must match the order of the getters in the array that
			// follows; a mismatch would store values in the wrong columns without any error.
			db.execSQL(
					"insert into action_lst(action_id, member_id, action_mode, action_type, test_method,distance,seconds,calorie,step,start_time,score,upload) values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { actionLst.getAction_id(),
							actionLst.getMember_id(),
							actionLst.getAction_mode(),
							actionLst.getAction_type(),
							actionLst.getTest_method(),
							actionLst.getDistance(), actionLst.getSeconds(),
							actionLst.getCalorie(), actionLst.getStep(),
							actionLst.getStart_time(), actionLst.getScore(),
							actionLst.getUpload() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Returns the start_time (projection index 9) of the member's row with the highest start_time
	 * value, or null when the member has no rows.
	 */
	public String queryDataForMeActivity(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "start_time desc");
		String start_time = null;
		if (cursor.moveToFirst()) {
			start_time = cursor.getString(9);
		}
		cursor.close();
		db.close();
		return start_time;
	}

	// 根据当前会员的ID查询最新的一条记录
	public String queryLatestActionID(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "start_time desc");
		String action_id = null;
		if (cursor.moveToFirst()) {
			action_id = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return action_id;
	}

	// 仅根据当前会员的ID，查询all_action_id
	public ArrayList<String> queryAllActionID(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, null);
		ArrayList<String> action_id_lst = new ArrayList<String>();
		String action_id;
		if (cursor.moveToFirst()) {
			action_id = cursor.getString(0);
			action_id_lst.add(action_id);
			while (cursor.moveToNext()) {
				action_id = cursor.getString(0);
				action_id_lst.add(action_id);
			}
		}
		cursor.close();
		db.close();
		return action_id_lst;
	}

	// 查询当前没有上传的action_id'
	public ArrayList<String> queryUploadActionID(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ? and upload = ?",
				new String[] { member_id, "0" }, null, null, null);
		ArrayList<String> action_id_lst = new ArrayList<String>();
		String action_id;
		if (cursor.moveToFirst()) {
			action_id = cursor.getString(0);
			action_id_lst.add(action_id);
			while (cursor.moveToNext()) {
				action_id = cursor.getString(0);
				action_id_lst.add(action_id);
			}
		}
		cursor.close();
		db.close();
		return action_id_lst;
	}

	/**
	 * This query has no member filter, so it returns matching rows for all members, newest
	 * start_time first. maxStep is bound as text; rows with step strictly greater than maxStep are
	 * returned. All twelve columns are copied into a new ActionLst for each row.
	 */
	public List<ActionLst> queryBigSteps(int maxStep) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "step > ?",
				new String[] { maxStep + "" }, null, null, "start_time desc");
		List<ActionLst> actionLstList = new ArrayList<ActionLst>();
		if (cursor.moveToFirst()) {
			ActionLst actionLst;
			do {
				actionLst = new ActionLst();
				actionLst.setAction_id(cursor.getString(0));
				actionLst.setMember_id(cursor.getString(1));
				actionLst.setAction_mode(cursor.getInt(2));
				actionLst.setAction_type(cursor.getString(3));
				actionLst.setTest_method(cursor.getString(4));
				actionLst.setDistance(cursor.getFloat(5));
				actionLst.setSeconds(cursor.getInt(6));
				actionLst.setCalorie(cursor.getInt(7));
				actionLst.setStep(cursor.getInt(8));
				actionLst.setStart_time(cursor.getString(9));
				actionLst.setScore(cursor.getInt(10));
				actionLst.setUpload(cursor.getString(11));
				actionLstList.add(actionLst);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return actionLstList;
	}
	
	/**
	 * Takes the first row of a descending sort on seconds and returns {seconds, start_time}. With
	 * no rows the result is {"0", ""}.
	 */
	public String[] queryBigTime(String member_id) {
		// 倒序查询seconds最大值
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "seconds desc");
		int seconds = 0;
		String start_time = "";
		if (cursor.moveToFirst()) {
			seconds = cursor.getInt(6);
			start_time = cursor.getString(9);
		}
		String[] time = new String[2];
		time[0] = "" + seconds;
		time[1] = start_time;
		cursor.close();
		db.close();
		return time;
	}

	/**
	 * Returns {distance, start_time} of the member's longest record. The float is formatted by
	 * string concatenation, so 0 becomes "0.0" when there are no rows, and 5.2f becomes "5.2".
	 */
	public String[] queryBigDistance(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		// 倒序查询distance最大值
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "distance desc");
		float distance = 0;
		String start_time = "";
		if (cursor.moveToFirst()) {
			distance = cursor.getFloat(5);
			start_time = cursor.getString(9);
		}
		String[] result = new String[2];
		result[0] = "" + distance;
		result[1] = start_time;
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Returns the same maximum as queryBigDistance, but as a raw float, and 0 when the member has
	 * no rows.
	 */
	public float queryBigDistanceforMedal(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		// 倒序查询distance最大值
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "distance desc");
		float distance = 0;
		if (cursor.moveToFirst()) {
			distance = cursor.getFloat(5);
		}
		cursor.close();
		db.close();
		return distance;
	}

	/**
	 * Returns {calorie, start_time} of the member's highest-calorie record, or {"0", ""} when
	 * there are no rows.
	 */
	public String[] queryBigCalorie(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		// 倒序查询calorie最大值
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id = ?", new String[] { member_id },
				null, null, "calorie desc");
		int calorie = 0;
		String start_time = "";
		if (cursor.moveToFirst()) {
			calorie = cursor.getInt(7);
			start_time = cursor.getString(9);
		}
		String[] result = new String[2];
		result[0] = "" + calorie;
		result[1] = start_time;
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * The computed speed column is placed at index 7 only to sort by distance/seconds; because it
	 * shifts every later column by one, start_time is read from index 10 here instead of 9.
	 */
	public String[] queryBigSpeed(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		// 倒序查询speed最大值
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "(distance/seconds) as speed",
				"calorie", "step", "start_time", "score", "upload" },
				"member_id = ?", new String[] { member_id }, null, null,
				"speed desc");
		float speed = 0;
		float distance;
		int seconds;
		String start_time = "";
		if (cursor.moveToFirst()) {
			distance = cursor.getFloat(5);
			seconds = cursor.getInt(6);
			// 保留两位小数,首先要乘以3600换算为公里/小时，最后转换为float
			speed = new BigDecimal(3600 * distance / seconds).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			start_time = cursor.getString(10);
		}
		String[] result = new String[2];
		result[0] = "" + speed;
		result[1] = start_time;
		cursor.close();
		db.close();
		return result;
	}

	// 根据会员的ID按照时间倒序查询一条记录
	public ActionLst queryData(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id=?",
				new String[] { member_id }, null, null,
				"start_time desc");
		ActionLst actionLst = new ActionLst();
		if (cursor.moveToFirst()) {
			actionLst.setAction_id(cursor.getString(0));
			actionLst.setMember_id(cursor.getString(1));
			actionLst.setAction_mode(cursor.getInt(2));
			actionLst.setAction_type(cursor.getString(3));
			actionLst.setTest_method(cursor.getString(4));
			actionLst.setDistance(cursor.getFloat(5));
			actionLst.setSeconds(cursor.getInt(6));
			actionLst.setCalorie(cursor.getInt(7));
			actionLst.setStep(cursor.getInt(8));
			actionLst.setStart_time(cursor.getString(9));
			actionLst.setScore(cursor.getInt(10));
			actionLst.setUpload(cursor.getString(11));
		}
		cursor.close();
		db.close();
		return actionLst;
	}

	/**
	 * count(*) always yields exactly one row, even when nothing matches, so moveToFirst and
	 * getInt(0) return 0 for a member with no records.
	 */
	public int queryTimes(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) as num from action_lst where member_id = ?",
				new String[] { member_id });
		cursor.moveToFirst();
		int number = cursor.getInt(0);
		cursor.close();
		db.close();
		return number;
	}

	/**
	 * Counts the member's rows whose start_time is strictly greater than stratToday, so a record
	 * starting exactly at that value is not counted.
	 */
	public int queryTwiceToday(String member_id, String stratToday) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select count(*) as num from action_lst where member_id=? and start_time >? ",
						new String[] { member_id, stratToday });
		cursor.moveToFirst();
		int twice_today_number = cursor.getInt(0);
		cursor.close();
		db.close();
		return twice_today_number;
	}

	// 根据当前的会员的ID，查询历史某一条记录
	public ActionLst queryData(String member_id, String action_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db
				.query("action_lst", new String[] { "action_id", "member_id",
						"action_mode", "action_type", "test_method",
						"distance", "seconds", "calorie", "step", "start_time",
						"score", "upload" }, "member_id=? and action_id = ?",
						new String[] { member_id, action_id }, null, null, null);
		ActionLst actionLst = new ActionLst();
		if (cursor.moveToFirst()) {
			actionLst.setAction_id(cursor.getString(0));
			actionLst.setMember_id(cursor.getString(1));
			actionLst.setAction_mode(cursor.getInt(2));
			actionLst.setAction_type(cursor.getString(3));
			actionLst.setTest_method(cursor.getString(4));
			actionLst.setDistance(cursor.getFloat(5));
			actionLst.setSeconds(cursor.getInt(6));
			actionLst.setCalorie(cursor.getInt(7));
			actionLst.setStep(cursor.getInt(8));
			actionLst.setStart_time(cursor.getString(9));
			actionLst.setScore(cursor.getInt(10));
			actionLst.setUpload(cursor.getString(11));
		}
		cursor.close();
		db.close();
		return actionLst;
	}

	// 根据会员ID查询该会员某一个月的所有运动记录，以Arraylist形式返回；
	public ArrayList<ActionLst> queryThisMonth(String member_id,
			String begin_time, String end_time) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id=? and start_time > ? and start_time<?",
				new String[] { member_id, begin_time, end_time }, null, null,
				"start_time desc");
		ActionLst actionLst;
		ArrayList<ActionLst> aciton_arraylist = new ArrayList<ActionLst>();
		if (cursor.moveToFirst()) {
			actionLst = new ActionLst();
			actionLst.setAction_id(cursor.getString(0));
			actionLst.setMember_id(cursor.getString(1));
			actionLst.setAction_mode(cursor.getInt(2));
			actionLst.setAction_type(cursor.getString(3));
			actionLst.setTest_method(cursor.getString(4));
			actionLst.setDistance(cursor.getFloat(5));
			actionLst.setSeconds(cursor.getInt(6));
			actionLst.setCalorie(cursor.getInt(7));
			actionLst.setStep(cursor.getInt(8));
			actionLst.setStart_time(cursor.getString(9));
			actionLst.setScore(cursor.getInt(10));
			actionLst.setUpload(cursor.getString(11));
			aciton_arraylist.add(actionLst);
			while (cursor.moveToNext()) {
				actionLst = new ActionLst();
				actionLst.setAction_id(cursor.getString(0));
				actionLst.setMember_id(cursor.getString(1));
				actionLst.setAction_mode(cursor.getInt(2));
				actionLst.setAction_type(cursor.getString(3));
				actionLst.setTest_method(cursor.getString(4));
				actionLst.setDistance(cursor.getFloat(5));
				actionLst.setSeconds(cursor.getInt(6));
				actionLst.setCalorie(cursor.getInt(7));
				actionLst.setStep(cursor.getInt(8));
				actionLst.setStart_time(cursor.getString(9));
				actionLst.setScore(cursor.getInt(10));
				actionLst.setUpload(cursor.getString(11));
				aciton_arraylist.add(actionLst);
			}
		}
		cursor.close();
		db.close();
		return aciton_arraylist;
	}

	// 当前会员所有运动数据的查询,以ArrayList形式返回
	public ArrayList<ActionLst> queryAllData(String member_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] { "action_id",
				"member_id", "action_mode", "action_type", "test_method",
				"distance", "seconds", "calorie", "step", "start_time",
				"score", "upload" }, "member_id=?",
				new String[] { member_id }, null, null, null);
		ActionLst actionLst;
		ArrayList<ActionLst> aciton_arraylist = new ArrayList<ActionLst>();
		if (cursor.moveToFirst()) {
			actionLst = new ActionLst();
			actionLst.setAction_id(cursor.getString(0));
			actionLst.setMember_id(cursor.getString(1));
			actionLst.setAction_mode(cursor.getInt(2));
			actionLst.setAction_type(cursor.getString(3));
			actionLst.setTest_method(cursor.getString(4));
			actionLst.setDistance(cursor.getFloat(5));
			actionLst.setSeconds(cursor.getInt(6));
			actionLst.setCalorie(cursor.getInt(7));
			actionLst.setStep(cursor.getInt(8));
			actionLst.setStart_time(cursor.getString(9));
			actionLst.setScore(cursor.getInt(10));
			actionLst.setUpload(cursor.getString(11));
			aciton_arraylist.add(actionLst);
			while (cursor.moveToNext()) {
				actionLst = new ActionLst();
				actionLst.setAction_id(cursor.getString(0));
				actionLst.setMember_id(cursor.getString(1));
				actionLst.setAction_mode(cursor.getInt(2));
				actionLst.setAction_type(cursor.getString(3));
				actionLst.setTest_method(cursor.getString(4));
				actionLst.setDistance(cursor.getFloat(5));
				actionLst.setSeconds(cursor.getInt(6));
				actionLst.setCalorie(cursor.getInt(7));
				actionLst.setStep(cursor.getInt(8));
				actionLst.setStart_time(cursor.getString(9));
				actionLst.setScore(cursor.getInt(10));
				actionLst.setUpload(cursor.getString(11));
				aciton_arraylist.add(actionLst);
			}
		}
		cursor.close();
		db.close();
		return aciton_arraylist;
	}

	/**
	 * Groups the member's rows by the first 10 characters of start_time and sums distance within
	 * each group. The start_time argument is compared with the first 7 characters, so it must be
	 * exactly seven characters long to match anything. No ORDER BY is given, so the order of the
	 * day entries is left to SQLite.
	 */
	public ArrayList<ChartViewKilometer> queryChart(String member_id,
			String start_time) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_lst", new String[] {
				"substr(start_time,1,10) as start_day",
				"sum(distance) as distance_day" }, "member_id=? and substr(start_time,1,7) = ? ",
				new String[] { member_id, start_time }, "start_day", null, null);
		ArrayList<ChartViewKilometer> chart_arraylist = new ArrayList<ChartViewKilometer>();
		ChartViewKilometer chartViewKilometer;
		if (cursor.moveToFirst()) {
			chartViewKilometer = new ChartViewKilometer();
			chartViewKilometer.setStart_day(cursor.getString(0));
			chartViewKilometer.setDistance_day(cursor.getFloat(1));
			chart_arraylist.add(chartViewKilometer);
			while (cursor.moveToNext()) {
				chartViewKilometer = new ChartViewKilometer();
				chartViewKilometer.setStart_day(cursor.getString(0));
				chartViewKilometer.setDistance_day(cursor.getFloat(1));
				chart_arraylist.add(chartViewKilometer);
			}
		}
		cursor.close();
		db.close();
		return chart_arraylist;
	}

	// 按运动模式统计热量
	public int queryData(String member_id, String date, int action_mode) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db
				.query("action_lst",
						new String[] { "action_id", "member_id",
								"action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",
								"start_time", "score", "upload" },
						"member_id = ? and start_time>? and action_mode=?",
						new String[] { member_id, date, action_mode + "" },
						null, null, null);
		int all_calorie = 0;
		if (cursor.moveToFirst()) {
			all_calorie = cursor.getInt(7);
			while (cursor.moveToNext()) {
				all_calorie = all_calorie + cursor.getInt(7);
			}
		}
		cursor.close();
		db.close();
		return all_calorie;
	}

	// 按运动模式统计距离和时间
	public String[] queryEventData(String member_id, String date,
			int action_mode) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db
				.query("action_lst",
						new String[] { "action_id", "member_id",
								"action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",
								"start_time", "score", "upload" },
						"member_id = ? and start_time>? and action_mode=?",
						new String[] { member_id, date, action_mode + "" },
						null, null, null);
		float all_distance = 0;
		int all_seconds = 0;
		if (cursor.moveToFirst()) {
			all_distance = cursor.getFloat(5);
			all_seconds = cursor.getInt(6);

			while (cursor.moveToNext()) {
				all_distance = all_distance + cursor.getFloat(5);
				all_seconds = all_seconds + cursor.getInt(6);
			}
		}
		String[] result = { "" + all_distance, "" + all_seconds };
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Overwrites upload on every row that has this action_id; a value of "0" makes the record show
	 * up again in queryUploadActionID.
	 */
	public void updateUpload(String action_id, String upload) {
		db = this.getDbHelper().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("upload", upload);
		db.update("action_lst", cv, "action_id = ?", new String[] { action_id });
		db.close();
	}

	/**
	 * Rewrites rows of all members in place, with height_number and BMR spliced into the SQL text.
	 * The first statement picks rows where distance*1000/seconds > 2, using the old values,
	 * because WHERE is evaluated before SET; rows with seconds 0 give NULL there and stay
	 * untouched. Example: seconds 1000, height_number 170, BMR 1500 gives distance 2.0, step
	 * 460000/170 = 2705 (integer division), calorie 1000*1500*0.038/500 = 114, and score 18.3 cut
	 * to 18.
	 */
	public void updateFirst(int height_number, int BMR) {
		db = this.getDbHelper().getWritableDatabase();
		db.execSQL("update action_lst set distance = seconds/500.0, step = cast(seconds*460/"
				+ height_number
				+ " as integer),calorie = cast(seconds*"
				+ BMR
				+ "*0.038/500 as integer),score = cast(seconds *0.915/50 as integer) where distance*1000/seconds > 2");
		// This must run after the first statement, because it reads the rewritten distance. It
		// caps score: a row with distance 1.0 and score 20 exceeds 1.0*10*1.5 = 15, so its score
		// becomes cast(9.15) = 9.
		db.execSQL("update action_lst set score = cast(distance*10*0.915 as integer) where score>distance*10*1.5");
		db.close();
	}

	/**
	 * Replaces step and calorie on every row that has this action_id and leaves the other columns
	 * as they are.
	 */
	public void updateDataOnePeople(String action_id, int step, int calorie) {
		db = this.getDbHelper().getWritableDatabase();
		db.execSQL("update action_lst set step = ?, calorie = ?  where action_id = ?",
				new Object[] { step, calorie, action_id });
		db.close();
	}

}
