/*
 * Formats dates and times for display and works out the first and last day of the current week,
 * month, quarter, half-year and year. Each call builds its own SimpleDateFormat and Calendar, so
 * calls share no state. The range methods start from weekStart or monthStart. lastDay then moves
 * the Calendar it is handed, so that Calendar must not be reused afterwards.
 */
package velravo.vhs.healthrun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具：当前日期与时间的字符串、运动用时的显示格式、排行榜的时间范围。
 * 
 * 日期为 "yyyy-MM-dd"，日期时间为 "yyyy-MM-dd HH:mm:ss"，均按手机的时区。
 */
public class TimeUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A formatter is made per call, so no SimpleDateFormat instance, which is not thread-safe, is
	 * ever shared.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 今天，"yyyy-MM-dd" */
	public static String getStringNowDate() {
		return format(DATE, new Date());
	}

	/** 毫秒时刻所在的日期，"yyyy-MM-dd" */
	public static String getStringNowDate(long millis) {
		return format(DATE, new Date(millis));
	}

	/** 今年，"yyyy" */
	public static String getStringNowYear() {
		return format("yyyy", new Date());
	}

	/** 现在，"yyyy-MM-dd HH:mm:ss" */
	public static String getStringNowTime() {
		return format(DATE_TIME, new Date());
	}

	/** 现在，"yyyyMMddHHmmss"（照片文件名；第 8 至 12 位为时分 "HHmm"） */
	public static String getPictureDate() {
		return format("yyyyMMddHHmmss", new Date());
	}

	/** 秒数显示为 "H:MM:SS"，例如 0 为 "0:00:00"，3725 为 "1:02:05" */
	public static String getTimeForShow(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		// Hours are neither padded nor capped, so 90000 seconds gives "25:00:00".
		return h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	/**
	 * 消息列表的时间："yyyy-MM-dd HH:mm:ss" 今天显示 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，
	 * 更早 "yyyy-MM-dd"。不能解析时原样返回。
	 */
	public static String formatMessageTime(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(DATE_TIME).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = startOfDay(Calendar.getInstance());
		// Anything at or after today's midnight, future times included, shows hour and minute
		// only.
		if (!then.before(today)) {
			return format("HH:mm", date);
		}
		// Moving midnight back one day makes the next check cover yesterday's midnight up to
		// today's.
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (!then.before(today)) {
			return "昨天 " + format("HH:mm", date);
		}
		// Older times in the current year keep month and day; times from earlier years show the
		// date alone.
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", date);
		}
		return format(DATE, date);
	}

	/** 活动日期 "yyyy-MM-dd"（其后的时间忽略）显示为 "yyyy年MM月dd日"；不能解析时原样返回 */
	public static String getDateStringTime(String day) {
		if (day == null) {
			return "";
		}
		try {
			// Parsing reads only the leading "yyyy-MM-dd", so any time text after it is ignored.
			return format("yyyy年MM月dd日", new SimpleDateFormat(DATE).parse(day));
		} catch (ParseException e) {
			return day;
		}
	}

	private static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** 本周第一天（星期一） */
	private static Calendar weekStart() {
		Calendar c = Calendar.getInstance();
		// Calendar numbers Sunday 1 to Saturday 7, so Wednesday (4) gives (4 + 5) % 7 = 2 days
		// back.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 星期一为 0 ... 星期日为 6
		c.add(Calendar.DAY_OF_MONTH, -back);
		// Only the date moves; the time of day stays as now, and the date-only output drops it.
		return c;
	}

	/** 今年 month 月（0 起）的 1 日 */
	private static Calendar monthStart(int month) {
		Calendar c = Calendar.getInstance();
		// Sets year, month and day 1 but keeps the current time of day, which the date-only output
		// ignores.
		c.set(c.get(Calendar.YEAR), month, 1);
		return c;
	}

	/** 从 start 起 months 个月的最后一天 */
	private static String lastDay(Calendar start, int months) {
		// From the first of a month, adding the month count and stepping back one day lands on the
		// last day of the final month, whether it has 28 or 31 days.
		start.add(Calendar.MONTH, months);
		start.add(Calendar.DAY_OF_MONTH, -1);
		return format(DATE, start.getTime());
	}

	private static int month() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/** 本周星期一，"yyyy-MM-dd" */
	public static String getCurrentWeekDayStartTime() {
		return format(DATE, weekStart().getTime());
	}

	/** 本周星期日，"yyyy-MM-dd" */
	public static String getCurrentWeekDayEndTime() {
		Calendar c = weekStart();
		c.add(Calendar.DAY_OF_MONTH, 6);
		return format(DATE, c.getTime());
	}

	/** 本月第一天，"yyyy-MM-dd" */
	public static String getCurrentMonthStartTime() {
		return format(DATE, monthStart(month()).getTime());
	}

	/** 本月最后一天，"yyyy-MM-dd" */
	public static String getCurrentMonthEndTime() {
		return lastDay(monthStart(month()), 1);
	}

	/** 本季度第一天，"yyyy-MM-dd" */
	public static String getCurrentQuarterStartTime() {
		// month() / 3 * 3 floors to the quarter's first month, so 0-based month 7 gives 6.
		return format(DATE, monthStart(month() / 3 * 3).getTime());
	}

	/** 本季度最后一天，"yyyy-MM-dd" */
	public static String getCurrentQuarterEndTime() {
		return lastDay(monthStart(month() / 3 * 3), 3);
	}

	/** 本半年第一天（1 月 1 日或 7 月 1 日），"yyyy-MM-dd" */
	public static String getHalfYearStartTime() {
		return format(DATE, monthStart(month() / 6 * 6).getTime());
	}

	/** 本半年最后一天（6 月 30 日或 12 月 31 日），"yyyy-MM-dd" */
	public static String getHalfYearEndTime() {
		return lastDay(monthStart(month() / 6 * 6), 6);
	}

	/** 今年第一天，"yyyy-MM-dd" */
	public static String getCurrentYearStartTime() {
		return format(DATE, monthStart(0).getTime());
	}

	/** 今年最后一天，"yyyy-MM-dd" */
	public static String getCurrentYearEndTime() {
		return lastDay(monthStart(0), 12);
	}

}
