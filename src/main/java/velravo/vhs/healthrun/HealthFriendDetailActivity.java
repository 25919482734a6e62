/*
 * Shows another runner's profile and their most recent run on a map, and lets the user greet them
 * or open a chat with them. onCreate and onNewIntent read nickname and runner_id from the intent.
 * initData then resets the panels, picks the endpoints and starts GetFriendDetailThread. That
 * thread posts the request, stores the parsed reply in the activity's fields and trail list, and
 * signals mHandler with a numeric code. Code 1 fills the views and calls getDrawMap; codes 2 and 3
 * show the layout_nearper retry panel, and tapping it fetches again. The greeting button starts
 * GreetThread or opens FriendChatActivity depending on friend_flg.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutInfoLon;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康好友详情
 */
public class HealthFriendDetailActivity extends Activity implements
		View.OnClickListener {

	private Button btn_back;
	/**
	 * Its label is set in the handler from friend_flg, and a click either sends a greeting or
	 * opens the chat.
	 */
	private Button btn_dzh;

	private ImageView iv_head_info;
	private TextView tv_info_nicheng;
	private TextView tv_sex;
	private TextView tv_sign;

	private TextView tv_run_info;
	private TextView tv_run_time;
	private ImageView iv_no_gps;
	private MapView map_movement_runningInfo;
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象

	private String url_Info;
	private String url_Greet;

	/**
	 * The runner whose profile is shown; it comes from the intent extras and is sent in both
	 * requests.
	 */
	private String runner_id;
	private String group_id;
	/**
	 * The signed-in user's id, read from the "user_info" preferences in initData and sent as the
	 * requesting member.
	 */
	private String member_id;
	private String nickname;
	private String sex;
	private String sign;
	private String lasttime;
	private String distance;
	private String runtime;
	/**
	 * "1" means the runner is already a friend (the button opens chat) and "0" means a greeting
	 * can be sent; the handler turns any other value into "0" once data has loaded.
	 */
	private String friend_flg;
	private String runner_pic;

	/**
	 * Built by handler case 1 from runner_id and runner_pic, then reused by the avatar click to
	 * open the full-size picture.
	 */
	private String runner_url;

	private DisplayImageOptions options;

	/**
	 * Relat_info is shown while loading, layout_nearper is the retry panel after a failure, and
	 * relat_quxian holds the loaded content; each handler case sets all three.
	 */
	private RelativeLayout Relat_info;
	private RelativeLayout layout_nearper;
	private RelativeLayout relat_quxian;

	// 轨迹点集合
	private ArrayList<AboutInfoLon> aboutInfoLon_list;

	// 消息类型
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message codes are 1 for details loaded, 2 for a failed or unreadable reply, 3
			// for no connection, 4 for a greeting that threw, and 5 for a text toast carried in
			// msg.obj.
			switch (msg.what) {
			case 1:
				Relat_info.setVisibility(View.GONE);
				layout_nearper.setVisibility(View.GONE);
				relat_quxian.setVisibility(View.VISIBLE);
				// The button label depends on friend_flg, and a missing or unknown flag is
				// normalised to "0" so that the click handler takes the greeting branch.
				if ("1".equals(friend_flg)) {
					btn_dzh.setText("发消息");
				} else {
					btn_dzh.setText("打招呼");
					friend_flg = "0";
				}
				// With a photo name, the avatar is loaded from the runner's upload folder; without
				// one, a built-in head image is chosen by sex.
				if (runner_pic != null && runner_pic.length() > 0 && !runner_pic.equals("")) {
					// DEVELOP_FLG switches between the development host and the production host.
					if (Constant.DEVELOP_FLG) {
						runner_url = "http://192.168.2.114:8080"
								+ "/VHS-RUN//VHS-RUN/uploads/member/"
								+ runner_id + "/" + runner_pic;
					} else {
						runner_url = "http://run-service.example"
								+ "//VHS-RUN/uploads/member/" + runner_id + "/"
								+ runner_pic;
					}
					App.getIns().display(runner_url, iv_head_info, options);
				} else {
					if ("男".equals(sex)) {
						iv_head_info.setImageResource(R.drawable.hear_sex_man);
					} else {
						iv_head_info.setImageResource(R.drawable.head_sex_girl);
					}
				}
				tv_sex.setText(sex);
				if (TextUtils.isEmpty(sign)) {
					tv_sign.setText("");
				} else {
					tv_sign.setText(sign);
				}
				// A last run is shown only if recent_time is non-empty and recent_distance parses
				// to a non-zero number, so "0" or "0.0" shows the never-run text. With no GPS
				// points, a placeholder image replaces the map.
				if (!TextUtils.isEmpty(lasttime)
						&& Float.parseFloat(distance) != 0) {
					if (aboutInfoLon_list.size() == 0) {
						map_movement_runningInfo.setVisibility(View.GONE);
						iv_no_gps.setVisibility(View.VISIBLE);
						iv_no_gps.setImageResource(R.drawable.sport_no_location);
						tv_run_time.setText("最后一次运动是在　" + lasttime);
						tv_run_info.setText("里程" + distance + "公里 ,用时 "
								+ runtime);
					} else {
						iv_no_gps.setVisibility(View.GONE);
						map_movement_runningInfo.setVisibility(View.VISIBLE);
						getDrawMap();
						tv_run_time.setText("最后一次运动是在　" + lasttime);
						tv_run_info.setText("里程" + distance + "公里 ,用时 "
								+ runtime);
					}
				} else {
					map_movement_runningInfo.setVisibility(View.GONE);
					iv_no_gps.setVisibility(View.GONE);
					tv_run_time.setText("还没有运动过!");
					tv_run_info.setText("");
				}
				break;
			// Reached when the reply was null, the result was not "8", or parsing threw; the retry
			// panel becomes tappable.
			case 2:
				Relat_info.setVisibility(View.GONE);
				layout_nearper.setVisibility(View.VISIBLE);
				relat_quxian.setVisibility(View.GONE);
				UndoBarController.show(HealthFriendDetailActivity.this,
						Constant.NETWORK_BAD);
				break;
			// Sent when the worker thread found no network connection before making any request.
			case 3:
				Relat_info.setVisibility(View.GONE);
				layout_nearper.setVisibility(View.VISIBLE);
				relat_quxian.setVisibility(View.GONE);
				UndoBarController.show(HealthFriendDetailActivity.this,
						Constant.CHECK_NETCONNECTION);
				break;
			case 4:
				Toast.makeText(HealthFriendDetailActivity.this,
						"当前网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(HealthFriendDetailActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Reuses this instance for a new runner: it removes and re-adds itself in App's stack, and
	 * clears the markers and polyline of the previous runner before reloading. If the intent is
	 * null, the previous nickname and runner_id stay.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		App.getIns().removeFromStack(HealthFriendDetailActivity.this);
		App.getIns().addToStack(HealthFriendDetailActivity.this);
		if (intent != null) {
			nickname = intent.getStringExtra("nickname");
			runner_id = intent.getStringExtra("runner_id");
		}
		tv_info_nicheng.setText(nickname);
		aMap.clear();
		initData();
	}
	

	/**
	 * The extras are read before initView because initView writes nickname into the title view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend_detail);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nickname = extras.getString("nickname");
			runner_id = extras.getString("runner_id");
		}
		App.getIns().add(this);
		App.getIns().addToStack(HealthFriendDetailActivity.this);
		initView(savedInstanceState);
		initData();
	}

	/**
	 * 初始化布局
	 */
	private void initView(Bundle savedInstanceState) {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_dzh = (Button) findViewById(R.id.btn_dzh);
		map_movement_runningInfo = (MapView) findViewById(R.id.map_movement_runningInfo);
		// The MapView must get onCreate with the saved state before initMapView asks it for its
		// map.
		map_movement_runningInfo.onCreate(savedInstanceState);
		initMapView();
		iv_head_info = (ImageView) findViewById(R.id.iv_head_info);
		tv_info_nicheng = (TextView) findViewById(R.id.tv_info_nicheng);
		iv_no_gps = (ImageView) findViewById(R.id.iv_no_gps);
		tv_info_nicheng.setText(nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_run_time = (TextView) findViewById(R.id.tv_run_time);
		tv_run_info = (TextView) findViewById(R.id.tv_run_info);

		Relat_info = (RelativeLayout) findViewById(R.id.Relat_info);
		layout_nearper = (RelativeLayout) findViewById(R.id.layout_nearper);
		relat_quxian = (RelativeLayout) findViewById(R.id.relat_quxian);

		btn_back.setOnClickListener(this);
		btn_dzh.setOnClickListener(this);
		iv_head_info.setOnClickListener(this);
		layout_nearper.setOnClickListener(this);
	}

	/**
	 * Guarded by aMap == null, so the map is fetched and the UI settings are applied once, even
	 * though onNewIntent reloads data.
	 */
	private void initMapView() {
		if (aMap == null) {
			aMap = map_movement_runningInfo.getMap();
			mUiSettings = aMap.getUiSettings();// 实例化UiSettings类
			mUiSettings.setScaleControlsEnabled(true);

			mUiSettings.setZoomControlsEnabled(true); // 地图放大/缩小控件

			mUiSettings.setCompassEnabled(true); // 罗盘控件

			mUiSettings.setScrollGesturesEnabled(true); // 手动移动手势

			mUiSettings.setZoomGesturesEnabled(true); // 手动放大、缩小手势
			mUiSettings.setTiltGesturesEnabled(true); // 倾斜地图手势

			mUiSettings.setRotateGesturesEnabled(true); // 旋转地图手势

			mUiSettings.setMyLocationButtonEnabled(false); // 隐藏默认的定位按钮
			mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
		}
	}

	/**
	 * Shows the loading panel and creates a fresh trail list, so a reload does not add points to
	 * the previous runner's trail.
	 */
	private void initData() {
		layout_nearper.setVisibility(View.GONE);
		Relat_info.setVisibility(View.VISIBLE);
		relat_quxian.setVisibility(View.VISIBLE);
		aboutInfoLon_list = new ArrayList<AboutInfoLon>();
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		member_id = sp.getString("member_id", null);
		// 初始化参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hear_sex_man)
				.showImageOnFail(R.drawable.hear_sex_man).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The same flag as in the handler chooses the host for both the detail endpoint and the
		// greeting endpoint.
		if (Constant.DEVELOP_FLG) {
			url_Info = "http://192.168.2.114:8080"
					+ "/VHS-RUN/index.php?m=Interface&a=getRunnerDetail";
			url_Greet = "http://192.168.2.114:8080"
					+ "/VHS-RUN/index.php?m=Interface&a=getGreetRequest";
		} else {
			url_Info = "http://run-service.example"
					+ "/index.php?m=Interface&a=getRunnerDetail";
			url_Greet = "http://run-service.example"
					+ "/index.php?m=Interface&a=getGreetRequest";
		}
		// The fetch runs off the main thread, and its result reaches the views only through
		// mHandler.
		new GetFriendDetailThread().start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Tapping the retry panel shows the loading panel again and repeats the fetch.
		case R.id.layout_nearper:
			Relat_info.setVisibility(View.VISIBLE);
			new GetFriendDetailThread().start();
			break;
		case R.id.iv_head_info:
			// The avatar and greeting clicks are ignored while the retry panel is visible.
			if (layout_nearper.getVisibility() != View.VISIBLE) {
				// With a photo, the full picture URL is opened in the picture viewer; otherwise
				// the sex label is passed under the same picture_path key.
				if (runner_pic != null && runner_pic.length() > 0 && !runner_pic.equals("")) {
					Intent intent = new Intent();
					intent.putExtra("picture_path", runner_url);
					intent.setClass(HealthFriendDetailActivity.this,
							ShowRunningPictureActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.open_in, R.anim.open_out);
				} else if (sex != null) {
					Intent intent = new Intent();
					intent.putExtra("picture_path", sex);
					intent.setClass(HealthFriendDetailActivity.this,
							ShowRunningPictureActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.open_in, R.anim.open_out);
				}
			}
			break;
		case R.id.btn_dzh:
			if (layout_nearper.getVisibility() != View.VISIBLE) {

				if (NetWorkUtil.netWorkConnection(HealthFriendDetailActivity.this)) {
					// Only "0" and "1" act, so a flag that is still null before the first load
					// does nothing.
					if ("0".equals(friend_flg)) {
						new GreetThread().start();
					} else if ("1".equals(friend_flg)) {
						// The App-wide about-person list is emptied before the chat opens.
						if (App.getIns().getAboutPersonList().size() > 0) {
							// 清空朋友圈信息列表
							App.getIns().getAboutPersonList().clear();
						}
						Intent friend = new Intent();
						friend.setClass(HealthFriendDetailActivity.this,
								FriendChatActivity.class);
						friend.putExtra("group_id", group_id);
						friend.putExtra("nicheng", nickname);
						friend.putExtra("runner_id", runner_id);
						friend.putExtra("verify_status", "1");
						startActivity(friend);
						overridePendingTransition(R.anim.open_in, R.anim.open_out);
					}
				} else {
					// When offline, the loading panel is hidden and a check-connection bar is
					// shown instead of any request.
					Relat_info.setVisibility(View.GONE);
					UndoBarController.show(HealthFriendDetailActivity.this,
							Constant.CHECK_NETCONNECTION);
				}
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Writes the activity fields from the background thread and then posts a code. Handler case 1
	 * runs after the fields are set, because the message is sent last.
	 */
	public class GetFriendDetailThread extends Thread {
		@Override
		public void run() {
			if (NetWorkUtil.netWorkConnection(HealthFriendDetailActivity.this)) {// 判断网络连接
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					parameters.add(new BasicNameValuePair("runner_id", runner_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Info, parameters);
					if (strResult != null) {
						// 验证成功信息
						JSONObject result_json = new JSONObject(strResult);
						// A result of "8" is the only value treated as success; any other value
						// goes to code 2.
						if (result_json.getString("result").equals("8")) {
							String data = result_json.getString("data");
							JSONObject data_json = new JSONObject(data);
							// Each field is overwritten only when its key is present, so on a
							// reload a missing key keeps the previous runner's value.
							if (data_json.has("friend_flg")) {
								friend_flg = data_json.getString("friend_flg");
							}
							if (data_json.has("group_id")) {
								group_id = data_json.getString("group_id");
							}
							if (data_json.has("photo")) {
								runner_pic = data_json.getString("photo");
							}
							// Sex code "1" and code "2" map to the two labels, and any other value
							// maps to the unset-sex text.
							if (data_json.has("sex")) {
								if ("1".equals(data_json.getString("sex"))) {
									sex = "男";
								} else if ("2".equals(data_json
										.getString("sex"))) {
									sex = "女";
								} else {
									sex = "未设置性别";
								}
							}
							if (data_json.has("sign")) {
								sign = data_json.getString("sign");
							}
							if (data_json.has("recent_time")) {
								lasttime = data_json.getString("recent_time");
							}
							if (data_json.has("recent_distance")) {
								distance = data_json
										.getString("recent_distance");
							}
							// For example, "3725" is parsed to the integer 3725 and formatted by
							// TimeUtil.getTimeForShow; an empty string gives "00:00:00".
							if (data_json.has("recent_seconds")) {
								if (data_json.getString("recent_seconds")
										.length() > 0) {
									runtime = TimeUtil.getTimeForShow(Integer
											.parseInt(data_json
													.getString("recent_seconds")));
								} else {
									runtime = "00:00:00";
								}
							}
							// The points are appended in array order, so getDrawMap treats the
							// first as the start and the last as the end.
							if (data_json.has("recent_gps")) {
								JSONArray jsarraylon = data_json
										.getJSONArray("recent_gps");
								for (int i = 0; i < jsarraylon.length(); i++) {
									JSONObject jsonObj = jsarraylon
											.getJSONObject(i);
									AboutInfoLon aboutInfoLon = new AboutInfoLon();
									if (jsonObj.has("lon")) {
										aboutInfoLon.setLon(jsonObj
												.getDouble("lon"));
									}
									if (jsonObj.has("lat")) {
										aboutInfoLon.setLat(jsonObj
												.getDouble("lat"));
									}
									aboutInfoLon_list.add(aboutInfoLon);
								}
							}
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Removes itself from App's stack before finishing and replaces the default exit animation.
	 */
	@Override
	public void finish() {
		App.getIns().removeFromStack(HealthFriendDetailActivity.this);
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's lifecycle calls forwarded to it, and onPause,
		// onSaveInstanceState and onDestroy below do the same.
		map_movement_runningInfo.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		map_movement_runningInfo.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map_movement_runningInfo.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Takes itself out of App's list, matching the App.getIns().add call in onCreate.
        App.getIns().remove(this);
		map_movement_runningInfo.onDestroy();
	}

	/**
	 * 根据预设的条件绘制轨迹线路
	 */
	public void getDrawMap() {
		if (aboutInfoLon_list.size() == 0) {

			map_movement_runningInfo.setVisibility(View.GONE);
		} else if (aboutInfoLon_list.size() == 1) {
			double geoLng; // 经度
			double geoLat; // 纬度

			geoLng = aboutInfoLon_list.get(0).getLon(); // 经度
			geoLat = aboutInfoLon_list.get(0).getLat(); // 纬度
			// 初始定位点坐标
			LatLng prePoint = AMapUtil.convertToLatLng(new LatLonPoint(geoLat,
					geoLng));
			// LatLonPoint takes latitude first, which is why the stored lon and lat are passed in
			// swapped order.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(prePoint, 16));
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(prePoint).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240))
					.perspective(true).draggable(true));
		} else {
			ArrayList<LatLng> latlng_lst = new ArrayList<LatLng>();
			double geoLng; // 经度
			double geoLat; // 纬度

			for (int i = 0; i < aboutInfoLon_list.size(); i++) {
				geoLng = aboutInfoLon_list.get(i).getLon(); // 经度
				geoLat = aboutInfoLon_list.get(i).getLat(); // 纬度
				LatLng point = AMapUtil.convertToLatLng(new LatLonPoint(geoLat,
						geoLng));
				latlng_lst.add(point);
			}
			// The camera is centred on the first point, and zoom 16 is applied after the markers,
			// matching the single-point case.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng_lst.get(0)));
			// 绘制运动线路
			aMap.addPolyline((new PolylineOptions())
					.addAll(latlng_lst)
					.width(5)
					.setDottedLine(false)
					.geodesic(false)
					.color(Color.argb(255, 255, 0, 0))
					);

			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(latlng_lst.get(0)).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240))
					.perspective(true).draggable(true));
			// Marks the last point in the list as the end of the run, with its own marker colour.
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(latlng_lst.get(latlng_lst.size() - 1))
					.title("终点")
					.icon(BitmapDescriptorFactory.defaultMarker(0))
					.perspective(true).draggable(true));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
		}
	}

	/**
	 * Sends a greeting from member_id to runner_id. It makes no connection check itself, because
	 * onClick checks the network before starting it.
	 */
	public class GreetThread extends Thread {

		@Override
		public void run() {

			try {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("send_member_id",
						member_id));
				parameters.add(new BasicNameValuePair("receive_member_id",
						runner_id));
				String strResult = HttpUtil.post(Constant.TIME_OUT,
						Constant.TIME_OUT, url_Greet, parameters);
				if (strResult != null) {
					// 打招呼请求结果
					JSONObject result_json = new JSONObject(strResult);
					// Replies with any result other than "8" produce no message at all.
					if (result_json.getString("result").equals("8")) {
						JSONObject data_json = result_json.getJSONObject("data");
						String creatgroup_id = "";
						if (data_json.has("group_id")) {
							creatgroup_id = data_json.getString("group_id");
						}
						// A group_id that is non-empty and not the text "null" counts as success;
						// otherwise the group_id text is shown as it is.
						if (creatgroup_id.length() > 0
								&& !creatgroup_id.equals("null")) {
							mHandler.obtainMessage(5, "打招呼成功,等待对方验证").sendToTarget();
						} else {
							mHandler.obtainMessage(5, creatgroup_id).sendToTarget();
						}
					}
				}
			} catch (Exception e) {
				// A greeting that throws shows the generic network toast through code 4.
				e.printStackTrace();
				mHandler.sendEmptyMessage(4);
			}
		}
	}
}
