/*
 * Records one location sample per call into action_test, copying each TestData field into the
 * matching column and closing the database afterwards.
 */
package velravo.vhs.healthrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import velravo.vhs.healthrun.entity.TestData;

public class ActionTestTable extends BaseDB {
	SQLiteDatabase db = null;

	public ActionTestTable(Context context) {
		super(context);
	}

	public void addData(TestData md) {
		ContentValues value = new ContentValues();

		db = getDbHelper().getWritableDatabase();
		value.put("date", md.getDate());
		value.put("latitude", md.getLatitude());
		value.put("longitude", md.getLongitude());
		value.put("accuracy", md.getAccuracy());
		value.put("periodtime",md.getPeriodtime());//点间隔时间
		value.put("distance", md.getDistance());//点间隔距离
		value.put("instantaneousvelocity", md.getInstantaneousvelocity());//点间隔速度
		value.put("totaltime", md.getTotaltime());//total时间
		value.put("totaldistance", md.getTotaldistance());//total距离
		value.put("totalspeed", md.getTotalspeed());
		value.put("bearing", md.getBearing());//方向角
		value.put("provider_speed", md.getProvider_speed());
		value.put("provider", md.getProvider());//GPS或Network

		// Every action_test column is declared not null, so a null getter value such as a missing
		// provider makes insert return -1 and store nothing.
		db.insert("action_test", "date", value);
		db.close();
	}
	
}
