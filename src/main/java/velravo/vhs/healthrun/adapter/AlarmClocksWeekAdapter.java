/*
 * Backs the list of weekdays for an alarm's repeat choice, one checkbox per row. The constructor
 * copies each item's starting check state into checkMap by position, getView shows and updates
 * that map, and the caller reads the final choice through getCheckMap. The items themselves are
 * never changed.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.entity.AlarmCheckbox;
import velravo.vhs.vhealth.R;

/**
 * 闹钟重复星期列表的适配器：每行一个星期几和一个复选框，勾选状态按行号记在 checkMap 里
 */
public class AlarmClocksWeekAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AlarmCheckbox> mDatas;
	/**
	 * Keyed by row position; the constructor fills a key for every position from 0 to size - 1,
	 * which getView's unboxing read relies on.
	 */
	private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

	public AlarmClocksWeekAdapter(Context context, List<AlarmCheckbox> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		for (int i = 0; i < datas.size(); i++) {
			checkMap.put(i, datas.get(i).isChecked());
		}
	}

	/** Check state of every row, keyed by row position. */
	public Map<Integer, Boolean> getCheckMap() {
		// This is the map itself, not a copy, so it reflects every toggle made so far.
		return checkMap;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_setting_alarm_week_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.cbCheckBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are reused, so title and check state are set on each call from the item and the
		// map.
		holder.tvTitle.setText(mDatas.get(position).getTitle());
		// The listener is dropped before the reused box is set, so only the user's toggles reach the map.
		holder.cbCheckBox.setOnCheckedChangeListener(null);
		holder.cbCheckBox.setChecked(checkMap.get(position));
		// The listener captures this call's position, so a reused box writes to the row it now
		// shows.
		holder.cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkMap.put(position, isChecked);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views in its tag so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public CheckBox cbCheckBox;
	}
}
