/*
 * Adapts a list of AlarmClocks for the alarm settings list. setData appends and cleanAlarmClocks
 * empties the list, and getView fills recycled rows, reached through ViewHolder, with the time,
 * label, repeat days and on/off icon. getStrWeek turns the seven-character repeat mask into day
 * text. Neither mutator notifies the view, so callers must call notifyDataSetChanged themselves.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velravo.vhs.healthrun.db.AboutToRemind;
import velravo.vhs.healthrun.entity.AlarmClocks;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

/**
 * @Description 闹钟列表 的适配器
 *
 */
public class AlarmClocksAdater extends BaseAdapter{
	private static final CommonLog log = LogFactory.createLog();
	private LayoutInflater mInflater;
	private List<AlarmClocks> ListAlarmClocks;
	/**
	 * Reassigned to the current row's alarm on every getView call, so it holds whichever row was
	 * bound last.
	 */
	AlarmClocks alarmClocks;
	private AboutToRemind aboutToRemind;
	private Context mContext;
	private Calendar calendar = Calendar.getInstance();

	public AlarmClocksAdater(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.ListAlarmClocks = new ArrayList<AlarmClocks>();
		this.alarmClocks = new AlarmClocks();
		this.aboutToRemind = new AboutToRemind(context);
	}
	public void cleanAlarmClocks() {
		this.ListAlarmClocks.clear();
	}
	public void setData(List<AlarmClocks> ListAlarmClocks) {
		this.ListAlarmClocks.addAll(ListAlarmClocks);
	}
	
	@Override
	public int getCount() {
		return ListAlarmClocks.size();
	}
	
	@Override
	public Object getItem(int position) {
		return ListAlarmClocks.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a brand-new row. Otherwise the holder stored in its tag is
		// reused, and every field below is overwritten so no old values remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_setting_alarmclock_item, null);
			holder = new ViewHolder();
			holder.tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
			holder.tv_alarm_title = (TextView) convertView.findViewById(R.id.tv_alarm_title);
			holder.tv_alarm_week = (TextView) convertView.findViewById(R.id.tv_alarm_week);
			holder.iv_da_state_alarmclock = (ImageView) convertView.findViewById(R.id.iv_da_state_alarmclock);
			convertView.setTag(holder);
		} else {
		holder = (ViewHolder) convertView.getTag();
		}
		this.alarmClocks = ListAlarmClocks.get(position);
		holder.tv_alarm_time.setText(alarmClocks.getTime());
		// A non-empty label gets a trailing comma so it reads as a prefix to the repeat text, e.g.
		// "Run" becomes "Run,". An empty label stays empty.
		if(alarmClocks.getLabel().length()>0){
			holder.tv_alarm_title.setText(alarmClocks.getLabel()+",");
		}else{
			holder.tv_alarm_title.setText(alarmClocks.getLabel());
		}
		holder.tv_alarm_week.setText(getStrWeek(alarmClocks.getRepeat()));
		// Status "0" shows the stopped icon, and every other value shows the alert icon.
		if(alarmClocks.getStatus().equals("0")){
			holder.iv_da_state_alarmclock.setImageResource(R.drawable.da_state_stop);
		}else{
			holder.iv_da_state_alarmclock.setImageResource(R.drawable.da_state_alert);
		}
		return convertView;
	}
	final class ViewHolder { 
        TextView tv_alarm_time; 
        TextView tv_alarm_title; 
        TextView tv_alarm_week; 
        ImageView iv_da_state_alarmclock;
	}
	
	/**
	 * Reads str as seven '0'/'1' flags, index 0 for Sunday through index 6 for Saturday. "1111111"
	 * returns the every-day text and a mask with no 1 returns the never text. Otherwise the chosen
	 * day names are joined with three spaces; for "0100010" the result is 周一 then 周五, each
	 * followed by three spaces. A non-digit character makes parseInt throw, and a string shorter
	 * than seven makes substring throw.
	 */
	public  String getStrWeek(String str){
		String newStr ="";		
		if(!str.equals("1111111")){
			for(int i =0;i<7;i++){
				switch(i){
				 	case 0: 
				 		// Case 0 assigns rather than appends; newStr is still empty at that point,
				 		// so the result is the same.
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = "周日"+"   ";
					 	}
					 	break;
				 	case 1: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = newStr+"周一"+"   ";
					 	}
					 	break;
				 	case 2: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = newStr+"周二"+"   ";
					 	}
					 	break;
				 	case 3: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = newStr+"周三"+"   ";
					 	}
					 	break;	
				 	case 4: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = newStr+"周四"+"   ";
					 	}
					 	break;
				 	case 5: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			newStr = newStr+"周五"+"   ";
					 	}
					 	break;
				 	case 6: 
				 		if(Integer.parseInt(str.substring(i, i+1))==1){
				 			// Saturday gets no trailing spaces. Earlier days keep theirs even when
				 			// no later day is set.
				 			newStr = newStr+"周六";
				 		}
					 	break;
					 }
			}
			// Reached only when no flag was 1, such as "0000000".
			if(newStr.length()==0||newStr ==null){
				return "永不";
			}			
		}else{
			return "每天";
		}
		return newStr;
	}
}
