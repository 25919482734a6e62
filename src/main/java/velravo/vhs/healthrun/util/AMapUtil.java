/*
 * Provides static helpers for the map features: converting a search-service coordinate into a map
 * coordinate, and formatting a millisecond time.
 */
package velravo.vhs.healthrun.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 高德地图相关的转换。
 */
public class AMapUtil {

	/** 搜索服务的 LatLonPoint 转为地图的 LatLng */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/** 毫秒时刻转为 "yyyy-MM-dd HH:mm:ss" */
	public static String convertToTime(long time) {
		// A new formatter is built on every call, using the device's default time zone. Example: 0
		// gives 1970-01-01 00:00:00 under UTC.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

}
