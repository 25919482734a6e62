/*
 * Stores and reads the step samples of an exercise record in the action_step table, where each row
 * links to a record by action_id and is ordered by record_no. Each method opens and closes its own
 * database, and inserts run in a single transaction, so a batch is written either completely or
 * not at all. Rows can be read back for one action_id in record_no order, or queried for the
 * action_id of the newest sample.
 */
package velravo.vhs.healthrun.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.entity.Step;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;

public class ActionStepTable extends BaseDB {
	private static final CommonLog log = LogFactory.createLog();
	SQLiteDatabase db = null;

	public ActionStepTable(Context context) {
		super(context);
	}



	/**
	 * record_no is taken from the list position, starting at 1, so a list of three samples gets
	 * the numbers 1, 2 and 3. Any exception rolls back the whole batch, is printed, and is not
	 * passed to the caller.
	 */
	public void addData(String action_id, ArrayList<Step> step_lst) {
		db = this.getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < step_lst.size(); i++) {
				db.execSQL(
						"insert into action_step(action_id, record_no, record_time, step) values(?,?,?,?)",
						new Object[] { action_id, i + 1,
								step_lst.get(i).getRecord_time(),
								step_lst.get(i).getStep() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Unlike the other overload, this one stores each object's own action_id and record_no
	 * unchanged, so it can hold the samples of several records in one batch.
	 */
	public void addData(ArrayList<ActionStep> action_step_lst) {
		db = this.getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < action_step_lst.size(); i++) {
				db.execSQL(
						"insert into action_step(action_id, record_no, record_time, step) values(?,?,?,?)",
						new Object[] { action_step_lst.get(i).getAction_id(), action_step_lst.get(i).getRecord_no(), action_step_lst.get(i).getRecord_time(), action_step_lst.get(i).getStep() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}


	// 查询记录时间最新的一条记录的action_id（无记录时为null）
	public String queryData() {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_step", new String[] { "action_id",
				"record_no", "record_time", "step" }, null, null, null, null,
				"record_time desc");
		String action_id = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return action_id;
	}

	/**
	 * Sorting by record_no ascending returns the samples in the order the first addData numbered
	 * them. The list is empty when the action_id has no samples.
	 */
	public ArrayList<ActionStep> queryData(String action_id) {
		db = this.getDbHelper().getReadableDatabase();
		Cursor cursor = db.query("action_step", new String[] { "action_id",
				"record_no", "record_time", "step" }, "action_id = ?",
				new String[] { action_id }, null, null, "record_no asc");
		ArrayList<ActionStep> actionStep_lst = new ArrayList<ActionStep>();
		ActionStep actionStep;
		if (cursor.moveToFirst()) {
			actionStep = new ActionStep();
			actionStep.setAction_id(cursor.getString(0));
			actionStep.setRecord_no(cursor.getInt(1));
			actionStep.setRecord_time(cursor.getString(2));
			actionStep.setStep(cursor.getInt(3));
			actionStep_lst.add(actionStep);
			while (cursor.moveToNext()) {
				actionStep = new ActionStep();
				actionStep.setAction_id(cursor.getString(0));
				actionStep.setRecord_no(cursor.getInt(1));
				actionStep.setRecord_time(cursor.getString(2));
				actionStep.setStep(cursor.getInt(3));
				actionStep_lst.add(actionStep);
			}
		}
		cursor.close();
		db.close();
		return actionStep_lst;
	}


}
