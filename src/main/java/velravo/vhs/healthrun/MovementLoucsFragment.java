/*
 * Draws a recorded route on an AMap map, using the App activity-detail list copied when the host
 * activity is created. Each ActionDetail's lat/lon pair is turned into a LatLng through
 * AMapUtil.convertToLatLng. onStart then picks a view by list size: a placeholder image for none,
 * one start marker for one entry, and for two or more a red polyline with start and end markers.
 * The MapView has its onCreate, onResume, onPause, onSaveInstanceState and onDestroy forwarded
 * from the matching fragment callbacks.
 */
package velravo.vhs.healthrun;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

import java.util.ArrayList;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.util.AMapUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

/**
 * 
 * @description 轨迹界面
 * @ClassName MovementLoucsFragment.java
 */
public class MovementLoucsFragment extends Fragment {
	// 日志
	private static final CommonLog log = LogFactory.createLog();

	private Marker marker1;
	private Marker marker2;

	private LocationManagerProxy mAMapLocationManager;
	private View mView;
	/**
	 * Scratch coordinates, overwritten for each entry that onStart converts.
	 */
	private double geoLat = 0;
	private double geoLng = 0;
	private double accuracy;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private ImageView iv_no_locus;

	private ActionDetailTable actionDetailTable;
	private ArrayList<ActionDetail> actionDetail_lst;

	/**
	 * Reused for each converted point in the multi-point loop; prePoint holds the lone point when
	 * there is exactly one entry.
	 */
	private LatLng point;
	private LatLng lastpoint;
	private LatLng midpoint;
	private LatLng prePoint;
	private Polyline polyline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in mView so onActivityCreated can look up the map and the placeholder image inside
		// it.
		mView = inflater.inflate(R.layout.fragment_movement_locus, container, false);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 找到各控件
		actionDetail_lst = new ArrayList<ActionDetail>();
		// Entries are copied into a new list, so adding to or removing from the App list
		// afterwards doesn't change what this fragment draws.
		actionDetail_lst.addAll(App.getIns().getActionDetailList());
		mapView = (MapView) mView.findViewById(R.id.map_movement_locus);
		// The MapView receives the fragment's saved state here, before init() asks it for the map.
		mapView.onCreate(savedInstanceState);
		iv_no_locus = (ImageView) mView.findViewById(R.id.iv_no_locus_movement_locus);

		init();
	}

	/**
	 * Returns null until init() has run from onActivityCreated.
	 */
	public AMap getAMap() {
		return this.aMap;
	}

	/**
	 * @Description: 判断活动详情列表中是否有数据（有数据时返回true）
	 * @return boolean
	 */
	public boolean hasData() {
		// Reads the list filled in onActivityCreated; before that actionDetail_lst is still null,
		// and this call throws a NullPointerException.
		if (actionDetail_lst.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check makes the setup run once even if init() is called again. The settings
		// below turn on every gesture, zoom, scale and compass control, hide the my-location
		// button and put the logo bottom-left.
		if (aMap == null) {
			aMap = mapView.getMap();
			// 获取UiSettings类
			mUiSettings = aMap.getUiSettings();
			// 显示缩放控件(比例尺)
			mUiSettings.setScaleControlsEnabled(true);
			// 显示缩放按钮
			mUiSettings.setZoomControlsEnabled(true);
			// 显示指南针
			mUiSettings.setCompassEnabled(true);
			// 支持拖动
			mUiSettings.setScrollGesturesEnabled(true);
			// 支持缩放
			mUiSettings.setZoomGesturesEnabled(true);
			// 支持3D
			mUiSettings.setTiltGesturesEnabled(true);
			// 支持旋转
			mUiSettings.setRotateGesturesEnabled(true);
			// 我的位置按钮（此处是隐藏）
			mUiSettings.setMyLocationButtonEnabled(false);
			// 设置logo位置
			mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle override calls super first and then forwards to the MapView, keeping the
		// map in step with the fragment.
		mapView.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		log.e("actionDetail_lst.size() = " + actionDetail_lst.size());

		// 当没有活动数据时，显示没有轨迹界面
		if (actionDetail_lst.size() == 0) {
			// No entries: the map is hidden and the placeholder image is shown in its place.
			mapView.setVisibility(View.GONE);
			iv_no_locus.setVisibility(View.VISIBLE);
			// 当只有一份数据时，只显示一个标志
		} else if (actionDetail_lst.size() == 1) {

			geoLng = actionDetail_lst.get(0).getLon();
			geoLat = actionDetail_lst.get(0).getLat();

			prePoint = AMapUtil.convertToLatLng(new LatLonPoint(geoLat, geoLng));

			// With a single point, centre and zoom 16 are applied in one camera update, and the
			// marker uses hue 240.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(prePoint, 16f));

			// 初始点
			marker1 = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(prePoint).title("\u8d77\u70b9")
					.icon(BitmapDescriptorFactory.defaultMarker(240)).perspective(true).draggable(true));

			// 当有多份数据时，渲染轨迹数据
		} else {

			// 轨迹数据集合
			ArrayList<LatLng> latlng_lst = new ArrayList<LatLng>();

			// Builds the route in list order. For entries A, B, C the polyline runs A–B–C, with a
			// hue-240 start marker at A and a hue-0 end marker at C. The camera is then centred on
			// the first point with changeLatLng, which keeps the current zoom, and only afterwards
			// zoomed to 16.
			for (int i = 0; i < actionDetail_lst.size(); i++) {
				geoLng = actionDetail_lst.get(i).getLon();
				geoLat = actionDetail_lst.get(i).getLat();
				point = AMapUtil.convertToLatLng(new LatLonPoint(geoLat, geoLng));
				latlng_lst.add(point);
			}

			// 将地图中心点移动到第一个经纬度点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng_lst.get(0)));

			// 渲染轨迹数据（这个函数里可以设置很多属性）
			aMap.addPolyline(new PolylineOptions().addAll(latlng_lst).width(5).setDottedLine(false).geodesic(false)
					.color(Color.argb(255, 255, 0, 0)));
			// 初始点(marker)
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latlng_lst.get(0)).title("\u8d77\u70b9")
					.icon(BitmapDescriptorFactory.defaultMarker(240)).perspective(true)
					.draggable(true));
			// 结束点(marker)
			marker2 = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latlng_lst.get(latlng_lst.size() - 1)).title("\u7ec8\u70b9")
					.icon(BitmapDescriptorFactory.defaultMarker(0)).perspective(true).draggable(true));

			// 设置缩放级别
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the map's state in the same Bundle that onActivityCreated later hands to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
