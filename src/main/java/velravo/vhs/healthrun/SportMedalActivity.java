/*
 * Shows the user's honour medals. A worker thread loads the stored summary row for the saved
 * member id, and the main-thread handler turns the row's two flag strings into lit medal icons and
 * two counts. Each character of the times string maps by position to one of eight times medals,
 * and each character of the distance string to one of nine distance medals; a "1" lights the medal
 * at that index. The handler only runs if the query returned a row, so with no row the screen
 * keeps its layout's default icons and counter text. The rule button opens the medal rules screen.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

/**
 * 
 * file: SportMedalActivity.java<br>
 * description: 荣誉勋章
 * 功能：根据用户运动次数及距离判断用户激活几级勋章
 */
public class SportMedalActivity extends Activity {
	/**
	 * Logger for this screen; nothing writes to it.
	 */
	private static final CommonLog log = LogFactory.createLog();
	private Button btn_back,btn_rule;
	private ImageView sport_times_medal_1, sport_times_medal_2,
			sport_times_medal_3, sport_times_medal_4, sport_times_medal_5,
			sport_times_medal_6, sport_times_medal_7, sport_times_medal_8;
	private ImageView sport_distance_medal_1, sport_distance_medal_2,
			sport_distance_medal_3, sport_distance_medal_4,
			sport_distance_medal_5, sport_distance_medal_6,
			sport_distance_medal_7, sport_distance_medal_8,
			sport_distance_medal_9;
	private TextView tv_sport_times_medal_number, tv_sport_distance_medal_number;
	/**
	 * Element i of each array is the medal that flag character i controls, so the array order must
	 * match the flag order: eight times medals and nine distance medals.
	 */
	private ImageView[] sport_times_medal_array, sport_distance_medal_array;
	private String member_id; // 用户ID
	private SharedPreferences userinfo;
	private ActionSummaryTable actionSummaryTable;
	private Summary summary;
	/**
	 * The two medal counts are incremented and never reset. They hold a correct total because at
	 * most one message is sent per onCreate. The two lengths are the number of flag characters
	 * scanned.
	 */
	private int sport_times_medal_number = 0, sport_distance_medal_number = 0,
			length_honor_action_times = 0, length_honor_action_distance = 0;
	/**
	 * Flag strings from the summary, one character per medal, for example "10100000".
	 */
	private String honor_action_times, honor_action_distance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_medal);
		// Registers with the app-wide activity list; onDestroy removes it again.
		App.getIns().add(this);
		this.btn_back = (Button) findViewById(R.id.btn_back_sport_medal);
		this.btn_rule=(Button) findViewById(R.id.btn_rule);
		this.tv_sport_times_medal_number = (TextView) findViewById(R.id.tv_sport_times_medal_number);
		this.tv_sport_distance_medal_number = (TextView) findViewById(R.id.tv_sport_distance_medal_number);

		this.sport_times_medal_1 = (ImageView) findViewById(R.id.sport_times_medal_1);
		this.sport_times_medal_2 = (ImageView) findViewById(R.id.sport_times_medal_2);
		this.sport_times_medal_3 = (ImageView) findViewById(R.id.sport_times_medal_3);
		this.sport_times_medal_4 = (ImageView) findViewById(R.id.sport_times_medal_4);
		this.sport_times_medal_5 = (ImageView) findViewById(R.id.sport_times_medal_5);
		this.sport_times_medal_6 = (ImageView) findViewById(R.id.sport_times_medal_6);
		this.sport_times_medal_7 = (ImageView) findViewById(R.id.sport_times_medal_7);
		this.sport_times_medal_8 = (ImageView) findViewById(R.id.sport_times_medal_8);

		this.sport_times_medal_array = new ImageView[] { sport_times_medal_1,
				sport_times_medal_2, sport_times_medal_3, sport_times_medal_4,
				sport_times_medal_5, sport_times_medal_6, sport_times_medal_7,
				sport_times_medal_8 };

		this.sport_distance_medal_1 = (ImageView) findViewById(R.id.sport_distance_medal_1);
		this.sport_distance_medal_2 = (ImageView) findViewById(R.id.sport_distance_medal_2);
		this.sport_distance_medal_3 = (ImageView) findViewById(R.id.sport_distance_medal_3);
		this.sport_distance_medal_4 = (ImageView) findViewById(R.id.sport_distance_medal_4);
		this.sport_distance_medal_5 = (ImageView) findViewById(R.id.sport_distance_medal_5);
		this.sport_distance_medal_6 = (ImageView) findViewById(R.id.sport_distance_medal_6);
		this.sport_distance_medal_7 = (ImageView) findViewById(R.id.sport_distance_medal_7);
		this.sport_distance_medal_8 = (ImageView) findViewById(R.id.sport_distance_medal_8);
		this.sport_distance_medal_9 = (ImageView) findViewById(R.id.sport_distance_medal_9);

		this.sport_distance_medal_array = new ImageView[] {
				sport_distance_medal_1, sport_distance_medal_2,
				sport_distance_medal_3, sport_distance_medal_4,
				sport_distance_medal_5, sport_distance_medal_6,
				 sport_distance_medal_7, sport_distance_medal_8,
				sport_distance_medal_9 };

		this.btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转到规则
		btn_rule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳到勋章规则界面
				Intent intent=new Intent(SportMedalActivity.this,SportMedalRuleActivity.class);
				startActivity(intent);
			}
		});
		/**
		 * 读取本地保存的用户ID
		 */
		this.userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// Read once on the main thread and then used by the worker thread below.
		this.member_id = this.userinfo.getString("member_id", "");

		// The database query runs off the main thread. Its result is stored in the summary field,
		// and the handler is only told to read it, because views may only be changed on the main
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				actionSummaryTable=new ActionSummaryTable(SportMedalActivity.this);
				// summary is shared with the handler. It is assigned here before the message is
				// sent, so the handler sees it set.
				summary=actionSummaryTable.queryData(member_id);
				if(summary!=null){
					//查询到数据才让handler去处理数据
					Message message=Message.obtain();
					message.what=1;
					mHandler.sendMessage(message);
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	// 该handler主要是处理勋章变化的
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				if (summary != null) {
					honor_action_times = summary.getHonor_action_times();
					honor_action_distance = summary
							.getHonor_action_distance();
				}
				//在这里添加一个容错处理，如果数据库中的荣誉数据信息是空的话就赋初值
				if(honor_action_times==null){
					honor_action_times = "00000000";
					honor_action_distance = "000000000";
					length_honor_action_times = honor_action_times.length();
					length_honor_action_distance = honor_action_distance
							.length();
				}else {
					length_honor_action_times = honor_action_times.length();
					length_honor_action_distance = honor_action_distance
							.length();
				}
			
				// 运动次数的勋章设置
				for (int i = 0; i < length_honor_action_times; i++) {
					// Any character other than "1" leaves that medal with its layout icon.
					if (honor_action_times.substring(i, i + 1).equals("1")) {
						// 将对应索引位置的勋章改变图标
						sport_times_medal_number++;
						// Each index selects its own drawable, sport_times_medal1 through
						// sport_times_medal8, for array slot i.
						switch (i) {
						case 0:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal1));
							break;
						case 1:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal2));
							break;
						case 2:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal3));
							break;
						case 3:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal4));
							break;
						case 4:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal5));
							break;
						case 5:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal6));
							break;
						case 6:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal7));
							break;
						case 7:
							sport_times_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_times_medal8));
							break;
						default:
							break;
						}
					}
				}
				// 运动距离的勋章设置
				for (int i = 0; i < length_honor_action_distance; i++) {
					if (honor_action_distance.substring(i, i + 1).equals("1")) {
						// 将对应索引位置的勋章改变图标
						sport_distance_medal_number++;
						switch (i) {
						case 0:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal1));
							break;
						case 1:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal2));
							break;
						case 2:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal3));
							break;
						case 3:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal4));
							break;
						case 4:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal5));
							break;
						case 5:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal6));
							break;
						case 6:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal7));
							break;
						case 7:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal8));
							break;
						case 8:
							sport_distance_medal_array[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.sport_distance_medal9));
							break;
						default:
							break;
						}
					}
				}
				// Both counts are written once, after both scans. For example, flags "10100000"
				// and "110000000" show 2 and 2.
				tv_sport_times_medal_number
						.setText(sport_times_medal_number + "");
				tv_sport_distance_medal_number
						.setText(sport_distance_medal_number + "");
			}
				break;
			}
		};
	};

}
