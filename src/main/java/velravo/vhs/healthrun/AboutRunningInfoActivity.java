/*
 * Shows another runner's profile and last run. onCreate reads the member id from the "user_info"
 * preferences and the runner id and nickname from the intent extras. If the network is up,
 * fujinInfoThread posts both ids on a worker thread and parses the JSON reply into fields and a
 * GPS list. myHandler then fills the views on the main thread and calls getDrawMap to plot the
 * track. The greet button either sends a greet request or opens the friend chat, depending on
 * friend_flg. Failures reach the handler as codes 2 and 4 and are shown as an undo bar or a toast.
 */
package velravo.vhs.healthrun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.entity.AboutInfoLon;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.CommonLog;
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
 * 描    述:人物详细信息
 */
public class AboutRunningInfoActivity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {
	private static final CommonLog log = LogFactory.createLog();
	Button iv_info;// 返回按钮
	ImageView iv_head_info;// 头像
	TextView tv_info_nicheng, tv_info_xb, tv_info_sj, tv_info_gl,
			tv_info_sinal;
	RelativeLayout Relat_info;
	private View mView;
	/**
	 * result is written by both worker threads and holds the last "result" code parsed; "8" is the
	 * only value either thread treats as success.
	 */
	private String url_Info, url_Greet, result;
	/**
	 * friend_flg stays null until the detail request succeeds, and onClick uses it to choose
	 * between greeting and chatting.
	 */
	String member_id, runner_id, nicheng, friend_flg, runner_url,
			runner_pic, creatgroup_id, group_id;
	private String info_xb, info_sinal, info_time, info_distance,
			info_seconds, recent_distance;
	Button btn_dzh;// 打招呼
	/**
	 * Filled by the detail worker thread and read by myHandler and getDrawMap after message 1
	 * arrives.
	 */
	private ArrayList<AboutInfoLon> aboutInfoLon_list;// 用于保存附近跑友运动信息经纬度
	AboutInfoLon aboutInfoLon; // 接受实例
	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * marker1 is set only for a one-point track and marker2 only for a track of two or more
	 * points.
	 */
	private Marker marker1, marker2;// marker1标识起点 marker2标识终点
	private DisplayImageOptions options;
	private double accuracy;
	/**
	 * Overwritten point by point in getDrawMap, so after drawing they hold the last point's
	 * coordinates.
	 */
	private double geoLat = 0.0,geoLng=0.0;// 定义经纬度
	private LatLng prePoint;
	private LatLng midpoint, lastpoint, point;
	private Polyline polyline;
	private SharedPreferences sp;
	private ActionDetailTable actionDetailTable;// 使用的表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutrunninginfo);
		App.getIns().add(this);
		btn_dzh = (Button) findViewById(R.id.btn_dzh);
		btn_dzh.setOnClickListener(this);
		aboutInfoLon_list = new ArrayList<AboutInfoLon>();
		mView = findViewById(R.id.map_movement_runningInfo);
		mapView = (MapView) mView;
		// The MapView must receive onCreate before init calls getMap on it, so this order has to
		// stay.
		mapView.onCreate(savedInstanceState);
		init();

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Stays null if nothing was stored under "member_id", and is sent that way in both
		// requests.
		member_id = sp.getString("member_id", null);

		// Without extras, nicheng and runner_id stay null and the detail request is posted with a
		// null runner id.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nicheng = extras.getString("nickname");
			runner_id = extras.getString("runner_id");
		}
		// 界面初始化
		iv_info = (Button) findViewById(R.id.iv_info);
		iv_head_info = (ImageView) findViewById(R.id.iv_head_info);
		iv_know = (ImageView) findViewById(R.id.iv_know);
		iv_info.setOnClickListener(this);
		iv_head_info.setOnClickListener(this);
		iv_know.setOnClickListener(this);
		tv_info_nicheng = (TextView) findViewById(R.id.tv_info_nicheng);
		tv_info_nicheng.setText(nicheng);

		tv_info_xb = (TextView) findViewById(R.id.tv_info_xb);
		tv_info_sinal = (TextView) findViewById(R.id.tv_info_sinal);

		tv_info_sj = (TextView) findViewById(R.id.tv_info_sj);
		tv_info_gl = (TextView) findViewById(R.id.tv_info_gl);

		// Used by myHandler to load the runner's photo. It shows the male head image for an empty
		// URI or a failed load, caches on disc, decodes as RGB_565 and fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hear_sex_man)
				.showImageOnFail(R.drawable.hear_sex_man).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		Relat_info = (RelativeLayout) findViewById(R.id.Relat_info);

		// The same DEVELOP_FLG switch picks the server base for the photo URL in myHandler, so
		// both endpoints and the photos come from one server.
		if (Constant.DEVELOP_FLG) {
			url_Info = "http://203.0.113.10:8080/VHS-RUN/index.php?m=Interface&a=getRunnerDetail";
			url_Greet = "http://203.0.113.10:8080/VHS-RUN/index.php?m=Interface&a=getGreetRequest";
		} else {
			url_Info = "http://run-api.example/index.php?m=Interface&a=getRunnerDetail";
			url_Greet = "http://run-api.example/index.php?m=Interface&a=getGreetRequest";
		}

		// Offline, no request is made, so friend_flg stays null and a tap on the greet button does
		// nothing.
		if (NetWorkUtil.netWorkConnection(AboutRunningInfoActivity.this))// 网络连接状态良好
			fujinInfoThread();
		else {
			Relat_info.setVisibility(View.GONE);
			UndoBarController.show(AboutRunningInfoActivity.this,
					Constant.CHECK_NETCONNECTION, this);
		}
	}

	/**
	 * 初始化地图控件设置
	 */
	private void init() {
		// The null check configures the map only once, even if init is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setScaleControlsEnabled(true);
			// 设置是否显示缩放按钮
			mUiSettings.setZoomControlsEnabled(true);
			// 设置是否显示指南针
			mUiSettings.setCompassEnabled(true);
			// 设置是否允许滑动手势
			mUiSettings.setScrollGesturesEnabled(true);
			// 设置是否允许缩放手势
			mUiSettings.setZoomGesturesEnabled(true);
			mUiSettings.setTiltGesturesEnabled(true);
			mUiSettings.setRotateGesturesEnabled(true);
			// The my-location button is off because the map only shows the stored track.
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
		}
	}

	/**
	 * 显示地图数据
	 */
	public void getDrawMap() {
		// Three cases: an empty list hides the map, one point gets a centred start marker, and two
		// or more points get a line with start and end markers.
		if (aboutInfoLon_list.size() == 0) {

			mapView.setVisibility(View.GONE);
		} else if (aboutInfoLon_list.size() == 1) {

			geoLng = aboutInfoLon_list.get(0).getLon();
			geoLat = aboutInfoLon_list.get(0).getLat();
			//将经纬度,转化为地图上相应点
			prePoint = AMapUtil
					.convertToLatLng(new LatLonPoint(geoLat, geoLng));
			// Centres on the single point at zoom 16. Hue 240 of defaultMarker is blue.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(prePoint, 16));
			marker1 = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(prePoint).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240))
					.perspective(true).draggable(true));
		} else {
			// For example, with points A, B and C, a red 5-pixel line runs A-B-C, the blue start
			// marker sits on A and the red (hue 0) end marker sits on C.
			ArrayList<LatLng> latlng_lst = new ArrayList<LatLng>();
			for (int i = 0; i < aboutInfoLon_list.size(); i++) {
				geoLng = aboutInfoLon_list.get(i).getLon();
				geoLat = aboutInfoLon_list.get(i).getLat();
				point = AMapUtil.convertToLatLng(new LatLonPoint(geoLat, geoLng));
				latlng_lst.add(point);
			}

			// changeLatLng keeps the current zoom, so the zoomTo(16) after the markers sets the
			// final scale.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng_lst.get(0)));
			aMap.addPolyline(new PolylineOptions().addAll(latlng_lst).width(5)
					.setDottedLine(false).geodesic(false)
					.color(Color.argb(255, 255, 0, 0))
		            );
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(latlng_lst.get(0)).title("起点")
					.icon(BitmapDescriptorFactory.defaultMarker(240))
					.perspective(true).draggable(true));
			marker2 = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(latlng_lst.get(latlng_lst.size() - 1))
					.title("终点")
					.icon(BitmapDescriptorFactory.defaultMarker(0))
					.perspective(true).draggable(true));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded to render and release its resources.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the App-wide list it joined in onCreate.
		App.getIns().remove(this);
		mapView.onDestroy();
	}

	ImageView iv_know;
	private UiSettings mUiSettings;

	/**
	 * Sends sender and receiver ids on a new thread. With result "8" it reports through message 5,
	 * and any other code sends nothing. Exceptions, including JSON errors, send message 4.
	 */
	public void getGreetThread() {
		new Thread(new Runnable() {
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
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							JSONObject data_json = result_json
									.getJSONObject("data");
							// If data has no group_id and creatgroup_id is still null, the
							// length() call below throws and the catch sends message 4.
							if (data_json.has("group_id"))
								creatgroup_id = data_json.getString("group_id");
							// The literal string "null" counts as empty, because a JSON null read
							// by getString comes back as that text. In that case the raw value
							// itself becomes the toast text.
							if (creatgroup_id.length() > 0
									&& !creatgroup_id.equals("null")) {
								myHandler.obtainMessage(5, "打招呼成功,等待对方验证").sendToTarget();
							} else {
								myHandler.obtainMessage(5, creatgroup_id).sendToTarget();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 4;
					myHandler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * 获取跑友详情
	 */
	public void fujinInfoThread() {
		// Posts member_id and runner_id to the detail endpoint. On success it fills the fields and
		// the GPS list, then sends message 1. A null reply, a non-"8" code or any exception sends
		// message 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					parameters.add(new BasicNameValuePair("runner_id",
							runner_id));

					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Info, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							// data is read as a string and parsed again, which accepts both a
							// nested object and a string that holds JSON.
							String data = result_json.getString("data");
							JSONObject data_json = new JSONObject(data);

							if (data_json.has("friend_flg"))
								friend_flg = data_json.getString("friend_flg");
							if (data_json.has("group_id"))
								group_id = data_json.getString("group_id");
							if (data_json.has("photo"))
								runner_pic = data_json.getString("photo");
							// "1" maps to 男 and "2" to 女; any other value gives the unset text. A
							// missing key leaves info_xb null.
							if (data_json.has("sex"))// 性别 '性别(1：男, 2：女)'
							{
								if ("1".equals(data_json.getString("sex")))
									info_xb = "男";
								else if ("2".equals(data_json.getString("sex")))
									info_xb = "女";
								else
									info_xb = "未设置性别";
							}
							if (data_json.has("sign"))
								info_sinal = data_json.getString("sign"); // 签名
							if (data_json.has("recent_time"))
								info_time = "最近一次运动是在  "
										+ data_json.getString("recent_time");
							if (data_json.has("recent_distance"))
								info_distance = "里程"
										+ data_json
												.getString("recent_distance")
										+ "公里";
							// For example, "3725" is parsed and handed to TimeUtil.getTimeForShow.
							// An empty string gives "00:00:00", and non-numeric text throws
							// NumberFormatException, which ends in message 2.
							if (data_json.has("recent_seconds")) {
								if (data_json.getString("recent_seconds")
										.length() > 0) {
									info_seconds = TimeUtil.getTimeForShow(Integer
											.parseInt(data_json
													.getString("recent_seconds")));
								} else {
									info_seconds = "00:00:00";
								}
							}

							// Each array entry becomes one AboutInfoLon, in server order, and that
							// order becomes the drawing order in getDrawMap.
							if (data_json.has("recent_gps")) {
								JSONArray jsarraylon = data_json
										.getJSONArray("recent_gps");
								for (int i = 0; i < jsarraylon.length(); i++) {

									JSONObject jsonObj = jsarraylon
											.getJSONObject(i);
									aboutInfoLon = new AboutInfoLon();
									if (jsonObj.has("lon"))
										aboutInfoLon.setLon(jsonObj
												.getDouble("lon"));
									if (jsonObj.has("lat"))
										aboutInfoLon.setLat(jsonObj
												.getDouble("lat"));
									// The list is appended to and never cleared; onCreate is the
									// only shown caller, so it starts empty.
									aboutInfoLon_list.add(aboutInfoLon);
								}

							}
							// Sent only after every field is set, so the handler reads complete
							// values.
							Message message = Message.obtain();
							message.what = 1;
							myHandler.sendMessage(message);
						} else
							myHandler.sendEmptyMessage(2);
					} else {
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_info:
			finish();
			break;
		case R.id.iv_head_info:
			// With a photo, the viewer receives runner_url, which myHandler built from runner_pic;
			// before message 1 runs, runner_pic is null and this branch is skipped.
			if (runner_pic != null && runner_pic.length() > 0 && !runner_pic.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("picture_path", runner_url);
				intent.setClass(AboutRunningInfoActivity.this,
						ShowRunningPictureActivity.class);
				startActivity(intent);
			} else if (info_xb != null) {
				Intent intent = new Intent();
				intent.putExtra("picture_path", info_xb);
				intent.setClass(AboutRunningInfoActivity.this,
						ShowRunningPictureActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_dzh:// 0表示打招呼，1表示进入好友聊天
			if (NetWorkUtil.netWorkConnection(AboutRunningInfoActivity.this)) {
				// If friend_flg is still null, neither branch runs and the tap has no effect.
				if ("0".equals(friend_flg)) {
					getGreetThread();

				} else if ("1".equals(friend_flg)) {
					// The shared person list in App is cleared before the chat opens. finish()
					// then takes this screen off the back stack.
					if (App.getIns().getAboutPersonList().size() > 0)
					App.getIns().getAboutPersonList().clear();
					Intent friend = new Intent();
					friend.setClass(AboutRunningInfoActivity.this,
							FriendChatActivity.class);// 好友群聊
					friend.putExtra("group_id", group_id);
					friend.putExtra("nicheng", nicheng);
					friend.putExtra("runner_id", runner_id);
					friend.putExtra("verify_status", "1");
					startActivity(friend);
					finish();

				}
			} else {
				Relat_info.setVisibility(View.GONE);
				UndoBarController.show(AboutRunningInfoActivity.this,
						Constant.CHECK_NETCONNECTION, this);
			}
			break;
		}
	}
	@SuppressLint("ShowToast")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides the loading layout. Any friend_flg other than "1", null included, becomes "0",
			// so the next tap sends a greeting.
			case 1:
				Relat_info.setVisibility(View.GONE);
				if ("1".equals(friend_flg)) {
					btn_dzh.setText("发消息");
				} else {
					btn_dzh.setText("打招呼");
					friend_flg = "0";
				}
				String photoUrl = null;
				// The URL is the server base, then "/VHS-RUN/uploads/member/", the runner id, "/"
				// and the file name. For example, runner "12" with "a.jpg" ends in
				// "/VHS-RUN/uploads/member/12/a.jpg".
				if (runner_pic != null && runner_pic.length() > 0 && !runner_pic.equals("")) {
					if (Constant.DEVELOP_FLG) {// 测试
						photoUrl = "http://203.0.113.10:8080/VHS-RUN/"
								+ "/VHS-RUN/uploads/member/" + runner_id + "/"
								+ runner_pic;

					} else {
						photoUrl = "http://run-api.example/"
								+ "/VHS-RUN/uploads/member/" + runner_id + "/"
								+ runner_pic;

					}
					runner_url = photoUrl;
					App.getIns().display(photoUrl, iv_head_info, options);
				} else {
					// Only 男 gets the male image; 女, unset or null all get the female image.
					if ("男".equals(info_xb))
						iv_head_info.setImageResource(R.drawable.hear_sex_man);
					else
						iv_head_info.setImageResource(R.drawable.head_sex_girl);
				}
				tv_info_xb.setText(info_xb);
				if (TextUtils.isEmpty(info_sinal))
					tv_info_sinal.setText("");
				else
					tv_info_sinal.setText(info_sinal);

				// mView is the same view as mapView. Because an empty list is handled here,
				// getDrawMap's empty branch is not reached from this path.
				if (aboutInfoLon_list.size() == 0) {// 没有定位 list集合为空
					mView.setVisibility(View.GONE);
					tv_info_sj.setText("还没有运动过!");
					tv_info_gl.setText("");

				} else {
					mView.setVisibility(View.VISIBLE);
					getDrawMap();
					tv_info_sj.setText(info_time);
					tv_info_gl.setText(info_distance + " ,用时 " + info_seconds);
				}
				break;
			case 2:
				Relat_info.setVisibility(View.GONE);
				UndoBarController.show(AboutRunningInfoActivity.this,
						Constant.NETWORK_BAD,
						AboutRunningInfoActivity.this);
				break;
			case 4:
				Toast.makeText(AboutRunningInfoActivity.this, "当前网络状况不佳，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(AboutRunningInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onUndo(Parcelable token) {

	}

}
