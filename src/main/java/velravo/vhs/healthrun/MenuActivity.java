/*
 * Runs the home screen: a swipeable, auto-advancing banner, the cached weather and PM2.5 readout,
 * four navigation tiles, and startup work such as an auto-stop notice, a basal metabolic rate from
 * stored profile data, a greeting sound and a once-a-day version check. Worker threads make the
 * network calls (version, company banner, GPS upload, weather), store their results in shared
 * fields such as banner, update_content and pm25, and hand off to the main thread through mHandler
 * by message code. onCreate picks the banner source from cached preferences. onStart asks for a
 * location fix and refreshes the company banner, and onPause stops location, releases sound and
 * shuts down the scroll executor, which onStart recreates. The first fix triggers the GPS upload
 * and then either a cached weather redraw or a network weather fetch.
 */
package velravo.vhs.healthrun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.services.core.LatLonPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.msgshow.UndoBarController.UndoListener;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.FileLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.ActionSheet;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：主界面
 */
public class MenuActivity extends Activity implements OnTouchListener, AMapLocationListener,OnClickListener, UndoListener, ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener {
	/**
	 * Shared logger for lifecycle, profile and network tracing.
	 */
	private final static CommonLog log = LogFactory.createLog();

	/**
	 * Set only in onStart when no run is in progress, and cleared by stopLocation after the first
	 * fix or on pause, so null means no location request is active.
	 */
	private LocationManagerProxy mAMapLocManager = null;

	/** 说明 **/
	private ImageView menu_health_test;
	/** 首页广告 **/
	private ScheduledExecutorService scheduledExecutorService;
	/** FrameLayout 控制VP/iv_banner的显隐 **/
	private FrameLayout layout_vp;
	private DisplayImageOptions options;
	/**
	 * Assigned on a background thread in onCreate or playMediaThread and released in onPause; only
	 * the most recently created player is held.
	 */
	private MediaPlayer mMediaPlayer;  
	/** iv_banner **/
	private ImageView iv_banner;
	private ViewFlipper myViewFlipper;
	private RadioGroup mTopPage;
	private Button btn_banner_detail_menu;
	private TextView tv_temp;
	private TextView tv_pm25;
	private TextView myLocation;
	/**
	 * Image file names from the cached company_banner preference split on ';', read by
	 * showAdvertisementBannerFromNetWork with bannerNumeber as the count.
	 */
	private String[] bannerArray;
	/**
	 * Local drawables shown when no company banner is cached.
	 */
	private int[] imageResId;
	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to tell the swipe direction.
	 */
	private float mDx = 0;
	private String company_banner;
	private String company_id;
	private String banner_url_pre;
	/**
	 * Cleared by a manual swipe in onTouch; ScrollTask then sets it back and waits two seconds
	 * before flipping, so auto-scroll does not flip right after a swipe. onStart resets it to
	 * true.
	 */
	private boolean interrupt = true;
	/** true:有多张图片 false:只有一张图片 **/
	private boolean isViewFliper = true;
	/**
	 * True only while the flipper shows server-provided company banners, whose per-image link ids
	 * drive the detail button; the local and cached banner paths set it false.
	 */
	private boolean isCompanyBanner = false;
	private int bannerNumeber = 0;
	/**
	 * Image count of arrBanner, and the length to which the link id and title arrays are padded so
	 * all three index alike.
	 */
	private int arrBannerNumber = 0;
	/**
	 * Raw ';'-joined strings from getCompanyBanner, written on a worker thread and read in handler
	 * case 5; each is overwritten only when the response has that key, so older values can
	 * survive.
	 */
	private String banner = null;
	private String banner_link_id = null;
	private String banner_title = null;
	/** getweather **/
	private SharedPreferences sPreferences;
	private String city_name;
	private String tianqi_text;
	private String temperature;
	private String pm25;
	/**
	 * Computed once in onCreate from the stored profile.
	 */
	private int BMR;
	private SharedPreferences userinfo;
	private String birth;
	private String weight;
	private String height;
	private String sex;
	private String member_id;
	private Float weight_number;
	private Integer height_number;
	private double gps_lat;
	private double gps_lon;
	private String gps_time;
	/**
	 * Last server result code, shared by detectVersionThread, getCompanyBannerThread and
	 * cloudThread.
	 */
	private String result;
	/** 欢迎语音 **/
	private String welcome;
	private String now_date;
	private String login_date;
	private SharedPreferences sound_info;
	private ActionSummaryTable actionSummaryTable;
	/** URL **/
	private String url_detectversion;
	private String url_getCompanyBanner;
	private String url_updateGPS;
	/** 版本 **/
	private String version_check_date;
	private String version;
	/** 对话框 **/
	private String dialog_title;
	private String diaolg_content;
	private String update_content;
	/** 四个按钮 **/
	private RelativeLayout btn_health_race_menu;
	private RelativeLayout btn_health_paper_menu;
	private RelativeLayout btn_health_me_menu;
	private RelativeLayout btn_health_call_menu;
	private String user_type;
   /**信息更新日期**/
	private String info_date;
	/**索引**/
	private String[] arrBanner;
	private String[] arrBannerLinkId;
	private String[] arrBannerTitle;
	/**
	 * Attached to each in-animation by showNext and showPrev, so the detail button is updated only
	 * after the flip has finished and getDisplayedChild points at the new image. For local or
	 * cached banners isCompanyBanner is false and the button is left unchanged.
	 */
	private Animation.AnimationListener animationListener= new Animation.AnimationListener() {  
        @Override  
        public void onAnimationStart(Animation animation) { 
        }  
  
        @SuppressWarnings("deprecation")
		@Override  
        public void onAnimationEnd(Animation animation) {  
        	if (isCompanyBanner == true) {
        		if (arrBannerLinkId[myViewFlipper.getDisplayedChild()].equals("null")) {
        			btn_banner_detail_menu.setVisibility(View.GONE);
        		}
        		else {
        			btn_banner_detail_menu.setVisibility(View.VISIBLE);
        		}
        	}
        }  
  
        @Override  
        public void onAnimationRepeat(Animation animation) {  
        }  
    }; 

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		App.getIns().add(this);
		log.i("onCreate");
		myViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper_menu);
		layout_vp = (FrameLayout) findViewById(R.id.layout_vp);
		// The banner frame takes the full screen width and half that as height, e.g. a width of
		// 1080 gives 1080 x 540.
		LayoutParams params = new LinearLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getWidth() / 2);
		layout_vp.setLayoutParams(params);
		iv_banner = (ImageView) findViewById(R.id.iv_banner_menu);
		btn_banner_detail_menu =(Button)findViewById(R.id.btn_banner_detail_menu);
		btn_banner_detail_menu.setOnClickListener(this);
		mTopPage = (RadioGroup) findViewById(R.id.rg_menu_activity);
		btn_health_race_menu = (RelativeLayout) findViewById(R.id.btn_health_race_menu);
		btn_health_paper_menu = (RelativeLayout) findViewById(R.id.btn_health_paper_menu);
		btn_health_me_menu = (RelativeLayout) findViewById(R.id.btn_health_me_menu);
		btn_health_call_menu = (RelativeLayout) findViewById(R.id.btn_health_call_menu);
		menu_health_test = (ImageView) findViewById(R.id.menu_health_test);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_pm25 = (TextView) findViewById(R.id.text_pm25_menu);
		myLocation = (TextView) findViewById(R.id.tv_myLocation_menu);
		btn_health_race_menu.setOnClickListener(this);
		btn_health_paper_menu.setOnClickListener(this);
		btn_health_me_menu.setOnClickListener(this);
		btn_health_call_menu.setOnClickListener(this);
		menu_health_test.setOnClickListener(this);
		// Single-thread scheduler for ScrollTask; shut down in onPause and recreated in onStart or
		// showCompanyBannerFromNetWork when it is found shut down.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The same drawable shows while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.a)
				.showImageForEmptyUri(R.drawable.a)
				.showImageOnFail(R.drawable.a).cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// banner_url_pre初始化
		if (Constant.DEVELOP_FLG) {
			// The flag selects between two server roots; every request URL and the image prefix
			// come from the same branch, so they must be changed together.
			banner_url_pre = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/company/";
			url_updateGPS = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=updateGPS";
			url_detectversion = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=detectVersion";
			url_getCompanyBanner = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getCompanyBanner";
		} else {
			banner_url_pre = "http://app-server.example/VHS-RUN/uploads/company/";
			url_updateGPS = "http://app-server.example/index.php?m=Interface&a=updateGPS";
			url_detectversion = "http://app-server.example/index.php?m=Interface&a=detectVersion";
			url_getCompanyBanner = "http://app-server.example/index.php?m=Interface&a=getCompanyBanner";
		}

		// 赛跑计算卡路里
		userinfo = this.getSharedPreferences("user_info", 0);
		// Set elsewhere when a run was stopped automatically; auto_finish_type picks the notice: 0
		// or any unknown value the save notice, 1 the time-out notice, 2 and 3 the same cheat
		// notice.
		boolean is_auto_stop = userinfo.getBoolean("is_auto_stop", false);
		int auto_finish_type = userinfo.getInt("auto_finish_type", 0);
		if (is_auto_stop) {
			String message;
			switch (auto_finish_type) {
			case 0:
				message = Constant.SAVE_HIT;
				break;
			case 1:
				message = Constant.TIME_OUT_HIT;
				break;
			case 2:
				message = Constant.CHEAT_HIT;
				break;
			case 3:
				message = Constant.CHEAT_HIT;
				break;
			default:
				message = Constant.SAVE_HIT;
				break;
			}
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									userinfo.edit()
											.putBoolean("is_auto_stop", false)
											.commit();
								}
							}).show();
			// Cleared right after the dialog is shown, not only on OK, so the notice appears once
			// even if the dialog is closed another way.
			userinfo.edit().putBoolean("is_auto_stop", false).commit();
		}
		member_id = userinfo.getString("member_id", "");
		// The default "4" makes onStart skip the company banner request.
		user_type = userinfo.getString("user_type", "4");
		company_id = userinfo.getString("company_id", "");
		company_banner = userinfo.getString("company_banner", "");
		birth = userinfo.getString("birth", "1980");
		weight = userinfo.getString("weight", "70.0");
		height = userinfo.getString("height", "170");
		sex = userinfo.getString("sex", "1");
		log.i("birth" + birth);
		// Age is the current year minus the first four characters of birth, so birth must begin
		// with a four-digit year; a current year 40 past the birth year gives age 40.
		int age = Integer.valueOf(TimeUtil.getStringNowYear()).intValue()
				- Integer.valueOf(birth.substring(0, 4)).intValue();
		weight_number = Float.valueOf(weight);
		height_number = Integer.valueOf(height);
		// Sex "1" uses the first formula and any other value the second. With weight 70.0, height
		// 170 and age 40: 959 + 850 − 272 + 66 = 1603; the other branch gives 672 + 306 − 188 +
		// 655 = 1445. The int cast truncates.
		if (sex.equals("1")) {
			BMR = (int) (13.7 * (weight_number) + 5 * height_number - 6.8
					* age + 66);
		} else {
			BMR = (int) (9.6 * (weight_number) + 1.8 * height_number - 4.7
					* age + 655);
		}
		log.i("sex为" + sex);
		log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
		log.i("birth为" + birth);
		log.i("weight_number为" + weight_number);
		log.i("height_number为" + height_number);
		log.i("age为" + age);
		log.i("BMR为" + BMR);

		// 语音播报
		actionSummaryTable = new ActionSummaryTable(this);
		// Per-member sound setting from the summary table; a null or empty value counts as "1",
		// which turns sound on.
		String voice = actionSummaryTable.queryVoice(member_id);
		
		if (voice == null || voice.equals("")) {
			voice = "1";
		}
		
		sound_info = this.getSharedPreferences("sound_info", 0);
		welcome = sound_info.getString("welcome", "0");
		now_date = TimeUtil.getStringNowDate();
		login_date = sound_info.getString("login_date", "");
		// With sound on, the first launch plays the welcome clip and sets welcome to "1". Later
		// launches play the login-again clip at most once per date, tracked by login_date. A
		// stored date that is not ten characters long counts as missing, and the first-launch
		// branch stores no login_date, so the next launch still plays the login-again clip.
		if (voice.equals("1")) {
			if (welcome.equals("0")) {
				// The player is kept in mMediaPlayer so onPause can release it.
				new Thread(new Runnable() {
					public void run() {
						mMediaPlayer = MediaPlayer.create(MenuActivity.this,R.raw.welcome);
						mMediaPlayer.start();
					}
				}).start();
				// 信息日期更新
				sound_info.edit().putString("welcome", "1").commit();
			} else {
				if (login_date == null || login_date.length() != 10) {
					// 信息日期更新
					sound_info.edit().putString("login_date",now_date).commit();
					playMediaThread();
				} else {
					if (!login_date.equals(now_date)) {
						// 信息日期更新
						sound_info.edit().putString("login_date", now_date).commit();
						playMediaThread();
					}
				}
			}
		}

		// An empty, missing or literal "null" company_banner falls back to the four local
		// drawables. One name shows a single ImageView loaded from banner_url_pre + company_id +
		// "/" + name; two or more fill the flipper, e.g. "x.jpg;y.jpg" gives bannerNumeber 2 and
		// the flipper path.
		if (company_banner == null || company_banner.length() == 0|| company_banner.equals("null")) {
			imageResId = new int[] { R.drawable.a, R.drawable.b,R.drawable.c,R.drawable.d };
			isViewFliper = true;
			myViewFlipper.setOnTouchListener(this);
			showAdvertisementBanner();
			iv_banner.setVisibility(View.GONE);
			log.i("company_banner为空");
		} else {
			bannerArray = company_banner.split(";");
			bannerNumeber = bannerArray.length;
			if (bannerNumeber == 1) {
				log.i("只有一张图片");
				log.i("bannerArray[0]" + bannerArray[0]);
				isViewFliper = false;
				myViewFlipper.setVisibility(View.GONE);
				iv_banner.setVisibility(View.VISIBLE);
				App.getIns().display(banner_url_pre+company_id+"/"+ bannerArray[0],iv_banner, options);
			} else {
				log.i("有多张图片");
				log.i("bannerArray[0]" + bannerArray[0]);
				log.i("bannerArray[1]" + bannerArray[1]);
				iv_banner.setVisibility(View.GONE);
				isViewFliper = true;
				myViewFlipper.setVisibility(View.VISIBLE);
				myViewFlipper.setOnTouchListener(this);
				showAdvertisementBannerFromNetWork();
			}
		}
		// 显示城市天气信息
		sPreferences = getSharedPreferences("weather_info", 0);
		city_name = sPreferences.getString("city", "");
		tianqi_text = sPreferences.getString("tianqi", "");
		temperature = sPreferences.getString("temperature", "");
		pm25 = sPreferences.getString("pm25", "");

		tv_pm25.setText("PM2.5 " + pm25);
		myLocation.setText(city_name + "  " + tianqi_text);
		tv_temp.setText(temperature + "°");
		// 版本检测
		version = App.getIns().getVersionName();
		// The version check and the point log below run only when a network connection is
		// reported.
		if (NetWorkUtil.netWorkConnection(this)) {
			SharedPreferences version_check_info = this.getSharedPreferences("version_check_info",0);
			now_date = TimeUtil.getStringNowDate();
			log.i("version_check_info.getString(version_check_date)为"
					+ version_check_info.getString("version_check_date", ""));
			version_check_date = version_check_info.getString("version_check_date", "");
			// The date is stored before the request starts, so the check runs at most once per
			// date even if the request fails; a stored value not ten characters long counts as no
			// previous check.
			if (version_check_date == null || version_check_date.length() != 10) {
				// 信息日期更新
				version_check_info.edit().putString("version_check_date", now_date).commit();
				detectVersionThread();
			} else {
				if (!version_check_date.equals(now_date)) {
					// 信息日期更新
					version_check_info.edit().putString("version_check_date", now_date).commit();
					detectVersionThread();
				}
			}
			
			// 日志(测试)
			new Thread(new Runnable() {
			    public void run() {
			        try {
			            FileLog fLog = new FileLog();
			            fLog.clear();
			            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			            float total = 0;
			            ActionDetailTable actionDetailTable = new ActionDetailTable(MenuActivity.this);
			            ArrayList<ActionDetail> queryData = actionDetailTable.queryData("1406465360804");
			            ActionDetail last = null;
			            int speed_ten = 0; //超过10米/秒的点的数量
			            for (ActionDetail ad : queryData) {
			                if (last != null) {
			                    float distance = AMapUtils.calculateLineDistance(AMapUtil.convertToLatLng(new LatLonPoint(ad.getLat(), ad.getLon())), AMapUtil.convertToLatLng(new LatLonPoint(last.getLat(), last.getLon())));
			                    // The millisecond difference is truncated to whole seconds; two
			                    // points in the same second give 0, and distance/time is then
			                    // infinite for a positive distance (counted as over 10) or NaN for
			                    // zero distance (not counted).
			                    long time = (sdf.parse(ad.getRecord_time()).getTime() - sdf.parse(last.getRecord_time()).getTime()) / 1000;
			                    total += distance;
			                    if (distance/time > 10) {
			                        speed_ten ++;
			                    }
			                    fLog.logln("action_id = " + ad.getAction_id() + ", record_no = " + ad.getRecord_no() + ", record_time = " + ad.getRecord_time() + ", lat = " + ad.getLat() + ", lon = " + ad.getLon() + ", distance = " + distance + ", 用时：" + time + "秒, 速度：" + (distance/time) + "米/秒, 已运动" + total + "米" + "\r\n");
			                }
			                else {
			                    fLog.logln("action_id = " + ad.getAction_id() + ", record_no = " + ad.getRecord_no() + ", record_time = " + ad.getRecord_time() + ", lat = " + ad.getLat() + ", lon = " + ad.getLon() + "\r\n");
			                }
			                last = ad;
			            }
			            fLog.logln("total = " + total + ", 共有" + queryData.size() + "个点, 其中超过10米/秒的点有" + speed_ten + "个.");
			        }
			        catch (Exception e) {
			        }
			    }
			}).start();
			
		}
		
	}

	/**
	 * Plays the login-again clip on its own thread, replacing mMediaPlayer.
	 */
	private void playMediaThread() {
		new Thread(new Runnable() {
			public void run() {
				mMediaPlayer = MediaPlayer.create(MenuActivity.this,R.raw.loginagain);
				mMediaPlayer.start();
			}
		}).start();
	}

	/**
	 * Posts the device and current version name. Result "2" stores the optional content text in
	 * update_content and sends message 4, so the dialog is built on the main thread. "1", "9",
	 * other codes, a null response and exceptions send no message.
	 */
	private void detectVersionThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("device", "Android"));
					parameters.add(new BasicNameValuePair("version", version));
					String strResult = HttpUtil.post(Constant.TIME_OUT,Constant.TIME_OUT, url_detectversion, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						final JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("1")) {
							return;
						}
						else if(result.equals("2")){
							JSONObject data = result_json.getJSONObject("data");
							if(data.has("content")){
								update_content = data.getString("content");
							}else{
								update_content = "";
							}
							Message message = Message.obtain();
							message.what = 4;
							mHandler.sendMessage(message);
						} else if(result.equals("9")){
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log.i("onDestroy");
		// Unregisters from the App activity list that onCreate added it to.
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the article linked to the displayed image with its id and title; it does nothing
		// for local or cached banners or when that image's link id is "null".
		case R.id.btn_banner_detail_menu:
            if (isCompanyBanner == true) {
            	if (arrBannerLinkId[myViewFlipper.getDisplayedChild()].equals("null")) {
                	return ;
                }
            	Intent intent = new Intent();
            	intent.putExtra("paper_id", arrBannerLinkId[myViewFlipper.getDisplayedChild()]);
            	intent.putExtra("paper_title", arrBannerTitle[myViewFlipper.getDisplayedChild()]);
            	intent.putExtra("is_menu", true);
            	intent.setClass(MenuActivity.this, HealthPaperDetailActivity.class);
            	startActivity(intent);
            }
			break;
		// Each of the four tiles opens its own screen with an explicit intent.
		case R.id.btn_health_race_menu:
			Intent intent_health_race = new Intent();
			intent_health_race.setClass(MenuActivity.this,HealthRaceActivity.class);
			startActivity(intent_health_race);
			break;
		case R.id.btn_health_paper_menu:
			Intent intent_health_paper = new Intent();
			intent_health_paper.setClass(MenuActivity.this,AboutHealthPaperActivity.class);
			startActivity(intent_health_paper);
			break;
		case R.id.btn_health_call_menu:
			Intent intent_health_test = new Intent();
			intent_health_test.setClass(MenuActivity.this,HealthEvaluationActivity.class);
			startActivity(intent_health_test);
			break;
		case R.id.btn_health_me_menu:
			Intent intent_me = new Intent();
			intent_me.setClass(MenuActivity.this, MeActivity.class);
			startActivity(intent_me);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and applies results posted by worker threads: 1 advances the banner,
	 * 3 redraws weather and may warn about pollution, 4 shows the update dialog, 5 rebuilds the
	 * company banner. Code 6, sent by getCompanyBannerThread on failure, matches no case and has
	 * no effect.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showNext();
				break;
			case 3:
				// The text comes from preferences, but the warning below parses the pm25 field,
				// which onCreate or getWeather set.
				tv_pm25.setText("PM2.5 " + sPreferences.getString("pm25", ""));
				myLocation.setText(sPreferences.getString("city", "") + "  "
						+ sPreferences.getString("tianqi", ""));
				tv_temp.setText(sPreferences.getString("temperature", "") + "°");
				// 天气提示
				sPreferences = getSharedPreferences("weather_info", 0);
				now_date = TimeUtil.getStringNowDate();
				int pm25_number;
				// A non-numeric or empty pm25 ends this case before info_date is touched.
				try {
					pm25_number = Integer.parseInt(pm25);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}
				// The warning appears at most once per date through info_date. A reading below 150
				// also stores today's date, so a reading of 80 early in the day followed by 160
				// later that day shows no warning.
				if (pm25_number >= 150) {
					info_date = sPreferences.getString("info_date", "");
					if (info_date == null || info_date.length() != 10) {
						sPreferences.edit().putString("info_date", now_date).commit();
						new AlertDialog.Builder(MenuActivity.this)
						.setTitle("天气提醒")
						.setMessage("今天外面空气污染有点严重,为了您的健康,尽量减少在户外活动的时间呦!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
					} else {
						if (!info_date.equals(now_date)) {
							// 信息日期更新
							sPreferences.edit().putString("info_date", now_date).commit();
							new AlertDialog.Builder(MenuActivity.this)
									.setTitle("天气提醒")
									.setMessage(
											"今天外面空气污染有点严重,为了您的健康,尽量减少在户外活动的时间呦!")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show();
						}
					}
				}else{
					sPreferences.edit().putString("info_date", now_date).commit();
				}
				break;
			case 4:
				// Empty or missing content falls back to Constant.NOT_NEWVERSION as the message;
				// either way the positive button opens the download page in a browser.
				if (update_content != null && update_content.length() > 0) {
					dialog_title = "更新咯~";
					diaolg_content = update_content;
				} else {
					dialog_title = "提示";
					diaolg_content = Constant.NOT_NEWVERSION;
				}
				new AlertDialog.Builder(MenuActivity.this)
						.setTitle(dialog_title)
						.setMessage(diaolg_content)
						.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://downloads.example/vhealth"));
								startActivity(intent);
							}
						})
						.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			case 5:
				// The image, link-id and title strings are split into arrays that are indexed
				// together by the displayed child, one entry per image: a missing link id is
				// "null" (no article). Without banner the current banners stay.
				if (banner == null) {
					break;
				}
				arrBanner = banner.split(";");
				arrBannerNumber = arrBanner.length;
				// For example, banner "a.jpg;b.jpg;c.jpg" with banner_link_id "12;;" splits to
				// ["12"], because split drops trailing empty strings. That is padded to ["12",
				// null, null], and the loop below makes it ["12", "null", "null"].
				arrBannerLinkId = Arrays.copyOf((banner_link_id == null ? "" : banner_link_id).split(";"), arrBannerNumber);
				arrBannerTitle = Arrays.copyOf((banner_title == null ? "" : banner_title).split(";"), arrBannerNumber);
				for (int i = 0; i < arrBannerNumber; i++) {
					if (arrBannerLinkId[i] == null || arrBannerLinkId[i].length() == 0) {
						arrBannerLinkId[i] = "null";
					}
				}
				// One image uses the single ImageView and empties the flipper; showNext needs more
				// than one child, so auto-scroll ticks then do nothing.
				if (arrBannerNumber == 1) {
					log.i("只有一张图片");
					log.i("arrBanner[0]" + arrBanner[0]);
					isViewFliper = false;
					myViewFlipper.removeAllViews();
					myViewFlipper.setVisibility(View.GONE);
					iv_banner.setVisibility(View.VISIBLE);
					App.getIns().display(banner_url_pre+company_id+"/"+ arrBanner[0],iv_banner, options);
				} else {
					log.i("有多张图片");
					iv_banner.setVisibility(View.GONE);
					isViewFliper = true;
					myViewFlipper.setVisibility(View.VISIBLE);
					myViewFlipper.setOnTouchListener(MenuActivity.this);
					showCompanyBannerFromNetWork();
				}
				break;
			case 9:
				int pageNum = (Integer) msg.obj;
				break;
			}
		}

	};

	/**
	 * Requests this company's banners. Result "8" copies the data's banner, banner_link_id and
	 * banner_title when present and sends 5; result "9", a null response or any exception sends 6;
	 * other codes send nothing.
	 */
	private void getCompanyBannerThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("company_id", company_id));
					log.e("return from server is " + company_id);
					String strResult = HttpUtil.post(Constant.TIME_OUT,Constant.TIME_OUT, url_getCompanyBanner,parameters);
					log.e("url_getCompanyBanner server is " + strResult);
					if (strResult != null) {
						final JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							JSONObject jsonObject = result_json.getJSONObject("data");
							log.e(jsonObject.toString());
							if (jsonObject.has("banner")) {
								banner = jsonObject.getString("banner");
							}
							if (jsonObject.has("banner_link_id")) {
								banner_link_id = jsonObject.getString("banner_link_id");
							}
							if (jsonObject.has("banner_title")) {
								banner_title = jsonObject.getString("banner_title");
							}
							Message message = Message.obtain();
							message.what = 5;
							mHandler.sendMessage(message);
						} else if (result.equals("9")) {
							Message message = Message.obtain();
							message.what = 6;
							mHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 6;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 6;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Runs every five seconds after a three-second delay on the scheduler thread and only posts
	 * message 1, because views must be changed on the main thread. After a manual swipe (interrupt
	 * false) it restores interrupt and sleeps two seconds first, which delays that flip.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			if (interrupt) {
				synchronized (myViewFlipper) {
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			} else {
				interrupt = true;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (myViewFlipper) {
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Uploads the last fix with member id, fix time, OS release, app version and brand_model. The
	 * reply code is stored in result but triggers nothing further, and failures are only printed.
	 */
	private void cloudThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					parameters.add(new BasicNameValuePair("gps_lon", String.valueOf(gps_lon)));
					parameters.add(new BasicNameValuePair("gps_lat", String.valueOf(gps_lat)));
					parameters.add(new BasicNameValuePair("gps_time", gps_time));
					
					parameters.add(new BasicNameValuePair("os_version", android.os.Build.VERSION.RELEASE));
					parameters.add(new BasicNameValuePair("app_version", version));
					parameters.add(new BasicNameValuePair("brand", Build.BRAND + "_" + Build.MODEL));
					
					log.i("os_version为" +android.os.Build.VERSION.RELEASE );
					log.i("SDK版本为" +android.os.Build.VERSION.SDK_INT );
					log.i("app_version为" + version);
					log.i("brand为" + Build.BRAND + "_" + Build.MODEL);
					String strResult = HttpUtil.post(Constant.TIME_OUT,Constant.TIME_OUT, url_updateGPS, parameters);
					if (strResult != null) {
						final JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
						} else if (result.equals("9")) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * The plain Location callbacks are empty; fixes are handled in the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Stores the first non-null fix, stops location updates so this runs once per onStart, and
	 * uploads the fix. If weather was already fetched on today's date (update_time), message 3
	 * redraws from the cache; otherwise getWeather fetches it.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			gps_lat = location.getLatitude();
			gps_lon = location.getLongitude();
			gps_time = AMapUtil.convertToTime(location.getTime());
			log.i("gps_lat为" + gps_lat);
			log.i("gps_lon为" + gps_lon);
			log.i("gps_time为" + gps_time);
			stopLocation();
			cloudThread();
			
			if (TimeUtil.getStringNowDate().equals(sPreferences.getString(
					"update_time", ""))) {
				mHandler.sendEmptyMessage(3);
			} else {
				getWeather();
			}
		}
	}

	/**
	 * Reverse-geocodes the fix only to build a log line, then requests weather for "lat:lon" with
	 * a 5 second connect timeout, reading only the first line of the reply as JSON. With status OK
	 * it takes city name, temperature, text and city AQI from each weather entry, the last entry
	 * winning, stores them with today's date and sends 3. Missing keys keep the previous values.
	 */
	public void getWeather() {
		new Thread(new Runnable() {
			public void run() {
				try {
					log.e("getWeather start");
					String latLongString = "";
					List<Address> addList = null;
					Geocoder ge = new Geocoder(MenuActivity.this);
					try{
						// An IOException from the geocoder is printed and leaves addList null,
						// which only empties the log line.
						addList = ge.getFromLocation(gps_lat, gps_lon, 1);
					}catch(IOException e){
						e.printStackTrace();
					}
					  if (addList != null && addList.size() > 0) {  
						    for (int i = 0; i < addList.size(); i++) {  
						      Address ad = addList.get(i);   
						      latLongString += "\n";  
						      latLongString += ad.getCountryName() + ";"  
						          + ad.getLocality();  
						    }  
						  } 
					log.e("latLongString = " + latLongString);
					String path = "http://api.thinkpage.cn/v2/weather/all.json?city=" + gps_lat
							+ ":" + gps_lon
							+ "&language=zh-chs&unit=c&aqi=city&key=YOUR_API_KEY";
					URL url = new URL(path);
					HttpURLConnection cn = (HttpURLConnection) url
							.openConnection();
					cn.setConnectTimeout(5000);
					cn.setRequestMethod("GET");
					InputStreamReader in = new InputStreamReader(cn.getInputStream());
					BufferedReader bu = new BufferedReader(in);
					String line = bu.readLine().toString();
					bu.close();
					in.close();
					JSONObject item = new JSONObject(line);
					if (item.has("status")) {
						String status = item.getString("status");
						if ("OK".equals(status)) {
							JSONArray jsitem1 = item.getJSONArray("weather");
							for (int i = 0; i < jsitem1.length(); i++) {
								JSONObject jsitem2 = jsitem1.getJSONObject(i);
								if (jsitem2.has("city_name")) {
									city_name = jsitem2.getString("city_name");
								}
								if (jsitem2.has("now")) {
									JSONObject jsitem3 = jsitem2.getJSONObject("now");
									if (jsitem3.has("temperature")) {
										temperature = jsitem3.getString("temperature");
									}
									if (jsitem3.has("text")) {
										tianqi_text = jsitem3.getString("text");
									}
									// air_quality and its city object may be JSON null; both are
									// checked with isNull, so a missing AQI leaves pm25 unchanged.
									if (jsitem3.has("air_quality") && !jsitem3.isNull("air_quality")) {
										JSONObject jsitem4 = jsitem3.getJSONObject("air_quality");
										if (jsitem4.has("city") && !jsitem4.isNull("city")) {
											JSONObject jsitem5 = jsitem4.getJSONObject("city");
											if (jsitem5.has("aqi")) {
												pm25 = jsitem5.getString("aqi");
											}
										}
									}
								}
							}
							Editor editor = sPreferences.edit();
							// update_time is what onLocationChanged compares with today to skip
							// the next fetch.
							editor.putString("update_time",TimeUtil.getStringNowDate());
							editor.putString("city", city_name);
							editor.putString("tianqi", tianqi_text);
							editor.putString("temperature", temperature);
							editor.putString("pm25", pm25);
							editor.commit();
							Message message = Message.obtain();
							message.what = 3;
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Recomputes steps and calories for the action records returned by queryBigSteps(1000000),
	 * using the onCreate BMR formulas with freshly read profile values. Calories are distance *
	 * BMR * K and steps are distance * 230000 / height, both truncated and written back per action
	 * id.
	 */
	class CorrectionThread extends Thread {

		@Override
		public void run() {
			SharedPreferences userinfo = MenuActivity.this.getSharedPreferences("user_info", 0);
			String birth = userinfo.getString("birth", "1980");
			String weight = userinfo.getString("weight", "70.0");
			String height = userinfo.getString("height", "170");
			String sex = userinfo.getString("sex", "1");
			int age = Integer.valueOf(TimeUtil.getStringNowYear()).intValue()
					- Integer.valueOf(birth.substring(0, 4)).intValue();
			float weight_number = Float.valueOf(weight);
			int height_number = Integer.valueOf(height);
			int BMR = 0;
			if (sex.equals("1")) {
				BMR = (int) (13.7 * (weight_number) + 5 * height_number - 6.8
						* age + 66);
			} else {
				BMR = (int) (9.6 * (weight_number) + 1.8 * height_number - 4.7
						* age + 655);
			}
			ActionLstTable actionLstTable = new ActionLstTable(
					MenuActivity.this);
			List<ActionLst> queryBigSteps = actionLstTable
					.queryBigSteps(1000000);
			for (ActionLst ac : queryBigSteps) {
				int seconds = ac.getSeconds();
				// Speed is distance*1000/seconds scaled by 3.6. K is 0.042 up to 6, 0.045 up to
				// 8.5, 0.048 up to 10.5 and 0.038 above; e.g. distance 3 over 1000 seconds gives
				// 10.8, so K is 0.038.
				float average_speed = (ac.getDistance() * 1000 / seconds) * 3.6f;
				double K = 0;
				if (average_speed <= 6.0f) {
					K = 0.042;
				} else if (average_speed > 6.0f
						&& average_speed <= 8.5) {
					K = 0.045;
				} else if (average_speed > 8.5
						&& average_speed <= 10.5) {
					K = 0.048;
				} else if (average_speed > 10.5) {
					K = 0.038;
				}
				float distance = ac.getDistance();
				// With BMR 1603 and distance 3: 4809 * 0.038 = 182.7, stored as 182; steps are 3 *
				// 230000 / 170 = 4058.8, stored as 4058.
				float burn_first = distance * BMR;
				double burn_second = burn_first * K;
				int calorie = Double.valueOf(burn_second).intValue();
				float step_number_first = distance * 230000.0f;
				float step_number_second = step_number_first / height_number;
				int step_number = Float.valueOf(step_number_second).intValue();
				actionLstTable.updateDataOnePeople(ac.getAction_id(),
						step_number, calorie);
			}
		}

	}
	/**
	 * Fills the flipper with one full-size image per local drawable and a matching radio dot per
	 * image, checks the first dot and schedules ScrollTask every five seconds after three.
	 */
	private void showAdvertisementBanner() {
		isCompanyBanner = false;
		myViewFlipper.removeAllViews();
		mTopPage.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		int length = imageResId.length;
		for (int i = 0; i < length; i++) {
			ImageView child = new ImageView(this);
			child.setLayoutParams(lp);
			child.setScaleType(ImageView.ScaleType.FIT_XY);
			child.setBackgroundResource(imageResId[i]);
			myViewFlipper.addView(child);
		}

		// Dots are 25 x 25 pixels, one per image, so dot index equals flipper child index.
		ViewGroup.LayoutParams lpDot = new ViewGroup.LayoutParams(25, 25);
		for (int i = 0; i < length; i++) {
			RadioButton dot = new RadioButton(this);
			dot.setButtonDrawable(R.drawable.res_radio_home_page);
			dot.setGravity(Gravity.CENTER);
			dot.setLayoutParams(lpDot);
			dot.setEllipsize(TruncateAt.MARQUEE);
			dot.setPadding(0, 0, 0, 0);
			mTopPage.addView(dot);
		}
		changeshowNextBanner(0);
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,TimeUnit.SECONDS);

	}
	/**
	 * Same layout as showAdvertisementBanner, but each image is loaded from banner_url_pre +
	 * company_id + "/" + the cached name.
	 */
	private void showAdvertisementBannerFromNetWork() {
		isCompanyBanner = false;
		myViewFlipper.removeAllViews();
		mTopPage.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		int length = bannerNumeber;
		for (int i = 0; i < length; i++) {
			ImageView child = new ImageView(this);
			child.setLayoutParams(lp);
			child.setScaleType(ImageView.ScaleType.FIT_XY);
			App.getIns().display(banner_url_pre+company_id+"/"+bannerArray[i], child,options);
			myViewFlipper.addView(child);
		}

		ViewGroup.LayoutParams lpDot = new ViewGroup.LayoutParams(25, 25);
		for (int i = 0; i < length; i++) {
			RadioButton dot = new RadioButton(this);
			dot.setButtonDrawable(R.drawable.res_radio_home_page);
			dot.setGravity(Gravity.CENTER);
			dot.setLayoutParams(lpDot);
			dot.setEllipsize(TruncateAt.MARQUEE);
			dot.setPadding(0, 0, 0, 0);
			mTopPage.addView(dot);
		}
		changeshowNextBanner(0);
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,TimeUnit.SECONDS);

	}

	/**
	 * Rebuilds the flipper from the server banner arrays and marks it as a company banner.
	 * ScrollTask is scheduled here only when the executor has been shut down, so a rebuild while
	 * the executor runs keeps its existing task.
	 */
	private void showCompanyBannerFromNetWork() {
		isCompanyBanner =true;
		myViewFlipper.removeAllViews();
		mTopPage.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		int length = arrBannerNumber;
		for (int i = 0; i < length; i++) {
			ImageView child = new ImageView(this);
			child.setLayoutParams(lp);
			child.setScaleType(ImageView.ScaleType.FIT_XY);
			App.getIns().display(banner_url_pre+company_id+"/"+arrBanner[i], child,options);
			myViewFlipper.addView(child);
		}

		ViewGroup.LayoutParams lpDot = new ViewGroup.LayoutParams(25, 25);
		for (int i = 0; i < length; i++) {
			RadioButton dot = new RadioButton(this);
			dot.setButtonDrawable(R.drawable.res_radio_home_page);
			dot.setGravity(Gravity.CENTER);
			dot.setLayoutParams(lpDot);
			dot.setEllipsize(TruncateAt.MARQUEE);
			dot.setPadding(0, 0, 0, 0);
			mTopPage.addView(dot);
		}
		changeshowNextBanner(0);
		if (isViewFliper) {
			if (scheduledExecutorService == null) {
				log.i("scheduledExecutorService == null");
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
						TimeUnit.SECONDS);
			} else if (scheduledExecutorService != null
					&& scheduledExecutorService.isShutdown()) {
				log.i("scheduledExecutorService != null&&scheduledExecutorService.isShutdown() == true");
				scheduledExecutorService = Executors
						.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
						TimeUnit.SECONDS);
			}
		}
		// arrBannerLinkId has one entry per image, so the displayed child index selects the link
		// id that decides whether the detail button shows.
		if (arrBannerLinkId[myViewFlipper.getDisplayedChild()].equals("null")) {
			btn_banner_detail_menu.setVisibility(View.GONE);
		}
		else {
			btn_banner_detail_menu.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Unless a run is in progress, requests network-based updates (GPS off) every 5000 ms or 10
	 * metres; the first fix stops them. After onPause shut the executor down, a new one is created
	 * and ScrollTask scheduled; on the first start the executor from onCreate is still live and
	 * already scheduled, so nothing is added.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		log.i("onStart()");
		if (!Constant.getInMotion()) {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.setGpsEnable(false);
			mAMapLocManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
		interrupt = true;
		if (NetWorkUtil.netWorkConnection(this)&&!user_type.equals("4")) {
			if (isViewFliper) {
				if (scheduledExecutorService == null) {
					log.i("scheduledExecutorService == null");
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
							TimeUnit.SECONDS);
				} else if (scheduledExecutorService != null
						&& scheduledExecutorService.isShutdown()) {
					log.i("scheduledExecutorService != null&&scheduledExecutorService.isShutdown() == true");
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
							TimeUnit.SECONDS);
				}
			}
			// Fetched only with a network connection and a user_type other than "4"; the result
			// arrives as message 5 or 6.
			getCompanyBannerThread();
		} else {
			if (isViewFliper) {
				if (scheduledExecutorService == null) {
					log.i("scheduledExecutorService == null");
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
							TimeUnit.SECONDS);
				} else if (scheduledExecutorService != null
						&& scheduledExecutorService.isShutdown()) {
					log.i("scheduledExecutorService != null&&scheduledExecutorService.isShutdown() == true");
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
							TimeUnit.SECONDS);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops location, releases the last media player and shuts down the scroll executor; onStart
	 * restarts location and scrolling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
		if (mMediaPlayer!=null) {
			mMediaPlayer.release();
		}
		if (scheduledExecutorService!=null) {
			scheduledExecutorService.shutdown();
		}
		log.i("onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		log.i("onStop()");
	}

	/**
	 * A horizontal drag between down and up flips the banner.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDx = event.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		case MotionEvent.ACTION_UP: {
			float dx = event.getX();
			dx = dx - mDx;
			mDx = 0;
			// More than 70 pixels either way flips: down at 300 and up at 200 gives −100 and shows
			// the next image, while a drag of 40 is ignored. Setting interrupt false makes the
			// next scheduled tick wait two seconds.
			if (dx > 70) {
				showPrev();
				interrupt = false;
			} else if (dx < -70) {
				showNext();
				interrupt = false;
			}
			break;
		}
		default:
			return false;
		}
		// Returning true for down, move and up keeps the gesture on this view, so the up event
		// arrives here.
		return true;
	}

	@Override
	public void onUndo(Parcelable token) {
	}

	/**
	 * Removes this listener and destroys the manager, then nulls it, so later calls skip the
	 * manager calls.
	 */
	private void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * ActionSheet item 0 starts a call to Constant.HEALTHCALL; other indexes do nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:
			Intent intent_health_call = new Intent("android.intent.action.CALL",Uri.parse("tel:" + Constant.HEALTHCALL));
			startActivity(intent_health_call);
			break;
		}
	}

	/**
	 * Flips only with more than one child and attaches animationListener to the in-animation so
	 * the detail button updates after the flip; the dot follows the new displayed child.
	 */
	private void showNext() {
		if (myViewFlipper.getChildCount() > 1) {
			int in = R.anim.push_left_in;
	        int out = R.anim.push_left_out;
			Animation inAnimation = AnimationUtils.loadAnimation(this, in);  
            inAnimation.setAnimationListener(animationListener); 
			myViewFlipper.setInAnimation(inAnimation);
			myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));  
			myViewFlipper.showNext();
			changeshowNextBanner(myViewFlipper.getDisplayedChild());
		}
	}

	private void showPrev() {
		if (myViewFlipper.getChildCount() > 1) {
			int in = R.anim.push_right_in;
	        int out = R.anim.push_right_out;
	        Animation inAnimation = AnimationUtils.loadAnimation(this, in);  
            inAnimation.setAnimationListener(animationListener); 
			myViewFlipper.setInAnimation(inAnimation);
			myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, out));  
			myViewFlipper.showPrevious();
			changeshowNextBanner(myViewFlipper.getDisplayedChild());
		}
	}
	/**
	 * Checks the dot at position, and the RadioGroup unchecks the others; a position with no dot
	 * yields null and is ignored.
	 */
	private void changeshowNextBanner(int position) {
		RadioButton checkRadioButton = (RadioButton) mTopPage.getChildAt(position);
		if (checkRadioButton != null) {
			checkRadioButton.setChecked(true);
		}
	}

	/**
	 * Back finishes the activity and still passes the key on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			log.i("KEYCODE_BACK");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
