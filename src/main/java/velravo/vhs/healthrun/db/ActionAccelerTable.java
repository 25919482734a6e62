/*
 * Writes a batch of accelerometer samples, each with record_time, x, y and z, into action_acceler
 * inside one transaction, with its own database handle opened and closed.
 */
package velravo.vhs.healthrun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.ActionAcceler;

public class ActionAccelerTable extends BaseDB {
	SQLiteDatabase  db = null;

	public ActionAccelerTable(Context context) {
		super(context);
	}

	public void addData(ArrayList<ActionAcceler> acceler_lst){
		
		db = getDbHelper().getWritableDatabase();
		
		//开始事物
		db.beginTransaction();
		try {		
			for(int i=0;i<acceler_lst.size();i++){
				db.execSQL("insert into action_acceler(record_time, x,y,z) values(?,?,?,?)", 
						new Object[] {acceler_lst.get(i).getRecord_time(), 
						acceler_lst.get(i).getX(),acceler_lst.get(i).getY(),acceler_lst.get(i).getZ()});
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
}
