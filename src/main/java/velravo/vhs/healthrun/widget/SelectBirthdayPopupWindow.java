package velravo.vhs.healthrun.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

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
public class SelectBirthdayPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final int MIN_YEAR = 1900;
	private Activity mContext;
	private Handler mHandler;
	private WheelView year, month, day;

	public SelectBirthdayPopupWindow(Activity mContext, String birthday, Handler mHandler) {
		super(mContext);
		this.mContext = mContext;
		this.mHandler = mHandler;
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_birthday, null);
		year = (WheelView) mMenuView.findViewById(R.id.year_birthday);
		month = (WheelView) mMenuView.findViewById(R.id.month_birthday);
		day = (WheelView) mMenuView.findViewById(R.id.day_birthday);

		Calendar calendar = Calendar.getInstance();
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
		month.setCurrentItem(calendar.get(Calendar.MONTH));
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

		mMenuView.findViewById(R.id.btn_submit_select_birthday).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel_select_birthday).setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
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
		calendar.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		day.setViewAdapter(numericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	@Override
	public void onClick(View v) {
		// The other button is cancel: it only closes the window.
		if (v.getId() == R.id.btn_submit_select_birthday) {
			Message message = Message.obtain();
			message.what = 8;
			Bundle bundle = new Bundle();
			bundle.putString("birthday", String.format("%04d-%02d-%02d", MIN_YEAR + year.getCurrentItem(),
					month.getCurrentItem() + 1, day.getCurrentItem() + 1));
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
		dismiss();
	}
}
