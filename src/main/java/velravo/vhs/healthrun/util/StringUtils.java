/*
 * Holds string helpers: an empty check, a metre distance label and a day-difference label between
 * two dates.
 */
package velravo.vhs.healthrun.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 字符串工具。
 */
public class StringUtils {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 与附近跑友的距离（米）显示为 "850米" 或 "1.25公里"；不是数字时原样返回 */
	public static String getFormatGPSDistance(String meters) {
		double d;
		try {
			d = Double.parseDouble(meters);
		} catch (Exception e) {
			return meters;
		}
		// Below 1000 the metres are rounded, so "849.6" gives "850米"; from 1000 on, "1250" gives
		// "1.25公里".
		if (d < 1000) {
			return Math.round(d) + "米";
		}
		return new DecimalFormat("0.00").format(d / 1000) + "公里";
	}

	/**
	 * 最近一次运动距今几天：按日期（两者都以 "yyyy-MM-dd" 开头）比较，同一天为 "今天"，前一天为 "昨天"，
	 * 再早为 "N天前"。
	 */
	public static String getYeaterday(String time, String now) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long diff = sdf.parse(now).getTime() - sdf.parse(time).getTime();
		// Rounding absorbs days an hour short or long across daylight-saving changes. A time later
		// than now gives a negative count, which shows as "今天".
		long days = Math.round(diff / (24 * 3600 * 1000.0));
		if (days <= 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return days + "天前";
	}

}
