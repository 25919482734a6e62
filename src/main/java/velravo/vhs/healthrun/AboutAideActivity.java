/*
 * Shows a paged list of system messages for the member stored in the "user_info" preferences.
 * onCreate builds the views, picks an endpoint by Constant.DEVELOP_FLG and calls SysMesThread if
 * the network is up. The worker thread fills ListSystemessage and reports back to myHandler, which
 * updates the views on the main thread: what 1 means success and what 2 means failure.
 * Pull-to-refresh resets page to 1, load-more raises it, and a tap on the error panel layout_aide
 * retries. page and total_page are shared between the worker thread and the UI, and together they
 * decide when load-more is turned off.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutAideAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.SystemMessage;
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

public class AboutAideActivity extends Activity implements View.OnClickListener,
		UndoBarController.UndoListener {
	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Filled by the worker thread and handed to the adapter on message 1; refresh, retry and
	 * load-more each clear it before a new request.
	 */
	private List<SystemMessage> ListSystemessage;

	RelativeLayout layout_yc_aide;
	ProgressBar progreBar_aide;
	RelativeLayout Relat_aide_jz;
	TextView tv_txt_aide;
	ImageView iv_aide_fail;
	TextView tv_aide_sjjzsb;
	TextView tv_aide_djcs;
	Button btn_back_aides;
	private SharedPreferences sp;
	String member_id;
	String url_aide;
	RelativeLayout layout_aide;

	/**
	 * Page count as the server's string, set only when the reply carries data.total_page; it is
	 * compared as text against page, so page 2 and "2" mean the last page is shown.
	 */
	String total_page = null;
	private String result;
	SystemMessage systemsg;

	private AboutAideAdater aboutAideAdater;
	private XListView mListView;
	/**
	 * Posts the refresh and load-more work after a 200 ms delay.
	 */
	private Handler mHandler;
	/**
	 * One-based page number sent with each request; refreshList resets it to 1 and getmoreList
	 * raises it.
	 */
	int page = 1;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker
	 * thread only sends what 1 or 2.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success hides the progress and error panels and enables load-more, then total_page
			// narrows that choice.
			case 1:
				layout_yc_aide.setVisibility(View.GONE);
				layout_aide.setVisibility(View.GONE);
				mListView.setPullLoadEnable(true);
				// With zero pages the error panel is reused as an empty-state message, and the
				// break skips the adapter update.
				if (total_page.equals("0")) {
					// 表示没有数据
					Relat_aide_jz.setVisibility(View.GONE);
					layout_aide.setVisibility(View.VISIBLE);
					tv_aide_sjjzsb.setVisibility(View.VISIBLE);
					iv_aide_fail.setVisibility(View.VISIBLE);
					tv_aide_sjjzsb.setText("暂无消息");
					tv_aide_djcs.setText("请点击刷新!");
					mListView.setPullLoadEnable(false);
					break;
				}
				if (total_page.equals("1")) {
					mListView.setPullLoadEnable(false);
				}
				// Last-page check: page 3 with total_page "3" turns load-more off, and "1" above
				// covers a single page.
				if(String.valueOf(page).equals(total_page)){
					mListView.setPullLoadEnable(false);
				}
				aboutAideAdater.setData(ListSystemessage);
				aboutAideAdater.notifyDataSetChanged();
				break;
			// Failure comes from a null reply, a result other than "8", missing data or an
			// exception; it hides the progress panel and shows the error panel, and a tap on that
			// panel retries.
			case 2:
				mListView.setPullLoadEnable(false);
				layout_yc_aide.setVisibility(View.GONE);
				UndoBarController.show(AboutAideActivity.this,
						Constant.NETWORK_BAD, AboutAideActivity.this);
				layout_aide.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_aide);
		// Registered with App here and removed in onDestroy, so the two calls must stay paired.
		App.getIns().add(this);
		layout_aide = (RelativeLayout) findViewById(R.id.layout_aide);
		layout_aide.setOnClickListener(this);
		// The error panel stays hidden until a request fails or there is no network.
		layout_aide.setVisibility(View.GONE);
		Relat_aide_jz = (RelativeLayout) findViewById(R.id.Relat_aide_jz);
		aboutAideAdater = new AboutAideAdater(this);
		ListSystemessage = new ArrayList<SystemMessage>();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		// Load-more stays off until the first successful reply shows whether more pages exist.
		mListView.setPullLoadEnable(false);
		mHandler = new Handler();
		mListView.setAdapter(aboutAideAdater);
		layout_yc_aide = (RelativeLayout) findViewById(R.id.layout_yc_aide);
		progreBar_aide = (ProgressBar) findViewById(R.id.progreBar_aide);
		tv_txt_aide = (TextView) findViewById(R.id.tv_txt_aide);
		iv_aide_fail = (ImageView) findViewById(R.id.iv_aide_fail);
		tv_aide_sjjzsb = (TextView) findViewById(R.id.tv_aide_sjjzsb);
		tv_aide_djcs = (TextView) findViewById(R.id.tv_aide_djcs);
		btn_back_aides = (Button) findViewById(R.id.btn_back_aides);
		btn_back_aides.setOnClickListener(this);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Null when no member_id has been saved.
		member_id = sp.getString("member_id", null);
		if (Constant.DEVELOP_FLG) {
			url_aide = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getSystemMessageList";
		} else {
			url_aide = "http://service.example/index.php?m=Interface&a=getSystemMessageList";
		}
		// 打开界面的时候检查网络 看网络连接的情况
		if (NetWorkUtil.netWorkConnection(this)) {
			SysMesThread();
		} else {
			layout_aide.setVisibility(View.VISIBLE);
			layout_yc_aide.setVisibility(View.GONE);
			UndoBarController.show(AboutAideActivity.this,
					Constant.CHECK_NETCONNECTION, this);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_aides:
			finish();
			break;
		case R.id.layout_aide:
			// 再次到网络当中去拿
			if (NetWorkUtil.netWorkConnection(this)) {
				// Clears the old entries before refetching; page is left as it was, so the retry
				// asks for the same page again.
				ListSystemessage.clear();
				SysMesThread();
			} else {
				UndoBarController.show(AboutAideActivity.this,
						Constant.CHECK_NETCONNECTION, this);
			}
		}
	}

	/**
	 * Posts member_id and page, then parses the reply off the UI thread. Only result "8" with
	 * data.system_message sends message 1; other results or a missing data block send failure
	 * message 2.
	 */
	private void SysMesThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request runs on a new thread because Android forbids network access on
					// the main thread.
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					parameters.add(new BasicNameValuePair("page",
							String.valueOf(page)));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_aide, parameters);
					if ((strResult != null)) {
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							// 返回列表有数据且加载成功
							if (result_json.has("data")) {
								JSONObject data_json = result_json
										.getJSONObject("data");
								// If the reply omits total_page, the previous value is kept.
								if (data_json.has("total_page")) {
									total_page = data_json
											.getString("total_page");
								}
								if (data_json.has("system_message")) {
									JSONArray message_array = data_json
											.getJSONArray("system_message");
									for (int i = 0; i < message_array.length(); i++) {
										SystemMessage systemessage = new SystemMessage();
										JSONObject subOneObject = message_array
												.getJSONObject(i);
										if (subOneObject.has("type")) {
											systemessage.setType(subOneObject
													.getString("type"));
										}
										if (subOneObject.has("content")) {
											systemessage.setContent(subOneObject
													.getString("content"));
										}
										if (subOneObject
												.has("publish_time")) {
											systemessage
													.setPublish_time(subOneObject
															.getString("publish_time"));
											System.out.println();
										}
										// Entries are appended in server order, and any field
										// missing from an item stays unset in its SystemMessage.
										ListSystemessage.add(systemessage);
									}
									Message msg = Message.obtain();
									msg.what = 1;
									myHandler.sendMessage(msg);
									// The return keeps the failure message below from also being
									// sent.
									return;
								}
							}
						}
						// 其他结果或缺少数据同样按失败处理
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					} else {
						// 服务器状态不稳定 连接不了服务器
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
				}

			}
		}).start();
	}
	

	/**
	 * No action is taken when the undo bar reports an undo.
	 */
	@Override
	public void onUndo(Parcelable token) {
        
	}
	

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Runs 200 ms later on the main thread; both branches call onLoad, which closes the
			// pull indicator whether or not a request was started.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(NetWorkUtil.netWorkConnection(AboutAideActivity.this)){
						refreshList();
						// onLoad runs right after the request starts, so the indicator closes
						// before the reply arrives.
						onLoad();
					}else{
						UndoBarController.show(AboutAideActivity.this,
								Constant.CHECK_NETCONNECTION, AboutAideActivity.this);
						onLoad();
					}
				}
			}, 200);
		}
		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(NetWorkUtil.netWorkConnection(AboutAideActivity.this)){
						getmoreList();
						onLoad();
					}else{
						UndoBarController.show(AboutAideActivity.this,
								Constant.CHECK_NETCONNECTION, AboutAideActivity.this);
						onLoad();
					}
				}
			}, 200);
		}
	};
	/**
	 * Ends both pull states and stamps the header with the current local time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}
	/*******
	 * 刷新列表
	 *******/
	private void refreshList() {
		mListView.setPullLoadEnable(false);
		layout_yc_aide.setVisibility(View.VISIBLE);
		// Both the list and the adapter are emptied, so the view is blank while page 1 loads.
		ListSystemessage.clear();
		aboutAideAdater.clearList();
		aboutAideAdater.notifyDataSetChanged();
		page=1;
		SysMesThread();		
	}
	/*******
	 * 加载列表
	 *******/
	private void getmoreList() {
		// The comparison is between strings, so a null or unexpected total_page never matches and
		// the next page is requested.
		if(String.valueOf(page).equals(total_page)){
			Toast.makeText(AboutAideActivity.this, "没有新数据!", Toast.LENGTH_SHORT).show();
		}else{
			// The previous entries are cleared before the next page is fetched into the list.
			ListSystemessage.clear();
			page=page+1;
			SysMesThread();
		}
	}
}
