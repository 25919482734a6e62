/*
 * Shows the signed-in member's profile page: avatar, honor count, score, daily calorie goal, date
 * of the last workout, and a level bar derived from experience points. onCreate only binds the
 * views, builds the image-loading options and picks the avatar URL prefix. onStart reads
 * member_id, photo and sex from the "user_info" preferences and queries the three tables, so the
 * figures are refreshed each time this screen becomes visible again. Clicks on the rows open other
 * activities. The logoff button, after confirmation, blanks the saved password, clears "user_info"
 * and calls App's finishProgram.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

/**
 * Registered as the click listener for all six rows and both buttons, so onClick dispatches on the
 * view id.
 */
public class MeActivity extends Activity implements View.OnClickListener{

	private Button btn_close,btn_logoff;
	private TextView tv_high_level,tv_low_level,tv_title,tv_honor,tv_score,tv_target,tv_history,tv_record,tv_medal;
	private SharedPreferences userinfo;
	private String portrait,portrait_url_pre,last_sport_time,member_id;
	private int rank,score,experience,honor_num,target_calorie;
	/**
	 * Millisecond timestamps used to work out the whole days since the last recorded workout.
	 */
	private long between_time,now_time,last_time; 
	private SimpleDateFormat df;
	private RelativeLayout layout_head_portrait,layout_target,layout_history,layout_record,layout_medal,layout_setting;
	private ImageView iv_head_portrait;
	private ProgressBar pb_rank;
	private ActionSummaryTable actionSummaryTable;
	private GoalHistoryTable goalHistoryTable;
	private ActionLstTable actionLstTable;
	private DisplayImageOptions options;
	private String sex;
	
	private static final CommonLog log = LogFactory.createLog();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		
		//添加Activity到堆栈 
		App.getIns().add(this); 
		
		layout_head_portrait=(RelativeLayout) findViewById(R.id.layout_head_portrait_me);
	    iv_head_portrait = (ImageView) findViewById(R.id.iv_head_portrait_me);
		layout_target=(RelativeLayout) findViewById(R.id.layout_target_me);
		layout_history=(RelativeLayout) findViewById(R.id.layout_history_me);
		layout_record=(RelativeLayout) findViewById(R.id.layout_record_me);
		layout_medal=(RelativeLayout) findViewById(R.id.layout_medal_me);
		layout_setting=(RelativeLayout) findViewById(R.id.layout_setting_me);
		btn_logoff=(Button) findViewById(R.id.btn_logoff_me);
		btn_close=(Button) findViewById(R.id.btn_close_me);
		
		layout_head_portrait.setOnClickListener(this);
		layout_target.setOnClickListener(this);
		layout_history.setOnClickListener(this);
		layout_record.setOnClickListener(this);
		layout_medal.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_logoff.setOnClickListener(this);
		
	    pb_rank = (ProgressBar)findViewById(R.id.pb_rank_me);
		// A max of 100 lets every level branch pass a percentage straight to setProgress.
		pb_rank.setMax(100);
	    tv_low_level = (TextView)findViewById(R.id.tv_low_level_me);
	    tv_high_level = (TextView)findViewById(R.id.tv_high_level_me);
		tv_title=(TextView) findViewById(R.id.tv_title_me);
		tv_honor=(TextView) findViewById(R.id.tv_honor_me);
		tv_score=(TextView) findViewById(R.id.tv_score_me);
		tv_target=(TextView) findViewById(R.id.tv_target_me);
		tv_history=(TextView) findViewById(R.id.tv_history_me);
		tv_record=(TextView) findViewById(R.id.tv_record_me);
		tv_medal=(TextView) findViewById(R.id.tv_medal_me);
		
		// The prefix chosen here is joined with member_id and the photo name in onStart.
		if(Constant.DEVELOP_FLG){
			portrait_url_pre="http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/member/";
		}else{
			portrait_url_pre="http://app-server.example/VHS-RUN/uploads/member/";	
		}
		
		// The male placeholder is used for loading, an empty URI and failure alike, whatever the
		// member's sex. RGB_565 stores 2 bytes per pixel and drops alpha, half the memory of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.portrait_male) //设置图片在下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.portrait_male)//设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.portrait_male)  //设置图片加载/解码过程中错误时候显示的图片  
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
        .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中  
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .build();	
		
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//结束Activity&从堆栈中移除
		App.getIns().remove(this);
	}	 
	
	@Override
	protected void onStart() {
		super.onStart();
				 
		// These values are read in onStart rather than onCreate, so edits made on the screens
		// launched from here show up on return.
		userinfo=this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		portrait = userinfo.getString("photo", "");
        // Sex defaults to "1", which selects the male placeholder below.
        sex = userinfo.getString("sex", "1");
		
		// A missing photo may be stored as empty or as the literal text "null"; either way a local
		// placeholder is shown and no network request is made.
		if(portrait==null||portrait.length()==0||portrait.equals("null")){
			if(sex.equals("1")){
				iv_head_portrait.setImageResource(R.drawable.portrait_male);
			}else{
				iv_head_portrait.setImageResource(R.drawable.portrait_female);
			}
		}else{
			// The URL is prefix + member_id + "/" + photo; for example, member 42 with photo a.jpg
			// gives .../member/42/a.jpg.
			App.getIns().display(portrait_url_pre+member_id+"/"+portrait, iv_head_portrait, options);
		}
			
		actionSummaryTable = new ActionSummaryTable(this);
		Summary summary = actionSummaryTable.queryData(member_id);
		rank = summary.getRank();
		score = summary.getScore();
		experience = summary.getExperience();
		honor_num = summary.getHonor_num();
		
		tv_honor.setText(honor_num+"");
		tv_score.setText(score+"");
	
		goalHistoryTable = new GoalHistoryTable(this);
		Goal goal = goalHistoryTable.queryData(member_id);
		target_calorie = goal.getCalorie();
		tv_target.setText("每天运动消耗"+target_calorie+"千卡");
		
		actionLstTable = new ActionLstTable(this);
		// A null result is treated as the member having no workout yet, and a fixed prompt is
		// shown instead of a date.
		last_sport_time = actionLstTable.queryDataForMeActivity(member_id);
		
		if(last_sport_time==null){
			tv_history.setText("迈出第一步吧");
		}else{
			// The stored time is expected in this pattern, whose first 10 characters are the date
			// part used below.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				last_time = df.parse(last_sport_time).getTime(); //将时间转换成毫秒
				now_time = new Date().getTime(); //获取当前时间，返回的是Long型
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Integer division truncates to whole days, so a workout 36 hours ago gives 1.
			between_time = (now_time-last_time)/(1000*60*60*24);
			// The date part is compared as text with TimeUtil.getStringNowDate(). Only an exact
			// match shows the "today" wording; otherwise the date itself is shown.
			if(last_sport_time.substring(0, 10).equals(TimeUtil.getStringNowDate())){
				tv_history.setText("最近一次运动是今天");
			}else{
				tv_history.setText("最近一次运动是"+last_sport_time.substring(0, 10));
			}
		}
			
		//等级进度显示
		if(experience>=0&&experience<=300){
			// Levels 1 to 10 have upper bounds of 300, 1000, 3000, 6000, 12000, 20000, 30000,
			// 45000 and 60000. Each branch shows how far experience has come through its own band
			// as a truncated percentage; for example, 150 here gives 150*100/300 = 50. A negative
			// experience matches no branch and leaves the views as they were.
			tv_title.setText(getResources().getString(R.string.lv1));
			tv_low_level.setText("LV1");
			tv_high_level.setText("LV2");
			pb_rank.setProgress(experience*100/300);
		}else if(300<experience&&experience<=1000){
			tv_title.setText(getResources().getString(R.string.lv2));
			tv_low_level.setText("LV2");
			tv_high_level.setText("LV3");
			// For example, 500 experience falls in this band and gives (500-300)*100/700 = 28
			// after truncation.
			pb_rank.setProgress((experience-300)*100/700);
		}else if(1000<experience&&experience<=3000){
			tv_title.setText(getResources().getString(R.string.lv3));
			tv_low_level.setText("LV3");
			tv_high_level.setText("LV4");
			pb_rank.setProgress((experience-1000)*100/2000);
		}else if(3000<experience&&experience<=6000){
			tv_title.setText(getResources().getString(R.string.lv4));
			tv_low_level.setText("LV4");
			tv_high_level.setText("LV5");
			pb_rank.setProgress((experience-3000)*100/3000);
		}else if(6000<experience&&experience<=12000){
			tv_title.setText(getResources().getString(R.string.lv5));
			tv_low_level.setText("LV5");
			tv_high_level.setText("LV6");
			pb_rank.setProgress((experience-6000)*100/6000);
		}else if(12000<experience&&experience<=20000){
			tv_title.setText(getResources().getString(R.string.lv6));
			tv_low_level.setText("LV6");
			tv_high_level.setText("LV7");
			pb_rank.setProgress((experience-12000)*100/8000);
		}else if(20000<experience&&experience<=30000){
			tv_title.setText(getResources().getString(R.string.lv7));
			tv_low_level.setText("LV7");
			tv_high_level.setText("LV8");
			pb_rank.setProgress((experience-20000)*100/10000);
		}else if(30000<experience&&experience<=45000){
			tv_title.setText(getResources().getString(R.string.lv8));
			tv_low_level.setText("LV8");
			tv_high_level.setText("LV9");
			pb_rank.setProgress((experience-30000)*100/15000);
		}else if(45000<experience&&experience<=60000){
			tv_title.setText(getResources().getString(R.string.lv9));
			tv_low_level.setText("LV9");
			tv_high_level.setText("LV10");
			// The last two bands are both 15000 wide, so 52500 gives (52500-45000)*100/15000 = 50.
			pb_rank.setProgress((experience-45000)*100/15000);
		}else if(60000<experience){
			tv_title.setText(getResources().getString(R.string.lv10));
			tv_low_level.setText("LV10");
			// Above 60000 there is no next level, so the right label is blanked and the bar is
			// filled.
			tv_high_level.setText("");
			pb_rank.setProgress(100);
		}
	}


	@Override
	public void onClick(View v) {
		// Each row starts its screen with an explicit Intent and leaves this activity on the
		// stack, so onStart runs again when the user comes back.
		switch (v.getId()) {
		case R.id.btn_close_me:
			finish();
			break;
		case R.id.layout_head_portrait_me:
			Intent intent=new Intent();
			intent.setClass(MeActivity.this, ModifyPersonalInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_target_me:
			Intent intent_target=new Intent();
			intent_target.setClass(MeActivity.this, SportTargetActivity.class);
			startActivity(intent_target);
			break;
		case R.id.layout_history_me:
			Intent intent_history=new Intent();
			intent_history.setClass(MeActivity.this, SportHistoryActivity.class);
			startActivity(intent_history);
			break;
		case R.id.layout_record_me:
			Intent intent_record=new Intent();
			intent_record.setClass(MeActivity.this, SportRecordActivity.class);
			startActivity(intent_record);
			break;
		case R.id.layout_medal_me:
			Intent intent_medal=new Intent();
			intent_medal.setClass(MeActivity.this, SportMedalActivity.class);
			startActivity(intent_medal);
			break;
		case R.id.layout_setting_me:
			Intent intent_setting=new Intent();
			intent_setting.setClass(MeActivity.this, SettingActivity.class);
			startActivity(intent_setting);
			break;
		case R.id.btn_logoff_me:
			// Nothing is cleared until the positive button is pressed; the negative button only
			// dismisses the dialog.
			new AlertDialog.Builder(MeActivity.this).setTitle("提示")
	        .setMessage(Constant.LOOUT_HINT)  
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	            	// Only the password in "login_info" is blanked; any other keys there are left
	            	// as they are.
	            	SharedPreferences login=getSharedPreferences("login_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor login_editor = login.edit();
					login_editor.putString("login_password", "");
					login_editor.commit();
					
					// Clearing "user_info" removes member_id, photo and sex, so the next reads
					// fall back to the defaults used in onStart.
					SharedPreferences.Editor userinfo_editor=userinfo.edit();
					userinfo_editor.clear();
					userinfo_editor.commit();
					
					App.getIns().finishProgram();
	            } 
	        })  
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	            	dialog.dismiss();
	            } 
	        }).show();   
			break;
		default:
			break;
		}
	}

	/**
	 * Empty because every screen opened from here is started with startActivity, so no result
	 * comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity. Returning false for every key, back included, leaves the
		// event unconsumed for default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;			
	    }		
		return false;
    }	

}
