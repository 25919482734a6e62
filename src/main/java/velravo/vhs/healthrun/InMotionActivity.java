/*
 * Drives the screen shown while a workout is running. A single-thread scheduler posts a tick to
 * mHandler every second. Each tick advances the elapsed-seconds counter and redraws time,
 * calories, steps, distance, the position marker and the route from the shared App instance, then
 * re-checks whether the selected mission's target has been reached. A location broadcast and a
 * background mission-list fetch report back as mHandler messages, so their view changes run on the
 * main thread. Tapping the mode bar opens a mission popup; choosing a different mission saves the
 * current run under the old mission, clears App's run state and starts a new run, while the finish
 * button either uploads and opens the summary screen or just stops the sport service. The camera
 * button captures a photo, which is downscaled, turned upright from its EXIF orientation and saved
 * under the member's folder for the current run.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velravo.vhs.healthrun.adapter.MissionAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Mission;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CloudUploadUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.SaveSportInfoUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InMotionActivity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {
	/**
	 * Today's date string, set in onCreate and used as the day key when reading completed calories
	 * and per-event progress from ActionLstTable; being static, it is shared by every instance of
	 * this screen.
	 */
	public static String date;
	private static final CommonLog log = LogFactory.createLog();
	private Button btn_back, btn_finish_stop, btn_camera;
	private TextView tv_sport_time, tv_sport_distance, tv_burn, tv_step_number,
			tv_everyday_mission, tv_locating_success_then_sport;
	private LinearLayout pd_locating;
	/**
	 * Value of count at the moment the locating indicator was shown; the tick handler hides the
	 * indicator once count has moved more than 180 past it.
	 */
	private long pd_start_time;
	private Boolean pd_show = false;
	private RelativeLayout layout_mode;
	private ImageView iv_mode_arrow;
	private PopupWindow mPopupWindow;
	private ProgressBar pb_mission_in_motion;

	private MapView mapView;
	private AMap aMap;

	private SharedPreferences userinfo;
	private ScheduledExecutorService scheduledExecutorService;

	private Polyline polyline;
	private App app;

	/**
	 * Screen height in pixels from getResolution; popup sizing and placement take one branch when
	 * it is strictly between 1200 and 1500 and the other branch otherwise.
	 */
	private int heightPixels = 0;

	private ListView mListView;
	private MissionAdapter missionAdapter;
	/**
	 * Rebuilt each time the popup opens: the local daily mission first, if a goal exists, then
	 * server events appended by the fetch thread. The item click listener indexes it by list
	 * position, so its order must match what the adapter shows.
	 */
	private ArrayList<Mission> missionList;
	private IntentFilter filter;

	private String result, member_id, url_joined_event_lst;
	private GoalHistoryTable goalHistoryTable;
	private ActionLstTable actionLstTable;
	/**
	 * Copies of the mission progress already completed today, taken from App at creation and on
	 * mission switch; CheckMissionIsFinished reads App's copies, so changing only these has no
	 * effect on the button.
	 */
	private int completed_calorie, completed_minute;
	private float completed_distance;
	/**
	 * Elapsed whole seconds of the current run, shown by the timer. It is recomputed from
	 * app.start_time when a running workout is reopened and set to 0 whenever a new run starts.
	 */
	private int count = 0;
	/**
	 * Set true in onResume and false in onPause. The first location redraw after resuming zooms to
	 * level 16 once and clears the flag, so later ticks only pan the camera and keep the user's
	 * zoom.
	 */
	private boolean isWindowBright = true;
	private DecimalFormat df_two;
	private String uploadSportData_url;

	private UiSettings mUiSettings;


	/**
	 * Created on the main thread with the activity, so every case runs there: 1 is the per-second
	 * tick, 2 means the mission list loaded, 3 means it could not be loaded, and 4 means the
	 * location broadcast reported success.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				count++;

				// With no location fix, the indicator times out after 180 ticks, one tick per
				// second, so three minutes; for example, with pd_start_time 40 on reopening, the
				// failure message appears at count 221 and stays up for 10000 ms.
				if((count - pd_start_time > 180) && pd_show == true){
					pd_locating.setVisibility(View.GONE);
					pd_show = false;
					UndoBarController.show(InMotionActivity.this,
							Constant.GPS_LOCATION_FAILED,
							InMotionActivity.this, 10000);
				}


				// The figures are read from App fields on every tick; this class only reads them
				// during a run, apart from the resets on mission switch.
				tv_sport_time.setText(TimeUtil.getTimeForShow(count));
				tv_burn.setText(app.calorie + "");
				tv_step_number.setText(app.step_number + "");
				tv_sport_distance.setText(df_two.format(app.sport_distance
						/ (float) 1000));
			
				

				// App sets is_change to 1 once a location fix is available; until then only the
				// counters refresh and the map is left alone.
				if (app.is_change == 1) {
					pd_locating.setVisibility(View.GONE);					
					pd_show = false;
					app.is_change = 1;
					if (isWindowBright) {
						aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
						isWindowBright = false;
					}

					aMap.moveCamera(CameraUpdateFactory.changeLatLng(app.point));

					// Clearing first removes last tick's marker, circle and polyline, so each tick
					// leaves exactly one of each on the map instead of piling up new overlays
					// every second.
					aMap.clear();
					aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.position(app.point)
							.title("终点")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_gps_me))
							.perspective(true).draggable(true));
					aMap.addCircle(new CircleOptions()
							.center(app.point)
							.radius(25)
							.strokeColor(Color.argb(100, 77, 203, 255))
							.fillColor(Color.argb(50, 77, 203, 255))
							.strokeWidth(5));

					// The route line is drawn only when App holds at least one recorded
					// coordinate.
					if (app.latlng_lst.size() > 0) {
						polyline = aMap.addPolyline(new PolylineOptions()
								.addAll(app.latlng_lst).width(5)
								.setDottedLine(false).geodesic(false)
								.color(Color.argb(255, 255, 0, 0)));
					}
				}
				// Re-evaluated every tick so the finish or stop face of the button follows
				// progress as it changes.
				CheckMissionIsFinished();
				break;
			case 2:
				pb_mission_in_motion.setVisibility(View.GONE);
				// The fetch thread filled missionList; handing it to the adapter here keeps the
				// ListView update on the main thread.
				missionAdapter.setList(missionList, true);
				break;
			case 3:
				// On failure or when offline, the list still shows whatever missionList holds,
				// such as the daily mission built from the local goal.
				pb_mission_in_motion.setVisibility(View.GONE);
				UndoBarController.show(InMotionActivity.this,
						Constant.MISSION_NETWORK_BAD, InMotionActivity.this);
				missionAdapter.setList(missionList, true);
				break;
			case 4:
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				UndoBarController.show(InMotionActivity.this,
						Constant.GPS_LOCATION_SUCCESS,
						InMotionActivity.this);
				break;
			}
		};
	};

	/**
	 * Registered in onStart for the "NOTIFY" action and unregistered in onStop; only an intent
	 * carrying location_success 1 is acted on, and it is turned into handler message 4.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("location_success", 0) == 1) {
				Message message = Message.obtain();
				message.what = 4;
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Runs on the scheduler thread and only posts message 1, leaving all view work to mHandler.
	 */
	private class TickTask implements Runnable {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_motion);
		// Registers this activity with App; onDestroy removes it again.
		App.getIns().add(this);

		app = App.getIns();
		// Must run before the popup is first built, because popup size and offset depend on
		// heightPixels.
		getResolution();

		df_two = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); // stop and switch parse the text back
		// FLOOR truncates instead of rounding: 1239 m becomes 1.239 and shows "1.23", and 9 m
		// shows "0.00", which falls under the 0.01 km threshold used by finish and switch.
		df_two.setRoundingMode(RoundingMode.FLOOR);

		mapView = (MapView) findViewById(R.id.map_in_motion);
		// The MapView must get onCreate before init calls getMap; the other lifecycle callbacks
		// below forward to it in the same way.
		mapView.onCreate(savedInstanceState);
		init();

		actionLstTable = new ActionLstTable(InMotionActivity.this);
		goalHistoryTable = new GoalHistoryTable(InMotionActivity.this);
		iv_mode_arrow = (ImageView) findViewById(R.id.iv_mode_arrow_in_motion);
		tv_sport_time = (TextView) findViewById(R.id.tv_sport_time_in_motion);
		tv_sport_distance = (TextView) findViewById(R.id.tv_sport_distance_in_motion);
		tv_burn = (TextView) findViewById(R.id.tv_burn_in_motion);
		tv_step_number = (TextView) findViewById(R.id.tv_step_number_in_motion);
		tv_everyday_mission = (TextView) findViewById(R.id.tv_everyday_mission_in_motion);
		layout_mode = (RelativeLayout) findViewById(R.id.layout_mode_in_motion);
		btn_finish_stop = (Button) findViewById(R.id.btn_finish_stop_in_motion);
		btn_back = (Button) findViewById(R.id.btn_back_in_motion);
		btn_camera = (Button) findViewById(R.id.btn_camera_in_motion);
		pd_locating = (LinearLayout) findViewById(R.id.pd_locating_in_motion);
		tv_locating_success_then_sport = (TextView) findViewById(R.id.tv_locating_success_then_sport);

		missionList = new ArrayList<Mission>();

		date = TimeUtil.getStringNowDate();

		layout_mode.setOnClickListener(this);

		btn_finish_stop.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_camera.setOnClickListener(this);

		// member_id defaults to an empty string when nothing is stored, and that value is then
		// sent to the server and used in database queries and photo paths.
		userinfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");

		// DEVELOP_FLG picks which pair of endpoints the mission fetch and the sport upload use.
		if (Constant.DEVELOP_FLG) {
			url_joined_event_lst = "http://203.0.113.10:8080/VHS-RUN/index.php?m=Interface&a=getJoinedEventLst";
			uploadSportData_url = "http://203.0.113.10:8080/VHS-RUN/index.php?m=Interface&a=uploadSportData";
		} else {
			url_joined_event_lst = "http://api.example/index.php?m=Interface&a=getJoinedEventLst";
			uploadSportData_url = "http://api.example/index.php?m=Interface&a=uploadSportData";
		}

		// A run is already in progress, as happens when the screen is reopened, so elapsed time is
		// rebuilt from the stored start: 90,500 ms since app.start_time gives 90,500 / 1000 = 90
		// seconds after integer division.
		if (Constant.getInMotion()) {
			count = Long.valueOf((new Date().getTime() - app.start_time) / 1000)
					.intValue();
			log.i("new Date().getTime() 为" + new Date().getTime());
			log.i("app.start_time为" + app.start_time);
			log.i("new Date().getTime() - app.start_time为"
					+ (new Date().getTime() - app.start_time));
			log.i("(new Date().getTime() - app.start_time)/1000为"
					+ ((new Date().getTime() - app.start_time) / 1000));
			log.i("count为" + count);
			tv_burn.setText(app.calorie + "");
			tv_step_number.setText(app.step_number + "");
			tv_sport_distance.setText(df_two.format(app.sport_distance
					/ (float) 1000));
			tv_sport_time.setText(TimeUtil.getTimeForShow(count));
			// The locating indicator is shown again only if no fix has arrived for this run yet.
			if (app.is_change == 1) {
				pd_locating.setVisibility(View.GONE);
			} else {
				pd_locating.setVisibility(View.VISIBLE);
			}
			// Once steps have been counted, the hint asking the user to wait for a fix before
			// moving is hidden.
			if (app.step_number > 0){
				tv_locating_success_then_sport.setVisibility(View.GONE);
				
			}
			// The last known point and route are redrawn at once instead of waiting for the first
			// tick; with no point yet the camera stays at world zoom 1.
			if (app.point != null) {
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(app.point));
				aMap.clear();
				aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(app.point)
						.title("终点")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_gps_me))
						.perspective(true).draggable(true));
				aMap.addCircle(new CircleOptions()
						.center(app.point)
						.radius(25)
						.strokeColor(Color.argb(100, 77, 203, 255))
						.fillColor(Color.argb(50, 77, 203, 255))
						.strokeWidth(5));

				aMap.addPolyline(new PolylineOptions().addAll(app.latlng_lst)
						.width(5).setDottedLine(false).geodesic(false)
						.color(Color.argb(255, 255, 0, 0)));

			} else {
				aMap.moveCamera(CameraUpdateFactory.zoomTo(1));
			}
		} else {
			// A new run starts here. is_change 0 makes the handler wait for a fresh fix, and
			// action_id takes the start time in milliseconds, so it becomes this run's key for the
			// database row, the upload and the photo folder.
			app.is_change = 0;
			pd_locating.setVisibility(View.VISIBLE);
			tv_locating_success_then_sport.setVisibility(View.VISIBLE);
			app.start_time = new Date().getTime();
			app.action_id = app.start_time;
			aMap.moveCamera(CameraUpdateFactory.zoomTo(1));
			count = 0;
			// Marks a run as in progress so that reopening this screen takes the resume branch
			// above instead of starting over.
			Constant.setInMotion(true);
			
		}
		
		// The locating timeout is measured from this count, which is 0 for a new run or the
		// rebuilt elapsed time for a resumed one.
		pd_start_time = count;
		pd_show = true;

		log.i("count为" + count);
		log.i("new Date().getTime()为" + new Date().getTime());
		log.i("app.start_time为" + app.start_time);

		completed_calorie = app.completed_calorie;
		completed_distance = app.completed_distance;
		completed_minute = app.completed_minute;

		log.i("mission_name为" + app.mission_name);
		log.i("action_mode为" + app.action_mode);
		log.i("rule为" + app.rule);
		log.i("rule_calorie为" + app.rule_calorie);
		log.i("rule_distance为" + app.rule_distance);
		log.i("rule_minute为" + app.rule_minute);
		log.i("rule_week为" + app.rule_week);
		log.i("rule_time_start为" + app.rule_time_start);
		log.i("rule_time_end为" + app.rule_time_end);
		log.i("completed_calorie为" + completed_calorie);
		log.i("completed_distance为" + completed_distance);
		log.i("completed_minute为" + completed_minute);
		tv_everyday_mission.setText(app.mission_name);
		// The first tick comes after 1 second and the rest follow every second; the scheduler is
		// shut down in onDestroy or when the run is finished from the button.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new TickTask(), 1, 1,
				TimeUnit.SECONDS);
	}

	/**
	 * Only the first call does any work, because aMap is null only until getMap has run; the UI
	 * settings are applied once to that map.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();

			mUiSettings = aMap.getUiSettings();
			mUiSettings.setScaleControlsEnabled(true);// 显示比例尺
			mUiSettings.setZoomControlsEnabled(true);// 显示缩放按钮
			mUiSettings.setCompassEnabled(true);// 显示指南针
			mUiSettings.setScrollGesturesEnabled(true);// 允许进行拖动手势
			mUiSettings.setZoomGesturesEnabled(true);// 允许进行缩放手势
			mUiSettings.setTiltGesturesEnabled(true);// 允许进行倾斜手势
			mUiSettings.setRotateGesturesEnabled(true);// 允许进行旋转手势
			mUiSettings.setMyLocationButtonEnabled(false);// 不显示定位按钮
			mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);

		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
	}

	@Override
	protected void onStart() {
		super.onStart();
		// filter stays null until registration, so onStop uses it to tell whether registerReceiver
		// was ever reached.
		filter = new IntentFilter();
		filter.addAction("NOTIFY");
		filter.setPriority(1000);
		registerReceiver(mReceiver, filter);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		isWindowBright = true;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		isWindowBright = false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An IllegalArgumentException from unregistering a receiver that is not registered is
		// caught and ignored, so a stop without a matching start does not crash.
		if (filter != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// shutdown stops further ticks, but a message already queued on mHandler may still be
		// handled after this.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		App.getIns().remove(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_in_motion:
			finish();
			break;
		case R.id.layout_mode_in_motion:
			// The arrow points down while the popup is open; the dismiss listener in
			// showPopupWindow restores it.
			iv_mode_arrow
					.setBackgroundResource(R.drawable.in_motion_mode_arrow_down);
			// Storing the current title in App lets the dismiss listener put it back when the user
			// closes the popup without choosing.
			app.mission_name = tv_everyday_mission.getText().toString();
			log.i("mission_name为" + app.mission_name);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// Both the list and the adapter are emptied before rebuilding, so rows from an
				// earlier opening are not shown while the fetch runs.
				if (missionList != null) {
					missionList.clear();
				}
				showPopupWindow(v);
				pb_mission_in_motion.setVisibility(View.VISIBLE);
				missionAdapter.clear();
				// If a local goal exists, a daily mission with mode 0 and rule 0 is built from it,
				// with the goal's calorie target and today's calories read from ActionLstTable for
				// mode 0.
				Goal goal = goalHistoryTable.queryData(member_id);
				if (goal != null) {
					int calorie_target = goal.getCalorie();
					log.i("date为" + date);
					int calorie_completed = actionLstTable.queryData(member_id,
							date, 0);

					Mission mission = new Mission();
					mission.setMission_name("每日任务");
					mission.setAction_mode(0);
					mission.setRule(0);
					mission.setRule_calorie(calorie_target);
					mission.setRule_distance(0);
					mission.setRule_minute(0);
					mission.setRule_week("0");
					mission.setRule_time_start("0");
					mission.setRule_time_end("0");
					mission.setCompleted_calorie(calorie_completed);
					mission.setCompleted_distance(0);
					mission.setCompleted_minute(0);
					missionList.add(mission);
				}
				// Without a network connection message 3 is posted at once, so only the local
				// daily mission appears.
				if (NetWorkUtil.netWorkConnection(InMotionActivity.this)) {
					GetJoinedEventlstThread();
				} else {
					Message message = Message.obtain();
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}

			break;
		case R.id.btn_finish_stop_in_motion:

			// Finishing needs a displayed distance of at least 0.01 km (10 m) and at least two
			// recorded points. Otherwise the service is stopped and the screen closes without a
			// summary; for example, 9 m shows "0.00" and takes that branch.
			if (Float.valueOf(tv_sport_distance.getText().toString()) >= 0.01F
					&& app.point_lst.size() >= 2) {  //如果运动距离大于0  结束运动，否则停止运动
				if (NetWorkUtil.netWorkConnection(this)) {
					new AlertDialog.Builder(InMotionActivity.this)
							.setTitle("温馨提示")
							.setMessage("您要将本次运动数据上传云端吗？(需网络支持)")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											// Disabling the button blocks a second tap while the
											// stop sequence runs.
											btn_finish_stop.setEnabled(false);
											if (scheduledExecutorService != null) {
												scheduledExecutorService
														.shutdown();
											}
											// Stopping the sport service comes before the upload
											// thread starts waiting on the cache flag below.
											stopService(new Intent(
													Constant.SPORT_SERVICE_ACTION));

											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														// Polls once a second until the "action_cache"
														// preference is_add_database is true, so the upload
														// reads the run only after it has been written to
														// the database; while the flag stays false the
														// thread keeps polling.
														while(!getSharedPreferences("action_cache", Context.MODE_PRIVATE).getBoolean("is_add_database", false)){
															Thread.sleep(1000);
														}
														log.e("sendDataByHttpClientPost Thread is start");
														String result = CloudUploadUtil.sendDataByHttpClientPost(InMotionActivity.this,
																uploadSportData_url,
																member_id,""+app.action_id);
														// Only the result "8" marks the run's row as
														// uploaded with "1", keyed by the action_id string;
														// any other result is only logged, so the row keeps
														// its earlier upload state.
														if (result != null
																&& result.equals("8")) {
															log.i("result为"
																	+ result);
															actionLstTable
																	.updateUpload(
																			app.action_id
																					+ "",
																			"1");

														} else {
															log.i("result为"
																	+ result);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}).start();

											// The summary screen opens straight away and does not
											// wait for the upload thread to end.
											Intent intent = new Intent();
											intent.setClass(
													InMotionActivity.this,
													SportCompletedActivity.class);
											startActivity(intent);
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining the upload follows the same stop sequence
											// and still opens the summary, but sends nothing to
											// the server.
											dialog.dismiss();
											btn_finish_stop.setEnabled(false);
											if (scheduledExecutorService != null) {
												scheduledExecutorService
														.shutdown();
											}
											stopService(new Intent(
													Constant.SPORT_SERVICE_ACTION));
											Intent intent = new Intent();
											intent.setClass(
													InMotionActivity.this,
													SportCompletedActivity.class);
											startActivity(intent);
											finish();
										}
									}).show();
				} else {
					// When offline no dialog is shown; the run is stopped and the summary opens
					// with no upload attempted.
					btn_finish_stop.setEnabled(false);
					if (scheduledExecutorService != null) {
						scheduledExecutorService.shutdown();
					}
					stopService(new Intent(Constant.SPORT_SERVICE_ACTION));
					Intent intent = new Intent();
					intent.setClass(InMotionActivity.this,
							SportCompletedActivity.class);
					startActivity(intent);
					finish();
				}
			}
			else{
				
				// Below the distance or point threshold the service is stopped and the screen
				// closed, and no summary screen is opened.
				stopService(new Intent(Constant.SPORT_SERVICE_ACTION));
				finish();
			}
			break;
		case R.id.btn_camera_in_motion:
			goCamera();
			break;
		}

	}

	/**
	 * Posts member_id on a new thread and appends one Mission per returned event to missionList
	 * from that thread, then posts message 2. A null response, the result "9" or any exception
	 * posts message 3; any other result posts no message.
	 */
	private void GetJoinedEventlstThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT,
							url_joined_event_lst, parameters);

					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							JSONArray jsonArray = result_json
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								Mission mission = new Mission();
								// The server's event_id becomes the mission's action_mode, which
								// is the key for the progress lookup below and for the
								// same-mission check in the item click listener.
								int action_mode = jsonArray.getJSONObject(i)
										.getInt("event_id");
								mission.setAction_mode(action_mode);
								mission.setMission_name(jsonArray
										.getJSONObject(i).getString("title"));

								// The returned array holds today's progress for this event as
								// strings: index 0 is read as a float distance and index 1 as an
								// int number of minutes.
								String[] compelte = actionLstTable
										.queryEventData(member_id, date,
												action_mode);

								// Rule "1" sets a distance target, "2" a minute target, "3" both,
								// and "4" copies rule_week and the start and end times; a mission
								// with any other rule is still added with only its mode and title
								// set.
								if (jsonArray.getJSONObject(i).getString("rule")
										.equals("1")) {
									mission.setRule(1);
									mission.setRule_calorie(0);
									mission.setRule_distance(Float
											.parseFloat(jsonArray
													.getJSONObject(i).getString(
															"rule_distance")));
									mission.setRule_minute(0);
									mission.setRule_week("0");
									mission.setRule_time_start("0");
									mission.setRule_time_end("0");
									mission.setCompleted_calorie(0);

									mission.setCompleted_distance(Float
											.parseFloat(compelte[0]));
									mission.setCompleted_minute(0);
								} else if (jsonArray.getJSONObject(i)
										.getString("rule").equals("2")) {
									mission.setRule(2);
									mission.setRule_calorie(0);
									mission.setRule_distance(0);
									mission.setRule_minute(Integer
											.parseInt(jsonArray
													.getJSONObject(i)
													.getString("rule_minute")));
									mission.setRule_week("0");
									mission.setRule_time_start("0");
									mission.setRule_time_end("0");
									mission.setCompleted_calorie(0);
									mission.setCompleted_distance(0);

									mission.setCompleted_minute(Integer
											.parseInt(compelte[1]));
								} else if (jsonArray.getJSONObject(i)
										.getString("rule").equals("3")) {
									mission.setRule(3);
									mission.setRule_calorie(0);
									mission.setRule_distance(Float
											.parseFloat(jsonArray
													.getJSONObject(i).getString(
															"rule_distance")));
									mission.setRule_minute(Integer
											.parseInt(jsonArray
													.getJSONObject(i)
													.getString("rule_minute")));
									mission.setRule_week("0");
									mission.setRule_time_start("0");
									mission.setRule_time_end("0");
									mission.setCompleted_calorie(0);

									mission.setCompleted_distance(Float
											.parseFloat(compelte[0]));
									mission.setCompleted_minute(Integer
											.parseInt(compelte[1]));
								} else if (jsonArray.getJSONObject(i)
										.getString("rule").equals("4")) {
									mission.setRule(4);
									mission.setRule_calorie(0);
									mission.setRule_distance(0);
									mission.setRule_minute(0);
									mission.setRule_week(jsonArray
											.getJSONObject(i).getString(
													"rule_week"));
									mission.setRule_time_start(jsonArray
											.getJSONObject(i).getString(
													"rule_time_start"));
									mission.setRule_time_end(jsonArray
											.getJSONObject(i).getString(
													"rule_time_end"));
									mission.setCompleted_calorie(0);

									mission.setCompleted_distance(Float
											.parseFloat(compelte[0]));
									mission.setCompleted_minute(Integer
											.parseInt(compelte[1]));
								}
								missionList.add(mission);
							}
							Message message = Message.obtain();
							message.what = 2;
							mHandler.sendMessage(message);
						} else if (result.equals("9")) {
							Message message = Message.obtain();
							message.what = 3;
							mHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 3;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * The popup view, list, progress bar and adapter are built only on the first call and reused
	 * afterwards; later calls only re-show the popup.
	 */
	private void showPopupWindow(View parent) {
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.popupwindow_mission_in_motion,
					null);
			mListView = (ListView) v.findViewById(R.id.lv_mission_in_motion);
			pb_mission_in_motion = (ProgressBar) v
					.findViewById(R.id.pb_mission_in_motion);

			missionAdapter = new MissionAdapter(this, mListView);
			mListView.setAdapter(missionAdapter);
			mListView.setItemsCanFocus(false);
			mListView.setOnItemClickListener(listItemClickListener);

			// The popup width is 19/20 of the display width, for example 1080 px gives 1026 px.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					getWindowManager().getDefaultDisplay().getWidth() * 19 / 20,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			// The height is 7/20 of the display in the 1200–1500 band and 2/5 otherwise: a 1280 px
			// screen gives 448 px and a 1920 px screen gives 768 px.
			if (heightPixels > 1200 && heightPixels < 1500) {
				mPopupWindow = new PopupWindow(
						v,
						layoutParams.width,
						getWindowManager().getDefaultDisplay().getHeight() * 7 / 20);
			} else {
				mPopupWindow = new PopupWindow(
						v,
						layoutParams.width,
						getWindowManager().getDefaultDisplay().getHeight() * 2 / 5);
			}
		}

		// A transparent background together with focus lets the popup be dismissed by a tap
		// outside it or by the back key.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		if (heightPixels > 1200 && heightPixels < 1500) {
			mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CLIP_HORIZONTAL, 0, 165);
		} else {
			mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CLIP_HORIZONTAL, 0, 140);
		}

		// The listener is set again on each showing; it puts the arrow back and restores the title
		// from app.mission_name, which a selection may have changed.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_mode_arrow
						.setBackgroundResource(R.drawable.in_motion_mode_arrow);
				tv_everyday_mission.setText(app.mission_name);
			}
		});
	}

	/**
	 * Picking the mission already running only closes the popup. Picking a different one copies
	 * its rules and progress into App, then saves or drops the run so far and starts a new one at
	 * the current position.
	 */
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

			if (missionList.get(position).getAction_mode() == app.action_mode) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			} else {
				app.mission_name = missionList.get(position).getMission_name();

				log.i("mission_name为" + app.mission_name);

				final int done_mode = app.action_mode; // the run so far is saved under the mission it was run for
				app.action_mode = missionList.get(position).getAction_mode();
				app.rule = missionList.get(position).getRule();
				app.rule_calorie = missionList.get(position).getRule_calorie();
				app.rule_distance = missionList.get(position)
						.getRule_distance();
				app.rule_minute = missionList.get(position).getRule_minute();
				app.rule_week = missionList.get(position).getRule_week();
				app.rule_time_start = missionList.get(position)
						.getRule_time_start();
				app.rule_time_end = missionList.get(position).getRule_time_end();
				completed_calorie = missionList.get(position)
						.getCompleted_calorie();
				completed_distance = missionList.get(position)
						.getCompleted_distance();
				completed_minute = missionList.get(position)
						.getCompleted_minute();
				app.completed_calorie = completed_calorie;
				app.completed_distance = completed_distance;
				app.completed_minute = completed_minute;

				log.i("action_mode为" + app.action_mode);
				log.i("missionList.get(position).getAction_mode()为"
						+ missionList.get(position).getAction_mode());

				// This broadcast is sent before the current run is saved or cleared.
				sendBroadcast(new Intent("com.velravo.delete_file"));

				// The distance is parsed back from the displayed text and checked against the same
				// 0.01 km and two-point threshold that the finish button uses.
				float distance = Float
						.valueOf(tv_sport_distance.getText().toString());
				// the new run starts where the runner is: saving and clearing drop app.point
				final LatLng here = app.point;

				if (distance >= 0.01F && app.point_lst.size() >= 2) {
					if (NetWorkUtil.netWorkConnection(InMotionActivity.this)) {
						new AlertDialog.Builder(InMotionActivity.this)
								.setTitle("温馨提示")
								.setMessage("您要将本次运动数据上传云端吗？(需网络支持)")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												if (mPopupWindow != null
														&& mPopupWindow
																.isShowing()) {
													mPopupWindow.dismiss();
												}

												app.is_change = 0;
												btn_finish_stop
														.setEnabled(false);
												// Switching the mode back right after the save keeps
												// app.action_mode equal to the chosen mission, which
												// the next same-mission check in onItemClick
												// compares against.
												app.action_mode = done_mode;
												SaveSportInfoUtil.AddDataToDataBase(
														InMotionActivity.this,
														member_id);
												app.action_mode = missionList.get(position).getAction_mode();
												btn_finish_stop
														.setEnabled(true);
												// The old run's id is captured before app.action_id
												// is replaced a few lines below, because the upload
												// thread may run after that and must send the
												// finished run, not the new one.
												final long action_id = app.action_id;

												new Thread(new Runnable() {

													public void run() {
														try {
															String result = CloudUploadUtil
																	.sendDataByHttpClientPost(
																			InMotionActivity.this,
																			uploadSportData_url,
																			member_id,
																			action_id
																					+ "");
															if (result != null
																	&& result
																			.equals("8")) {
																log.i("result为"
																		+ result);
																actionLstTable
																		.updateUpload(
																				action_id
																						+ "",
																				"1");

															} else {
																log.i("result为"
																		+ result);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

												}).start();

												// The new run gets a fresh start time and id, and
												// count is set to 0, so the timer restarts from zero
												// on the next tick.
												app.start_time = new Date()
														.getTime();
												app.action_id = app.start_time;
												count = 0;
												// app.reset clears the run state, including
												// app.point, which is why the marker below uses the
												// saved position here.
												app.reset();

												aMap.clear();
												aMap.addMarker(new MarkerOptions()
														.anchor(0.5f, 0.5f)
														.position(here)
														.title("终点")
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.marker_gps_me))
														.perspective(true)
														.draggable(true));
												aMap.addCircle(new CircleOptions()
														.center(here)
														.radius(25)
														.strokeColor(
																Color.argb(100,
																		77, 203,
																		255))
														.fillColor(
																Color.argb(50,
																		77, 203,
																		255))
														.strokeWidth(5));
												// The readouts are zeroed by hand so they do not
												// show old values until the next tick.
												tv_sport_time
														.setText("0:00:00");
												tv_sport_distance
														.setText("0.00");
												tv_burn.setText("0");
												tv_step_number.setText("0");
												tv_everyday_mission
														.setText(app.mission_name);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Declining the upload saves the old run and starts
												// the new one in the same way, but sends nothing to
												// the server.
												dialog.dismiss();
												if (mPopupWindow != null
														&& mPopupWindow
																.isShowing()) {
													mPopupWindow.dismiss();
												}
												btn_finish_stop.setEnabled(false);
												app.action_mode = done_mode;
												SaveSportInfoUtil.AddDataToDataBase(
														InMotionActivity.this,
														member_id);
												app.action_mode = missionList.get(position).getAction_mode();
												btn_finish_stop.setEnabled(true);
												count = 0;
												app.is_change = 0;
												app.start_time = new Date()
														.getTime();
												app.action_id = app.start_time;

												app.reset();

												aMap.clear();
												aMap.addMarker(new MarkerOptions()
														.anchor(0.5f, 0.5f)
														.position(here)
														.title("终点")
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.marker_gps_me))
														.perspective(true)
														.draggable(true));
												aMap.addCircle(new CircleOptions()
														.center(here)
														.radius(25)
														.strokeColor(
																Color.argb(100,
																		77, 203,
																		255))
														.fillColor(
																Color.argb(50,
																		77, 203,
																		255))
														.strokeWidth(5));
												tv_sport_time
														.setText("0:00:00");
												tv_sport_distance
														.setText("0.00");
												tv_burn.setText("0");
												tv_step_number.setText("0");
												tv_everyday_mission
														.setText(app.mission_name);
											}
										}).show();

					} else {
						// When offline the old run is saved without asking, and the run state is
						// then zeroed field by field instead of through app.reset.
						app.is_change = 0;
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						btn_finish_stop.setEnabled(false);
						app.action_mode = done_mode;
						SaveSportInfoUtil.AddDataToDataBase(InMotionActivity.this, member_id);
						app.action_mode = missionList.get(position).getAction_mode();
						btn_finish_stop.setEnabled(true);
						
						app.start_time = new Date().getTime();
						app.action_id = app.start_time;

						app.point = null;
						count = 0;
						app.distance = 0;
						app.preDistance = 0;
						app.sport_distance = 0;
						app.seconds = 0;
						app.preALocationTime = 0;
						app.firstALocationTime = 0;
						app.step_number_sensor = 0;
						app.step_number = 0;
						app.calorie = 0;
						app.geoLat = 0;
						app.geoLng = 0;
						app.step_lst.clear();
						app.point_lst.clear();
						app.latlng_lst.clear();

						aMap.clear();
						aMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 0.5f)
								.position(here)
								.title("终点")
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_gps_me))
								.perspective(true).draggable(true));
						aMap.addCircle(new CircleOptions()
								.center(here)
								.radius(25)
								.strokeColor(Color.argb(100, 77, 203, 255))
								.fillColor(Color.argb(50, 77, 203, 255))
								.strokeWidth(5));
						tv_sport_time.setText("0:00:00");
						tv_sport_distance.setText("0.00");
						tv_burn.setText("0");
						tv_step_number.setText("0");
						tv_everyday_mission.setText(app.mission_name);
					}
				} else {
					// A run below the threshold is not saved at all; its state is cleared and a
					// new run starts at the current position.
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					app.is_change = 0;
					app.start_time = new Date().getTime();
					app.action_id = app.start_time;

					app.point = null;
					count = 0;
					app.distance = 0;
					app.preDistance = 0;
					app.sport_distance = 0;
					app.seconds = 0;
					app.preALocationTime = 0;
					app.firstALocationTime = 0;
					app.step_number_sensor = 0;
					app.step_number = 0;
					app.calorie = 0;
					app.geoLat = 0;
					app.geoLng = 0;
					app.step_lst.clear();
					app.point_lst.clear();
					app.latlng_lst.clear();

					aMap.clear();
					aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.position(here)
							.title("终点")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.marker_gps_me))
							.perspective(true).draggable(true));
					aMap.addCircle(new CircleOptions()
							.center(here)
							.radius(25)
							.strokeColor(Color.argb(100, 77, 203, 255))
							.fillColor(Color.argb(50, 77, 203, 255))
							.strokeWidth(5));
					tv_sport_time.setText("0:00:00");
					tv_sport_distance.setText("0.00");
					tv_burn.setText("0");
					tv_step_number.setText("0");
					tv_everyday_mission.setText(app.mission_name);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, not the request code; the photo is read from the
		// test.jpg path that goCamera passed to the camera as its output.
		if (resultCode == RESULT_OK) {

			// Get Image from Camera
			String filepath = Environment.getExternalStorageDirectory()
					.getPath() + "/test.jpg";
			getimage(filepath);
			Toast.makeText(this, "已拍照", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Dismissing or tapping the undo bar has no effect on this screen.
	 */
	@Override
	public void onUndo(Parcelable token) {

	}

	/**
	 * Turns the button into a finish button once this run covers what is left of the mission
	 * target, meaning the target minus the progress already completed today; a rule value outside
	 * 0 to 4 leaves the button unchanged.
	 */
	private void CheckMissionIsFinished() {
		if (app.rule == 0) {
			// Example: rule_calorie 300 with 120 already completed leaves 180, so 175 burned keeps
			// the stop face and 180 switches to finish.
			if (app.calorie >= app.rule_calorie - app.completed_calorie) {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_finish);
			} else {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_stop);
			}
		} else if (app.rule == 1) {
			// sport_distance is in metres and the rule is in km: with a 5 km target, 3.2 km
			// already done and 2000 m run, 2.0 ≥ 1.8 shows finish.
			if (app.sport_distance / 1000 >= app.rule_distance
					- app.completed_distance) {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_finish);
			} else {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_stop);
			}
		} else if (app.rule == 2) {
			// The target in minutes times 60 gives seconds; for example, rule_minute 30 gives 1800
			// before completed_minute is subtracted.
			if (app.seconds >= app.rule_minute * 60 - app.completed_minute) {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_finish);
			} else {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_stop);
			}
		} else if (app.rule == 3) {
			if (app.sport_distance / 1000 >= app.rule_distance
					- app.completed_distance
					|| app.seconds >= app.rule_minute * 60 - app.completed_minute) {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_finish);
			} else {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_stop);
			}
		} else if (app.rule == 4) {
			// Characters 8 to 11 of TimeUtil.getPictureDate() are parsed as an int and compared
			// with rule_time_end parsed as an int; the button turns to finish once that value
			// reaches the end time.
			int hour = Integer.parseInt(TimeUtil.getPictureDate().substring(
					8, 12));
			if (hour >= Integer.parseInt(app.rule_time_end)) {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_finish);
			} else {
				btn_finish_stop.setBackgroundResource(R.drawable.btn_stop);
			}
		}
	}

	/**
	 * Decodes the camera photo in two passes: the first reads only the size, and the second
	 * decodes with a sample size chosen from the longer side.
	 */
	private void getimage(String srcPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds true only outWidth and outHeight are filled in, so the pixels
		// are not loaded yet.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Landscape 3264×2448 gives 3264/480 = 6.8, truncated to 6; portrait 2448×3264 gives
		// 3264/800 = 4.08, truncated to 4. A square image keeps be at 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为
		// false
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		try {

			// The EXIF orientation tag decides the rotation; if the EXIF read throws IOException,
			// the decoded bitmap is kept unrotated.
			ExifInterface exif = new ExifInterface(srcPath);
			// 读取图片中相机方向信息

			int ori = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int degree = 0;
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
			Matrix m = new Matrix();
			if (degree == 90) { // 旋转图片
				m.postRotate(90);
			} else if (degree == 180) { // 旋转图片
				m.postRotate(180);
			} else if (degree == 270) { // 旋转图片
				m.postRotate(270);
			}
			// When the rotation is 90 or 270 degrees, the new bitmap swaps width and height.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);

		} catch (IOException e) {
			e.printStackTrace();
		}

		compressImage(bitmap);
	}

	// 保存图片
	private void compressImage(Bitmap image) {

		try {
			// Photos are stored under VHealth/<member_id>/<action_id>/ on external storage, so
			// each run gets its own folder; mkdirs creates any missing levels.
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			final String path = sdcardPath + File.separator + "VHealth/";
			// The file name comes from TimeUtil.getPictureDate(), so two photos taken with the
			// same value would share one file name.
			final String filePath = path + member_id + "/" + app.action_id
					+ "/";
			File file = new File(filePath);
			file.mkdirs();
			final String fileName = filePath
					+ TimeUtil.getPictureDate() + ".jpg";
			FileOutputStream out = new FileOutputStream(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			// Each pass of the loop recompresses at the current quality and then lowers it by 10,
			// until the JPEG is no more than 100 KB, measured as its byte count divided by 1024.
			int options = 100;
			while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;
			}

			out.write(baos.toByteArray());
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the camera app with request code 5 and tells it to write its output to test.jpg on
	 * external storage.
	 */
	public void goCamera() {

		Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = Environment.getExternalStorageDirectory().getPath();
		File localFile = new File(path, "test.jpg");
		// Any earlier test.jpg is deleted first, so the file read in onActivityResult comes from
		// this capture.
		if (localFile.exists()) {
			localFile.delete();
		}
		in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(localFile));
		startActivityForResult(in, 5);

	}

	/**
	 * Replaces the character at 1-based position n: ("abcd", 2, "X") gives s1 "a" and s2 "cd", so
	 * the result is "aXcd". An n below 1 or above the string's length throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String specialReplace(String str, int n, String newChar) {
		String s1 = str.substring(0, n - 1);
		String s2 = str.substring(n, str.length());
		return s1 + newChar + s2;
	}

	/**
	 * Reads the default display's metrics once and keeps only the height in pixels, which popup
	 * sizing uses.
	 */
	public void getResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		heightPixels = dm.heightPixels;
	}
}
