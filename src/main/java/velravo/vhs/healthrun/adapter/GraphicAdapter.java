/*
 * Shows sport history records (ActionLst) in a ListView. setList appends batches, and clear
 * empties the list and redraws. getView fills recycled rows with the start date, start clock time,
 * duration, distance, steps and calories. The date and time are cut from fixed character positions
 * of the start time string, so that string has to follow the layout those offsets expect.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

/**
 * 
 * This class is a adapter of ListView
 */
public class GraphicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ActionLst> aciton_arraylist;
	/**
	 * Formats distance with exactly two decimals, e.g. 3.5 becomes "3.50" and 0 becomes "0.00".
	 */
	private DecimalFormat df;
	private ListView mListView;

	public GraphicAdapter(Context context, ListView listView) {
		this.context = context;
		this.mListView = listView;
		this.mInflater = LayoutInflater.from(context);
		this.aciton_arraylist = new ArrayList<ActionLst>();
		this.df = new DecimalFormat("0.00");
	}

	/**
	 * Appends rows and skips null or empty input. It repaints only when refresh is true, so several
	 * batches can be added and then drawn once.
	 */
	public void setList(ArrayList<ActionLst> aciton_arraylist, boolean refresh) {
		if (aciton_arraylist != null && aciton_arraylist.size() > 0) {
			this.aciton_arraylist.addAll(aciton_arraylist);
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		this.aciton_arraylist.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is private, created in the constructor and only cleared or appended to here, so
		// the null branch only matters if that changes.
		return (aciton_arraylist != null ? aciton_arraylist.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return aciton_arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem throws for a position outside the list, so this relies on the list view asking
		// only for positions below getCount.
		ActionLst item = (ActionLst) getItem(position);
		ViewHolder viewHolder;

		// New rows look up their text views once and store them in the tag. Recycled rows reuse
		// the stored holder, and all six fields are rewritten below.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item_graphic_sport_history, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_sport_date = (TextView) convertView.findViewById(R.id.tv_sport_date_item_sport_history);
			viewHolder.tv_sport_hour = (TextView) convertView.findViewById(R.id.tv_sport_hour_item_sport_history);
			viewHolder.tv_sport_time = (TextView) convertView.findViewById(R.id.tv_sport_time_item_sport_history);
			viewHolder.tv_sport_distance = (TextView) convertView.findViewById(R.id.tv_sport_distance_item_sport_history);
			viewHolder.tv_sport_step = (TextView) convertView.findViewById(R.id.tv_sport_step_item_sport_history);
			viewHolder.tv_sport_calorie = (TextView) convertView.findViewById(R.id.tv_sport_calorie_item_sport_history);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled row showing the previous row's values.
		if (item != null) {
			// Needs a start time of at least 16 characters in year-month-day then hour-minute
			// order. Characters 5–6 give the month and 8–9 the day, and characters 10–15 hold the
			// separator plus HH:mm, so the hour text starts with that separator. A shorter string
			// makes substring throw.
			String date = item.getStart_time().substring(5, 7) + "月" + item.getStart_time().substring(8, 10) + "日";
			String hour = item.getStart_time().substring(10, 16);
			viewHolder.tv_sport_date.setText(date);
			viewHolder.tv_sport_hour.setText(hour);
			viewHolder.tv_sport_time.setText(TimeUtil.getTimeForShow(item.getSeconds()));
			viewHolder.tv_sport_distance.setText(df.format(item.getDistance()));
			viewHolder.tv_sport_step.setText(item.getStep() + "");
			viewHolder.tv_sport_calorie.setText(item.getCalorie() + "");
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_sport_date;
		public TextView tv_sport_hour;
		public TextView tv_sport_time;
		public TextView tv_sport_distance;
		public TextView tv_sport_step;
		public TextView tv_sport_calorie;
	}

}
