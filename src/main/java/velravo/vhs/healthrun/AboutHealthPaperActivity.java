/*
 * Shows a paged list of health news articles for one category, with a horizontal strip of
 * subcategory labels above it. onCreate wires the views and, when the network is up, starts two
 * worker threads: one fetches the labels and one fetches a page of articles. Both post Messages to
 * myHandler, which updates the views on the main thread. Each article request takes a sequence
 * number from requests, and the handler drops any page whose number is not the latest, so
 * switching labels or refreshing discards replies still in flight. Pull-to-refresh restarts at
 * page 1, load-more advances page until it equals total_page, and tapping an article opens
 * HealthPaperDetailActivity.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutGetPaperLstAdater;
import velravo.vhs.healthrun.adapter.HotLabelAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutGetPaperLst;
import velravo.vhs.healthrun.entity.AsubData;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.widget.HorizontalListView;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描　　述： 时讯报
 */
public class AboutHealthPaperActivity extends Activity implements View.OnClickListener,UndoBarController.UndoListener,AdapterView.OnItemClickListener{

	private static final CommonLog log = LogFactory.createLog();
	ImageView iv_healthpaper;//返回按钮
	RelativeLayout layout_yc_campaign;//等待动画
	RelativeLayout layout_campaign;//等待
	TextView tv_campaign_sjjzsb;//内容为空的时候显示
	private HorizontalListView lv_hotLabel;//横向课题
	
	private XListView mListView;
	private AboutGetPaperLstAdater aboutGetPaperLstAdater;
	private List<AboutGetPaperLst> ListAboutGetPaperLst;
	private HotLabelAdapter hotLabelAdapter;
	AboutGetPaperLst aboutGetPaperLst;
	private Handler mHandler;
	/**
	 * Written by both worker threads and compared against "8" (success) and "9" (empty) right
	 * after being set.
	 */
	private String result;//顶层返回值
	/**
	 * Kept as the server's string and compared to page+"" rather than parsed; it keeps its
	 * previous value when a reply lacks total_page.
	 */
	String total_page;//最大页数
	/**
	 * One-based page to request; it is read inside the worker thread, so it must be set before
	 * HealthPapeThread is called.
	 */
	int page = 1;
	int requests;//页面请求的序号，只显示最后一次请求的结果
    private List<AsubData> ListTable;//list表
    String category_cd="01";//上传参数健康种类编号(默认01)
    String sub_cd="";//上传参数健康子类编号（默认空）
    String small_cd=null;//上传参数健康小类编号（默认空）
    
    String Category_name=null;//顶部健康种类名称
    String Sub_name=null;//横向三至五个标签子类名称
    String small_name=null;//listview左侧子类名称
    AsubData asubData;//横向对象
    
    private String url_HealthPape;//时讯报
    private String url_HealthCategory;//栏目类别
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_healthpaper);
	    App.getIns().add(this);
		ListTable=new ArrayList<AsubData>();
		//横向list
		lv_hotLabel=(HorizontalListView) findViewById(R.id.lv_hotLabel);
		hotLabelAdapter=new HotLabelAdapter(this);
		lv_hotLabel.setAdapter(hotLabelAdapter);
		// Switching labels restarts the article list: it clears both the shared list and the
		// adapter, resets page to 1 and issues a new request, whose higher number makes any older
		// reply be ignored.
		lv_hotLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(NetWorkUtil.netWorkConnection(AboutHealthPaperActivity.this)){
					hotLabelAdapter.setSelectItem(position);
					layout_yc_campaign.setVisibility(View.VISIBLE);
					layout_campaign.setVisibility(View.GONE);
					// The position indexes ListTable directly, so it relies on the adapter holding
					// the same list; position 0 is the "全部" entry with an empty sub_cd.
					asubData= ListTable.get(position);
					sub_cd= asubData.getSub_cd();
					page=1;
					ListAboutGetPaperLst.clear();
					aboutGetPaperLstAdater.clearList();
					HealthPapeThread();//时讯报
					hotLabelAdapter.notifyDataSetChanged();
				}else{
					layout_yc_campaign.setVisibility(View.GONE);
					UndoBarController.show(AboutHealthPaperActivity.this, Constant.CHECK_NETCONNECTION, AboutHealthPaperActivity.this);
				}
			}
		});
		
		iv_healthpaper=(ImageView) findViewById(R.id.iv_healthpaper);
		iv_healthpaper.setOnClickListener(this);
		
		layout_yc_campaign=(RelativeLayout) findViewById(R.id.layout_yc_campaign);
		layout_campaign=(RelativeLayout) findViewById(R.id.layout_campaign);
		layout_campaign.setVisibility(View.GONE);
		layout_campaign.setOnClickListener(this);
		
		tv_campaign_sjjzsb=(TextView) findViewById(R.id.tv_campaign_sjjzsb);

		//listview ，集合 ，适配器
		aboutGetPaperLstAdater=new AboutGetPaperLstAdater(this);
		ListAboutGetPaperLst=new ArrayList<AboutGetPaperLst>();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		// Load-more stays off until the first page arrives; handleMessage turns it on and then off
		// again when no further page exists.
		mListView.setPullLoadEnable(false);
		mHandler = new Handler();
		mListView.setAdapter(aboutGetPaperLstAdater);
		mListView.setOnItemClickListener(this);
		
		if (Constant.DEVELOP_FLG) {// 测试环境
			url_HealthPape = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getPaperLst";//时讯报
			url_HealthCategory="http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getPaperCategory";//栏目类别
		} else {// 正式环境
			url_HealthPape = "http://paper-service.example/index.php?m=Interface&a=getPaperLst";//时讯报
			url_HealthCategory="http://paper-service.example/index.php?m=Interface&a=getPaperCategory";//栏目类别
		}
		
		// Both requests start together, so the label strip and the first article page can arrive
		// in either order.
		if(NetWorkUtil.netWorkConnection(AboutHealthPaperActivity.this)){
			layout_yc_campaign.setVisibility(View.VISIBLE);
			HealthCategoryThread();;//栏目种类
			HealthPapeThread();//时讯报
		}else{
			layout_yc_campaign.setVisibility(View.GONE);
			layout_campaign.setVisibility(View.VISIBLE);
			UndoBarController.show(AboutHealthPaperActivity.this, Constant.CHECK_NETCONNECTION, this);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
	

	/**
	 * Runs on the main thread: what 1 carries a page of articles, what 3 reports a failed or empty
	 * reply, and what 4 means ListTable has been filled.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A page asked for before the latest request (the subcategory was switched or the
				// list refreshed since) is dropped; the latest one's articles join the list here.
				if(msg.arg1!=requests){
					break;
				}
				ListAboutGetPaperLst.addAll((List<AboutGetPaperLst>) msg.obj);
				layout_yc_campaign.setVisibility(View.GONE);//等待动画
				layout_campaign.setVisibility(View.GONE);// 小丑
				
				// Load-more is enabled first, then switched off where no next page exists. With
				// total_page "3", pages 1 and 2 leave it on and page 3 turns it off; "0" shows the
				// empty placeholder instead.
				mListView.setPullLoadEnable(true);
				if(total_page.equals("0")){
					layout_campaign.setVisibility(View.VISIBLE);
					tv_campaign_sjjzsb.setText("暂无时讯");
					mListView.setVisibility(View.INVISIBLE);
					mListView.setPullLoadEnable(false);//禁止loadmore刷新
				}else{
					if(total_page.equals("1")){
						mListView.setPullLoadEnable(false);
					}

					if((page+"").equals(total_page)){
						mListView.setPullLoadEnable(false);
					}
					// The adapter is emptied and handed the whole accumulated list, so after page
					// 2 it shows pages 1 and 2 together, not only the new rows.
					aboutGetPaperLstAdater.clearList();
					mListView.setVisibility(View.VISIBLE);
					log.i("集合大小是:"+ListAboutGetPaperLst.size());
					aboutGetPaperLstAdater.setData(ListAboutGetPaperLst);
					aboutGetPaperLstAdater.notifyDataSetChanged();
					
				}
				break;
			case 3:
				// Any failure clears the loaded articles, hides the spinner, shows the placeholder
				// (tapping it retries) and shows the bad-network message.
				layout_yc_campaign.setVisibility(View.GONE);//等待动画
				mListView.setPullLoadEnable(false);
				ListAboutGetPaperLst.clear();
				aboutGetPaperLstAdater.clearList();
				aboutGetPaperLstAdater.notifyDataSetChanged();
				if(ListAboutGetPaperLst.size()>0){
					layout_campaign.setVisibility(View.GONE);
				}else{
					layout_campaign.setVisibility(View.VISIBLE);//小丑		
				}
				UndoBarController.show(AboutHealthPaperActivity.this, Constant.NETWORK_BAD,
						AboutHealthPaperActivity.this);
				break;
			case 4:
				
				 // ListTable was filled on the worker thread; only here, on the main thread, is it
				 // passed to the adapter.
				 hotLabelAdapter.setData(ListTable);
				 hotLabelAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
	/**
	 * 获取栏目类别
	 */
	public void HealthCategoryThread() {
		// Posts category_cd and, on result "8", fills ListTable with a leading "全部" entry (empty
		// sub_cd) followed by one entry per element of data; missing keys leave fields unset.
		// Failures are only printed and send no message, so ListTable stays empty, which is what
		// onClick checks before fetching the labels again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("category_cd", category_cd));//01
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_HealthCategory, parameters);// 返回顶层result
					if (strResult != null) {
						log.i("AsubData is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if(result.equals("8")){//成功
							if(result_json.has("data")){//data
								JSONArray data_array=result_json.getJSONArray("data");

								asubData=new AsubData();
								asubData.setSub_cd("");
								asubData.setSub_name("全部");
								asubData.setSmall_data("null");
								ListTable.add(asubData);
								for(int i=0;i<data_array.length();i++){
									asubData=new AsubData();
									JSONObject subOneObject =data_array.getJSONObject(i);
									if(subOneObject.has("sub_cd")){
										asubData.setSub_cd(subOneObject.getString("sub_cd"));
									}
									if(subOneObject.has("sub_name")){
										asubData.setSub_name(subOneObject.getString("sub_name"));
									}

									ListTable.add(asubData);

								}
								
							}
							// Message 4 is sent whenever the result is "8", even if the reply had
							// no data array and only the "全部" entry was added.
							Message message = Message.obtain();
							message.what = 4;
							myHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 获取时讯报列表内容
	 */
	public void HealthPapeThread() {
		// The number is taken on the calling thread before the worker starts, so each call gets a
		// distinct value: the third call since launch carries 3, and only a reply tagged 3 is
		// shown until the next call.
		final int request=++requests;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("category_cd", category_cd));//种类编号
					parameters.add(new BasicNameValuePair("sub_cd", sub_cd));//子列表cd
					parameters.add(new BasicNameValuePair("page", page+""));//第几页
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_HealthPape, parameters);// 返回顶层result
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if(result.equals("8")){//成功
							JSONObject data_json=result_json.getJSONObject("data");
							
							// total_page is set on the worker thread before the message is sent,
							// so handleMessage reads the value from this reply.
							if(data_json.has("total_page")){
								total_page=data_json.getString("total_page");//最大分页数
							}
							if(data_json.has("paper_data")){//paper_data
								JSONArray data_array=data_json.getJSONArray("paper_data");
								List<AboutGetPaperLst> papers=new ArrayList<AboutGetPaperLst>();
								for(int i=0;i<data_array.length();i++){
									AboutGetPaperLst aboutGetPaperLst=new AboutGetPaperLst();
									JSONObject subOneObject = data_array.getJSONObject(i);
									if(subOneObject.has("paper_id")){//文章id
										aboutGetPaperLst.setPaper_id(subOneObject.getString("paper_id"));
									}
									if(subOneObject.has("title")){//文章标题
										aboutGetPaperLst.setTitle(subOneObject.getString("title"));
									}
								if(subOneObject.has("cover")){//封面
									aboutGetPaperLst.setCover(subOneObject.getString("cover"));
								}
								if(subOneObject.has("content")){//内容
									aboutGetPaperLst.setContent(subOneObject.getString("content"));
								}
								if(subOneObject.has("publish_time")){//发布时间
									aboutGetPaperLst.setPublish_time(subOneObject.getString("publish_time"));
								}
								// This page's articles are gathered in a list of their own and handed
								// to the main thread, which adds them to the shared list in
								// handleMessage.
								papers.add(aboutGetPaperLst);
								}
								
								// arg1 carries the request number that handleMessage compares with
								// requests.
								Message message = Message.obtain();
								message.what = 1;
								message.arg1 = request;
								message.obj = papers;
								myHandler.sendMessage(message);
							}								
						}else if(result.equals("9")){//数据空
							Message message = Message.obtain();
							message.what = 3;
							myHandler.sendMessage(message);
						}
					}else{
						Message message = Message.obtain();
						message.what = 3;
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 3;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button closes the screen.
		case R.id.iv_healthpaper:
			finish();
			break;
		// The placeholder doubles as a retry button: it always refetches the current page and
		// refetches the labels only if none have been loaded.
		case R.id.layout_campaign:
		    if(NetWorkUtil.netWorkConnection(this)){
		    	layout_yc_campaign.setVisibility(View.VISIBLE);
		    	if(ListTable.size()==0){
		    	HealthCategoryThread();//栏目种类编号
		    	}
				HealthPapeThread();//时讯报
			}else{
				
				if(ListAboutGetPaperLst.size()>0){
					layout_campaign.setVisibility(View.GONE);
				}else{
					layout_campaign.setVisibility(View.VISIBLE);//小丑		
				}
				UndoBarController.show(this, Constant.CHECK_NETCONNECTION, this);
			}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Shifted down by one to line up the list view's position with ListAboutGetPaperLst;
		// tapping position 1 opens the first article.
		aboutGetPaperLst=ListAboutGetPaperLst.get(position-1);
		Intent intent=new Intent();
		// The detail screen receives only the id and title; it does not receive the article
		// content.
		intent.putExtra("paper_id", aboutGetPaperLst.getPaper_id());
		intent.putExtra("paper_title", aboutGetPaperLst.getTitle());
		intent.setClass(this, HealthPaperDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Nothing to undo; the undo bar is used here only to show network messages.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}
	
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {//刷新最新
			// After a 200 ms delay the work runs on the main thread; onLoad follows immediately,
			// so the pull indicator stops before the new page has arrived.
			mHandler.postDelayed(new Runnable() {
                 public void run() { 
					if(NetWorkUtil.netWorkConnection(AboutHealthPaperActivity.this)){
						refreshList();
						onLoad();
					}else{
						UndoBarController.show(AboutHealthPaperActivity.this, Constant.CHECK_NETCONNECTION, AboutHealthPaperActivity.this);
						onLoad();
					}
                }
			}, 200);
		}

		@Override
		public void onLoadMore() {//加载最多
			// Same pattern as onRefresh, but advancing to the next page instead of restarting.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					
					if(NetWorkUtil.netWorkConnection(AboutHealthPaperActivity.this)){
						getmoreList();
						onLoad();
					}else{
						UndoBarController.show(AboutHealthPaperActivity.this, Constant.CHECK_NETCONNECTION, AboutHealthPaperActivity.this);
						onLoad();
					}
				}
			}, 200);
		}
	};

	/**
	 * Ends both the pull-to-refresh and load-more indicators and records the time shown in the
	 * list header.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 获得当前时间，为了下次刷新时，在Listview上方显示
		mListView.setRefreshTime(new Date().toLocaleString());
	}
	

	/**
	 * 刷新最新
	 */
	private void refreshList() {
		// Load-more is switched off until the first page of the new list comes back, and the fresh
		// request number from HealthPapeThread makes any older reply be ignored.
		mListView.setPullLoadEnable(false);
		layout_yc_campaign.setVisibility(View.VISIBLE);//等待动画
		ListAboutGetPaperLst.clear();
		aboutGetPaperLstAdater.clearList();
		aboutGetPaperLstAdater.notifyDataSetChanged();
		page=1;
		HealthPapeThread();//时讯报
	}
	
	
	/**
	 * listview滚动到底了加载更多
	 */
	private void getmoreList() {
		// On the last page no request is made: with page 2 and total_page "2" it shows the toast;
		// with total_page "3" page becomes 3 and is fetched.
		if((page+"").equals(total_page)){
			mListView.setPullLoadEnable(false);
			Toast.makeText(this, "没有新暂无时讯!", Toast.LENGTH_SHORT).show();
		}else{
			layout_yc_campaign.setVisibility(View.VISIBLE);//等待动画
			// page is incremented before the thread starts because the worker reads page when it
			// builds its parameters.
			page=page+1;
			HealthPapeThread();
		}
	}
}
