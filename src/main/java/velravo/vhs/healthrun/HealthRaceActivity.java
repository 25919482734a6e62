/*
 * Shows a sports home screen that summarises the member's stored exercise records and starts a new
 * workout after a five-second countdown. The start, walk and run buttons check GPS and, where
 * needed, the network. They then open a popup that lists the daily mission, plus joined events
 * fetched from the server when "all tasks" is chosen. The daily mission's calorie goal is computed
 * from the user profile and saved the first time. The mission chosen, or the first one when the
 * countdown reaches zero, is copied into shared fields on App before InMotionActivity opens and
 * the sport service starts a second later.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velravo.vhs.healthrun.adapter.MissionAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Mission;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.GPSUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to its worker threads only through mHandler: the fetch thread and CountDownTask post
 * message codes (1 list loaded, 2 network failure, 3 countdown tick, 4 daily-only start), and the
 * handler does all view updates on the main thread.
 */
public class HealthRaceActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener{
	public static String TEST_IMAGE;
	public static String TEST_IMAGE_URL = "";
	private static final CommonLog log = LogFactory.createLog();
	private Button btn_start_health_race;
	private Button btn_run_health_race;
	private Button btn_walk_health_race;
	private Button btn_health_activity;
	private Button btn_health_ranking;
	private Button btn_home;
	private TextView tv_one_sport_distance;
	private TextView tv_one_sport_time;
	private TextView tv_distance;
	private TextView tv_burn;
	private TextView tv_duration;
	private TextView tv_times;
	private TextView tv_latest_sport_time;
	private LinearLayout layout_click_to_start;
	private RelativeLayout layout_history_data;
	private PopupWindow mPopupWindow;
	private ImageView iv_sport_status;
	private TextView mTextView;
	private ListView mListView;
	private ProgressBar pb_mission_health_race;
	/**
	 * Seconds left in the countdown. CountDownTask decrements it on the executor thread and
	 * mHandler reads it on the main thread. It is reset to 5 in onStart and at the start of each
	 * countdown.
	 */
	private int countdown = 5;
	private MissionAdapter missionAdapter;
	/**
	 * Missions shown in the popup. Index 0 is the daily mission, because both countdown methods
	 * add it before any server events are appended.
	 */
	private ArrayList<Mission> missionList;
	private String url_joined_event_lst;
	private String result;
	private SharedPreferences userinfo;
	private String member_id;
	private ActionLstTable actionLstTable;
	private GoalHistoryTable goalHistoryTable;
	private App app;
	/**
	 * Replaced with a new single-thread executor each time a countdown begins. It is shut down
	 * when the count reaches zero, when the popup is dismissed, or when an item is tapped.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private  MediaPlayer mMediaPlayer;
	private DecimalFormat df;
	private Summary summary;
	private ActionSummaryTable actionSummaryTable;
	private ActionLst actionLst;
	ImageView iv_running_sdk;//健康陪伴icon
	TextView tv_aboutRunning;//健康陪伴textview
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_race);
		// Registers this activity with App; onDestroy removes it again, so the two calls must stay
		// paired.
		App.getIns().add(this);
		app = App.getIns();
		iv_running_sdk = (ImageView) findViewById(R.id.iv_running_sdk);
		iv_running_sdk.setOnClickListener(this);
		tv_aboutRunning = (TextView) findViewById(R.id.ext_distance_health_aboutRuning);
		
		tv_distance = (TextView) findViewById(R.id.tv_distance_health_race);
		tv_burn = (TextView) findViewById(R.id.tv_burn_health_race);
		tv_duration = (TextView) findViewById(R.id.tv_duration_health_race);
		tv_times = (TextView) findViewById(R.id.tv_times_health_race);
		tv_latest_sport_time = (TextView) findViewById(R.id.tv_latest_sport_time_health_race);
		tv_one_sport_distance = (TextView) findViewById(R.id.tv_one_sport_distance_health_race);
		tv_one_sport_time = (TextView) findViewById(R.id.tv_one_sport_time_health_race);
		iv_sport_status = (ImageView) findViewById(R.id.iv_sport_status_helath_race);

		layout_click_to_start = (LinearLayout) findViewById(R.id.layout_click_to_start_health_race);
		layout_history_data = (RelativeLayout) findViewById(R.id.layout_history_data_health_race);
		layout_history_data.setOnClickListener(this);
		btn_start_health_race = (Button) findViewById(R.id.btn_start_health_race);
		btn_run_health_race = (Button) findViewById(R.id.btn_run_health_race);
		btn_walk_health_race = (Button) findViewById(R.id.btn_walk_health_race);
		btn_health_activity = (Button) findViewById(R.id.btn_health_activity_health_race);
		btn_health_ranking = (Button) findViewById(R.id.btn_health_ranking_health_race);
		btn_home = (Button) findViewById(R.id.btn_home_health_race);
		mMediaPlayer = new MediaPlayer();
		btn_start_health_race.setOnClickListener(this);
		btn_run_health_race.setOnClickListener(this);
		btn_walk_health_race.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_health_activity.setOnClickListener(this);
		btn_health_ranking.setOnClickListener(this);
		// Today's date is captured once here and used for every completed-amount query. onStart
		// does not refresh it.
		date = TimeUtil.getStringNowDate();
		missionList = new ArrayList<Mission>();
		df = new DecimalFormat("0.00");
		// Constant.DEVELOP_FLG chooses which server base address is used for the joined-event
		// request.
		if (Constant.DEVELOP_FLG) {
			url_joined_event_lst = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getJoinedEventLst";
		} else {
			url_joined_event_lst = "http://api.example/index.php?m=Interface&a=getJoinedEventLst";
		}

		// The user_info preferences supply member_id here, and the birth, weight, height and sex
		// used for the goal calculation.
		userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		actionSummaryTable = new ActionSummaryTable(HealthRaceActivity.this);
		actionLstTable = new ActionLstTable(HealthRaceActivity.this);
		goalHistoryTable = new GoalHistoryTable(HealthRaceActivity.this);

	}// onCreate结束

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_health_race:// 主页按钮
			finish();

			break;
		//健康陪伴sdk
		case R.id.iv_running_sdk:
			Intent intent_aboutRunning = new Intent();
			intent_aboutRunning.setClass(HealthRaceActivity.this, HealthFriendActivity.class);
			startActivity(intent_aboutRunning);
			
			break;
		case R.id.layout_history_data_health_race:
			Intent intent_history_data = new Intent();
			intent_history_data.putExtra("title", "运动详细");
			intent_history_data.setClass(HealthRaceActivity.this,SportCompletedActivity.class);
			startActivity(intent_history_data);

			break;

		case R.id.btn_health_activity_health_race:// 最近活动按钮
			Intent intent_health_activity = new Intent();
			intent_health_activity.setClass(HealthRaceActivity.this,
					AboutCampaignActivity.class);
			startActivity(intent_health_activity);

			break;

		case R.id.btn_start_health_race:// 开始按钮
			// While a workout is already running, the start button just returns to
			// InMotionActivity instead of beginning a new countdown.
			if (Constant.getInMotion()) {
				Intent intent1 = new Intent();
				intent1.setClass(HealthRaceActivity.this, InMotionActivity.class);
				startActivity(intent1);
			} else {
				// With GPS off, the start button only offers the settings screen and does not
				// start a countdown.
				if(!GPSUtil.isOPen(HealthRaceActivity.this)){
					 new AlertDialog.Builder(HealthRaceActivity.this)
					 .setTitle("温馨提示")
					 .setMessage("请开启GPS卫星定位")
					 .setPositiveButton("设置", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						    	Intent intent = new Intent();  
						    	   intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	    // Tries the location settings screen first. If no activity
						    	    // handles it, it falls back to the general settings screen; a
						    	    // failure there is swallowed.
						    	    try{
						    	        startActivity(intent);
						    	    }catch (ActivityNotFoundException e){
						    	        intent.setAction(Settings.ACTION_SETTINGS);
						    	        try{
						    	            startActivity(intent);
						    	        }catch (Exception e1){

						    	        }
						    	    }
						    }
					 })
					 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
						   dialog.dismiss(); 
						 }
					 })
					 .show();
				}else{
				// With GPS on, the user picks daily mission only (positive button) or all tasks
				// (negative button). All tasks needs a network connection, otherwise only an undo
				// bar is shown.
				new AlertDialog.Builder(HealthRaceActivity.this)
				.setTitle("温馨提示")
				.setMessage("请选择您要开始的任务类型："
						+ "\n1、每日任务"
						+ "\n2、所有任务(包括已参加的活动，需网络支持)"
						+ "\n\n为了倡导合理的健康运动，"
						+ "\n1.当持续运动超过三小时，系统将自动保存数据后中止本次运动。"
						+ "\n2.对于乘坐交通工具等作弊行为，系统将自动中止本次运动。")
				.setPositiveButton("每日任务",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								countDownEveryDayMission(v);

							}
						})
				.setNegativeButton("所有任务",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if(NetWorkUtil.netWorkConnection(HealthRaceActivity.this)){
									countDown(v);
								}else{
									  UndoBarController.show(HealthRaceActivity.this, Constant.CHECK_NETCONNECTION,HealthRaceActivity.this);
								}
							}
						}).show();
				}
			}
			break;
		case R.id.btn_walk_health_race:// 健步走按钮
			// Unlike the start button, the walk and run paths also reach countDown when the user
			// cancels the GPS dialog. onStart hides both buttons each time it runs.
			if(!GPSUtil.isOPen(HealthRaceActivity.this)){
				 new AlertDialog.Builder(HealthRaceActivity.this)
				 .setTitle("温馨提示")
				 .setMessage("GPS未开启，请打开GPS")
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	Intent intent = new Intent();  
					    	   intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	    try{
					    	        startActivity(intent);
					    	    }catch (ActivityNotFoundException e){
					    	        intent.setAction(Settings.ACTION_SETTINGS);
					    	        try{
					    	            startActivity(intent);
					    	        }catch (Exception e1){

					    	        }
					    	    }
					    }
				 })
				 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss(); 
					   // Cancelling the GPS prompt still starts the countdown without GPS.
					   countDown(v);
					 }
				 })
				 .show();
			}else{
				countDown(v);			
			}
			break;

		case R.id.btn_run_health_race:// 多彩跑按钮
			if(!GPSUtil.isOPen(HealthRaceActivity.this)){
				 new AlertDialog.Builder(HealthRaceActivity.this)
				 .setTitle("温馨提示")
				 .setMessage("GPS未开启，请打开GPS")
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	Intent intent = new Intent();  
					    	   intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	    try{
					    	        startActivity(intent);
					    	    }catch (ActivityNotFoundException e){
					    	        intent.setAction(Settings.ACTION_SETTINGS);
					    	        try{
					    	            startActivity(intent);
					    	        }catch (Exception e1){

					    	        }
					    	    }
					    }
				 })
				 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss(); 
					   countDown(v);
					 }
				 })
				 .show();
			}else{
				countDown(v);			
			}
			
			break;
		case R.id.btn_health_ranking_health_race:// 健康涨幅按钮
			Intent intent_health_ranking = new Intent();
			intent_health_ranking.setClass(HealthRaceActivity.this,
					AboutRankingActivity.class);
			startActivity(intent_health_ranking);
			break;

		default:
			break;
		}
	}
	/**
	 * Opens the popup, builds only the daily mission and posts code 4 straight away, so no network
	 * request is made on this path.
	 */
	private void countDownEveryDayMission(View v){//每日任务
		popAwindow(v);
		pb_mission_health_race.setVisibility(View.VISIBLE);
		countdown = 5;
		mTextView.setText("5");
		if(missionList!=null){
			missionList.clear();
		}
		missionAdapter.clear();
		// A goal row with a missing or empty member id counts as absent, and a new one is computed
		// and inserted.
		Goal goal = goalHistoryTable.queryData(member_id);
		if(goal==null||goal.getMember_id()==null||goal.getMember_id().length()==0){
			log.i("goal为空，首先插入目标表数据");
			goal = new Goal();
			//首先查询自己的身高体重年龄，计算出BMR
			String birth = userinfo.getString("birth", "1980");
			String weight = userinfo.getString("weight", "70.0");
			String height = userinfo.getString("height", "170");
			String sex = userinfo.getString("sex","1");
			// Age is the current year minus the birth year. For example, 2000 gives 24 when the
			// current year reads 2024.
			int age = Integer.valueOf(TimeUtil.getStringNowYear())-Integer.valueOf(birth.substring(0, 4));
			float weight_number = Float.valueOf(weight);
			int height_number = Integer.valueOf(height);
			// BMR uses one linear formula for sex "1" and another for any other value. Example for
			// sex "1", 70 kg, 170 cm, age 40: 13.7*70 + 5*170 - 6.8*40 + 66 = 1603.
			if(sex.equals("1")){
				app.BMR = (int) (13.7 * weight_number +5.0 * height_number - 6.8 * age + 66);
			}else{
				app.BMR = (int) (9.6* weight_number +1.8 * height_number - 4.7 * age + 655);
			}
			// The daily calorie target is 30 kcal per kg minus 1.1×BMR, floored at 100. With the
			// example above, 2100 - 1763.3 gives 336.
			int calorie = (int) (30.0f*weight_number-app.BMR*1.1);
			if(calorie<100){//任务量鼓励值
				calorie = 100;
			}
			//计算公里数
			float distance = new BigDecimal(calorie/(app.BMR*0.038)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			// Steps are 230000*calorie / (BMR*height*0.042), truncated. For the example, 77280000
			// / 11445.42 gives 6752.
			int step = (int)(230000*calorie/(app.BMR*height_number*0.042));
			goal.setYmd(TimeUtil.getStringNowDate());
			goal.setMember_id(member_id);
			goal.setMode("1");
			goal.setCalorie(calorie);
			goal.setDistance(distance);
			goal.setStep(step);
			goal.setSlim_month(0);
			goal.setSlim_weight(0);
			goalHistoryTable.addData(goal);
		}
		// goal is non-null here in every case, because the branch above replaces null with a new
		// Goal.
		if(goal!=null){
		int sumCalorie = goal.getCalorie();
		log.i("date为"+date);
		//查询出每日任务的已完成量
		int sumCalorieCompleted = actionLstTable.queryData(member_id,date,0);
		Mission mission = new Mission();
		mission.setMission_name("每日任务");
		mission.setAction_mode(0);
		mission.setRule(0);
		mission.setRule_calorie(sumCalorie);
		mission.setRule_distance(0);
		mission.setRule_minute(0);
		mission.setRule_week("0");
		mission.setRule_time_start("0");
		mission.setRule_time_end("0");
		mission.setCompleted_calorie(sumCalorieCompleted);
		mission.setCompleted_distance(0.0f);
		mission.setCompleted_minute(0);
		missionList.add(mission);
		}
		// Code 4 starts the countdown with the daily-only sound.
		Message message = Message.obtain();
		message.what = 4;
		mHandler.sendMessage(message);
	}
	/**
	 * Builds the same daily mission as countDownEveryDayMission. It then fetches the joined events
	 * in the background, or posts code 2 at once when offline so the countdown still runs with
	 * only the daily mission.
	 */
	private void countDown(View v){
		popAwindow(v);
		pb_mission_health_race.setVisibility(View.VISIBLE);
		countdown = 5;
		mTextView.setText("5");
		if(missionList!=null){
			missionList.clear();
		}
		missionAdapter.clear();
		Goal goal = goalHistoryTable.queryData(member_id);
		if(goal==null||goal.getMember_id()==null||goal.getMember_id().length()==0){
			log.i("goal为空，首先插入目标表数据");
			goal = new Goal();
			//首先查询自己的身高体重年龄，计算出BMR
			String birth = userinfo.getString("birth", "1980");
			String weight = userinfo.getString("weight", "70.0");
			String height = userinfo.getString("height", "170");
			String sex = userinfo.getString("sex","1");
			int age = Integer.valueOf(TimeUtil.getStringNowYear())-Integer.valueOf(birth.substring(0, 4));
			float weight_number = Float.valueOf(weight);
			int height_number = Integer.valueOf(height);
			if(sex.equals("1")){
				app.BMR = (int) (13.7 * weight_number +5.0 * height_number - 6.8 * age + 66);
			}else{
				app.BMR = (int) (9.6* weight_number +1.8 * height_number - 4.7 * age + 655);
			}
			int calorie = (int) (30.0f*weight_number-app.BMR*1.1);
			if(calorie<100){//任务量鼓励值
				calorie = 100;
			}
			//计算公里数
			float distance = new BigDecimal(calorie/(app.BMR*0.038)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			int step = (int)(230000*calorie/(app.BMR*height_number*0.042));
			goal.setYmd(TimeUtil.getStringNowDate());
			goal.setMember_id(member_id);
			goal.setMode("1");
			goal.setCalorie(calorie);
			goal.setDistance(distance);
			goal.setStep(step);
			goal.setSlim_month(0);
			goal.setSlim_weight(0);
			goalHistoryTable.addData(goal);
		}
		if(goal!=null){
		int sumCalorie = goal.getCalorie();
		log.i("date为"+date);
		//查询出每日任务的已完成量
		int sumCalorieCompleted = actionLstTable.queryData(member_id,date,0);
		Mission mission = new Mission();
		mission.setMission_name("每日任务");
		mission.setAction_mode(0);
		mission.setRule(0);
		mission.setRule_calorie(sumCalorie);
		mission.setRule_distance(0);
		mission.setRule_minute(0);
		mission.setRule_week("0");
		mission.setRule_time_start("0");
		mission.setRule_time_end("0");
		mission.setCompleted_calorie(sumCalorieCompleted);
		mission.setCompleted_distance(0.0f);
		mission.setCompleted_minute(0);
		missionList.add(mission);
		}
		// Whichever branch runs, exactly one of codes 1 or 2 later starts the countdown, unless
		// the server returns a result code other than 8 or 9.
		if(NetWorkUtil.netWorkConnection(HealthRaceActivity.this)){
			GetJoinedEventlstThread();// 获取已参加活动进程
		}else{
			Message message = Message.obtain();
			message.what = 2;
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Codes 1, 2 and 4 each hide the progress bar, load missionList into the adapter, play the
	 * five-second sound and start ticking. Code 3 advances the countdown and launches the daily
	 * mission when it reaches zero.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what){
			case 1://获取参加活动列表成功
				pb_mission_health_race.setVisibility(View.GONE);
				mTextView.setText(countdown+"");
				missionAdapter.setList(missionList, true);
				// A fresh executor is needed because the previous one may already have been shut
				// down; a shut-down executor rejects new tasks.
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
   			  if(countdown==5){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm5);
                     mMediaPlayer.start();
             }
				// The first tick comes one second after the start, and then one every second. Each
				// tick decrements countdown and posts code 3.
				scheduledExecutorService.scheduleAtFixedRate(new CountDownTask(), 1,
						1, TimeUnit.SECONDS);
				break;
			case 2://获取参加活动列表失败，只让其进入每日任务
				pb_mission_health_race.setVisibility(View.GONE);
				UndoBarController.show(HealthRaceActivity.this, Constant.MISSION_NETWORK_BAD,HealthRaceActivity.this);
				mTextView.setText(countdown+"");
				missionAdapter.setList(missionList, true);
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
   			  if(countdown==5){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm5);
                     mMediaPlayer.start();
             }
				scheduledExecutorService.scheduleAtFixedRate(new CountDownTask(), 1,
						1, TimeUnit.SECONDS);
				break;

				
			case 3://倒计时每秒刷新，并播放对应音效
				// Closing the popup early, including during loading, ends the countdown here
				// instead of launching the workout.
				if (!mPopupWindow.isShowing()) {// 弹窗已关闭（含加载中关闭），不再跳转
					scheduledExecutorService.shutdown();
					break;
				}
				mTextView.setText(countdown+"");
				 if(countdown==4){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm4);
                     mMediaPlayer.start();
             }else if(countdown==3){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm3);
                     mMediaPlayer.start();
             }else if(countdown==2){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm2);
                     mMediaPlayer.start();
             }else if(countdown==1){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.alarm1);
                     mMediaPlayer.start();
             }
				 
				// At zero or below the countdown stops, the popup closes and the daily mission
				// (index 0) is launched without the user tapping anything.
				if (countdown <= 0) {
	                     if(mMediaPlayer!=null){
	                     mMediaPlayer.release();           
	                     }
					scheduledExecutorService.shutdown();
					if(mPopupWindow!=null&&mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
					//设置app。重要参数并跳转到运动界面
					app.mission_name = "每日任务";
					app.action_mode = 0;
					app.rule = 0;
					// Only index 0 is read, so an automatic start always uses the daily mission
					// even when server events are listed.
					app.rule_calorie = missionList.get(0).getRule_calorie();
					app.rule_distance = 0.0f;
					app.rule_minute = 0;
					app.rule_week = "0";
					app.rule_time_start = "0";
					app.rule_time_end = "0";
					app.completed_calorie = missionList.get(0).getCompleted_calorie();
					app.completed_distance = 0.0f;
					app.completed_minute = 0;
					
					Intent intent = new Intent();
					intent.setClass(HealthRaceActivity.this, InMotionActivity.class);
					startActivity(intent);
					//延时1秒后开启运动服务
					Timer timer = new Timer();   
	                timer.schedule(new TimerTask() {
						@Override
						public void run() {
	                		startService(new Intent(Constant.SPORT_SERVICE_ACTION));
	                		timer.cancel();
						}
	                }, 1000);
				}
			 
                break;
			// Same as codes 1 and 2 but with a different opening sound. It has no network message,
			// because the daily-only path never contacts the server.
			case 4:/*每日任务倒计时*/
				pb_mission_health_race.setVisibility(View.GONE);
				mTextView.setText(countdown+"");
				missionAdapter.setList(missionList, true);
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
   			  if(countdown==5){
                     mMediaPlayer = MediaPlayer.create(HealthRaceActivity.this, R.raw.five);
                     mMediaPlayer.start();
             }
				scheduledExecutorService.scheduleAtFixedRate(new CountDownTask(), 1,
						1, TimeUnit.SECONDS);
				break;
			default:
				break;	
			}
		}
	};
	
	/**
	 * Only decrements the counter and posts a tick. All UI work and the zero check happen in
	 * mHandler.
	 */
	private class CountDownTask implements Runnable{
	@Override
	public void run() {
		countdown--;
		Message message = Message.obtain();
		message.what = 3;
		mHandler.sendMessage(message);
	}
	}

	/**
	 * Date string set in onCreate and used as the query date for completed amounts.
	 */
	private String date;
	/**
	 * Posts member_id to the joined-event URL on a new thread. It appends one Mission per returned
	 * event to missionList, after the daily mission, then posts code 1.
	 */
	private void GetJoinedEventlstThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_joined_event_lst,parameters);
					// A null response, result "9", or any exception all post code 2, so the
					// countdown continues with only the daily mission.
					if(strResult!=null){
						log.i("return from server is "+strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
					// Result "8" means success with a data array. Each event_id is stored as the
					// mission's action mode and used to look up that event's progress for the
					// captured date.
					if (result.equals("8")) {
						JSONArray jsonArray = result_json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Mission mission = new Mission();
							int action_mode = jsonArray.getJSONObject(i).getInt("event_id");
							mission.setAction_mode(action_mode);
							mission.setMission_name(jsonArray.getJSONObject(i).getString("title"));
							//查询出已完成量
							String[] compelte = actionLstTable.queryEventData(member_id,date,action_mode);
							// Rule 1 uses distance only, 2 minutes only, 3 both, and 4 a weekday
							// and time window with both progress values. Other rule values leave
							// those fields unset, but the mission is still added.
							if(jsonArray.getJSONObject(i).getString("rule").equals("1")){//里程
								mission.setRule(1);
								mission.setRule_calorie(0);
								mission.setRule_distance(Float.parseFloat(jsonArray.getJSONObject(i).getString("rule_distance")));
								mission.setRule_minute(0);
								mission.setRule_week("0");
								mission.setRule_time_start("0");
								mission.setRule_time_end("0");
								mission.setCompleted_calorie(0);
								mission.setCompleted_distance(Float.parseFloat(compelte[0]));
								mission.setCompleted_minute(0);
							}else if(jsonArray.getJSONObject(i).getString("rule").equals("2")){//时间
								mission.setRule(2);
								mission.setRule_calorie(0);
								mission.setRule_distance(0);
								mission.setRule_minute(Integer.parseInt(jsonArray.getJSONObject(i).getString("rule_minute")));
								mission.setRule_week("0");
								mission.setRule_time_start("0");
								mission.setRule_time_end("0");
								mission.setCompleted_calorie(0);
								mission.setCompleted_distance(0.0f);
								mission.setCompleted_minute(Integer.parseInt(compelte[1]));
							}else if(jsonArray.getJSONObject(i).getString("rule").equals("3")){//里程+时间
								mission.setRule(3);
								mission.setRule_calorie(0);
								mission.setRule_distance(Float.parseFloat(jsonArray.getJSONObject(i).getString("rule_distance")));
								mission.setRule_minute(Integer.parseInt(jsonArray.getJSONObject(i).getString("rule_minute")));
								mission.setRule_week("0");
								mission.setRule_time_start("0");
								mission.setRule_time_end("0");
								mission.setCompleted_calorie(0);
								mission.setCompleted_distance(Float.parseFloat(compelte[0]));
								mission.setCompleted_minute(Integer.parseInt(compelte[1]));
							}else if(jsonArray.getJSONObject(i).getString("rule").equals("4")){//自定义
								mission.setRule(4);
								mission.setRule_calorie(0);
								mission.setRule_distance(0);
								mission.setRule_minute(0);
								mission.setRule_week(jsonArray.getJSONObject(i).getString("rule_week"));
								mission.setRule_time_start(jsonArray.getJSONObject(i).getString("rule_time_start"));
								mission.setRule_time_end(jsonArray.getJSONObject(i).getString("rule_time_end"));
								mission.setCompleted_calorie(0);
								mission.setCompleted_distance(Float.parseFloat(compelte[0]));
								mission.setCompleted_minute(Integer.parseInt(compelte[1]));
							}
							// The list is shared with the main thread, which only reads it after
							// the code 1 message is handled.
							missionList.add(mission);
						}
						Message message = Message.obtain();
						message.what = 1;
						mHandler.sendMessage(message);
					}else if(result.equals("9")){
						
						Message message = Message.obtain();
						message.what = 2;
						mHandler.sendMessage(message);
					}	
					}else{
						Message message = Message.obtain();
						message.what = 2;
						mHandler.sendMessage(message);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	};
	@Override
	protected void onStart() {
		super.onStart();
		summary = actionSummaryTable.queryData(member_id);
		// No summary, or a zero total distance, shows the "click to start" layout instead of the
		// history panel.
		if(summary==null||summary.getDistance()==0){//无运动综合记录
			layout_click_to_start.setVisibility(View.VISIBLE);
			layout_history_data.setVisibility(View.GONE);
		}else{
			layout_click_to_start.setVisibility(View.GONE);
			layout_history_data.setVisibility(View.VISIBLE);
			actionLst = actionLstTable.queryData(member_id);
			String action_type;
			// Average speed of the latest session in distance per hour. For example, 3.0 over 1200
			// s gives 3.0*3600/1200 = 9.0.
			float speed_last_sport = actionLst.getDistance()*3600/actionLst.getSeconds();
			log.i("speed_last_sport为"+speed_last_sport);
			// At 8.5 or below the walk icon is shown, otherwise the run icon. Only the icon
			// differs; the label text is the same in both branches.
			if(speed_last_sport<=8.5){//小于8.5公里每小时判定为走
				action_type = "里程";
				iv_sport_status.setImageResource(R.drawable.health_race_imageview_walk);
			}else{//大于8.5公里每小时为跑
				action_type = "里程";
				iv_sport_status.setImageResource(R.drawable.health_race_imageview_run);
			}
			tv_one_sport_distance.setText(action_type + df.format(actionLst.getDistance())+ "公里，");
			tv_one_sport_time.setText("用时"+ TimeUtil.getTimeForShow(actionLst.getSeconds()));
			tv_distance.setText(df.format(summary.getDistance()));
			tv_burn.setText(summary.getCalorie()+ "");
			tv_duration.setText(TimeUtil.getTimeForShow(summary.getSeconds()));
			tv_times.setText(summary.getTimes() + "");
			// Shows the first ten characters of the start time as the latest-session date.
			tv_latest_sport_time.setText(actionLst.getStart_time().substring(0,10));
		}
		// The countdown starts again at 5 when the user returns from another screen.
		countdown = 5;
		btn_start_health_race.setVisibility(View.VISIBLE);
		btn_run_health_race.setVisibility(View.GONE);
		btn_walk_health_race.setVisibility(View.GONE);
		if (Constant.getInMotion()) {
			btn_start_health_race.setBackgroundResource(R.drawable.health_race_btn_running);
		} else {
			btn_start_health_race.setBackgroundResource(R.drawable.health_race_btn_start);
		}
	}
	
	
	//显示Popuwindow
	private void popAwindow(View parent) {
		// The popup, its views and the adapter are built once and reused. mTextView,
		// pb_mission_health_race and missionAdapter exist only after the first call, which is why
		// both countdown methods call this first.
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(R.layout.popupwindow_mission_health_race,null);
			mTextView = (TextView) v.findViewById(R.id.tv_count_down_mission_health_race);//倒计时
			mListView = (ListView) v.findViewById(R.id.lv_mission_health_race);//任务列表
		    
			pb_mission_health_race = (ProgressBar)v.findViewById(R.id.pb_mission_health_race);
			missionAdapter = new MissionAdapter(HealthRaceActivity.this, mListView);
			mListView.setAdapter(missionAdapter);
			mListView.setItemsCanFocus(false);
	
			mListView.setOnItemClickListener(listItemClickListener);
	
			// The popup is 19/20 of the display width. For example, a 1080-pixel display gives
			// 1026.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth()
							* 19 / 20,
							FrameLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow = new PopupWindow(v, layoutParams.width,
					layoutParams.height);
			// Any dismissal stops the running countdown. The tick handler also checks isShowing,
			// so a tick already queued does not launch the workout.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (scheduledExecutorService != null) {// 关闭弹窗即取消倒计时
						scheduledExecutorService.shutdown();
					}
				}
			});
		}
		// Focusable lets the popup receive touches and be dismissed; update applies that before it
		// is shown centred over the clicked view.
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
	}
	/**
	 * Tapping a mission starts it at once. The countdown stops, the tapped mission's rules and
	 * progress are copied into App, and the workout opens just as in the automatic zero-count
	 * path.
	 */
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stops the countdown before the dismissal so that no further tick can also launch a
			// workout.
			scheduledExecutorService.shutdown();
			if(mPopupWindow!=null&&mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			log.i("missionList.size()为"+missionList.size());
			//设置app。重要参数并跳转到运动界面
			app.mission_name = missionList.get(position).getMission_name();
			app.action_mode = missionList.get(position).getAction_mode();
			app.rule = missionList.get(position).getRule();
			app.rule_calorie = missionList.get(position).getRule_calorie();
			app.rule_distance = missionList.get(position).getRule_distance();
			app.rule_minute = missionList.get(position).getRule_minute();
			app.rule_week = missionList.get(position).getRule_week();
			app.rule_time_start = missionList.get(position).getRule_time_start();
			app.rule_time_end = missionList.get(position).getRule_time_end();
			app.completed_calorie = missionList.get(position).getCompleted_calorie();
			app.completed_distance = missionList.get(position).getCompleted_distance();
			app.completed_minute = missionList.get(position).getCompleted_minute();
			
			Intent intent = new Intent();
			intent.setClass(HealthRaceActivity.this, InMotionActivity.class);
			startActivity(intent);
			//延时1秒后开启运动服务
			Timer timer = new Timer();   
            // Same one-second delayed service start as the automatic path.
            timer.schedule(new TimerTask() {
				@Override
				public void run() {
            		startService(new Intent(Constant.SPORT_SERVICE_ACTION));
            		timer.cancel();
				}
            }, 1000);
			
		}
	};
	/**
	 * Required by UndoBarController.UndoListener; the undo bars shown here only inform the user,
	 * so no action is taken.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}
	
}
