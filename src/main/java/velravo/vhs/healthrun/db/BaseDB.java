/*
 * Gives each table class its own MyDBOpenHelper, built from the context passed to its constructor.
 */
package velravo.vhs.healthrun.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDB {
	public SQLiteOpenHelper dbHelper;

	public BaseDB(Context context) {
		dbHelper = new MyDBOpenHelper(context);
	}

	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
}
