/*
 * Shows the signed-in member's latest chat records as a list. onCreate reads member_id from the
 * "user_info" preferences. If the network is up, chatThread posts that id to the chat-record
 * endpoint on a background thread, parses the reply into ListAboutMessage, and reports to
 * myHandler with codes 1, 2 and 3, which update the views on the main thread. Tapping the reload
 * layout clears the adapter and repeats the request. Tapping a row splits its parallel member
 * fields into AboutPerson objects stored on App, then opens FriendChatActivity with that row's
 * group, nickname, member ids and verify status.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutMessageAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutMessage;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutMessageActivity extends Activity implements UndoBarController.UndoListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Filled by the worker thread and handed to the adapter in handler case 1. onItemClick indexes
	 * it by list position, so it has to stay in the same order as the adapter's rows.
	 */
	List<AboutMessage> ListAboutMessage;
	Button btn_back_messages;
	/**
	 * Loading layout: handler cases 1 and 2 hide it, and case 3 hides it only when the result is
	 * not "8".
	 */
	RelativeLayout Relat_message_sx;
	/**
	 * Reload layout: hidden at start, shown on failure, empty result or non-"8" codes; tapping it
	 * restarts the fetch.
	 */
	RelativeLayout layout_msg;
	TextView tv_message_hrszs;
	String url_Message;// 最新聊天记录接口
	String member_id; // 用户的id
	SharedPreferences sp;
	TextView tv_message_yp; // 跑约
	TextView tv_msg_jiaz;
	TextView tv_msg_djcs;
	TextView tv_msg_sjjzsb;
	ProgressBar pro_bar_msg;
	/**
	 * Written by the worker before it sends code 3, so case 3 always reads the current reply's
	 * code.
	 */
	String result;
	String receive_member_id;
	String receive_member_nickname;
	String verify_status;
	AboutMessage about;
	ListView listv_message;
	AboutMessageAdater aboutMessageAdater;
	ArrayList<AboutPerson> aboutPersonList;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so each case can touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Relat_message_sx.setVisibility(View.GONE);
				layout_msg.setVisibility(View.GONE);
				// Only an exact empty string is dropped; "".equals(null) is false. The i--
				// re-checks the slot that the next entry shifts into: for [a(""), b], i=0 removes
				// a, i becomes -1, then 0 checks b.
				for (int i = 0; i < ListAboutMessage.size(); i++) {
					AboutMessage message = ListAboutMessage.get(i);
					if ("".equals(message.getSend_time())) {
						ListAboutMessage.remove(message);
						i--;
					}
				}
				// If filtering leaves nothing, the reload layout doubles as the empty-state notice
				// with new text.
				if (ListAboutMessage.size() == 0) {
					layout_msg.setVisibility(View.VISIBLE);
					tv_msg_sjjzsb.setText("暂无消息");
				}

				aboutMessageAdater.setData(ListAboutMessage);
				aboutMessageAdater.notifyDataSetChanged();
				break;

			// Code 2 covers a null HTTP reply and any exception thrown in the worker.
			case 2:
				Relat_message_sx.setVisibility(View.GONE);
				layout_msg.setVisibility(View.VISIBLE);
				UndoBarController.show(AboutMessageActivity.this,
						Constant.NETWORK_BAD, AboutMessageActivity.this);
				break;

			case 3:
				// Result "8" is the only code the parsing thread treats as data. Any other code
				// ends the loading and shows the tap-to-reload layout.
				if (result.equals("8")) {
					layout_msg.setVisibility(View.GONE);

				} else {
					Relat_message_sx.setVisibility(View.GONE);
					layout_msg.setVisibility(View.VISIBLE);
				}
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_message);

		// Registered with App here and removed in onDestroy; the two calls must stay paired.
		App.getIns().add(this);

		btn_back_messages = (Button) findViewById(R.id.btn_back_messages); // 返回
		tv_message_hrszs = (TextView) findViewById(R.id.tv_message_hrszs);
		tv_message_yp = (TextView) findViewById(R.id.tv_message_yp); // 跑约

		tv_msg_jiaz = (TextView) findViewById(R.id.tv_msg_jiaz);

		pro_bar_msg = (ProgressBar) findViewById(R.id.pro_bar_msg);

		tv_message_yp.setOnClickListener(this);

		btn_back_messages.setOnClickListener(this);

		Relat_message_sx = (RelativeLayout) findViewById(R.id.Relat_message_sx);

		layout_msg = (RelativeLayout) findViewById(R.id.layout_msg);
		layout_msg.setOnClickListener(this);
		layout_msg.setVisibility(View.GONE);

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// member_id is null when nothing was stored, and it is still sent as the request
		// parameter.
		member_id = sp.getString("member_id", null);

		tv_msg_djcs = (TextView) findViewById(R.id.tv_msg_djcs);
		tv_msg_sjjzsb = (TextView) findViewById(R.id.tv_msg_sjjzsb);

		aboutPersonList = new ArrayList<AboutPerson>();

		ListAboutMessage = new ArrayList<AboutMessage>();
		// DEVELOP_FLG picks the development server over the release endpoint.
		if (Constant.DEVELOP_FLG) {
			url_Message = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getNewChatRecord";
		} else {
			url_Message = "http://api.example/index.php?m=Interface&a=getNewChatRecord";

		}

		// The fetch starts before the ListView and adapter are created below. This works because
		// results reach the adapter only through handler messages, which run on the main thread
		// after onCreate returns.
		if (NetWorkUtil.netWorkConnection(AboutMessageActivity.this)) {
			chatThread();

		} else {
			Relat_message_sx.setVisibility(View.GONE);
			layout_msg.setVisibility(View.VISIBLE);
			UndoBarController.show(AboutMessageActivity.this,
					Constant.CHECK_NETCONNECTION, this);
		}

		listv_message = (ListView) findViewById(R.id.listv_message);
		aboutMessageAdater = new AboutMessageAdater(this);
		listv_message.setAdapter(aboutMessageAdater);
		listv_message.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	private void chatThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					// Same timeout for connect and read; a null return takes the else branch and
					// sends code 2.
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Message, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						// Code 3 is sent before the data loop, so the handler reacts to the result
						// code while records are still being parsed.
						Message messag = Message.obtain();
						messag.what = 3;
						myHandler.sendMessage(messag);
						// Only "8" with a "data" array leads to code 1. "8" without data leaves
						// the state set by case 3.
						if (result.equals("8") && result_json.has("data")) {
							JSONArray msgs = result_json.getJSONArray("data");
							for (int i = 0; i < msgs.length(); i++) {
								AboutMessage aboutMessage = new AboutMessage();
								JSONObject subOneObject = msgs.getJSONObject(i);
								// Every key is optional; an absent key leaves that AboutMessage
								// field unset.
								if (subOneObject.has("group_id")) {
									aboutMessage.setGroup_id(subOneObject
											.getString("group_id"));
								}
								// These activity fields are overwritten on each iteration, so
								// after the loop they hold the last record's values.
								if (subOneObject.has("verify_status")) {
									verify_status = subOneObject
											.getString("verify_status");
									aboutMessage.setVerify_status(subOneObject
											.getString("verify_status"));
								}

								if (subOneObject.has("receive_member_id")) {

									receive_member_id = subOneObject
											.getString("receive_member_id");
									aboutMessage
											.setReceive_member_id(subOneObject
													.getString("receive_member_id"));
								}
								if (subOneObject.has("receive_member_photo")) {
									aboutMessage
											.setReceive_member_photo(subOneObject
													.getString("receive_member_photo"));
								}
								if (subOneObject.has("receive_member_nickname")) {
									receive_member_nickname = subOneObject
											.getString("receive_member_nickname");
									aboutMessage
											.setReceive_member_nickname(subOneObject
													.getString("receive_member_nickname"));
								}
								if (subOneObject.has("content")) {
									aboutMessage.setContent(subOneObject
											.getString("content"));
								}
								if (subOneObject.has("send_time")) {
									aboutMessage.setSend_time(subOneObject
											.getString("send_time"));
								}

								ListAboutMessage.add(aboutMessage);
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
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_messages:
			finish();
			break;

		// Opens AboutYuePaoActivity only when connected; otherwise it shows the undo bar notice.
		case R.id.tv_message_yp:
			if (NetWorkUtil.netWorkConnection(AboutMessageActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(AboutMessageActivity.this,
						AboutYuePaoActivity.class);
				startActivity(intent);
			} else {
				UndoBarController.show(AboutMessageActivity.this,
						Constant.CHECK_NETCONNECTION, AboutMessageActivity.this);
			}
			break;

		// Clears the adapter's rows before refetching, so stale rows are not shown while the new
		// request runs.
		case R.id.layout_msg:
			if (NetWorkUtil.netWorkConnection(AboutMessageActivity.this)) {
				aboutMessageAdater.cleanList();
				chatThread();
			} else {
				UndoBarController.show(AboutMessageActivity.this,
						Constant.CHECK_NETCONNECTION, AboutMessageActivity.this);
			}
			break;

		}

	}

	/**
	 * The undo bar's action is a no-op here.
	 */
	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		about = ListAboutMessage.get(position);
		// Runs before startActivity, so App already holds this row's member list when
		// FriendChatActivity starts.
		splitAboutPerson(about);
		Intent intet = new Intent();
		intet.setClass(AboutMessageActivity.this, FriendChatActivity.class);
		intet.putExtra("group_id", about.getGroup_id());
		intet.putExtra("nicheng", about.getReceive_member_nickname());

		if (!about.getVerify_status().equals("1")) {
			verify_status = "0";
		}
		intet.putExtra("runner_id", about.getReceive_member_id());
		intet.putExtra("verify_status", about.getVerify_status());
		startActivity(intet);
	}

	/**
	 * Rebuilds the activity's aboutPersonList from one record, clearing App's list first, then
	 * hands the list to App.
	 */
	public void splitAboutPerson(AboutMessage aboutMessage) {
		App.getIns().getAboutPersonList().clear();
		String memberId = aboutMessage.getReceive_member_id();
		String nickname = aboutMessage.getReceive_member_nickname();
		String photo = aboutMessage.getReceive_member_photo();
		// The three fields are parallel lists matched by position. Ids and photos are split on ";"
		// and nicknames on "、". Each of the later arrays must have at least as many entries as
		// strmemberId, so trailing empty segments are kept (limit -1).
		String[] strmemberId = memberId.split(";");
		String[] strnickname = nickname.split("、", -1);
		String[] strphoto = photo.split(";", -1);
		aboutPersonList.clear();

		for (int i = 0; i < strmemberId.length; i++) {
			AboutPerson aboutPerson = new AboutPerson();
			aboutPerson.setFriend_id(strmemberId[i]);
			// Example: ids "1;2", nicknames "A、", photos ";p" give nicknames [A, ""] and photos
			// ["", p]. Person 2 gets the literal text "null" as nickname, and person 1 gets an
			// empty photo.
			if (strnickname[i].length() == 0) {
				aboutPerson.setNickname("null");
			} else {
				aboutPerson.setNickname(strnickname[i]);
			}
			if (strphoto[i].length() > 0) {
				aboutPerson.setPhoto(strphoto[i]);
			} else {
				aboutPerson.setPhoto("");
			}

			aboutPersonList.add(aboutPerson);
		}

		// The same aboutPersonList instance is handed over on every call, so App's list changes on
		// the next split.
		App.getIns().setAboutPersonList(aboutPersonList);
	}
}
