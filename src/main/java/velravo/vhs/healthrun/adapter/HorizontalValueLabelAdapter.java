/*
 * Makes the time-axis labels for the exercise chart: each value given by the chart is seconds,
 * shown as H:MM:SS, except the last label, which shows the total-time text passed in. For example
 * 3725 seconds gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5, shown as "1:02:05".
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.chartview.LabelAdapter;

/**
 * 运动统计图的时间轴(X轴)标签：数值是秒，显示为 H:MM:SS，最后一个标签显示总时间
 */
public class HorizontalValueLabelAdapter extends LabelAdapter {
	private Context mContext;
	private String mTotalTime;

	public HorizontalValueLabelAdapter(Context context, String totalTime) {
		mContext = context;
		mTotalTime = totalTime;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused TextView gets gravity and text set again, so it keeps nothing from its old
		// position.
		if (convertView == null) {
			convertView = new TextView(mContext);
		}
		TextView labelTextView = (TextView) convertView;
		// The end labels hug the ends of the axis so they stay inside the chart.
		if (position == 0) {
			labelTextView.setGravity(Gravity.LEFT | Gravity.TOP);
		} else if (position == getCount() - 1) {
			labelTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
		} else {
			labelTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		}
		if (position == getCount() - 1) {
			labelTextView.setText(mTotalTime);
		} else {
			// The axis value is rounded to whole seconds before it is split.
			int seconds = (int) Math.round(getItem(position).doubleValue());
			labelTextView.setText(String.format("%1$01d:%2$02d:%3$02d", seconds / 3600,
					seconds / 60 % 60, seconds % 60));
		}
		return convertView;
	}
}
