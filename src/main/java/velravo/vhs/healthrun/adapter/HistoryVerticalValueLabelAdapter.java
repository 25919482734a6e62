/*
 * Renders each vertical-axis value of a chart as a right-aligned TextView label, with the values
 * and their count coming from the LabelAdapter base class through getItem and getCount.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.chartview.LabelAdapter;

/**
 * This is the valuelabel adapter to render the VerticalValue valueLabelText;
 * 各个节点描述信息的适配器
 */
public class HistoryVerticalValueLabelAdapter extends LabelAdapter {
	private Context mContext;
	public HistoryVerticalValueLabelAdapter(Context context) {
		mContext = context;
	}
	public HistoryVerticalValueLabelAdapter(Context context,int[] y) {
		mContext = context;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(mContext);
		}
		TextView labelTextView = (TextView) convertView;
		final int gravity;
		// The first label sits at the bottom of its cell, the last at the top, and all others are
		// centered vertically. With a single label, the position-0 branch wins and it goes to the
		// bottom.
		if (position == 0) {
			// First position => bottom right
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
		} else if (position == getCount() - 1) {
			// Last position => top right
			gravity = Gravity.RIGHT | Gravity.TOP;
		} else {
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		}
		labelTextView.setGravity(gravity);
		labelTextView.setPadding(0, 0, 5, 0);
		// Rounds to the nearest whole number for display, e.g. 12.5 shows "13" and 12.4 shows
		// "12".
		labelTextView.setText("" + Math.round(getItem(position).doubleValue()));
		return convertView;
	}

}
