/*
 * Shows Mission entries in a ListView. setList appends batches, and clear empties the list and
 * redraws. getView reuses rows through ViewHolder and marks missions whose action mode is nonzero.
 * Depending on the mission's rule, it shows the target and completed amounts as calories,
 * kilometers, duration, or distance plus duration.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.Mission;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

/**
 * 
 * This class is a adapter of ListView
 */
public class MissionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Mission> missionList;
	private ListView mListView;

	public MissionAdapter(Context context, ListView mission_list) {
		this.context = context;
		this.mListView = mission_list;
		this.mInflater = LayoutInflater.from(context);
		this.missionList = new ArrayList<Mission>();
	}

	/**
	 * Appends missions and ignores null or empty lists. The view is notified only when refresh is
	 * true.
	 */
	public void setList(ArrayList<Mission> MissionList, boolean refresh) {
		if (MissionList != null && MissionList.size() > 0) {
			this.missionList.addAll(MissionList);
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		this.missionList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (missionList != null ? missionList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return missionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Mission item = (Mission) getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_mission, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_mission_name = (TextView) convertView.findViewById(R.id.tv_mission_name_mission_item);
			viewHolder.iv_mission_mark = (ImageView) convertView.findViewById(R.id.iv_action_mark_mission_item);
			viewHolder.text_mission_target_mission = (TextView) convertView.findViewById(R.id.text_mission_target_mission_item);
			viewHolder.tv_mission_target = (TextView) convertView.findViewById(R.id.tv_mission_target_mission_item);
			viewHolder.tv_mission_completed = (TextView) convertView.findViewById(R.id.tv_mission_completed_mission_item);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A null item leaves a recycled row's old values in place.
		if (item != null) {
			viewHolder.tv_mission_name.setText(item.getMission_name());
			// Only whether the mode is zero or not matters here. Nonzero shows the mark and zero
			// removes it from the layout entirely with GONE.
			viewHolder.action_mode = item.getAction_mode();
			if (viewHolder.action_mode != 0) {
				viewHolder.iv_mission_mark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_mission_mark.setVisibility(View.GONE);
			}
			
			// 0: 卡路里, 1: 距离, 2: 时长, 3: 距离+时长, 4: 无目标
			int rule = item.getRule();
			// Every branch sets the label visibility explicitly because rows are recycled. A rule
			// outside 0..4 matches no branch, so the row keeps the texts and visibility of
			// whatever mission it showed before.
			if (rule == 0) {
				viewHolder.text_mission_target_mission.setVisibility(View.VISIBLE);
				viewHolder.tv_mission_target.setText(item.getRule_calorie() + "千卡");
				viewHolder.tv_mission_completed.setText(item.getCompleted_calorie() + "千卡");
			} else if (rule == 1) {
				viewHolder.text_mission_target_mission.setVisibility(View.VISIBLE);
				viewHolder.tv_mission_target.setText(item.getRule_distance() + "公里");
				viewHolder.tv_mission_completed.setText(item.getCompleted_distance() + "公里");
			} else if (rule == 2) {
				viewHolder.text_mission_target_mission.setVisibility(View.VISIBLE);
				// The target is held in minutes and multiplied by 60 to give seconds, the same
				// unit GraphicAdapter passes from getSeconds. For example, a 30-minute target is
				// formatted from 1800.
				viewHolder.tv_mission_target.setText(TimeUtil.getTimeForShow(item.getRule_minute() * 60));
				viewHolder.tv_mission_completed.setText(TimeUtil.getTimeForShow(item.getCompleted_minute()));
			} else if (rule == 3) {
				viewHolder.text_mission_target_mission.setVisibility(View.VISIBLE);
				// Distance and time are joined with a comma, e.g. a 5 km target reads "5公里,"
				// followed by the formatted time.
				viewHolder.tv_mission_target.setText(item.getRule_distance() + "公里," + TimeUtil.getTimeForShow(item.getRule_minute() * 60));
				viewHolder.tv_mission_completed.setText(item.getCompleted_distance() + "公里," + TimeUtil.getTimeForShow(item.getCompleted_minute()));
			} else if (rule == 4) {
				// With no target, the label is hidden with INVISIBLE rather than GONE, so it keeps
				// its space and the row layout does not shift. The completed text still shows
				// distance and time.
				viewHolder.text_mission_target_mission.setVisibility(View.INVISIBLE);
				viewHolder.tv_mission_target.setText("");
				viewHolder.tv_mission_completed.setText(item.getCompleted_distance() + "公里," + TimeUtil.getTimeForShow(item.getCompleted_minute()));
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_mission_name;
		public ImageView iv_mission_mark;
		public TextView text_mission_target_mission;
		public TextView tv_mission_target;
		public TextView tv_mission_completed;
		/**
		 * A copy of the bound mission's action mode, rewritten on every bind.
		 */
		public int action_mode;
	}

}
