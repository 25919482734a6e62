/*
 * Shows a paged list of company messages for the stored member. onCreate builds the list and
 * adapter, then CompanyThread posts member_id and page from a worker thread, parses the reply into
 * ListCompanymessage and reports back to myHandler. myHandler switches between the list, a loading
 * layout and a retry layout. Pull-to-refresh resets page to 1 and reloads, while load-more
 * advances page until it equals total_page. The page counter, total_page and the message list are
 * written by the worker thread and read on the main thread.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutCompanyAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.CompanyMessage;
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

public class AboutCompanyActivity extends Activity implements
		UndoBarController.UndoListener ,OnClickListener{
	Button btn_back_company;
	AboutCompanyAdater aboutCompanyAdater;
	CompanyMessage companyMessage;
	private SharedPreferences sp;
	TextView tv_company_hrsz, tv_company_sjjzsb, tv_company_djcs;
	RelativeLayout layout_company, layout_company_jz;
	String member_id;
	List<CompanyMessage> ListCompanymessage;
	private XListView mListView;
	String url_company;
	private static final CommonLog log = LogFactory.createLog();
	ImageView iv_company_fail;
	private Handler mHandler;
	/**
	 * One-based page number sent with each request; refresh resets it to 1 and load-more adds one.
	 */
	int page = 1;

	/**
	 * Page count from the last successful reply, kept as the server's text and compared with page
	 * as a string.
	 */
	private String total_page;
	/**
	 * Written by each reply and read only inside the worker thread.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_company);
		App.getIns().add(this);
		aboutCompanyAdater = new AboutCompanyAdater(this);
		ListCompanymessage = new ArrayList<CompanyMessage>();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		// Load-more stays off until a successful reply shows whether more pages exist.
		mListView.setPullLoadEnable(false);
		mHandler = new Handler();
		aboutCompanyAdater.setData(ListCompanymessage);
		mListView.setAdapter(aboutCompanyAdater);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		iv_company_fail = (ImageView) findViewById(R.id.iv_company_fail);
		tv_company_sjjzsb = (TextView) findViewById(R.id.tv_company_sjjzsb);
		tv_company_djcs = (TextView) findViewById(R.id.tv_company_djcs);
		tv_company_hrsz = (TextView) findViewById(R.id.tv_company_hrsz);
		// Null when the preference was never written.
		String companyName = sp.getString("company_name", null);
		tv_company_hrsz.setText(companyName);
		btn_back_company = (Button) findViewById(R.id.btn_back_company);
		btn_back_company.setOnClickListener(this);
		layout_company_jz = (RelativeLayout) findViewById(R.id.layout_company_jz);
		layout_company = (RelativeLayout) findViewById(R.id.layout_company);
		// The retry layout starts hidden and appears only after a failure, an empty result or a
		// missing connection; tapping it reloads.
		layout_company.setVisibility(View.GONE);
		layout_company.setOnClickListener(this);

		// May be null if not stored; it is still sent as the member_id parameter.
		member_id = sp.getString("member_id", null);
		// Chooses the development host or the production endpoint; both call the same
		// getCompanyMessageList action.
		if (Constant.DEVELOP_FLG) {
			url_company = "http://192.168.2.114" + ":"
					+ "8080/VHS-RUN/index.php?m=Interface"
					+ "&a=getCompanyMessageList";
		} else {
			url_company = "http://api.example"
					+ "/index.php?m=Interface" + "&a=getCompanyMessageList";
		}
		// Without a connection no request is made; the retry layout is shown so a tap on it can
		// start the first load later.
		if (NetWorkUtil.netWorkConnection(this)) {
			CompanyThread();
		} else {
			layout_company_jz.setVisibility(View.GONE);
			layout_company.setVisibility(View.VISIBLE);
			UndoBarController.show(AboutCompanyActivity.this,
					Constant.CHECK_NETCONNECTION, AboutCompanyActivity.this);
		}
	}

	/**
	 * Runs on the main thread and receives results from the worker thread: 1 means data arrived, 2
	 * means the request failed, returned nothing or answered another result than success.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				layout_company_jz.setVisibility(View.GONE);
				layout_company.setVisibility(View.GONE);
				mListView.setPullLoadEnable(true);
				// A total_page of "0" means the member has no messages, so the retry layout
				// doubles as an empty-state notice and load-more is turned off.
				if (total_page.equals("0")) {
					layout_company.setVisibility(View.VISIBLE);
					iv_company_fail.setVisibility(View.VISIBLE);
					tv_company_sjjzsb.setVisibility(View.VISIBLE);
					tv_company_sjjzsb.setText("暂无消息");
					tv_company_djcs.setText("请点击刷新!");
					mListView.setPullLoadEnable(false);
				} else {
					// With a single page, or once page equals total_page (for example page 3 of
					// "3"), load-more is turned off so no request for a page past the end is made.
					if (total_page.equals("1")) {
						mListView.setPullLoadEnable(false);
					}
					if (String.valueOf(page)
							.equals(total_page))
						mListView.setPullLoadEnable(false);

					// The adapter gets the same list that the worker filled, so only the current
					// batch of messages is passed to it; the list comes back if a failure hid it.
					mListView.setVisibility(View.VISIBLE);
					aboutCompanyAdater.setData(ListCompanymessage);
					aboutCompanyAdater.notifyDataSetChanged();
				}
				break;
			// Hides the list itself, so after a failure only the retry layout stays usable until a
			// load succeeds again.
			case 2:
				mListView.setVisibility(View.GONE);
				layout_company_jz.setVisibility(View.GONE);
				UndoBarController.show(AboutCompanyActivity.this,
						Constant.NETWORK_BAD, AboutCompanyActivity.this);
				layout_company.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);

	}

	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_company:
			finish();
			break;
		case R.id.layout_company:
		    if(NetWorkUtil.netWorkConnection(this)){
		    	// Clears the adapter before reloading; page is not reset, so the retry requests
		    	// the same page that failed.
		    	aboutCompanyAdater.clearList();
		    	CompanyThread();
		    }else{
		    	UndoBarController.show(AboutCompanyActivity.this,
						Constant.CHECK_NETCONNECTION, AboutCompanyActivity.this);
		    }
		break;
		}
	}

	/**
	 * Each call starts a new thread that reads member_id, page and url_company when it runs and
	 * sends myHandler at most one message. A successful reply without a company_message array
	 * sends none, so the screen keeps its current state.
	 */
	private void CompanyThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					parameters.add(new BasicNameValuePair("page",
							String.valueOf(page)));

					// Constant.TIME_OUT is passed as both timeouts; a null reply is reported as
					// failure 2.
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_company, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						// Only result "8" with a "data" object counts as success; any other result
						// is reported as failure 2.
						if (result.equals("8")
								&& result_json.has("data")) {
							JSONObject data_json = result_json
									.getJSONObject("data");
							// If total_page is absent, the value from an earlier reply is kept.
							if (data_json.has("total_page")) {
								total_page = data_json.getString("total_page");
							}
							if (data_json.has("company_message")) {
								JSONArray message_array = data_json
										.getJSONArray("company_message");
								for (int i = 0; i < message_array.length(); i++) {
									// A missing content or publish_time leaves that field of the
									// entry unset instead of failing the whole page.
									CompanyMessage companyMessage = new CompanyMessage();
									JSONObject subOneObject = message_array
											.getJSONObject(i);
									if (subOneObject.has("content")) {
										companyMessage
												.setContent(subOneObject
														.getString("content"));
									}
									if (subOneObject.has("publish_time")) {
										companyMessage
												.setPublish_time(subOneObject
														.getString("publish_time"));
									}

									// Entries are appended from the worker thread; load-more
									// empties the list first, so each batch holds one page.
									ListCompanymessage.add(companyMessage);
								}

								Message message = Message.obtain();
								message.what = 1;
								myHandler.sendMessage(message);
							}
						} else {
							Message message = Message.obtain();
							message.what = 2;
							myHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);

				}
			}
		}).start();

	}

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Runs 200 ms later on the main thread; onLoad stops the header right after the
			// request starts, not when the reply arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetWorkUtil.netWorkConnection(AboutCompanyActivity.this)) {
						refreshList();
						onLoad();
					} else {
						UndoBarController.show(AboutCompanyActivity.this, Constant.CHECK_NETCONNECTION, AboutCompanyActivity.this);
						onLoad();
					}
				}
			}, 200);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetWorkUtil.netWorkConnection(AboutCompanyActivity.this)) {
						getmoreList();
						onLoad();
					} else {
						UndoBarController.show(AboutCompanyActivity.this, Constant.CHECK_NETCONNECTION, AboutCompanyActivity.this);
						onLoad();
					}
				}
			}, 200);
		}
	};

	/**
	 * Ends both the refresh and the load-more indicators and stamps the header with the current
	 * local time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Empties both the adapter and the shared list and goes back to page 1 before the request, so
	 * the reloaded first page replaces what was shown.
	 */
	private void refreshList() {
		mListView.setPullLoadEnable(false);
		layout_company_jz.setVisibility(View.VISIBLE);
		aboutCompanyAdater.clearList();
		ListCompanymessage.clear();
		aboutCompanyAdater.notifyDataSetChanged();
		page = 1;
	
		CompanyThread();
	}

	private void getmoreList() {
		// Compared as strings: with page 2 and total_page "2", a toast reports no new data and
		// nothing is sent. Otherwise the list is emptied and page 3 is requested.
		if(String.valueOf(page).equals(total_page)){
			Toast.makeText(this, "没有新数据!", Toast.LENGTH_LONG).show();
		}else{
			ListCompanymessage.clear();
			page = page + 1;
			CompanyThread();
		}
	}

}
