/*
 * Reads and writes alarm rows in the alarm_lst table through the helper from BaseDB. Every method
 * opens its own handle into the shared db field and closes it before returning. Reads map columns
 * by position: 0 alarm_id, 1 member_id, 2 label, 3 repeat, 4 time, 5 status. Inserts leave
 * alarm_id to the table, while update and delete select rows by it.
 */
package velravo.vhs.healthrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.AlarmClocks;

//闹钟提醒
public class AboutToRemind extends BaseDB {
	/**
	 * Reassigned at the start of each method and closed at its end, so it holds no open handle
	 * between calls.
	 */
	SQLiteDatabase  db = null;

	public AboutToRemind(Context context) {
		super(context);
	}
	
	   /**
	    * Returns the alarm_id of the last row the query returns, or null when the table is empty.
	    */
	   public String  selestEndClocks()
	   {
		   db = getDbHelper().getReadableDatabase();
		   AlarmClocks alarmClocks=null;
		   // With no orderBy, the "last" row is simply the last one in whatever order this query
		   // returns.
		   Cursor c = db.query("alarm_lst", null, null, null,
					null, null,null);
		   // moveToLast is false on an empty table, which leaves alarmClocks null and makes the
		   // method return null.
		   if(c.moveToLast())
		   {  
			    alarmClocks=new AlarmClocks();
				alarmClocks.setAlarm_id(c.getString(0));//暂存ID
				alarmClocks.setMember_id(c.getString(1));//个人ID
				alarmClocks.setLabel(c.getString(2));//标签
				alarmClocks.setRepeat(c.getString(3));//具体哪几天
				alarmClocks.setTime(c.getString(4));//闹钟时间	
				alarmClocks.setStatus(c.getString(5));
		   }
		        db.close();
			   return alarmClocks == null ? null : alarmClocks.getAlarm_id();
	   }
	   
	   
     /**
      * Returns every alarm row, or an empty list when the table has none. Positional reads rely on
      * the table's columns staying in the order shown.
      */
     public ArrayList<AlarmClocks> selectalarmClocks()
     {
    	 ArrayList<AlarmClocks> getAlarmClocks = new ArrayList<AlarmClocks>();
		 db = getDbHelper().getReadableDatabase();
	     Cursor c = db.query("alarm_lst", null, null, null,
					null, null,null);
	     while(c.moveToNext())
	     {
	    	AlarmClocks alarmClocks=new AlarmClocks();
			alarmClocks.setAlarm_id(c.getString(0));//暂存ID
			alarmClocks.setMember_id(c.getString(1));//个人ID
			alarmClocks.setLabel(c.getString(2));//标签
			alarmClocks.setRepeat(c.getString(3));//具体哪几天
			alarmClocks.setTime(c.getString(4));//闹钟时间
			alarmClocks.setStatus(c.getString(5));
			getAlarmClocks.add(alarmClocks);
	     }
	     db.close();	
	     return getAlarmClocks;
     }
     
	 /**
	  * No alarm_id is put, so the new row gets whatever value the table's definition gives that
	  * column.
	  */
	 public void addAlarmClock(AlarmClocks alarmClock)
	 {
		 ContentValues value =new ContentValues();
		 db = getDbHelper().getWritableDatabase();
		 value.put("member_id", alarmClock.getMember_id());
		 value.put("label", alarmClock.getLabel());
		 value.put("repeat", alarmClock.getRepeat());
		 value.put("time", alarmClock.getTime());
		 value.put("status", alarmClock.getStatus());
		 db.insert("alarm_lst", null,value);
		 db.close();
	 }
	 /**
	  * Overwrites every stored field, so alarmClock must carry all values, not just changed ones.
	  */
	 public void updateAlarmClock(String alarm_id,AlarmClocks alarmClock)
	 {
		 ContentValues value =new ContentValues();
		 db = getDbHelper().getWritableDatabase();
		 value.put("member_id", alarmClock.getMember_id());
		 value.put("label", alarmClock.getLabel());
		 value.put("repeat", alarmClock.getRepeat());
		 value.put("time", alarmClock.getTime());
		 value.put("status", alarmClock.getStatus());
		 // An alarm_id that matches no row updates nothing, and the affected-row count is not
		 // returned.
		 db.update("alarm_lst", value , "alarm_id=?", new String[]{alarm_id});
		 db.close();
	 }

	 public void deleteAlarmClock(String alarm_id)
	 {
		 db = getDbHelper().getWritableDatabase();
		 // Deleting an unknown alarm_id is a silent no-op.
		 db.delete("alarm_lst", "alarm_id=?", new String[]{alarm_id});
		 db.close();
	 }
}
