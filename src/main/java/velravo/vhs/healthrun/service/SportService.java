/*
 * Runs an unbound service that tracks a run from AMap location fixes. Each fix is filtered by
 * accuracy and by the time since the last accepted fix, added to shared App state as path and
 * distance, and turned into calorie and step estimates. Those estimates are saved to the
 * action_cache preferences, and points go to a cache file. After each fix on the main path,
 * checkActionAlarm builds a queue of raw sound clips, and the MediaPlayer completion callback
 * plays that queue one clip at a time. A battery receiver supplies the level these announcements
 * use, and cheatCheck or a low battery can stop the service, whose onDestroy logs accuracy
 * statistics and calls SaveSportInfoUtil.stopRun.
 */
package velravo.vhs.healthrun.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Date;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.FileCacheUtil;
import velravo.vhs.healthrun.util.FileLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.SaveSportInfoUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

public class SportService extends Service implements AMapLocationListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Set to true before every stop the service makes itself (in cheatCheck or on low battery),
	 * and reset to false in onCreate.
	 */
	public static boolean isAoto_finish = false;
	/**
	 * Reason for a stop the service made itself: 0 for low battery while not in the foreground, 1
	 * for more than 10800 seconds, 2 for distance over the cap for the elapsed time. It is not
	 * reset in onCreate.
	 */
	public static int auto_finish_type = 0;
	/**
	 * Created in onCreate, asked for updates in onStartCommand, and destroyed and nulled in
	 * stopLocation.
	 */
	private LocationManagerProxy mAMapLocationManager;
	// 纬度
	private double lat = 0.0;
	// 经度
	private double lon = 0.0;

	/**
	 * Shared App object holding the run's distances, point lists, timing and user-derived values,
	 * which this service both reads and writes.
	 */
	private App app;
	private String member_id;
	private ActionSummaryTable actionSummaryTable;
	/**
	 * Written after each fix that reaches the main path, with the run's id, mode, distance, S,
	 * calorie and steps.
	 */
	private SharedPreferences action_cache;

	private MediaPlayer mMediaPlayer;
	/**
	 * One player is reused for every clip. arrName is the current clip queue, and currentIndex is
	 * the clip now playing, advanced by onCompletion.
	 */
	private int currentIndex = 0;
	private ArrayList<Integer> arrName;
	// 运动中语音
	private boolean alarm = false;
	/**
	 * The next whole-kilometre count that triggers the per-kilometre announcement. It starts at 1
	 * and becomes iDistance + 1 after each announcement, so each kilometre is announced once.
	 */
	private int alarmDistance = 1;
	/**
	 * Value of app.seconds at the last per-kilometre check, used to speak the time taken for the
	 * latest kilometre.
	 */
	private int alarmSecond = 0;
	/**
	 * One-shot flags for the 1600/800/400/200/100/50 clips. They are reset, together with alarm,
	 * when a run's start point is recorded; alarmBattery is reset only in onCreate.
	 */
	private boolean alarm1600 = false;
	private boolean alarm800 = false;
	private boolean alarm400 = false;
	private boolean alarm200 = false;
	private boolean alarm100 = false;
	private boolean alarm50 = false;
	private boolean alarmBattery = false;
	// 用于电量提醒
	private int alarmbatteryLevel = 100;
	/**
	 * Percent thresholds compared with alarmbatteryLevel, which stays 100 until the first battery
	 * broadcast. At or below alarmbattery the warning clip is queued; at or below closebattery the
	 * service stops itself unless this app's task is in front.
	 */
	private int alarmbattery = 20;
	private int closebattery = 10;

	/**
	 * Receives each stored Point through write and is emptied by deleteFile when the delete
	 * broadcast arrives.
	 */
	private FileCacheUtil cacheUtil;

	private FileLog flog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.i("已开启服务");
		flog = new FileLog();
		flog.clear();
		app = App.getIns();
		actionSummaryTable = new ActionSummaryTable(this);
		SharedPreferences userInfoPref = getSharedPreferences("user_info", MODE_PRIVATE);
		// Empty string when no member is stored. The same id is copied into action_cache and later
		// used for the summary query and for stopRun.
		member_id = userInfoPref.getString("member_id", "");
		action_cache = getSharedPreferences("action_cache", MODE_PRIVATE);
		// Resets is_add_database to false for the new run; commit writes synchronously.
		action_cache.edit().putBoolean("is_add_database", false).commit();
		action_cache.edit().putString("member_id", member_id).commit();
		alarmBattery = false;
		lastPoint = null;
		isAoto_finish = false;
		// 对文件读取和存储
		cacheUtil = new FileCacheUtil();
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mMediaPlayer = new MediaPlayer();
		// The service listens for both completion and error, and these two callbacks step through
		// the clip queue.
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		// 接收收到删除文件的广播后删除缓存文件
		registerReceiver(mReceiver, new IntentFilter("com.velravo.delete_file"));
		// 设置拦截广播（一般是系统广播）类型
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// 注册电池电量广播
		registerReceiver(batteryReceiver, intentFilter);
	}

	/**
	 * Each start request asks for GPS fixes every 1000 ms with no minimum distance. Fixes are
	 * delivered to onLocationChanged(AMapLocation), and the default start mode from Service is
	 * returned.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.requestLocationUpdates("gps", 1000, 0, this);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// Writes the accuracy histogram that onLocationChanged gathered over the whole service
		// lifetime.
		flog.logln("本次运动共采集" + sum + "个点，其中误差1-5的有" + five + "个点，误差5-10的有" + ten + "个点，误差10-20的有" + twenty + "个点，误差20-30的有" + thirty + "个点，误差30-40的有"
				+ forty + "个点，误差40-50的有" + fifty + "个点，误差超过50的有" + over + "个点。");
		flog.logln("sport_distance = " + app.sport_distance + ", all_point_distance = " + app.all_point_distance + ", cheatCheckList.size = " + app.cheatCheckList.size() + ", effectivePointList.size = "
				+ app.effectivePointList.size());
		flog.logln("all_point_distance_ago = " + app.all_point_distance_ago + ", sport_distance_ago = " + app.sport_distance_ago + ", cheatDistanceList.size = " + app.cheatDistanceList.size()
				+ ", app.effectiveDistanceList.size = " + app.effectiveDistanceList.size());
		flog.logln("sport_speed = " + app.sport_distance / app.seconds + "米/秒, all_point_speed = " + app.all_point_distance / app.seconds + "米/秒.");
		// The elapsed time is the last cheatTimeList entry minus the first, so at least two
		// entries are needed for it to mean anything.
		if (app.cheatTimeList.size() > 1) {
			flog.logln("time = " + (app.cheatTimeList.getLast() - app.cheatTimeList.getFirst()) / 1000 + ", speed = " + 1000 * (app.all_point_distance - app.all_point_distance_ago)
					/ (app.cheatTimeList.getLast() - app.cheatTimeList.getFirst()));
			flog.logln("isAoto_finish = " + isAoto_finish + ", auto_finish_type = " + auto_finish_type);
		}

		// Hands the run to SaveSportInfoUtil before location updates are stopped and the receivers
		// are removed.
		SaveSportInfoUtil.stopRun(this, member_id);
		super.onDestroy();
		stopLocation();
		log.e("SportService onDestroy");
		// Clears the change flag that onLocationChanged sets to 1 after each fix on the main path.
		app.is_change = 0;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is ignored here.
		if (null != intentFilter) {
			try {
				unregisterReceiver(batteryReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		if (null != mReceiver) {
			try {
				unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Platform Location callback required by the listener interface. It only logs; fixes are
	 * handled in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		log.i("onLocationChanged");
	}

	/**
	 * The provider and status callbacks only log and leave the run state unchanged.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		log.i("onStatusChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		log.i("onProviderEnabled");
	}

	@Override
	public void onProviderDisabled(String provider) {
		log.i("onProviderDisabled");
	}

	/**
	 * 测试精度
	 */
	int five = 0;
	/**
	 * Accuracy histogram counters in metres, written out in onDestroy. sum counts every non-null
	 * fix, including those rejected later.
	 */
	int ten = 0;
	int twenty = 0;
	int thirty = 0;
	int forty = 0;
	int fifty = 0;
	int over = 0;
	int sum = 0;
	/**
	 * Largest accuracy value seen during this service lifetime.
	 */
	float maxAccuracy = 0;
	/**
	 * Map position of the last Point stored by the main path. Once point_lst has more than one
	 * entry, a new Point within 20 m of it is not stored.
	 */
	private LatLng lastPoint = null;

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			// The caps are checked against totals from earlier fixes, before this fix is
			// processed.
			cheatCheck();
			long thisTime = new Date().getTime();

			app.accuracy = aLocation.getAccuracy();
			// Every non-null fix is bucketed before any filtering. Buckets are half-open, so an
			// accuracy of 10.0 lands in twenty, not ten.
			sum++;

			// 测试数据精度
			if (app.accuracy > maxAccuracy)
				maxAccuracy = app.accuracy;

			// 测试用
			if (app.accuracy < 5) {
				five++;
			} else if (app.accuracy < 10) {
				ten++;
			} else if (app.accuracy < 20) {
				twenty++;
			} else if (app.accuracy < 30) {
				thirty++;
			} else if (app.accuracy < 40) {
				forty++;
			} else if (app.accuracy < 50) {
				fifty++;
			} else {
				over++;
			}
			// periodtime is in seconds since preALocationTime, which only accepted fixes update.
			// For example, fixes at 1000 ms and 4500 ms give 3.5.
			if (app.preALocationTime == 0) {
				app.periodtime = 0;
			} else {
				app.periodtime = (float) (thisTime - app.preALocationTime) / 1000;
			}

			log.i("preALocationTime" + app.preALocationTime);
			log.i("periodtime" + app.periodtime);
			log.i("thisTime" + thisTime);
			log.i("accuracy" + app.accuracy);
			if (app.point_lst == null) {
				app.point_lst = new ArrayList<Point>();
			}
			// An empty point list means there is no start point yet. A fix becomes the start only
			// if both coordinates are non-zero and accuracy is 20 or less; otherwise it is
			// dropped, and the next fix tries again.
			if (app.point_lst.size() == 0) {
				lastPoint = null;
				// 第一次进入，直接记为有效点
				app.geoLat = aLocation.getLatitude();
				app.geoLng = aLocation.getLongitude();
				if (app.geoLat == 0 || app.geoLng == 0) {
					return;
				}
				if (app.accuracy > 20) {
					return;
				}

				// Resets distances, start time and announcement state so the run counts from zero
				// at this fix.
				app.point = AMapUtil.convertToLatLng(new LatLonPoint(app.geoLat, app.geoLng));
				app.distance = 0; // 获取与上一个点的距离，第一个点距离为0
				app.preDistance = 0; // 这是准备存储每个点到第一个点(起始点)的距离
				app.sport_distance = 0; // 有效点运动距离

				app.all_point_distance = 0;// 所有点距离运动距离
				app.firstALocationTime = thisTime;
				app.seconds = 0;
				// 运动中语音
				alarmDistance = 1;
				alarmSecond = 0;
				alarm = false;
				alarm1600 = false;
				alarm800 = false;
				alarm400 = false;
				alarm200 = false;
				alarm100 = false;
				alarm50 = false;
				// Tells NOTIFY receivers that a first usable fix was obtained.
				Intent intent = new Intent("NOTIFY");
				intent.putExtra("location_success", 1);
				sendBroadcast(intent);
			} else {
				lat = aLocation.getLatitude();
				lon = aLocation.getLongitude();

				if (lat == 0 || lon == 0) {
					return;
				}
				// 如果当前点和上一个点为同一点，则不做记录，也不设下一个点
				if (app.geoLat == lat && app.geoLng == lon) {
					return;
				}
				// Coordinates and app.point are overwritten before the accuracy filter runs. A
				// rejected fix therefore still becomes the reference for the same-position check,
				// while prePoint stays unchanged.
				app.geoLat = lat;
				app.geoLng = lon;
				app.point = AMapUtil.convertToLatLng(new LatLonPoint(app.geoLat, app.geoLng));

				// 如果当前点的误差较大，则作为无效点
				if (app.accuracy > 30 || app.periodtime < 1 ||

				(app.periodtime < 10 && app.accuracy > 10) || (app.periodtime < 30 && app.accuracy > 20)) {
					// A fix is rejected if accuracy is over 30, if less than 1 s has passed, if
					// less than 10 s has passed with accuracy over 10, or if less than 30 s has
					// passed with accuracy over 20. For example, accuracy 15 is rejected after 5 s
					// but passes after 12 s, and accuracy 25 needs at least 30 s.
					return;
				}
				// Straight-line metres from the last accepted point.
				app.distance = AMapUtils.calculateLineDistance(app.point, app.prePoint);
				flog.logln("accuracy = " + app.accuracy + ", periodtime = " + app.periodtime + ", distance = " + app.distance + ", speed = " + (app.distance / app.periodtime));
				// 间隔已经超过了5分钟，运动距离置为0
				if (app.periodtime > 300) {
					// A gap of more than 300 s adds zero distance for this segment.
					app.distance = 0;
				}
				// Every accepted segment is added to the all-points totals, whether or not it
				// later counts as effective.
				app.addPoint(app.point, app.distance);
				app.all_point_distance += app.distance;
				log.i("distance / periodtime" + (app.distance / app.periodtime));
				// A segment faster than 10 m/s (for example 60 m in 5 s, which is 12 m/s) advances
				// prePoint and the time and may store a Point. It adds nothing to sport_distance,
				// calories or steps, and returns before the cache writes and announcements.
				if (app.distance / app.periodtime > 10) {
					app.prePoint = app.point;
					app.preALocationTime = thisTime;

					float distanceBetweenThirdLastPoint = 0;
					if (lastPoint != null && app.point != null) {
						distanceBetweenThirdLastPoint = AMapUtils.calculateLineDistance(app.point, lastPoint);
					}
					// Stores a Point unless more than one is already stored and this position is
					// within 20 m of lastPoint.
					if (app.point_lst.size() > 1 && distanceBetweenThirdLastPoint <= 20) {
					} else {
						Point mypoint = new Point();

						mypoint.setRecord_time(AMapUtil.convertToTime(System.currentTimeMillis()));
						mypoint.setLon(app.geoLng);
						mypoint.setLat(app.geoLat);
						app.point_lst.add(mypoint);
						cacheUtil.write(mypoint);
					}

					app.latlng_lst.add(app.point);
					return;
				}
				/**
				 * 速度不超过10米/秒的点才计入有效距离
				 */
				app.addEffectivePoint(app.point, app.distance);
				log.e(app.cheatCheckList.getFirst().equals(app.effectivePointList.getFirst()));
				// The effective total is the previous total plus this segment, for example 480 +
				// 20 = 500 m.
				app.sport_distance = app.distance + app.preDistance;
				// Whole seconds since the start point, truncated.
				app.seconds = (int) ((thisTime - app.firstALocationTime) / 1000);
				// 平均速度超过10米/秒时按每秒2米修正本段距离
				if (app.sport_distance / app.seconds > 10) {
					// When the overall average is above 10 m/s, the segment is replaced by 2 m per
					// second of its gap; a 4 s gap counts as 8 m.
					app.distance = app.periodtime * 2;
					app.sport_distance = app.distance + app.preDistance;
				}
				// preDistance carries the effective total forward to the next fix.
				app.preDistance = app.sport_distance;
			}
			// Reached only by the start point and by effective segments, and each becomes the
			// reference for the next fix.
			app.prePoint = app.point;
			app.preALocationTime = thisTime;

			float average_speed;
			// Zero on the start fix. Otherwise, metres per millisecond times 1000 gives m/s, and
			// times 3.6 gives km/h; 1500 m in 600000 ms is 2.5 m/s, or 9 km/h.
			if (app.firstALocationTime == thisTime) {
				average_speed = 0;
			} else {
				average_speed = (app.sport_distance * 1000.f / (thisTime - app.firstALocationTime)) * (3.6f);
			}
			log.i("average_speed为" + average_speed);
			// 计算速度系数K
			if (average_speed <= 6) {
				// K is chosen by average km/h in bands: up to 6, above 6 to 8.5, above 8.5 to
				// 10.5, and above 10.5. So 9 km/h selects 0.048.
				app.K = 0.042;
			} else if (average_speed > 6 && average_speed <= 8.5) {
				app.K = 0.045;
			} else if (average_speed > 8.5 && average_speed <= 10.5) {
				app.K = 0.048;
			} else if (average_speed > 10.5) {
				app.K = 0.038;
			}
			log.i("K为" + app.K);
			// 步距系数S
			log.i("S为" + app.S);
			log.i("app.sport_distance为" + app.sport_distance);
			// BMR and height are computed once and cached in App; if either is zero, they are
			// recomputed on the next fix. Missing preferences fall back to 1980, 70.0, 170 and sex
			// 1.
			if (app.BMR == 0 || app.height_number == 0) {
				SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
				String birth = userinfo.getString("birth", "1980");
				String weight = userinfo.getString("weight", "70.0");
				String height = userinfo.getString("height", "170");
				String sex = userinfo.getString("sex", "1");
				log.i("birth" + birth);
				// Age is the current year minus the first four characters of birth, so birth must
				// begin with a four-digit year.
				int age = Integer.valueOf(TimeUtil.getStringNowYear()) - Integer.valueOf(birth.substring(0, 4));
				float weight_number = Float.valueOf(weight);
				int height_number = Integer.valueOf(height);
				app.height_number = height_number;
				// Sex "1" selects the first formula and any other value the second. For 70 kg, 170
				// cm and age 40, the first gives (int)(959 + 850 - 272 + 66) = 1603.
				if (sex.equals("1")) {
					// 男性基础代谢
					app.BMR = (int) (13.7 * weight_number + 5 * height_number - 6.8 * age + 66);

				} else {
					// 女性基础代谢
					app.BMR = (int) (9.6 * weight_number + 1.8 * height_number - 4.7 * age + 655);

				}

				log.i("sex为" + sex);
				log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
				log.i("birth为" + birth);
				log.i("weight_number为" + weight_number);
				log.i("height_number为" + height_number);
				log.i("age为" + age);
				log.i("BMR为" + app.BMR);
			}
			// Calories are sport_distance × BMR × K / 1000, truncated. For example, 1000 m × 1603
			// × 0.048 / 1000 = 76.9, stored as 76.
			float burn_first = app.sport_distance * (float) app.BMR;
			double burn_all = burn_first * app.K / 1000;
			log.i("burn_all为" + burn_all);
			app.calorie = Double.valueOf(burn_all).intValue();
			log.i("app.calorie为" + app.calorie);
			// Steps are sport_distance × 230 / height in cm, truncated, so 1000 m at 170 cm gives
			// 1352.
			float step_number_first = app.sport_distance * 230;
			float step_number_second = step_number_first / (float) app.height_number;
			app.step_number = Float.valueOf(step_number_second).intValue();
			log.i("app.step_number为" + app.step_number);
			// Same 20 m rule as the over-speed path, except that a stored Point here also becomes
			// lastPoint.
			float distanceBetweenThirdLastPoint = 0;
			if (lastPoint != null && app.point != null) {
				distanceBetweenThirdLastPoint = AMapUtils.calculateLineDistance(app.point, lastPoint);
			}
			if (app.point_lst.size() > 1 && distanceBetweenThirdLastPoint <= 20) {
			} else {
				Point mypoint = new Point();
				mypoint.setRecord_time(AMapUtil.convertToTime(System.currentTimeMillis()));
				mypoint.setLon(app.geoLng);
				mypoint.setLat(app.geoLat);
				app.point_lst.add(mypoint);
				cacheUtil.write(mypoint);
				lastPoint = app.point;
			}
			// Each value is committed separately and synchronously on every fix that reaches this
			// point.
			action_cache.edit().putLong("action_id", app.action_id).commit();
			action_cache.edit().putInt("action_mode", app.action_mode).commit();
			action_cache.edit().putFloat("sport_distance", app.sport_distance).commit();
			action_cache.edit().putString("S", Double.toString(app.S)).commit();
			action_cache.edit().putInt("calorie", app.calorie).commit();
			action_cache.edit().putInt("step_number", app.step_number).commit();

			// latlng_lst receives every point on this path, whether or not a Point was stored.
			// is_change = 1 marks new App data.
			app.latlng_lst.add(app.point);

			app.is_change = 1;
			// 运动中语音
			checkActionAlarm();

		}
	}

	/**
	 * 运动距离超过对应时长的上限，或运动时间超过3小时，结束服务
	 */
	private void cheatCheck() {
		// Each clause is a cap for one 1800-second band. Within the first 1800 s, more than 10 km
		// effective or 15 km in total stops the service with type 2, and both caps grow by 5 km
		// per band up to 10800 s. The bands are nested, so 1000 s with 12 km effective matches the
		// first clause.
		if (
		// 进行时间内如果超过最大距离，则结束服务
		app.seconds <= 1800 && (app.sport_distance > 10 * 1000 || app.all_point_distance > 15 * 1000)
				|| app.seconds <= 3600 && (app.sport_distance > 15 * 1000 || app.all_point_distance > 20 * 1000)
				|| app.seconds <= 5400 && (app.sport_distance > 20 * 1000 || app.all_point_distance > 25 * 1000)
				|| app.seconds <= 7200 && (app.sport_distance > 25 * 1000 || app.all_point_distance > 30 * 1000)
				|| app.seconds <= 9000 && (app.sport_distance > 30 * 1000 || app.all_point_distance > 35 * 1000)
				|| app.seconds <= 10800 && (app.sport_distance > 35 * 1000 || app.all_point_distance > 40 * 1000)) {
			isAoto_finish = true;
			auto_finish_type = 2;
			// The flags are set before the stop request so that they already hold the reason when
			// onDestroy runs.
			stopService(new Intent(Constant.SPORT_SERVICE_ACTION));
		} else if (app.seconds > 10800) {
			isAoto_finish = true;
			auto_finish_type = 1;
			stopService(new Intent(Constant.SPORT_SERVICE_ACTION));
		}
	}

	/**
	 * 判断本程序是否在前台运行
	 */
	private boolean isRunningForeground(Context context) {
		// Returns true only when the top activity of the first running task belongs to this app's
		// package.
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * 根据目标完成情况、运动距离、累计距离和电量组织语音并播放
	 */
	private void checkActionAlarm() {
		// The member's summary supplies the voice setting and, later, the distance prefix. A null
		// or empty setting counts as "1"; any other value turns off every announcement, including
		// the low-battery stop.
		Summary sm = actionSummaryTable.queryData(member_id);
		String voice = sm.getVoice();
		if (voice == null || voice.equals("")) {
			voice = "1";
		}
		if (voice.equals("1")) {

			// 要播放的语音集合
			// 运动中语音
			int iDistance = Float.valueOf(app.sport_distance / 1000).intValue();
			ArrayList<Integer> arrSoundName = new ArrayList<Integer>();
			// The goal announcement is built at most once per run, while alarm is false, and only
			// an action_mode other than 0 can set it.
			if (alarm == false) {
				if (app.action_mode == 0) {
					int rule_calorie = app.rule_calorie;
					int completed_calorie = app.completed_calorie;
					int sport_calorie = app.calorie;
				} else {
					int rule_distance = Float.valueOf(app.rule_distance).intValue();
					int completed_distance = Float.valueOf(app.completed_distance).intValue();
					int rule_minute = app.rule_minute;
					int completed_minute = app.completed_minute;
					int sport_distance = Float.valueOf(app.sport_distance / 1000).intValue();
					int rule = app.rule;
					// 1:以公里为单位   2:以分钟为单位  3:以公里分钟双向控制
					if (rule == 1) {
						// Fires when this run's kilometres lift the completed total from below the
						// goal to at or above it. With goal 5 and 3 already completed, a 2 km run
						// triggers it.
						if (completed_distance < rule_distance && sport_distance + completed_distance >= rule_distance) {
							alarm = true;
							// rule1_prefix
							arrSoundName.add(R.raw.rule1_prefix);

							// rule1_completed_distance;
							ArrayList<Integer> arrRule1 = getActionAlarmArray(iDistance);
							for (int i = 0; i < arrRule1.size(); i++) {
								arrSoundName.add(arrRule1.get(i));
							}

							// rule1_suffix
							arrSoundName.add(R.raw.rule1_suffix);
						}
					} else if (rule == 2) {
						// Same crossing rule for time: completed_minute is added to app.seconds
						// and compared with rule_minute × 60.
						if (completed_minute < rule_minute * 60 && app.seconds + completed_minute >= rule_minute * 60) {
							alarm = true;
							// rule2_prefix
							arrSoundName.add(R.raw.rule2_prefix);
							// Elapsed time is spoken as minutes, then seconds, with the zero clip
							// for a whole minute. For example, 125 s is spoken as 2 and 5.
							int minuteRule1 = app.seconds / 60;
							ArrayList<Integer> arrMinute = getActionAlarmArray(minuteRule1);
							for (int i = 0; i < arrMinute.size(); i++) {
								arrSoundName.add(arrMinute.get(i));
							}
							// rule2_middle
							arrSoundName.add(R.raw.rule2_middle);
							int secondRule1 = app.seconds % 60;
							if (secondRule1 == 0) {
								arrSoundName.add(R.raw.zero);
							} else {
								ArrayList<Integer> arrSecond = getActionAlarmArray(secondRule1);
								for (int i = 0; i < arrSecond.size(); i++) {
									arrSoundName.add(arrSecond.get(i));
								}
							}

							// rule2_suffix
							arrSoundName.add(R.raw.rule2_suffix);
						}
					} else if (rule == 3) {
						// If the distance goal is reached first, the time taken is announced.
						// Otherwise, reaching the time goal announces the kilometres still
						// missing.
						if (completed_distance < rule_distance && sport_distance + completed_distance >= rule_distance) {
							alarm = true;
							// rule3yes_prefix;
							arrSoundName.add(R.raw.rule3yes_prefix);
							// rule3yes_completed_minute;
							int minuteRule2 = app.seconds / 60;
							ArrayList<Integer> arrMinute = getActionAlarmArray(minuteRule2);
							for (int i = 0; i < arrMinute.size(); i++) {
								arrSoundName.add(arrMinute.get(i));
							}
							// rule3yes_middle;
							arrSoundName.add(R.raw.rule3yes_middle);
							// rule3yes_completed_second;
							int secondRule2 = app.seconds % 60;
							if (secondRule2 == 0) {
								arrSoundName.add(R.raw.zero);
							} else {
								ArrayList<Integer> arrSecond = getActionAlarmArray(secondRule2);
								for (int i = 0; i < arrSecond.size(); i++) {
									arrSoundName.add(arrSecond.get(i));
								}
							}
							// rule3yes_suffix;
							arrSoundName.add(R.raw.rule3yes_suffix);
						} else if (completed_minute < rule_minute * 60 && app.seconds + completed_minute >= rule_minute * 60) {
							alarm = true;
							// rule3no_prefix;
							arrSoundName.add(R.raw.rule3no_prefix);
							// rule3no_left_distance;
							int distanceRule = rule_distance - sport_distance - completed_distance;
							ArrayList<Integer> arrDistance = getActionAlarmArray(distanceRule);
							for (int i = 0; i < arrDistance.size(); i++) {
								arrSoundName.add(arrDistance.get(i));
							}
							// rule3no_suffix;
							arrSoundName.add(R.raw.rule3no_suffix);
						}
					}
				}
			}
			// Fires once per new whole kilometre. alarmDistance moves past iDistance even when a
			// goal clip is already queued, and in that case this kilometre's announcement is
			// skipped.
			if (iDistance >= alarmDistance) {
				alarmDistance = (iDistance + 1);
				if (arrSoundName.size() == 0) {
					// Kilometres 1 to 16 have dedicated prefix and suffix clips. Above 16, the
					// number is spoken through getActionAlarmArray between generic clips.
					if (iDistance > 16) {
						// ingprefix
						arrSoundName.add(R.raw.ingprefix);
						// 已运动公里数
						ArrayList<Integer> arrDistance = getActionAlarmArray(iDistance);
						for (int i = 0; i < arrDistance.size(); i++) {
							arrSoundName.add(arrDistance.get(i));
						}
						// ingmiddle
						arrSoundName.add(R.raw.ingmiddle);
					} else {
						if (iDistance == 1) {
							arrSoundName.add(R.raw.ingprefix1);
						} else if (iDistance == 2) {
							arrSoundName.add(R.raw.ingprefix2);
						} else if (iDistance == 3) {
							arrSoundName.add(R.raw.ingprefix3);
						} else if (iDistance == 4) {
							arrSoundName.add(R.raw.ingprefix4);
						} else if (iDistance == 5) {
							arrSoundName.add(R.raw.ingprefix5);
						} else if (iDistance == 6) {
							arrSoundName.add(R.raw.ingprefix6);
						} else if (iDistance == 7) {
							arrSoundName.add(R.raw.ingprefix7);
						} else if (iDistance == 8) {
							arrSoundName.add(R.raw.ingprefix8);
						} else if (iDistance == 9) {
							arrSoundName.add(R.raw.ingprefix9);
						} else if (iDistance == 10) {
							arrSoundName.add(R.raw.ingprefix10);
						} else if (iDistance == 11) {
							arrSoundName.add(R.raw.ingprefix11);
						} else if (iDistance == 12) {
							arrSoundName.add(R.raw.ingprefix12);
						} else if (iDistance == 13) {
							arrSoundName.add(R.raw.ingprefix13);
						} else if (iDistance == 14) {
							arrSoundName.add(R.raw.ingprefix14);
						} else if (iDistance == 15) {
							arrSoundName.add(R.raw.ingprefix15);
						} else if (iDistance == 16) {
							arrSoundName.add(R.raw.ingprefix16);
						}
					}
					// minute
					int minute = app.seconds / 60;
					ArrayList<Integer> arrMinute = getActionAlarmArray(minute);
					for (int i = 0; i < arrMinute.size(); i++) {
						arrSoundName.add(arrMinute.get(i));
					}
					// ingminute
					arrSoundName.add(R.raw.ingminute);
					// second
					int second = app.seconds % 60;
					if (second == 0) {
						arrSoundName.add(R.raw.zero);
					} else {
						ArrayList<Integer> arrSecond = getActionAlarmArray(second);
						for (int i = 0; i < arrSecond.size(); i++) {
							arrSoundName.add(arrSecond.get(i));
						}
					}
					if (iDistance > 16) {
						// ingsuffix
						arrSoundName.add(R.raw.ingsuffix);
					} else {
						if (iDistance == 1) {
							arrSoundName.add(R.raw.ingsuffix1);
						} else if (iDistance == 2) {
							arrSoundName.add(R.raw.ingsuffix2);
						} else if (iDistance == 3) {
							arrSoundName.add(R.raw.ingsuffix3);
						} else if (iDistance == 4) {
							arrSoundName.add(R.raw.ingsuffix4);
						} else if (iDistance == 5) {
							arrSoundName.add(R.raw.ingsuffix5);
						} else if (iDistance == 6) {
							arrSoundName.add(R.raw.ingsuffix6);
						} else if (iDistance == 7) {
							arrSoundName.add(R.raw.ingsuffix7);
						} else if (iDistance == 8) {
							arrSoundName.add(R.raw.ingsuffix8);
						} else if (iDistance == 9) {
							arrSoundName.add(R.raw.ingsuffix9);
						} else if (iDistance == 10) {
							arrSoundName.add(R.raw.ingsuffix10);
						} else if (iDistance == 11) {
							arrSoundName.add(R.raw.ingsuffix11);
						} else if (iDistance == 12) {
							arrSoundName.add(R.raw.ingsuffix12);
						} else if (iDistance == 13) {
							arrSoundName.add(R.raw.ingsuffix13);
						} else if (iDistance == 14) {
							arrSoundName.add(R.raw.ingsuffix14);
						} else if (iDistance == 15) {
							arrSoundName.add(R.raw.ingsuffix15);
						} else if (iDistance == 16) {
							arrSoundName.add(R.raw.ingsuffix16);
						}
					}

					// From the second kilometre on, also speaks the time since alarmSecond. With
					// seconds at 700 and alarmSecond at 380, that is 5 minutes 20 seconds.
					if (iDistance > 1) {
						// ingprefixrecent
						arrSoundName.add(R.raw.ingprefixrecent);
						// minute
						int recentMinute = (app.seconds - alarmSecond) / 60;
						ArrayList<Integer> arrRecentMinute = getActionAlarmArray(recentMinute);
						for (int i = 0; i < arrRecentMinute.size(); i++) {
							arrSoundName.add(arrRecentMinute.get(i));
						}
						// ingminute
						arrSoundName.add(R.raw.ingminute);
						// second
						int recentSecond = (app.seconds - alarmSecond) % 60;
						if (recentSecond == 0) {
							arrSoundName.add(R.raw.zero);
						} else {
							ArrayList<Integer> arrRecentSecond = getActionAlarmArray(recentSecond);
							for (int i = 0; i < arrRecentSecond.size(); i++) {
								arrSoundName.add(arrRecentSecond.get(i));
							}
						}
						// ingsecond
						arrSoundName.add(R.raw.ingsecond);
					}
				}
				alarmSecond = app.seconds;
			}
			// 运动中语音-短跑竞速
			int distance_prefix = Float.valueOf(sm.getDistance()).intValue();
			int distance_total = distance_prefix + iDistance;
			if (!alarm1600 && distance_prefix < 1600 && distance_total >= 1600) {
				alarm1600 = true;
				arrSoundName.add(R.raw.ing1600);
			} else if (!alarm800 && distance_prefix < 800 && distance_total >= 800) {
				alarm800 = true;
				arrSoundName.add(R.raw.ing800);
			} else if (!alarm400 && distance_prefix < 400 && distance_total >= 400) {
				alarm400 = true;
				arrSoundName.add(R.raw.ing400);
			} else if (!alarm200 && distance_prefix < 200 && distance_total >= 200) {
				alarm200 = true;
				arrSoundName.add(R.raw.ing200);
			} else if (!alarm100 && distance_prefix < 100 && distance_total >= 100) {
				alarm100 = true;
				arrSoundName.add(R.raw.ing100);
			} else if (!alarm50 && distance_prefix < 50 && distance_total >= 50) {
				alarm50 = true;
				arrSoundName.add(R.raw.ing50);
			}

			// 低电量警告
			// 此处若电量不足，先在此处进行语音播报
			if (!alarmBattery && alarmbatteryLevel <= alarmbattery) {
				arrSoundName.add(R.raw.battery);
				alarmBattery = true;
			}
			// 如果低电量并且不在前台，关闭定位服务
			if (alarmbatteryLevel <= closebattery && !isRunningForeground(this)) {
				// Stops only when the level is at or below closebattery and another app is in
				// front; type 0 records the battery reason.
				auto_finish_type = 0;
				isAoto_finish = true;
				stopService(new Intent(Constant.SPORT_SERVICE_ACTION));
			}

			// 进行播报
			if (arrSoundName.size() > 0) {
				// 震动提醒
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Vibrates for 1000 ms, copies the queue into arrName and plays the first clip,
				// and onCompletion plays the rest. A new queue replaces any clips still waiting
				// from an earlier call.
				vibrator.vibrate(1000);
				arrName = new ArrayList<Integer>();
				arrName.addAll(arrSoundName);
				arrSoundName.clear();
				currentIndex = 0;
				int resid = arrName.get(currentIndex);
				AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
				try {
					// reset lets the reused player take a new data source, and the descriptor is
					// closed once playback has started.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns a non-negative integer into digit clips by place value: ten-thousands (with the clip
	 * named million), thousands, hundreds, tens and units, skipping zero places. A tens digit of 1
	 * is spoken as the ten clip alone, and a zero tens digit in a number of 100 or more inserts
	 * the zero clip. For example, 203 gives two, hundred, zero, three, and 15 gives ten, five.
	 * Zero yields an empty list, so callers add the zero clip themselves.
	 */
	private ArrayList<Integer> getActionAlarmArray(int shu) {
		ArrayList<Integer> arrSoundName = new ArrayList<Integer>();
		int[] arrShu = { R.raw.zero, R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five, R.raw.six, R.raw.seven, R.raw.eight, R.raw.nine };
		int wan = shu / 10000; // 万
		if (wan > 0) {
			arrSoundName.add(arrShu[wan]);
			arrSoundName.add(R.raw.million);
		}
		int qian = (shu - wan * 10000) / 1000; // 千
		if (qian > 0) {
			arrSoundName.add(arrShu[qian]);
			arrSoundName.add(R.raw.thousand);
		}
		int bai = (shu - wan * 10000 - qian * 1000) / 100; // 百
		if (bai > 0) {
			arrSoundName.add(arrShu[bai]);
			arrSoundName.add(R.raw.hundred);
		}
		int shi = (shu - wan * 10000 - qian * 1000 - bai * 100) / 10; // 十
		if (shi > 0) {
			if (shi > 1) { // 10：只有字音，11：10以上有前辍
				arrSoundName.add(arrShu[shi]);
			}
			arrSoundName.add(R.raw.ten);
		}
		int ge = shu - wan * 10000 - qian * 1000 - bai * 100 - shi * 10;
		if (ge > 0) {
			if ((shu >= 100) && (shi == 0)) {
				arrSoundName.add(arrShu[0]); // 203
			}
			arrSoundName.add(arrShu[ge]);
		}
		return arrSoundName;
	}

	/**
	 * Plays arrName[currentIndex]; it is only called from onCompletion after checking that the
	 * index is still inside the queue.
	 */
	private void playMultiVoice() {
		int resid = arrName.get(currentIndex);
		AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Moves to the next clip, and clears the queue after the last one.
		currentIndex++;
		// 播放下一段语音
		if (currentIndex < arrName.size()) {
			playMultiVoice();
		} else {
			arrName.clear();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, so a failing clip
		// still moves the queue on.
		return false;
	}

	// 接收收到删除文件的广播后删除缓存文件
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate for com.velravo.delete_file; deletes the point cache file
			// that onLocationChanged writes to.
			cacheUtil.deleteFile();
		}
	};

	/**
	 * Set in onCreate when batteryReceiver is registered; onDestroy checks it before unregistering
	 * that receiver.
	 */
	private IntentFilter intentFilter;
	// 接收电量变化广播，记录当前电量百分比
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Percentage is level × 100 / scale in integer math, so 37 of 50 gives 74. scale falls
			// back to 100 when the extra is missing.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// 获取当前电量
				int level = intent.getIntExtra("level", 0);
				// 电量的总刻度
				int scale = intent.getIntExtra("scale", 100);
				// 把它转成百分比
				alarmbatteryLevel = ((level * 100) / scale);
			}
		}
	};
}
