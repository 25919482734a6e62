/*
 * Shows a paged list of system messages for the signed-in member. GetSystemMessageThread posts
 * member_id and the current page on a background thread and parses the JSON into the shared data
 * list and total_page. It then signals mHandler on the main thread with 1 for success, 2 for a
 * server or parsing failure and 3 for no network. Pull-to-refresh resets page to 1 and load-more
 * increments it before each new thread starts. The handler re-enables the pull gestures and steps
 * page back after a failure. Both pulls stay disabled while a request runs, so the list cannot
 * start another fetch before the handler answers.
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

import velravo.vhs.healthrun.adapter.AboutAideAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.SystemMessage;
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
 * 小助手系统消息列表界面
 * 
 * @实现接口 getSystemMessageList
 */
public class HealthAideActivity extends Activity implements View.OnClickListener {
	private Button btn_back_aides;
	private XListView mListView;
	private RelativeLayout rl_load_fail;
	private ProgressBar pb_onloading;
	private TextView tv_aide_sjjzsb;

	private SharedPreferences sp;
	private AboutAideAdater adapter;

	private String member_id;
	private String url_aide;
	/**
	 * Kept as the server's string. The handler parses it as an int on success but compares it as
	 * text after failures. It is "0" until the first successful response sets it.
	 */
	private String total_page = "0";
	/**
	 * One-based page number sent with every request. It is changed on the main thread by the list
	 * listeners and by the failure rollback in mHandler.
	 */
	private int page = 1;

	/**
	 * Written by the worker thread before it sends message 1 and read by mHandler while handling
	 * that message.
	 */
	private ArrayList<SystemMessage> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_aide);
		App.getIns().add(HealthAideActivity.this);
		App.getIns().addToStack(HealthAideActivity.this);
		initView();
		initData();
	}

	private void initData() {
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// Null when no id has been stored, and that null is what gets posted as member_id.
		member_id = sp.getString("member_id", null);

		if (Constant.DEVELOP_FLG) {
			url_aide = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getSystemMessageList";
		} else {
			url_aide = "http://service.example/index.php?m=Interface&a=getSystemMessageList";
		}

		new GetSystemMessageThread().start();
	}

	private void initView() {
		btn_back_aides = (Button) findViewById(R.id.btn_back_aides);
		tv_aide_sjjzsb = (TextView) findViewById(R.id.tv_aide_sjjzsb);
		adapter = new AboutAideAdater(this);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		// Load-more stays off until a successful response shows that more pages exist.
		mListView.setPullLoadEnable(false);
		mListView.setAdapter(adapter);

		rl_load_fail = (RelativeLayout) findViewById(R.id.rl_load_fail);
		pb_onloading = (ProgressBar) findViewById(R.id.pb_onloading);
		btn_back_aides.setOnClickListener(this);
		rl_load_fail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_aides:
			finishThis();
			// The back button adds this transition; the hardware back key in onKeyDown goes
			// through finishThis without it.
			overridePendingTransition(R.anim.back_in, R.anim.back_out);
			break;

		case R.id.rl_load_fail:
			// Retrying from the failure overlay reuses the current page value, so a failed first
			// load is requested again as page 1.
			pb_onloading.setVisibility(View.VISIBLE);
			new GetSystemMessageThread().start();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThis();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void finishThis() {
		App.getIns().finish(HealthAideActivity.this, HealthFriendActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(HealthAideActivity.this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				rl_load_fail.setVisibility(View.GONE);
				pb_onloading.setVisibility(View.GONE);
				// Only a page-1 response clears the adapter first, so a refresh replaces the list
				// while later pages leave it uncleared.
				if (page == 1) {
					adapter.clearList();
				}
				// Example: with total_page "3", page 3 gives 3 <= 3 and turns load-more off, while
				// page 2 leaves it on.
				if (Integer.parseInt(total_page) <= page) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
				mListView.setPullRefreshEnable(true);
				// Checked after the page-1 clear, so a refresh that returns an empty array shows
				// the empty-list text.
				if (data.size() == 0 && adapter.getCount() == 0) {
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_aide_sjjzsb.setText("暂无消息");
				}
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				pb_onloading.setVisibility(View.GONE);
				// With rows already shown, page is stepped back from onLoadMore's increment, so
				// page 4 failing returns to 3. The page > 1 guard keeps a failed refresh at page
				// 1.
				if (adapter.getCount() != 0) {
					if (page > 1) {
						page--;
					}
					// After a failure, load-more is turned off only when the page text exactly
					// equals total_page, unlike the <= test on success.
					if (Integer.toString(page).equals(total_page)) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mListView.setPullRefreshEnable(true);
				} else {
					// With nothing shown, the overlay becomes visible with the failure text so
					// that a tap can retry through onClick.
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_aide_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(HealthAideActivity.this,
						Constant.NETWORK_BAD);
				break;
			// Same recovery as case 2; only the constant passed to UndoBarController differs.
			case 3:
				pb_onloading.setVisibility(View.GONE);
				if (adapter.getCount() != 0) {
					if (page > 1) {
						page--;
					}
					if (Integer.toString(page).equals(total_page)) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mListView.setPullRefreshEnable(true);
				} else {
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_aide_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(HealthAideActivity.this,
						Constant.CHECK_NETCONNECTION);
				break;
			}
		}
	};

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			pb_onloading.setVisibility(View.VISIBLE);
			// The 200 ms delay runs the reset on the main thread through mHandler. Disabling both
			// pulls blocks another gesture until the handler turns them back on.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.stopRefresh();
					mListView.setRefreshTime(new Date().toLocaleString());
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
					// page must be reset before the thread starts, because the thread reads page
					// when it builds its parameters.
					page = 1;
					new GetSystemMessageThread().start();
				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			pb_onloading.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
					// Incremented before the fetch; the failure cases in mHandler undo this step.
					page++;
					new GetSystemMessageThread().start();
				}
			}, 200);
		}
	};

	public class GetSystemMessageThread extends Thread {
		@Override
		public void run() {
			// Without a connection the request is skipped and message 3 is sent.
			if (NetWorkUtil.netWorkConnection(HealthAideActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					parameters.add(new BasicNameValuePair("page", page + ""));

					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_aide, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						// Only a result code of "8" counts as success; any other code, a null
						// response or any exception sends message 2.
						if (result_json.getString("result").equals("8")) {
							if (result_json.has("data")) {
								JSONObject data_json = result_json
										.getJSONObject("data");
								if (data_json.has("total_page")) {
									total_page = data_json
											.getString("total_page");
								}
								if (data_json.has("system_message")) {
									JSONArray message_array = data_json
											.getJSONArray("system_message");
									// A fresh list per response, so the handler gets only this
									// page's rows. An empty array still leads to message 1.
									data = new ArrayList<SystemMessage>();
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
										if (subOneObject.has("publish_time")) {
											systemessage
													.setPublish_time(subOneObject
															.getString("publish_time"));
											System.out.println();
										}
										data.add(systemessage);
									}
									mHandler.sendEmptyMessage(1);
									return;
								}
							}
							// Reached when the result is "8" but data or system_message is absent.
							mHandler.sendEmptyMessage(2);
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
