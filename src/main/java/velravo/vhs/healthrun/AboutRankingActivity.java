/*
 * Shows a ranking list fetched from a server and filtered by a time period and a scope the user
 * taps. onCreate wires the tabs, reads the member's id, type, company and ranking levels from the
 * "user_info" preferences, and chooses the default scope before the first fetch. Each fetch runs
 * RankingThread on a background thread, which posts the parsed rows or a failure code to myHandler
 * on the main thread. onClick changes rank_type, rank_object or subRank, then starts a new fetch
 * and moves the selected state. The shared counter requests lets the handler drop rows from
 * fetches overtaken by a later tap.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutRankingAdater;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutRanking;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutRankingActivity extends Activity implements View.OnClickListener,UndoBarController.UndoListener{
	
	/**
	 * Shared by every instance and used to log the level names read in onCreate and the raw reply
	 * of each fetch.
	 */
	private static final CommonLog log = LogFactory.createLog();
	
	/**
	 * Read from preferences in onCreate; the value "4" hides the company scope and keeps the whole
	 * scope as the default.
	 */
	String user_type;
	//定义排名时间的按钮
	TextView tv_qb,tv_day,tv_week,tv_month,tv_quarter,tv_bann,tv_year;
	//定义时间显示Button
	Button btn_time_show;
	//定义排名范围
	TextView tv_rank_total,tv_rank_comparty,tv_rank_goodfriend;
	
	/**
	 * Level views are shown only from the outermost level inward, so a deeper level never appears
	 * while an outer one is empty.
	 */
	private TextView tv_rank2_name,tv_rank3_name,tv_rank4_name;
	/**
	 * Level prefix string from preferences; the level tabs cut its first 3, 6 or 9 characters to
	 * build subRank, so it must be at least that long for the level that is tapped.
	 */
	private String rank;
	
	Button btn_back;
	private SharedPreferences sp;
	String member_id;
	
	//加载排行榜时显示的进度圈
	ProgressBar progreBar_ranking;
	//显示重新连接layout
	RelativeLayout layout_ranking;
	
	// 重新连接layout中的提示文字
	TextView tv_ranking_sjjzsb;
	
	/**
	 * The adapter is attached once in onCreate and later refilled in place by the handler rather
	 * than replaced.
	 */
	ListView listv_phb;
	AboutRankingAdater aboutRankingAdater;
	/**
	 * Holds the rows of the last fetch the handler accepted; created empty in onCreate so the
	 * failure branch can check its size before any reply arrives.
	 */
	List<AboutRanking> aboutRankingList;
	AboutRanking aboutRanking;
	
	/**
	 * Picked once in onCreate from Constant.DEVELOP_FLG and used for every fetch.
	 */
	String url_HealthRanking;
	
	//接受网络传回的参数
	String result;
	
	//排行榜时间
	String rank_type = "D";
	//排行榜范围
	String rank_object = "1";
	/**
	 * Empty means no level filter; the level tabs set it to a prefix of rank, and the total,
	 * company and friend tabs reset it to empty.
	 */
	private String subRank = "";
	//排行榜请求的序号，只显示最后一次请求的结果
	int requests;
	/**
	 * The order matters here: views and the empty list must exist before the default scope is
	 * chosen and the first fetch starts, because the handler and onClick use them.
	 */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//设置显示排行榜界面
			setContentView(R.layout.about_ranking);
			
			progreBar_ranking = (ProgressBar)findViewById(R.id.progreBar_ranking);
			layout_ranking = (RelativeLayout)findViewById(R.id.layout_ranking);
			layout_ranking.setOnClickListener(this);
			// The retry panel stays hidden until a fetch fails or returns no rows.
			layout_ranking.setVisibility(View.GONE);
			
			
			btn_time_show = (Button)findViewById(R.id.btn_time_show);
			btn_time_show.setText(TimeUtil.getStringNowTime());
			
			btn_back = (Button)findViewById(R.id.btn_back_ranking);
			btn_back.setOnClickListener(this);

			tv_ranking_sjjzsb = (TextView)findViewById(R.id.tv_ranking_sjjzsb);
			
			//定义sp取值member_id
			sp = getSharedPreferences("user_info", MODE_PRIVATE);
			// A missing member_id is stored as null and sent to the server as such.
			member_id = sp.getString("member_id", null);
			user_type = sp.getString("user_type", null);
			
			//赋值排行榜时间Text
			tv_qb = (TextView)findViewById(R.id.tv_qb);
			tv_qb.setOnClickListener(this);
			
			tv_day = (TextView)findViewById(R.id.tv_day);
			tv_day.setOnClickListener(this);
			
			tv_week = (TextView)findViewById(R.id.tv_week);
			tv_week.setOnClickListener(this);
			
			tv_month = (TextView)findViewById(R.id.tv_month);
			tv_month.setOnClickListener(this);
			
			tv_quarter = (TextView)findViewById(R.id.tv_quarter);
			tv_quarter.setOnClickListener(this);
			
			tv_bann = (TextView)findViewById(R.id.tv_bann);
			tv_bann.setOnClickListener(this);
			
			tv_year = (TextView)findViewById(R.id.tv_year);
			tv_year.setOnClickListener(this);
			
			//赋值排行榜范围Text
			tv_rank_total = (TextView)findViewById(R.id.tv_rank_total);
			tv_rank_total.setOnClickListener(this);
			
			tv_rank_comparty = (TextView)findViewById(R.id.tv_rank_comparty);
			tv_rank_comparty.setOnClickListener(this);
			
			tv_rank_goodfriend = (TextView)findViewById(R.id.tv_rank_goodfriend);
			tv_rank_goodfriend.setOnClickListener(this);
			
			tv_rank2_name = (TextView)findViewById(R.id.tv_rank2_name);
			tv_rank2_name.setOnClickListener(this);
			
			tv_rank3_name = (TextView)findViewById(R.id.tv_rank3_name);
			tv_rank3_name.setOnClickListener(this);
			
			tv_rank4_name = (TextView)findViewById(R.id.tv_rank4_name);
			tv_rank4_name.setOnClickListener(this);
			
			
			//默认选中日排行和全部范围
			SelectBntColor();
			
			aboutRankingList = new ArrayList<AboutRanking>();
			
			listv_phb = (ListView)findViewById(R.id.listv_phb);
			
			aboutRankingAdater = new AboutRankingAdater(this);
			listv_phb.setAdapter(aboutRankingAdater);
			
			//判断在开发环境下则取测试连接，反之取正式服务器连接
					if(Constant.DEVELOP_FLG){
						url_HealthRanking = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getRankList";
					}else{
						url_HealthRanking = "http://ranking-api.example/index.php?m=Interface&a=getRankList";
					}
					
					SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
					
					//取得sp 的排名结构
					String rank2_name = userinfo.getString("rank2_name", "");
					String rank3_name = userinfo.getString("rank3_name", "");
					String rank4_name = userinfo.getString("rank4_name", "");
					//取得公司名字
					String company_name = userinfo.getString("company_name", "");
					
					// user_type must be present, since equals is called on it directly.
					if(user_type.equals("4")){
						
						//默认为全部，隐藏公司范围
						rank_object = "1";
						tv_rank_total.setVisibility(View.VISIBLE);
						tv_rank_comparty.setVisibility(View.GONE);
						
					}else{
						// Only users with a company name get the company tab relabelled.
						// setRankFalse first clears the total tab selected by SelectBntColor, so
						// exactly one scope tab ends up selected.
						if(!TextUtils.isEmpty(company_name) && !"".equals(company_name)){
							tv_rank_comparty.setText(company_name);
							setRankFalse();
							
							// With Constant.IS_VHS the whole scope stays the default; otherwise
							// the first fetch is limited to the company and the total tab is
							// hidden.
							if(Constant.IS_VHS){
								//默认为全部
								rank_object = "1";
								tv_rank_total.setVisibility(View.VISIBLE);
								tv_rank_total.setSelected(true);
							}else{
								//默认为公司范围
								rank_object = "2";
								tv_rank_total.setVisibility(View.GONE);
								tv_rank_comparty.setSelected(true);
							}
							
							}
						}
						
					log.e("rank2_name = "+rank2_name);
					log.e("rank3_name = "+rank3_name);
					rank = userinfo.getString("rank", "");
					// 按层级动态显示用户所属的范围
					if(!TextUtils.isEmpty(rank2_name) && !"".equals(rank2_name)){
						tv_rank2_name.setVisibility(View.VISIBLE);
						tv_rank2_name.setText(rank2_name);
						if(!TextUtils.isEmpty(rank3_name) && !"".equals(rank3_name)){
							tv_rank3_name.setVisibility(View.VISIBLE);
							tv_rank3_name.setText(rank3_name);
							if(!TextUtils.isEmpty(rank4_name) && !"".equals(rank4_name)){
								tv_rank4_name.setVisibility(View.VISIBLE);
								tv_rank4_name.setText(rank4_name);
								
							}
						}
					}
			
					// Offline at start, no fetch is made; the retry panel is shown so a tap on it
					// can start the first fetch later.
					if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
						RankingThread();
					} else {
						progreBar_ranking.setVisibility(View.GONE);
						layout_ranking.setVisibility(View.VISIBLE);
						UndoBarController.show(AboutRankingActivity.this,
								Constant.CHECK_NETCONNECTION,
								AboutRankingActivity.this);
					}
	}
	/**
	 * Starts one fetch with the current filter fields and tags it with a new sequence number. It
	 * must be called on the main thread, because requests is incremented here and compared in the
	 * handler on that thread.
	 */
	public void RankingThread(){
		// The number is taken before the thread starts. For example, tapping week then month gives
		// requests 2 and 3, so a late reply for week arrives with arg1 2 and is dropped.
		final int request = ++requests;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				try{
					
					// The filter fields are read when this runnable runs, not when RankingThread
					// was called.
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					
					parameters.add(new BasicNameValuePair("member_id",member_id));
					parameters.add(new BasicNameValuePair("rank_type",rank_type));
					parameters.add(new BasicNameValuePair("rank_object",rank_object));
					parameters.add(new BasicNameValuePair("rank",subRank));
					
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT,url_HealthRanking,parameters);
					
					// A null reply is treated the same as a failed request and posts code 2.
					if(strResult != null){
						log.i("AsubData is "+ strResult);
						// Malformed JSON or a missing "result" key throws, and the catch below
						// turns that into code 2.
						JSONObject result_json = new JSONObject(strResult);
						String result = result_json.getString("result");
						// Only "8" yields rows and only "9" reports a failure; other result values
						// post no message at all.
						if(result.equals("8")){
							// This request's rows are gathered in a list of their own. The main
							// thread takes it as aboutRankingList in handler case 1.
							List<AboutRanking> rows = new ArrayList<AboutRanking>();
							if(result_json.has("data")){
								if(result_json.has("data")){
									JSONArray data_array = result_json.getJSONArray("data");
									
									// Each array element becomes one AboutRanking; any key that is
									// absent simply leaves that setter uncalled.
									for(int i = 0; i < data_array.length(); i++){
										AboutRanking aboutRanking = new AboutRanking();
										JSONObject subOneObject = data_array.getJSONObject(i);
										if(subOneObject.has("no")){
											aboutRanking.setNo(subOneObject.getString("no"));
										}else{
											aboutRanking.setNo(subOneObject.getString(""));
										}
										if(subOneObject.has("sex")){
											aboutRanking.setSex(subOneObject.getString("sex"));
										}
										if(subOneObject.has("member_id")){
											aboutRanking.setMember_id(subOneObject.getString("member_id"));
										}
										if(subOneObject.has("nickname")){
											aboutRanking.setNickname(subOneObject.getString("nickname"));
										}
										if(subOneObject.has("photo")){
											aboutRanking.setPhoto(subOneObject.getString("photo"));
										}
										if(subOneObject.has("distance")){
											aboutRanking.setDistance(subOneObject.getString("distance"));
										}
										if(subOneObject.has("second")){
											aboutRanking.setSecond(subOneObject.getString("second"));
										}
										if(subOneObject.has("calorie")){
											aboutRanking.setCalorie(subOneObject.getString("calorie"));
										}
										if(subOneObject.has("step")){
											aboutRanking.setStep(subOneObject.getString("step"));
										}
										
										
										
										rows.add(aboutRanking);
									}
								}
								
								Message message = Message.obtain();
								message.what = 1;
								// The sequence number travels with the rows so the handler can
								// tell stale replies from the current one.
								message.arg1 = request;
								message.obj = rows;
								myHandler.sendMessage(message);
							}
						}else if(result.equals("9")){
							
							// Failure messages carry no sequence number, so the handler handles
							// them whatever fetch they came from.
							Message message = Message.obtain();
							message.what = 2;
							myHandler.sendMessage(message);
						}
					}else{
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
					
				}
			}
		}).start();
	}
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Rows of a request made before the latest tap are dropped, so the last tab
				// tapped is the one listed.
				if(msg.arg1 != requests){
					break;
				}
				aboutRankingList = (List<AboutRanking>) msg.obj;
				layout_ranking.setVisibility(View.GONE);
				progreBar_ranking.setVisibility(View.GONE);
				// An empty result keeps the retry panel visible with the "no ranking" text and
				// empties the list on screen.
				if(aboutRankingList.size() == 0){
					layout_ranking.setVisibility(View.VISIBLE);
					aboutRankingAdater.clearList();
					aboutRankingAdater.setData(aboutRankingList);
					tv_ranking_sjjzsb.setText("暂无排名");
				}
				// For a non-empty result the old rows are cleared before the new ones are set, so
				// the rows are not added twice.
				if(aboutRankingList.size() > 0){
					aboutRankingAdater.clearList();
				}
				aboutRankingAdater.setData(aboutRankingList);
				aboutRankingAdater.notifyDataSetChanged();
				
				break;
			case 2:
				progreBar_ranking.setVisibility(View.GONE);
				// 判断是否已有排行数据
				if(aboutRankingList.size() > 0){
					// 设置消息显示控制栏方式
					UndoBarController.show(AboutRankingActivity.this,
							Constant.NETWORK_BAD,
							AboutRankingActivity.this
							);
					layout_ranking.setVisibility(View.GONE);
				}else{
					UndoBarController.show(AboutRankingActivity.this,
							Constant.NETWORK_BAD,
							AboutRankingActivity.this
							);
					layout_ranking.setVisibility(View.VISIBLE);
					
				}
				
				
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
		public void onClick(View v) {
			// Every filter tab follows the same order: show progress, change the filter field,
			// start the fetch, then clear its group's selection and select the tapped view. When
			// offline the filter is left unchanged and only the network bar is shown.
			switch (v.getId()) {
			case R.id.btn_back_ranking:
				finish();
				break;
			//选择全部排行榜
			case R.id.tv_qb:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					// The all-time tab shows only an end time prefixed with "~", while the other
					// period tabs show a start and end range.
					btn_time_show.setText("~"+TimeUtil.getStringNowTime());
					rank_type = "A";
					RankingThread();
					setSeleFalse();
					tv_qb.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_day:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getStringNowTime());
					rank_type = "D";
					RankingThread();
					setSeleFalse();
					tv_day.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				break;
				
			case R.id.tv_week:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getCurrentWeekDayStartTime()+"~"+TimeUtil.getCurrentWeekDayEndTime());
					rank_type = "W";
					RankingThread();
					setSeleFalse();
					tv_week.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_month:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getCurrentMonthStartTime()+"~"+TimeUtil.getCurrentMonthEndTime());
					rank_type = "M";
					RankingThread();
					setSeleFalse();
					tv_month.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_quarter:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getCurrentQuarterStartTime()+"~"+TimeUtil.getCurrentQuarterEndTime());
					rank_type = "J";
					RankingThread();
					setSeleFalse();
					tv_quarter.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_bann:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getHalfYearStartTime()+"~"+TimeUtil.getHalfYearEndTime());
					rank_type = "H";
					RankingThread();
					setSeleFalse();
					tv_bann.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_year:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					btn_time_show.setText(TimeUtil.getCurrentYearStartTime()+"~"+TimeUtil.getCurrentYearEndTime());
					rank_type = "Y";
					RankingThread();
					setSeleFalse();
					tv_year.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;

			// The total, friend and company tabs reset subRank so the fetch covers the whole scope
			// without a level prefix.
			case R.id.tv_rank_total:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "1";
					subRank = "";
					RankingThread();
					setRankFalse();
					tv_rank_total.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
			
			case R.id.tv_rank_goodfriend:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "3";
					subRank = "";
					RankingThread();
					setRankFalse();
					tv_rank_goodfriend.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
			
			case R.id.tv_rank_comparty:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "2";
					subRank = "";
					RankingThread();
					setRankFalse();
					tv_rank_comparty.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			// Level tabs all use scope "2" and differ only in prefix length: for a rank of
			// "123456789", level 2 sends "123", level 3 "123456" and level 4 the full "123456789".
			case R.id.tv_rank2_name:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "2";
					subRank = rank.substring(0, 3);
					RankingThread();

					setRankFalse();
					tv_rank2_name.setSelected(true);

				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_rank3_name:
				
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "2";
					subRank = rank.substring(0, 6);
					RankingThread();

					setRankFalse();
					tv_rank3_name.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
				
			case R.id.tv_rank4_name:
				
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					rank_object = "2";
					subRank = rank.substring(0, 9);
					RankingThread();

					setRankFalse();
					tv_rank4_name.setSelected(true);
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;
			
			// Tapping the retry panel repeats the fetch with the current filters unchanged; the
			// panel is hidden again only when a non-empty result is accepted.
			case R.id.layout_ranking:
				if (NetWorkUtil.netWorkConnection(AboutRankingActivity.this)) {
					progreBar_ranking.setVisibility(View.VISIBLE);
					
					RankingThread();
					
				} else {
					UndoBarController.show(AboutRankingActivity.this,
							Constant.CHECK_NETCONNECTION,
							AboutRankingActivity.this);
					progreBar_ranking.setVisibility(View.GONE);
				}
				
				break;

			default:
				break;
			}
		}
	
	
	/**
	 * The activity passes itself as the undo listener to every bar it shows, and nothing is done
	 * when that callback fires.
	 */
	@Override
	public void onUndo(Parcelable token) {

	}
	/**
	 * Sets the start-up selection; onCreate may override the scope part afterwards.
	 */
	public void SelectBntColor(){
		tv_day.setSelected(true);
		tv_rank_total.setSelected(true);
	}
	
	/**
	 * Clears all seven period tabs so that only the one selected after it stays highlighted.
	 */
	public void setSeleFalse() {
		tv_qb.setSelected(false);
		tv_day.setSelected(false);
		tv_week.setSelected(false);
		tv_month.setSelected(false);
		tv_quarter.setSelected(false);
		tv_bann.setSelected(false);
		tv_year.setSelected(false);
	}
	
	/**
	 * Clears all six scope and level views, including hidden ones, so that exactly one scope is
	 * shown as selected after a tap.
	 */
	public void setRankFalse() {
		tv_rank_total.setSelected(false);
		tv_rank_comparty.setSelected(false);
		tv_rank_goodfriend.setSelected(false);
		tv_rank2_name.setSelected(false);
		tv_rank3_name.setSelected(false);
		tv_rank4_name.setSelected(false);
	}
	
}
