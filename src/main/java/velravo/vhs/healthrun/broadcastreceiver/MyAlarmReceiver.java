/*
 * Receives an alarm broadcast and decides whether to show the alert screen today. getStrWeek turns
 * the intent's seven-digit repeat mask into a string of Chinese weekday names, or into "每天" or
 * "永不". onReceive compares that string with today's Chinese weekday name. It reuses the incoming
 * intent to start AlarmAlertActivity in a new task when the alarm repeats daily or today is one of
 * its days.
 */
package velravo.vhs.healthrun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import velravo.vhs.healthrun.AlarmAlertActivity;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;

public class  MyAlarmReceiver extends BroadcastReceiver {

	private static final CommonLog log = LogFactory.createLog();
	
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		String title=intent.getStringExtra("lable_title");
		// The intent must carry a Repeat_week extra; if it is missing, the toString call throws
		// before anything is logged.
		String Repeat_week=getStrWeek(intent.getStringExtra("Repeat_week").toString());
        Date date = new Date();
        // Chinese names whatever the default locale, to match the ones getStrWeek builds.
        SimpleDateFormat dateFm = new SimpleDateFormat("EEEE", Locale.CHINA);
        String weekname = dateFm.format(date);
		log.i("标签:"+title);
		log.i("当前星期几:"+weekname);
		log.i("对象参数为:"+Repeat_week);
		// getStrWeek returns "每天" only for the mask "1111111", so such an alarm fires on any day
		// without a weekday comparison.
		if(Repeat_week.equals("每天")){
			intent.setClass(context, AlarmAlertActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The received intent is redirected rather than copied, so its original extras reach
			// the activity along with the added title.
			intent.putExtra("title", title);
			context.startActivity(intent);
		}else if(Repeat_week.indexOf(weekname)!=-1){
			intent.setClass(context, AlarmAlertActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}
	
	  /**
	   * Digit 0 of the mask is Sunday and digits 1 to 6 are Monday to Saturday; each '1' appends
	   * that day's name in that order. The string needs at least seven digit characters, since
	   * substring and parseInt throw otherwise.
	   */
	  public String getStrWeek(String str) {
	     String newStr="";
	     if(!str.equals("1111111")) {
	      for (int i = 0; i < 7; i++) {
	        if (i == 0) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr ="星期日";
	          }
	        } else if (i == 1) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr =  newStr+ "星期一";
	          }
	        } else if (i == 2) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr =  newStr+ "星期二";
	          }
	        } else if (i == 3) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr = newStr+ "星期三";
	          }
	        } else if (i == 4) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr =  newStr+ "星期四";
	          }
	        } else if (i == 5) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr =  newStr+ "星期五";
	          }
	        } else if (i == 6) {
	          if (Integer.parseInt(str.substring(i, i + 1)) == 1) {
	        	  newStr =  newStr+ "星期六";
	        }
	      }
	    }

	    // A mask with no '1' leaves newStr empty, which maps to "永不".
	    if (newStr.length()==0 || newStr == null) {
	    	newStr = "永不";
	    	   }}
	    	   else
	    	   {  newStr = "每天";
	    	}
	    	return newStr;
		
}
}
