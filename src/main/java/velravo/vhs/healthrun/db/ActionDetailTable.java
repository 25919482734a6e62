/*
 * Stores and reads track points in action_detail, grouped by action_id. The two addData overloads
 * each insert a batch in one transaction. One numbers the points from 1 in list order under a
 * single given action_id, while the other copies action_id and record_no from each item.
 * queryData() finds the action_id of the row with the greatest record_time. queryData(String)
 * returns that action's points in record_no order. Each method opens its own handle into the
 * shared db field and closes it before returning.
 */
package velravo.vhs.healthrun.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;

public class ActionDetailTable extends BaseDB {
	private static final CommonLog log = LogFactory.createLog();
	
	SQLiteDatabase  db = null;
	/**
	 * queryData(String) replaces this with a fresh list, so a list returned earlier is not changed
	 * by later calls.
	 */
	private ArrayList<ActionDetail> actionDetail_lst= new ArrayList<ActionDetail>();
	
	public ActionDetailTable(Context context) {
		super(context);
	}
	public void addData(String action_id, ArrayList<Point> point_lst){
		db = getDbHelper().getWritableDatabase();
		
		//开始事物
		db.beginTransaction();
		try {		
			for(int i=0;i<point_lst.size();i++){
				// record_no is i+1, so three points get 1, 2 and 3, the ascending order
				// queryData(String) reads them back in.
				db.execSQL("insert into action_detail(action_id, record_no, record_time, lon, lat) values(?,?,?,?,?)", 
						new Object[] {action_id,i+1,point_lst.get(i).getRecord_time(), 
						point_lst.get(i).getLon(),point_lst.get(i).getLat()});
			}			
			db.setTransactionSuccessful();//设置事务标志为成功，即提交当前事务
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			//结束事物
			db.endTransaction();
			db.close();
		}
	}
	
	public void addData(ArrayList<ActionDetail> actionDetail_lst){
		db = getDbHelper().getWritableDatabase();
		
		//开始事物
		db.beginTransaction();
		try {		
			for(int i=0;i<actionDetail_lst.size();i++){
				db.execSQL("insert into action_detail(action_id, record_no, record_time, lon, lat) values(?,?,?,?,?)", 
						new Object[] {actionDetail_lst.get(i).getAction_id(),actionDetail_lst.get(i).getRecord_no(),
						actionDetail_lst.get(i).getRecord_time(), actionDetail_lst.get(i).getLon(),actionDetail_lst.get(i).getLat()});
			}			
			db.setTransactionSuccessful();//设置事务标志为成功，即提交当前事务
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			//结束事物
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Returns the action_id of the row with the latest record_time, or null when the table is empty.
	 */
	public String queryData(){
		
		db = getDbHelper().getReadableDatabase();
		
		// record_time desc sorts by the stored value, so "latest" holds only while those values
		// sort in time order.
		Cursor c = db.query("action_detail", new String[]{"action_id","record_no", "record_time", "lon" , "lat"}, 
				null, null,
				null, null, "record_time desc");
		// An empty table gives no first row, hence null.
		String action_id = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return action_id;
	}
	
	/**
	 * Rows come back in record_no order, in a new list on each call.
	 */
	public ArrayList<ActionDetail> queryData(String action_id){
		
		db = getDbHelper().getReadableDatabase();
		actionDetail_lst = new ArrayList<ActionDetail>();
		
		Cursor c = db.query("action_detail", new String[]{"action_id","record_no", "record_time", "lon" , "lat"}, 
				"action_id = ?", new String[]{action_id},
				null, null, "record_no asc");
		// The loop runs getCount times; with zero rows, moveToFirst fails, the body never runs and
		// an empty list is returned.
		int numRows = c.getCount();
		c.moveToFirst();
		for(int i = 0; i < numRows; ++i){			
			ActionDetail actionDetail = new ActionDetail();	
			actionDetail.setAction_id(c.getString(0));
			// Columns are read by their position in the projection above: action_id, record_no,
			// record_time, lon, lat.
			actionDetail.setRecord_no(c.getInt(1));
			actionDetail.setRecord_time(c.getString(2));
			actionDetail.setLon(c.getDouble(3));
			actionDetail.setLat(c.getDouble(4));
			
			actionDetail_lst.add(actionDetail);	
			
			c.moveToNext();
		}
		c.close();
		db.close();
		return actionDetail_lst;
	}	
}
