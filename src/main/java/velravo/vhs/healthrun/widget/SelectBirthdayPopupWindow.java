/*
 * Shows year, month and day wheels, seeded from yyyy-MM-dd text, and returns the chosen date in
 * the same form. Each wheel's item index is an offset: the year counts from 1900, the month from
 * January as in Calendar's zero-based month, and the day from the 1st. A change on the year or
 * month wheel rebuilds the day wheel so its length follows that month. The base class sends
 * value() when submit is pressed.
 */
package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.os.Handler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velravo.vhs.healthrun.wheel.OnWheelChangedListener;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapter.NumericWheelAdapter;
import velravo.vhs.vhealth.R;

/**
 * 选择出生日期的弹出框：年、月、日三个滚轮，日的个数随年月变化。
 * public SelectBirthdayPopupWindow(Activity context, String birthday, Handler handler)；
 * 点确定时把日期（yyyy-MM-dd）以 what=8、键 "birthday" 发给 handler，然后关闭
 */
public class SelectBirthdayPopupWindow extends WheelPopupWindow {
	private static final int MIN_YEAR = 1900;
	private Activity mContext;
	private WheelView year, month, day;

	public SelectBirthdayPopupWindow(Activity mContext, String birthday, Handler mHandler) {
		super(mContext, mHandler, R.layout.popupwindow_birthday, R.id.btn_submit_select_birthday, R.id.btn_cancel_select_birthday, 8, "birthday");
		this.mContext = mContext;
		year = (WheelView) mMenuView.findViewById(R.id.year_birthday);
		month = (WheelView) mMenuView.findViewById(R.id.month_birthday);
		day = (WheelView) mMenuView.findViewById(R.id.day_birthday);

		Calendar calendar = Calendar.getInstance();
		// The year wheel ends at the current year.
		int maxYear = calendar.get(Calendar.YEAR);
		// An empty or unreadable birthday starts at 1980-01-01.
		calendar.set(1980, Calendar.JANUARY, 1);
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		} catch (ParseException e) {
			// keeps 1980-01-01
		}
		year.setViewAdapter(numericAdapter(MIN_YEAR, maxYear, "年"));
		year.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
		month.setViewAdapter(numericAdapter(1, 12, "月"));
		// Calendar.MONTH is zero-based, which matches the wheel's item index for the labels 1 to
		// 12.
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// Must run before the day is set, since the day wheel needs an adapter of the right length
		// first.
		updateDays();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);
	}

	private NumericWheelAdapter numericAdapter(int min, int max, String unit) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, min, max);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setTextType(unit);
		return adapter;
	}

	/** Gives the day wheel as many days as the chosen month has; a day past the end becomes the last. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Uses day 1 of the chosen month so that getActualMaximum reads that month's length. Year
		// item 124 with month item 1 (February 2024) gives 29 days.
		calendar.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		day.setViewAdapter(numericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	@Override
	String value() {
		// For example, year item 90, month item 4 and day item 14 give 1990-05-15.
		return String.format("%04d-%02d-%02d", MIN_YEAR + year.getCurrentItem(), month.getCurrentItem() + 1,
				day.getCurrentItem() + 1);
	}
}
