/*
 * Keeps the process-wide state of a run in one Application object reachable through getIns: rule
 * and progress fields, recorded points and steps, map objects and anti-cheat windows. At start-up
 * onCreate publishes the instance and configures the image loader. It then replays a run left
 * unsaved, reading the action_cache preferences and file cache and handing them to
 * SaveSportInfoUtil.stopRun. Finally it touches the database, creates a MapView and stops the
 * sport service. During a run addPoint and addEffectivePoint feed paired sliding windows, and
 * addPoint stops the service when fast movement comes with too little effective distance.
 * Activities are tracked in activityList for finishProgram and in an ordered stack for finish and
 * clearActivityStack.
 */
package velravo.vhs.healthrun.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import velravo.vhs.healthrun.db.BaseDB;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.entity.ActionAcceler;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.entity.Point;
import velravo.vhs.healthrun.entity.Step;
import velravo.vhs.healthrun.service.SportService;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.FileCacheUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.SaveSportInfoUtil;
import velravo.vhs.vhealth.R;

public class App extends Application {

	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Set in onCreate, so getIns returns null until the system has created the Application.
	 */
	static App app = null;
	public static App getIns(){
		return app;
	}
	public long start_time;
	public long firstALocationTime = 0;
	public long preALocationTime = 0;
	public long action_id;
	public int action_type = 1; // 1为公司绑定的,必撸任务对应2为附近的跑步,3为小伙,4为同事
	public int is_change = 0; // 0未换跑者,1为已换跑者
	public float rule_distance;
	public int rule_minute;
	public String rule_week;
	public String rule_time_start;
	public String rule_time_end;
	public String test_method = "4";
	public int rule_calorie; // 卡路里服务于必撸任务
	public float distance; // 当前总公里数
	public float preDistance;
	public int calorie;
	public int step_number;
	public int step_number_sensor;
	public LatLng point;
	public LatLng prePoint;
	public float accuracy;
	public int seconds;
	public float periodtime;
	public int height_number;
	public int completed_minute; // 若为挑战,表示已完成的时间；若为卡路里任务，表示已完成的卡路里；若为公里任务，
	public float completed_distance;
	public int completed_calorie;
	public int rule;
	public String mission_name;
	/**
	 * reset clears these lists in place rather than replacing them, while onCreate may replace
	 * point_lst with the points read back from FileCacheUtil.
	 */
	public ArrayList<Step> step_lst = new ArrayList<Step>();
	public ArrayList<Point> point_lst = new ArrayList<Point>();
	public ArrayList<LatLng> latlng_lst = new ArrayList<LatLng>();

	/**
	 * With cheatDistanceList and cheatTimeList this forms three parallel windows of at most
	 * CHEAT_POINT_SIZE entries; addPoint appends to and removes from all three together, so the
	 * same index in each refers to the same fix.
	 */
	public LinkedList<LatLng> cheatCheckList;
	/**
	 * Paired with effectiveDistanceList; filled only by addEffectivePoint and trimmed from the
	 * front by addPoint when its head matches the fix leaving the anti-cheat window.
	 */
	public LinkedList<LatLng> effectivePointList;// 有效点集
	public LinkedList<Float> cheatDistanceList;
	public LinkedList<Long> cheatTimeList;
	public LinkedList<Float> effectiveDistanceList;

	public MapView mapView;
	public AMap aMap;
	public Polyline polyline;
	public ArrayList<Polyline> polylinelist = new ArrayList<Polyline>();

	public double geoLat = 0;
	public double geoLng = 0;
	public int action_mode = 0; // 运动模式   2、实地运动5s运动距离超超过10 (取消) 1、车内运动（验证） 3、其他情况 0、实地运动 40s内运动距离为零
	
	
	
	/**
	 * addPoint compares the running totals with these _ago sums; in this class sport_distance is
	 * only zeroed by reset or restored in onCreate, and all_point_distance is only zeroed by
	 * reset.
	 */
	public float sport_distance = 0;// 可累加距离
	public float all_point_distance = 0;// 所有点的距离累加
	public float sport_distance_ago = 0;// 可累加距离用于判断是否违规
	public float all_point_distance_ago = 0;// 所有点的距离累加用于判断是否违规
	/**
	 * setAboutPersonList swaps this reference, whereas the ActionDetail and ActionStep setters
	 * clear and refill their existing lists, so lists already handed out by their getters see the
	 * new contents.
	 */
	List<AboutPerson> aboutPersonList = new ArrayList<AboutPerson>();
	ArrayList<ActionDetail> actionDetailList = new ArrayList<ActionDetail>();
	public ArrayList<ActionAcceler> acceler_lst = new ArrayList<ActionAcceler>();
	public int BMR;
	public double finish_experience = 0.915; // 得分系数：积分 = 公里数 × 10 × 该系数（与 ActionLstTable.updateFirst 一致）
	public double K = 0;
	public final double S = 1;

	ArrayList<ActionStep> actionStepList = new ArrayList<ActionStep>(); // 挖矿序列

	public List<AboutPerson> getAboutPersonList() {
		return aboutPersonList;
	}

	public void setAboutPersonList(List<AboutPerson> aboutPersonList) {
		this.aboutPersonList = aboutPersonList;
	}

	public ArrayList<ActionDetail> getActionDetailList() {
		return actionDetailList;
	}

	public void setActionDetailList(ArrayList<ActionDetail> actionDetailList) {
		this.actionDetailList.clear();
		this.actionDetailList.addAll(actionDetailList);
	}

	public ArrayList<ActionStep> getActionStepList() {
		return actionStepList;
	}

	public void setActionStepList(ArrayList<ActionStep> actionStepList) {
		this.actionStepList.clear();
		this.actionStepList.addAll(actionStepList);
	}

	// 判断服务是否开启
	public boolean isServiceRun() {
		// Asks ActivityManager for up to 10000 running services, logs each class name and compares
		// it with SportService's fully qualified name written as a string literal, so moving or
		// renaming that class without changing the literal makes this return false.
		boolean isRun = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(10000);
		for (ActivityManager.RunningServiceInfo info : list) {
			log.e(info.service.getClassName());
			if (info.service.getClassName().equals(
					"velravo.vhs.healthrun.service.SportService")) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	public void onCreate() {
		super.onCreate();
		// Published first so getIns returns this instance for everything that runs later,
		// including the recovery step below.
		app = this;
		// cacheDir has to be assigned before initImageLoader, which builds the disc cache on it.
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"VHealth/Cache");
		log.i("cacheDir.getPath()为" + cacheDir.getPath());
		imageLoader = ImageLoader.getInstance();
		initImageLoader(getApplicationContext());

		// Recovery below runs only when is_add_database is stored as false; a missing key defaults
		// to true and skips it, and stopRun is called only when a non-empty member_id was saved.
		SharedPreferences action_cache = getSharedPreferences("action_cache",
				Context.MODE_PRIVATE);

		log.e("APP onCreate");
		log.e("SportService isServiceRun = " + isServiceRun());
		//由于存在应用被杀时未运动数据添加失败，在APP启动时重新添加入库
        if (action_cache.getBoolean("is_add_database", true) == false) {
            FileCacheUtil cacheUtil = new FileCacheUtil(false);
            point_lst = cacheUtil.getAllPoint();
            action_id = action_cache.getLong("action_id", 0);
            action_mode = action_cache.getInt("action_mode", 0);
            sport_distance = action_cache.getFloat("sport_distance", 0);
            calorie = action_cache.getInt("calorie", 0);
            step_number = action_cache.getInt("step_number", 0);
            String member_id = action_cache.getString("member_id", "");
            if (!TextUtils.isEmpty(member_id)) {
                SaveSportInfoUtil.stopRun(this, member_id);
            }
        }
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		// 初始化数据库
		BaseDB mgr = new BaseDB(getApplicationContext());
		// Opening a writable database and closing it at once makes the helper create or upgrade
		// the schema during start-up.
		SQLiteDatabase db = mgr.getDbHelper().getWritableDatabase();
		db.close();

		// Created with the application context and no saved state; onTerminate destroys it and
		// clears the field.
		mapView = new MapView(getApplicationContext());
		mapView.onCreate(null);
		
		// Stops any sport service left from an earlier launch through its action string, after the
		// isServiceRun log has recorded the state before stopping.
		Intent intentSerice = new Intent(
				Constant.SPORT_SERVICE_ACTION);
		stopService(intentSerice);
	}

	public void onTerminate() {
		super.onTerminate();
		mapView.onDestroy();
		mapView = null;
	}

	public void initImageLoader(Context context) {
		// LIFO order loads the most recently requested images first; the disc cache is capped at
		// 20 MB under cacheDir with MD5-named files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 1) // 设置当前线程的优先级
				.threadPoolSize(4) // 线程池内加载的数量
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2
																				// Mb
				.discCache(
						new TotalSizeLimitedDiscCache(cacheDir,
								new Md5FileNameGenerator(), 20 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Assigned in onCreate; display and cancel delegate to it and depend on onCreate having run.
	 */
	ImageLoader imageLoader = null;

	public void display(String imgurl, ImageView imageView,
			DisplayImageOptions options) {
		imageLoader.displayImage(imgurl, imageView, options);
	}

	public void cancel(ImageView imageView) {
		imageLoader.cancelDisplayTask(imageView);
	}

	private File cacheDir;

	private List<Activity> activityList = new ArrayList<Activity>();

	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/** 重置生活数据 */
	public void reset() {
		// 地理位置相关信息清零
		point=null;
		// Invoked by Constant.setInMotion(true); clears distances, timing, steps, coordinates and
		// every point list and window, but leaves prePoint, action and rule fields, completed
		// values, acceler_lst and polylinelist as they were.
		this.distance = 0f;
		this.preDistance = 0;
		this.sport_distance = 0;// 可累加距离
		this.all_point_distance = 0;// 所有点的距离累加
		this.sport_distance_ago = 0;// 可累加距离用于判断是否违规
		this.all_point_distance_ago = 0;// 所有点的距离累加用于判断是否违规
		this.seconds = 0;
		preALocationTime = 0;
		firstALocationTime = 0;
		// 健身值相关信息清零
		step_number_sensor = 0;
		step_number = 0;
		calorie = 0;
		// 经纬度
		geoLat=0;
		geoLng=0;

		step_lst.clear();
		point_lst.clear();
		latlng_lst.clear();
		cheatCheckList.clear();
		effectivePointList.clear();
		cheatDistanceList.clear();
		effectiveDistanceList.clear();
		cheatTimeList.clear();
	}

	public void addPoint(LatLng point, float distance) {
		// Keeps the last CHEAT_POINT_SIZE (50) fixes; while fewer are buffered the new one is
		// simply appended, and once full the oldest is evicted first and its distance added to
		// all_point_distance_ago, so subtracting the _ago sums from the totals discounts every
		// evicted fix.
		if (cheatCheckList.size() < Constant.CHEAT_POINT_SIZE) {
			cheatCheckList.addLast(point);
			cheatDistanceList.addLast(distance);
			cheatTimeList.addLast(System.currentTimeMillis());
		} else {
			LatLng first = cheatCheckList.removeFirst();
			float dis = cheatDistanceList.removeFirst();
			cheatTimeList.removeFirst();

			all_point_distance_ago += dis;

			// The evicted fix leaves the effective window only when it heads that list with the
			// same point and distance; on an empty effective list peekFirst gives null,
			// equals(null) is false, and the short-circuit keeps getFirst from throwing.
			if (first.equals(effectivePointList.peekFirst())
					&& dis == effectiveDistanceList.getFirst()) {
				effectivePointList.removeFirst();
				float effectiveDistance = effectiveDistanceList.removeFirst();

				sport_distance_ago += effectiveDistance;
			}

			// Appending after the eviction keeps a full window at exactly 50 entries.
			cheatCheckList.addLast(point);
			cheatDistanceList.addLast(distance);
			cheatTimeList.addLast(System.currentTimeMillis());
		}

		// Checked only with a full window; speed is window distance times 1000 over the
		// milliseconds between oldest and newest fix, so 300 over 50000 ms gives 6, above the
		// limit of 5.
		if (cheatCheckList.size() >= Constant.CHEAT_POINT_SIZE) {
			float speed = (all_point_distance - all_point_distance_ago)
					* 1000f
					/ (cheatTimeList.getLast() - cheatTimeList.getFirst());
			if (speed > 5f) {
				// Then the effective share is tested: with 300 in the window and 150 effective,
				// 300 × 0.6 = 180 exceeds 150 and the run is ended; with 200 effective it
				// continues.
				if ((all_point_distance - all_point_distance_ago)
						* Constant.CHEAT_PERSENT > sport_distance
						- sport_distance_ago) {
					// The static finish flags are set before stopService so they are already in
					// place while the service shuts down; type 3 marks this speed-based stop.
					SportService.isAoto_finish = true;
					SportService.auto_finish_type = 3;
					Intent intent = new Intent(Constant.SPORT_SERVICE_ACTION);
					stopService(intent);
				}
			}
		}
	}

	public void addEffectivePoint(LatLng point, float distance) {

		// Not bounded here; entries leave only through addPoint's head match, so they must arrive
		// in the same order and with the same point and distance as the matching addPoint calls,
		// otherwise the head stays and blocks every later removal.
		effectivePointList.addLast(point);
		effectiveDistanceList.addLast(distance);
	}

	public App() {
		polylinelist = new ArrayList<Polyline>();
		point_lst = new ArrayList<Point>();
		latlng_lst = new ArrayList<LatLng>();
		acceler_lst = new ArrayList<ActionAcceler>();
		step_lst = new ArrayList<Step>();
		// Creates the stack and the five anti-cheat lists, on which reset and addPoint call
		// methods without null checks.
		stack = new LinkedList<Activity>();

		cheatCheckList = new LinkedList<LatLng>();
		effectivePointList = new LinkedList<LatLng>();
		cheatDistanceList = new LinkedList<Float>();
		cheatTimeList = new LinkedList<Long>();
		effectiveDistanceList = new LinkedList<Float>();

		aboutPersonList = new ArrayList<AboutPerson>();
		actionDetailList = new ArrayList<ActionDetail>();
		actionStepList = new ArrayList<ActionStep>();
	}

	public void remove(Activity activity) {
		// add and remove affect only activityList, the list finishProgram walks, never the stack.
		activityList.remove(activity);
	}

	public void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Ordered oldest first by addToStack; finish and clearActivityStack work on this list only.
	 */
	private LinkedList<Activity> stack;

	/** 添加启动的Activity到栈里面 **/
	public void addToStack(Activity activity) {
		stack.addLast(activity);
	}

	/** 从栈中移除 **/
	public void removeFromStack(Activity activity) {
		stack.remove(activity);
	}

	/** 清除栈 **/
	public void clearActivityStack() {
		Activity ac;
		while (stack.size() != 0) {
			// Pops from the end so the newest activity finishes first; null entries are skipped
			// and the loop leaves the stack empty.
			ac = stack.removeLast(); // 弹出顶层activity销毁
			if (null != ac) {
				ac.finish();
			}
		}
	}

	/**
	 * 销毁指定Activity及以上列表的Activity
	 * 
	 * @param clazz
	 */
	public void finish(Activity activity, Class clazz) {
		log.e(stack.size());
		boolean flg = false;
		Class clazzSrc;
		// Walks from the oldest entry; after the first activity whose class equals clazz exactly,
		// every later entry is removed through the iterator and finished while the match stays, so
		// with Home, List, Detail and clazz List only Detail is finished.
		for (Iterator<Activity> iterator = stack.iterator(); iterator.hasNext();) {
			Activity activity2 = iterator.next();
			clazzSrc = activity2.getClass();
			log.e(clazzSrc.getName());
			if (flg) {
				iterator.remove();
				activity2.finish();
				continue;
			}
			if (activity2.getClass().equals(clazz)) {
				flg = true;
			}
		}
		// With no match nothing is finished and a new clazz activity is started from the given
		// activity; the back transition is applied in either case.
		if (!flg) {
			Intent i = new Intent(activity, clazz);
			activity.startActivity(i);
		}
		activity.overridePendingTransition(R.anim.back_in, R.anim.back_out);

	}

	/** 销毁所有Activity **/
	public void finishProgram() {
		// Finishes every activity in activityList without emptying the list, and leaves the stack
		// untouched.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	/**
	 * 跑者数据是否正在同步
	 */
	private boolean isInSynchronous = false;

	public boolean isInSynchronous() {
		return isInSynchronous;
	}

	/**
	 * Plain flag with a getter and setter; nothing in this class reads or sets it.
	 */
	public void setIsInSynchronous(boolean isInSynchronous) {
		this.isInSynchronous = isInSynchronous;
	}

}
