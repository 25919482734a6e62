package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velravo.vhs.healthrun.chartview.LabelAdapter;

/**
 * Adapts values to text views for display in the diagram. 
 */
public class VerticalValueLabelAdapter extends LabelAdapter {

	/**
	 * Context to access resources with.
	 */
	private Context mContext;

	/**
	 * 
	 * @param context
	 *            Context to access resources with.
	 */
	public VerticalValueLabelAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The y array is not stored; values come from the LabelAdapter items.
	 */
	public VerticalValueLabelAdapter(Context context, int[] y) {
		mContext = context;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TextView(mContext);
		}

		TextView labelTextView = (TextView) convertView;

		// TODO: Make this customizable and not fixed for portrait view
		int gravity;
		// The first label sits at the bottom and the last at the top, so the end labels align with
		// the chart edges; with a single item only the first rule applies.
		if (position == 0) {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		} else if (position == getCount() - 1) {
			gravity = Gravity.TOP | Gravity.RIGHT;
		} else {
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		}
		labelTextView.setGravity(gravity);
		labelTextView.setPadding(0, 0, 8, 0);
		// Values are rounded to the nearest whole number, e.g. 12.5 shows as "13" and 12.4 as
		// "12".
		labelTextView.setText("" + Math.round(getItem(position).doubleValue()));
		
		return convertView;
	}
}
