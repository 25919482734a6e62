/*
 * Creates and upgrades the local SQLite file VHealthUser.db at schema version 2. SQLiteOpenHelper
 * calls onCreate on a new install, which runs the eight table scripts held here, and onUpgrade
 * when an older version is found; both rely on create table if not exists, so a script can run
 * against a database that already has that table. No table is dropped or altered on upgrade, so
 * existing rows and columns stay as they were.
 */
package velravo.vhs.healthrun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper{
	private static final String DBNAME = "VHealthUser.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values the
	 * next time the database is opened.
	 */
	private static final int VERSION = 2;

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ACTION_SUMMARY_SQL);
		db.execSQL(ACTION_LST_SQL);
		db.execSQL(ACTION_DETAIL_SQL);
		db.execSQL(GOAL_HISTORY_SQL);
		db.execSQL(ALARM_LST_SQL);
		db.execSQL(ACTION_TEST_SQL);
		db.execSQL(ACTION_ACCELER_SQL);
		db.execSQL(ACTION_STEP_SQL);
		
	}

	public MyDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 1 the action_step and action_acceler tables are created first; the onCreate
		// that follows then adds any other table still missing and skips those that exist.
		if(oldVersion == 1){
			db.execSQL(ACTION_STEP_SQL);
			db.execSQL(ACTION_ACCELER_SQL);
		}
		onCreate(db);
	}

	public static final String ACTION_TEST_SQL = "create table if not exists "
			+ "action_test("
			+ "date datetime primarykey not null,"// 时间
			+ "latitude double not null,"// 位置的纬度
			+ "longitude double not null,"// 位置的经度
			+ "accuracy double not null,"// 为location提供这个以米为单位的精度，当且如果这个位置具有这个精度。
			+ "periodtime float not null,"
			+ "distance double not null,"
			+ "instantaneousvelocity double not null,"
			+ "totaltime float not null,"
			+ "totaldistance double not null,"
			+ "totalspeed double not null,"
			+ "bearing float not null,"// 为location提供这个以度为单位的方向，但是当且仅当这个位置具有这个方向的时候
			+ "provider_speed float not null,"// 获取Provider的速度
			+ "provider varchar(20) not null"// Provider名称 GPS or Network
			+ ")";

	public static final String ACTION_SUMMARY_SQL = "create table if not exists "
			+ "action_summary("
			+ "member_id varchar(11) primary key not null,"// 体验者ID
			+ "rank integer not null,"// 排名
			+ "score integer not null,"// 积分总积分
			+ "experience integer not null,"// 体验值总体验值
			+ "honor_num integer not null,"// 荣誉总荣誉数
			+ "honor_action_times varchar(32) not null,"// 各荣誉当前次数，以逗号分隔
			+ "honor_action_distance varchar(32) not null,"// 各荣誉当前里程数，以逗号分隔
			+ "distance float not null,"// 总距离
			+ "seconds integer not null,"// 总秒数
			+ "calorie integer not null,"// 总卡路里
			+ "step integer not null,"// 总步数
			+ "times integer not null,"// 总次数
			+ "voice char(1) not null" + ")";

	/**
	 * One row per session keyed by action_id; action_detail and action_step carry an action_id
	 * column of the same type, but no foreign key ties them to this table.
	 */
	public static final String ACTION_LST_SQL = "create table if not exists "
			+ "action_lst("
			+ "action_id varchar(64) primary key not null,"// 体验ID
			+ "member_id varchar(11) not null,"// 体验者ID
			+ "action_mode integer not null,"// 模式
			+ "action_type char(1) not null,"// 类型
			+ "test_method char(1) not null,"// 运动形式
			+ "distance float not null,"// 运动距离
			+ "seconds integer not null,"// 运动秒数
			+ "calorie integer not null,"// 消耗卡路里
			+ "step integer not null,"// 运动步数
			+ "start_time datetime not null,"// 开始日时
			+ "score integer not null,"// 得分
			+ "upload char(1) not null" // 上传状况
			+ ")";

	/**
	 * The composite key lets record_no repeat across actions but not within one, so each point of
	 * an action needs its own record_no.
	 */
	public static final String ACTION_DETAIL_SQL = "create table if not exists "
			+ "action_detail("
			+ "action_id varchar(64)  not null,"// 体验ID
			+ "record_no integer not null,"// 记录序号
			+ "record_time datetime not null,"// 记录时间
			+ "lon double not null,"// 经度
			+ "lat double not null,"// 纬度
			+ "primary key(record_no,action_id)" + ")";
	public static final String ACTION_ACCELER_SQL = "create table if not exists "
			+ "action_acceler("
			+ "record_time datetime  primarykey not null,"// 记录时间
			+ "x float not null,"// X轴加速度
			+ "y float not null,"// Y轴加速度
			+ "z float not null"// Z轴加速度
			+ ")";

	public static final String ACTION_STEP_SQL = "create table if not exists "
			+ "action_step("
			+ "action_id varchar(64)  not null,"// 体验ID
			+ "record_no integer not null,"// 记录序号
			+ "record_time datetime not null,"// 记录时间
			+ "step integer not null,"// 步数
			+ "primary key(record_no,action_id)" + ")";

	/**
	 * Keyed on member_id and ymd together, which is what lets GoalHistoryTable.insertOrReplace
	 * swap out the row for the same member and ymd.
	 */
	public static final String GOAL_HISTORY_SQL = "create table if not exists "
			+ "goal_history("
			+ "ymd char(10) not null,"// 日期
			+ "member_id varchar(11) not null,"// 体验者ID
			+ "mode char(1) not null,"// 模式
			+ "calorie integer not null,"// 卡路里
			+ "distance float not null,"// 距离
			+ "step integer not null,"// 步数
			+ "slim_month integer not null,"
			+ "slim_weight integer not null,"
			+ "primary key(member_id,ymd)" + ")";

	/**
	 * alarm_id is assigned by SQLite through autoincrement, so inserts can leave it out, and ids
	 * are not reused after a delete.
	 */
	public static final String ALARM_LST_SQL = "create table if not exists "
			+ "alarm_lst("
			+ "alarm_id integer primary key autoincrement not null,"// 闹钟ID
			+ "member_id varchar(11) not null,"// 体验者ID
			+ "label varchar(20) not null,"// 标签
			+ "repeat char(7) not null,"// 周哪几天
			+ "time char(4) not null,"// 时分
			+ "status char(1) not null"// 状态

			+ ")";
}
