/*
 * Shows the user's best records for time, distance, calories and speed. A worker thread reads four
 * two-element arrays from the action list table for the saved member id: element 0 holds the value
 * and element 1 the text shown beside it. It then posts message 1 so the main-thread handler fills
 * eight text views. If the stored time value is "0", no message is sent and the views keep their
 * layout text.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

/**
 * 
 * file: SportRecordActivity.java<br>
 * description:运动记录类
 */
public class SportRecordActivity extends Activity {
	private Button btn_back;
	private TextView tv_time, tv_distance, tv_calorie, tv_speed,
			tv_time_the_time, tv_distance_the_time, tv_calorie_the_time,
			tv_speed_the_time;
	private ActionLstTable actionLstTable;
	private String member_id;
	private SharedPreferences userinfo;
	/**
	 * Written by the worker thread and read by the handler only after the worker posted its
	 * message, so all four arrays are assigned by then.
	 */
	private String[]time;
	private String[]distance;
	private String[]calorie;
	private String[]speed;
	private DecimalFormat df;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_record);
		App.getIns().add(this);
		this.btn_back = (Button) findViewById(R.id.btn_back_sport_record);
		this.tv_time = (TextView) findViewById(R.id.tv_time_sport_record);
		this.tv_time_the_time = (TextView) findViewById(R.id.tv_finish_time_time_sport_record);
		this.tv_distance = (TextView) findViewById(R.id.tv_distance_sport_record);
		this.tv_distance_the_time = (TextView) findViewById(R.id.tv_finish_time_distance_sport_record);
		this.tv_calorie = (TextView) findViewById(R.id.tv_calorie_sport_record);
		this.tv_calorie_the_time = (TextView) findViewById(R.id.tv_finish_time_calorie_sport_record);
		this.tv_speed = (TextView) findViewById(R.id.tv_speed_sport_record);
		this.tv_speed_the_time = (TextView) findViewById(R.id.tv_finish_time_speed_sport_record);
		// Two fixed decimals for distance and speed: "3.456" becomes "3.46" and "5" becomes
		// "5.00".
		df=new DecimalFormat("0.00");
		
		this.btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.userinfo= getSharedPreferences("user_info",
				MODE_PRIVATE);
		this.member_id = userinfo
				.getString("member_id", "");
		
		// Database reads stay off the main thread; views are only touched in the handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			   actionLstTable=new ActionLstTable(SportRecordActivity.this);
			   time=actionLstTable.queryBigTime(member_id);
			   distance=actionLstTable.queryBigDistance(member_id);
			   calorie=actionLstTable.queryBigCalorie(member_id);
			   speed=actionLstTable.queryBigSpeed(member_id);
			   
			   // Only the time value decides whether anything is shown; distance, calories and
			   // speed are displayed whenever time is not "0".
			   if(!time[0].equals("0")){
				   Message message=Message.obtain();
				   message.what=1;
				   mHandler.sendMessage(message);
			   }
			}
		}).start();
	}

	// 该handler主要是显示运动记录的
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// time[0] must parse as an int, and distance[0] and speed[0] as floats, or parsing
				// throws. The calorie value is shown as stored.
				tv_time.setText(TimeUtil.getTimeForShow(Integer.parseInt(time[0])) + "");
				tv_time_the_time.setText(time[1]);
				tv_distance.setText(df.format(Float.parseFloat(distance[0]))+ "");
				tv_distance_the_time.setText(distance[1]);
				tv_calorie.setText(calorie[0]);
				tv_calorie_the_time.setText(calorie[1]);
				tv_speed.setText(df.format(Float.parseFloat(speed[0]))+ "");
				tv_speed_the_time.setText(speed[1]);
			}
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
}
