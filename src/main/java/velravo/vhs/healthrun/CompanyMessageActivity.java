/*
 * Shows company notices for the member stored in the user_info preferences as a paged,
 * pull-to-refresh list. Each load runs GetCompanyMessageThread, which posts member_id and page,
 * parses the JSON reply into data and total_page, and reports to mHandler. Message 1 means
 * success, 2 a bad reply or error, and 3 no connection. The handler updates the adapter and the
 * pull states on the main thread. page is the shared cursor: refresh sets it to 1, load more
 * raises it, and a failure with rows on screen lowers it again.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutCompanyAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.CompanyMessage;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司通知Activity
 *
 */
public class CompanyMessageActivity extends Activity implements View.OnClickListener {
	
	private Button btn_back_company;
	private TextView tv_company_hrsz;
	private ArrayList<CompanyMessage> data;// 数据源
	private AboutCompanyAdater adapter;
	private XListView mListView;
	private String member_id;
	private String url_company;
	/**
	 * Kept as the server's text and parsed or string-compared in the handler; it keeps its old
	 * value when a reply omits it.
	 */
	private String total_page = "0";// 分页总页数
	private int page = 1;// 获取当前页
	private RelativeLayout rl_load_fail;// 加载失败布局
	private ProgressBar pb_onloading;
	private TextView tv_company_sjjzsb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_message);
		App.getIns().add(this);
		App.getIns().addToStack(this);
		initView();
		initData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("user_info",
				MODE_PRIVATE);
		member_id = sp.getString("member_id", null);
		tv_company_hrsz.setText(sp.getString("company_name", ""));
		if(Constant.DEVELOP_FLG)
		{
			url_company = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getCompanyMessageList";
		}else{
			url_company = "http://server.stepsapp.example/index.php?m=Interface&a=getCompanyMessageList";
		}
		
		
		// First load, for page 1; load more stays off until a reply shows that more pages remain.
		new GetCompanyMessageThread().start();
		
		
	}

	private void initView() {
		btn_back_company = (Button)this.findViewById(R.id.btn_back_company);
		tv_company_hrsz = (TextView)this.findViewById(R.id.tv_company_hrsz);
		rl_load_fail = (RelativeLayout) this.findViewById(R.id.rl_load_fail);
		pb_onloading = (ProgressBar) this.findViewById(R.id.pb_onloading);
		tv_company_sjjzsb = (TextView)this.findViewById(R.id.tv_company_sjjzsb);
		
		adapter = new AboutCompanyAdater(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(adapter);
		
		btn_back_company.setOnClickListener(this);
		rl_load_fail.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back_company:
			finishThis();
			break;
		// Retry from the failure layout refetches the current page without resetting it.
		case R.id.rl_load_fail:
			pb_onloading.setVisibility(View.VISIBLE);// 显示正在加载进度控件
			new GetCompanyMessageThread().start();
			break;
		}
	}
	

	/**
	 * 手动键盘监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back so that leaving always goes through finishThis, the same as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finishThis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishThis() {
		App.getIns().finish(this, HealthFriendActivity.class);
	}

	/**
	 * Created on the main thread, so the worker's messages run there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 数据源加载成功
				pb_onloading.setVisibility(View.GONE);
				rl_load_fail.setVisibility(View.GONE);
				
				// Page 1 means a first load or a refresh, so old rows are cleared before the new
				// ones are set.
				if (page == 1) {
					adapter.clearList();
				}

				// For example, with total_page "3", page 3 turns load more off and page 2 keeps it
				// on; a non-numeric total_page makes parseInt throw.
				if (Integer.parseInt(total_page) <= page) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
				// Both being empty happens only for an empty first page, since page 1 cleared the
				// adapter above.
				if (data.size() == 0 && adapter.getCount() == 0) {
					rl_load_fail.setVisibility(View.VISIBLE);// 显示加载失败布局
					tv_company_sjjzsb.setText("暂无消息");
				}
				adapter.setData(data);
				mListView.setPullRefreshEnable(true);
				adapter.notifyDataSetChanged();
				break;

			case 2:// 数据源加载失败
				pb_onloading.setVisibility(View.GONE);
				
				
				// With rows shown, the page raised by onLoadMore is undone so the next pull asks
				// for it again; for example, a failed page 3 returns to 2. With no rows, pull
				// refresh is not re-enabled here, so the failure layout is the way to retry.
				if(adapter.getCount()!=0){
					if(page >1){
						page--;
					}
					if (Integer.toString(page).equals(total_page)) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mListView.setPullRefreshEnable(true);
				}else{
					rl_load_fail.setVisibility(View.VISIBLE);// 显示加载失败布局
					tv_company_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(CompanyMessageActivity.this,Constant.NETWORK_BAD);
				break;
			// Same recovery as message 2; only the notice shown differs.
			case 3:// 数据源加载失败
				pb_onloading.setVisibility(View.GONE);
				if(adapter.getCount()!=0){
					if(page >1){
						page--;
					}
					if (Integer.toString(page).equals(total_page)) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mListView.setPullRefreshEnable(true);
				}else{
					rl_load_fail.setVisibility(View.VISIBLE);// 显示加载失败布局
					tv_company_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(CompanyMessageActivity.this,Constant.CHECK_NETCONNECTION);
				break;
				
			}
		}
	};

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		// After 200 ms, stops the pull animation, turns both pulls off so no second request starts
		// before the handler answers, and restarts from page 1.
		public void onRefresh() {
			pb_onloading.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mListView.stopRefresh();
					mListView.setRefreshTime(new Date().toLocaleString());
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
					page = 1;
					new GetCompanyMessageThread().start();
				}
			}, 200);
		}

		// Like refresh but moves page forward; the handler moves it back if the load fails.
		public void onLoadMore() {
			pb_onloading.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
					page++;
					new GetCompanyMessageThread().start();
				}
			}, 200);
		}
	};
	

	/**
	 * 获取公司通知的线程
	 */

	public class GetCompanyMessageThread extends Thread {

		@Override
		public void run() {
			// With no connection, message 3 is sent without any request.
			if (NetWorkUtil.netWorkConnection(CompanyMessageActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",member_id));
					parameters.add(new BasicNameValuePair("page",page + ""));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_company, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);

						// Only a result equal to "8" counts as success; any other value, a null
						// reply or any exception, JSON errors included, sends message 2.
						if (result_json.getString("result").equals("8")) {// 获取公司通知数据
							// Every success reply starts a fresh page; one without
							// "company_message" sends it empty with message 1.
							data = new ArrayList<CompanyMessage>();
							if (result_json.has("data")) {

								JSONObject data_json = result_json
										.getJSONObject("data");
								if (data_json.has("total_page")) {
									total_page = data_json
											.getString("total_page");
								}
								
								if (data_json.has("company_message")) {
									JSONArray message_array = data_json
											.getJSONArray("company_message");
									for (int i = 0; i < message_array.length(); i++) {
										CompanyMessage companyMessage = new CompanyMessage();
										JSONObject subOneObject = message_array
												.getJSONObject(i);
										
										// A missing content or publish_time leaves that field of
										// the notice unset.
										if (subOneObject.has("content")) {
											companyMessage.setContent(subOneObject
													.getString("content"));
										}
										if (subOneObject.has("publish_time")) {
											companyMessage.setPublish_time(subOneObject
													.getString("publish_time"));
										}
										data.add(companyMessage);
									}
								}

							}
							mHandler.sendEmptyMessage(1);

						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}
}
