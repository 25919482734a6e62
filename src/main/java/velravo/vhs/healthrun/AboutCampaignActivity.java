/*
 * Shows a paged list of the events the member has joined, and opens HealthActivityDetailActivity
 * for a tapped entry. Loading is started by onResume, and also by pull-to-refresh, load-more and a
 * tap on the error panel. Each of these calls CampaignThread, which posts member_id and page,
 * parses data.event_data into ListAboutCampaign, and sends what 1 on success or what 3 on failure
 * to myHandler, which then updates the views on the main thread. onCreate only builds the views,
 * warns when offline and picks the endpoint by Constant.DEVELOP_FLG. page and total_page are
 * shared by the thread and the UI, and they decide when load-more is turned off.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutCampaignAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutCampaign;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutCampaignActivity extends Activity implements View.OnClickListener,
		UndoBarController.UndoListener, AdapterView.OnItemClickListener {

	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Filled by the worker thread; onItemClick reads it to find the tapped event, so it must stay
	 * in step with what the adapter shows.
	 */
	private List<AboutCampaign> ListAboutCampaign;

	RelativeLayout layout_yc_campaign;// 中间进度条
	RelativeLayout layout_campaign;
	TextView tv_campaign_sjjzsb;
	Button btn_back;
	private SharedPreferences sp;
	String member_id;
	String url_Campaign;
	/**
	 * Page count as text from data.total_page; it stays null until a reply carries it.
	 */
	String total_page;
	private String result;
	/**
	 * Shared scratch field: the worker thread fills it while parsing, and onItemClick reuses it
	 * for the tapped entry.
	 */
	AboutCampaign aboutCampaign;
	/**
	 * One-based page number sent with each request; onResume and refreshList reset it to 1, and
	 * getmoreList raises it.
	 */
	int page = 1;

	private AboutCampaignAdater aboutCampaignAdater;
	private XListView mListView;
	private Handler mHandler;

	/**
	 * Built on the main thread so its messages are handled there; what 1 means success and what 3
	 * means failure.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Load-more is enabled first and then switched off when there are zero pages, one
				// page, or the last page is shown.
				mListView.setPullLoadEnable(true);
				layout_yc_campaign.setVisibility(View.GONE);
				layout_campaign.setVisibility(View.GONE);
				// Unlike the aide screen there is no break here, so the code below runs and
				// makes the list visible again.
				if (total_page.equals("0")) {
					// 表示没有数据
					layout_campaign.setVisibility(View.VISIBLE);
					tv_campaign_sjjzsb.setText("暂无消息");
					mListView.setVisibility(View.INVISIBLE);
					mListView.setPullLoadEnable(false);
				}
				if (total_page.equals("1")) {
					mListView.setPullLoadEnable(false);
				}
				if(String.valueOf(page).equals(total_page)){
					mListView.setPullLoadEnable(false);
				}
				// The adapter is emptied and then given the whole of ListAboutCampaign again.
				aboutCampaignAdater.clearList();
				mListView.setVisibility(View.VISIBLE);
				aboutCampaignAdater.setData(ListAboutCampaign);
				aboutCampaignAdater.notifyDataSetChanged();
				break;

			// Failure comes from result "9", a null reply or an exception; it empties both the
			// list and the adapter and shows the error panel, which retries on tap.
			case 3:
				aboutCampaignAdater.clearList();
				ListAboutCampaign.clear();
				aboutCampaignAdater.notifyDataSetChanged();
				mListView.setPullLoadEnable(false);
				layout_yc_campaign.setVisibility(View.GONE);
				layout_campaign.setVisibility(View.VISIBLE);
				UndoBarController.show(AboutCampaignActivity.this,
						Constant.NETWORK_BAD, AboutCampaignActivity.this);
				break;
			}
		}

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_campaign);
		// Paired with the removal in onDestroy.
		App.getIns().add(this);
		btn_back = (Button) findViewById(R.id.btn_back_campaign);
		btn_back.setOnClickListener(this);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		member_id = sp.getString("member_id", null);
		layout_yc_campaign = (RelativeLayout) findViewById(R.id.layout_yc_campaign);
		layout_campaign = (RelativeLayout) findViewById(R.id.layout_campaign);
		// Hidden until a request fails or the reply reports zero pages.
		layout_campaign.setVisibility(View.GONE);
		layout_campaign.setOnClickListener(this);
		tv_campaign_sjjzsb = (TextView) findViewById(R.id.tv_campaign_sjjzsb);
		aboutCampaignAdater = new AboutCampaignAdater(this);
		ListAboutCampaign = new ArrayList<AboutCampaign>();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(false);
		mHandler = new Handler();
		// 要加入到listview 当中的adapter
		mListView.setAdapter(aboutCampaignAdater);
		mListView.setOnItemClickListener(this);

		// This only warns; the first request is made by onResume, which follows onCreate.
		if (!NetWorkUtil.netWorkConnection(AboutCampaignActivity.this)) {
			UndoBarController.show(AboutCampaignActivity.this,
					Constant.CHECK_NETCONNECTION, this);
		}
		if (Constant.DEVELOP_FLG) {
			url_Campaign = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getJoiningEventLst";
		} else {
			url_Campaign = "http://service.example/index.php?m=Interface&a=getJoiningEventLst";
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	/**
	 * Runs the request on a new thread and reads page and member_id as they are when that thread
	 * runs.
	 */
	public void CampaignThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					parameters.add(new BasicNameValuePair("page", String
							.valueOf(page)));

					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Campaign, parameters);
					if ((strResult != null)) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							// 返回列表有数据且加载成功
							JSONObject data_json = result_json
									.getJSONObject("data");
							if (data_json.has("total_page")) {
								total_page = data_json.getString("total_page");
							}
							if (data_json.has("event_data")) {
								JSONArray data_array = data_json
										.getJSONArray("event_data");
								// A new AboutCampaign is built for each item, and any field
								// missing from an item stays unset.
								for (int i = 0; i < data_array.length(); i++) {
									aboutCampaign = new AboutCampaign();
									JSONObject subOneObject = data_array
											.getJSONObject(i);
									if (subOneObject.has("event_id")) {
										aboutCampaign.setEvent_id(subOneObject
												.getString("event_id"));
									}
									if (subOneObject.has("title")) {
										aboutCampaign.setTitle(subOneObject
												.getString("title"));
									}
									if (subOneObject.has("cover")) {
										aboutCampaign.setCover(subOneObject
												.getString("cover"));
									}
									if (subOneObject.has("start_day")) {
										aboutCampaign.setStart_day(subOneObject
												.getString("start_day"));
									}
									if (subOneObject.has("end_day")) {
										aboutCampaign.setEnd_day(subOneObject
												.getString("end_day"));
									}
									if (subOneObject.has("member_num")) {
										aboutCampaign.setMember_num(subOneObject
												.getString("member_num"));
									}
									if (subOneObject.has("status")) {
										aboutCampaign.setStatus(subOneObject
												.getString("status"));
									}
									ListAboutCampaign.add(aboutCampaign);
								}
								Message message = Message.obtain();
								message.what = 1;
								myHandler.sendMessage(message);
								// Returning here keeps a second message from being sent.
								return;
							}
							return;
						} else if (result.equals("9")) {
							Message message = Message.obtain();
							message.what = 3;
							myHandler.sendMessage(message);
							return;
						}

					}else {
						// 服务器状态不稳定 连接不了服务器
						Message message = Message.obtain();
						message.what = 3;
						myHandler.sendMessage(message);
						return;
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
		case R.id.btn_back_campaign:
			finish();
			break;
		case R.id.layout_campaign:
			// 再次到网络当中去拿

			if (NetWorkUtil.netWorkConnection(this)) {
				ListAboutCampaign.clear();
				aboutCampaignAdater.clearList();
				layout_yc_campaign.setVisibility(View.VISIBLE);
				CampaignThread();
			} else {
				UndoBarController.show(AboutCampaignActivity.this,
						Constant.CHECK_NETCONNECTION, this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// The clicked position is one ahead of the list index, so position 1 opens
		// ListAboutCampaign entry 0.
		aboutCampaign = ListAboutCampaign.get(position - 1);
		Intent intent = new Intent();
		// event_id and event_title are the extras the detail screen receives.
		intent.putExtra("event_id", aboutCampaign.getEvent_id());
		intent.putExtra("event_title", aboutCampaign.getTitle());
		intent.setClass(this, HealthActivityDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * No action is taken when the undo bar reports an undo.
	 */
	@Override
	public void onUndo(Parcelable token) {
		
	}
	/*****
	 * 刷新的事件
	 * 
	 * **/
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {

			// Runs 200 ms later on the main thread; onLoad closes the pull indicator in both
			// branches.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (NetWorkUtil.netWorkConnection(AboutCampaignActivity.this)) {
						refreshList();
						onLoad();
					} else {
						UndoBarController.show(AboutCampaignActivity.this,
								Constant.CHECK_NETCONNECTION,
								AboutCampaignActivity.this);
						onLoad();
					}

				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (NetWorkUtil
							.netWorkConnection(AboutCampaignActivity.this)) {
						getmoreList();
						onLoad();
					} else {
						UndoBarController.show(AboutCampaignActivity.this,
								Constant.CHECK_NETCONNECTION,
								AboutCampaignActivity.this);
						onLoad();
					}
				}
			}, 200);
		}
	};

	/****
	 * 停止刷新事件
	 *****/
	private void onLoad() {
		// Stops both refresh and load-more and writes the current local time into the header.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	/*******
	 * 刷新列表
	 *******/
	private void refreshList() {
		// Load-more stays off until the reply for page 1 decides again.
		mListView.setPullLoadEnable(false);
		layout_yc_campaign.setVisibility(View.VISIBLE);
		ListAboutCampaign.clear();
		aboutCampaignAdater.clearList();
		aboutCampaignAdater.notifyDataSetChanged();
		page = 1;
		CampaignThread();
	}

	/*******
	 * 加载列表
	 *******/
	private void getmoreList() {
		// Same string comparison as in myHandler: page 2 and total_page "2" means there are no more
		// pages.
		String page_now = String.valueOf(page);
		if (page_now.equals(total_page)) {
			mListView.setPullLoadEnable(false);
			Toast.makeText(this, "没有新数据!", Toast.LENGTH_SHORT).show();
		} else {
			// Shows the progress panel while the next page loads; ListAboutCampaign is not cleared
			// here, so new items are appended and message 1 passes every page loaded so far to the
			// adapter.
			layout_yc_campaign.setVisibility(View.VISIBLE);
			page = page + 1;
			CampaignThread();
		}
	}

	/*******
	 * 每次回到界面时从第一页重新加载
	 ********/
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first request is made here, and clearing
		// drops whatever a previous visit had loaded.
		ListAboutCampaign.clear();
		aboutCampaignAdater.clearList();
		page = 1;
		CampaignThread();
	}
}
