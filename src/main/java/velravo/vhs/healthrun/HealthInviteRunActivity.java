/*
 * Lets the user pick friends from a server-loaded contact list and send them a running invitation,
 * then opens the chat screen for the group the server creates. GetFriendListThread and
 * InviteRunThread post to the server on background threads and report back only through mHandler,
 * whose message codes (1 list loaded, 2 server or parse failure, 3 no network, 4 invite created)
 * drive every view change on the main thread. The confirm click fills runAboutIds and numb from
 * the checked rows before InviteRunThread reads them, and message 4 consumes and resets both.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.about_YuePaoAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约跑页面：选择好友并发起约跑请求
 */
public class HealthInviteRunActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Ids and counts below are reset and filled by each confirm click and consumed when the invite
	 * succeeds (message 4).
	 */
	private Button btn_back_yuepao;
	private TextView tv_yuepao_confirm;
	private RelativeLayout layout_yc_yuepao, layout_yuepao;
	private ListView listv_yuepao;
	private ArrayList<AboutPerson> aboutPersonList = new ArrayList<AboutPerson>();

	private about_YuePaoAdapter yuepaoAdapter;

	/**
	 * Number of friends checked at the last confirm; at least 1 whenever an invite is sent, and
	 * above 1 turns the opened chat into a group chat.
	 */
	private int numb = 0;
	/**
	 * Replaced on the main thread by the list GetFriendListThread loads (message 1), so a reload
	 * shows the server list once.
	 */
	private ArrayList<AboutPerson> getListPerson = new ArrayList<AboutPerson>();
	/**
	 * Checked friend ids joined by ";" with the trailing separator removed, sent as
	 * receive_member_id; written on the main thread before InviteRunThread starts.
	 */
	private String runAboutIds;
	/**
	 * Nickname of the last checked friend in list order, used as the chat title only when exactly
	 * one friend was invited.
	 */
	private String nickname;
	/**
	 * Read from the "user_info" preferences and null when no member_id is stored there.
	 */
	private String member_id;

	private LoadingDialog pd;

	private String url_running;
	private String url_CreateRun;

	/**
	 * Set by InviteRunThread only when the reply carries group_id, so otherwise it keeps the value
	 * from an earlier invite, or null.
	 */
	private String creatgroup_id;

	/**
	 * Runs on the main thread, so only it touches views; the worker threads signal it with the
	 * codes sent below.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A successful load hides both the loading overlay and the retry layout; no
				// loading dialog is dismissed because the list load never shows one.
				layout_yc_yuepao.setVisibility(View.GONE);
				layout_yuepao.setVisibility(View.GONE);
				getListPerson = (ArrayList<AboutPerson>) msg.obj;
				yuepaoAdapter.setData(getListPerson);
				yuepaoAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// On failure the retry layout is shown, and tapping it starts GetFriendListThread
				// again (see onClick).
				layout_yc_yuepao.setVisibility(View.GONE);
				layout_yuepao.setVisibility(View.VISIBLE);
				UndoBarController.show(HealthInviteRunActivity.this,
						Constant.NETWORK_BAD);
				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				layout_yuepao.setVisibility(View.VISIBLE);
				layout_yc_yuepao.setVisibility(View.GONE);
				UndoBarController.show(HealthInviteRunActivity.this,
						Constant.CHECK_NETCONNECTION);
				break;
			case 4:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Copies and resets the selection state before leaving, so a later confirm starts
				// from zero.
				int selectedCount = numb;
				numb = 0;
				String runner_id = runAboutIds;
				runAboutIds = "";
				Intent intent = new Intent();
				intent.setClass(HealthInviteRunActivity.this,
						FriendChatActivity.class);
				intent.putExtra("group_id", creatgroup_id);
				intent.putExtra("verify_status", "1");
				// E.g. three friends checked gives the title "群聊(3)人" and an empty runner_id; one
				// friend gives that friend's id and nickname.
				if (selectedCount > 1) {
					intent.putExtra("nicheng", "群聊(" + selectedCount + ")人");
					intent.putExtra("runner_id", "");
				} else {
					intent.putExtra("runner_id", runner_id);
					intent.putExtra("nicheng", nickname);
				}
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_invite);
		App.getIns().add(this);
		App.getIns().addToStack(this);
		// initView must run first: the load started in initData posts messages that use
		// yuepaoAdapter and the layouts.
		initView();
		initData();
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		member_id = sp.getString("member_id", null);

		// Chooses between the development host and the production host for both endpoints.
		if (Constant.DEVELOP_FLG) {
			// 邀约好友列表（约跑）
			url_running = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getContactList";
			// 邀约约跑请求
			url_CreateRun = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=createRunningRequest";
		} else {
			// 邀约好友列表（约跑）
			url_running = "http://api.example/index.php?m=Interface&a=getContactList";
			// 邀约约跑请求
			url_CreateRun = "http://api.example/index.php?m=Interface&a=createRunningRequest";
		}

		// First load of the contact list; the result arrives as message 1, 2 or 3.
		new GetFriendListThread().start();

	}

	/**
	 * 初始化控件UI
	 */
	private void initView() {
		pd = new LoadingDialog(this, "请稍等...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		btn_back_yuepao = (Button) findViewById(R.id.btn_back_yuepao);
		tv_yuepao_confirm = (TextView) findViewById(R.id.tv_yuepao_confirm);
		layout_yc_yuepao = (RelativeLayout) findViewById(R.id.layout_yc_yuepao);
		layout_yuepao = (RelativeLayout) findViewById(R.id.layout_yuepao);
		listv_yuepao = (ListView) findViewById(R.id.listv_yuepao);
		yuepaoAdapter = new about_YuePaoAdapter(this);
		listv_yuepao.setAdapter(yuepaoAdapter);
		listv_yuepao.setOnItemClickListener(this);
		layout_yuepao.setOnClickListener(this);
		tv_yuepao_confirm.setOnClickListener(this);
		btn_back_yuepao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_yuepao:
			finishThis();
			break;
		case R.id.tv_yuepao_confirm:
			// 清空全局约跑对象列表
			if (App.getIns().getAboutPersonList().size() > 0) {
				App.getIns().getAboutPersonList().clear();
			}
			runAboutIds = "";
			numb = 0;
			// 首先判断list集合是否有值
			if (getListPerson.size() > 0) {
				tv_yuepao_confirm.setFocusable(false);
				// 将遍历list集合判断界面，判断出来选中与否，并将选中信息提取保存
				for (AboutPerson aboutPer : getListPerson) {
					if (aboutPer.isIschecked() == true) {
						aboutPersonList.add(aboutPer);
						String friendId = aboutPer.getFriend_id();
						nickname = aboutPer.getNickname();
						// Each id gets a trailing ";", e.g. ids 12 and 15 give "12;15;".
						runAboutIds += friendId + ";";
						numb++;
					}

				}
				App.getIns().setAboutPersonList(aboutPersonList);
			}
			// Drops the last ";", so "12;15;" becomes "12;15" before the dialog shows and
			// InviteRunThread sends it.
			if (runAboutIds.length() > 0) {
				pd.show();
				runAboutIds = runAboutIds.substring(0,
						runAboutIds.length() - 1);
				new InviteRunThread().start();
				break;
			} else {
				Toast.makeText(HealthInviteRunActivity.this, "请选择约跑对象",
						Toast.LENGTH_SHORT).show();
				break;
			}
		case R.id.layout_yuepao:
			// Retry after a failed load; the reply replaces the adapter data.
			new GetFriendListThread().start();
			break;
		default:
			break;
		}
	}

	/**
	 * 覆写本地回退键监听事件，调用finishThis()
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so only finishThis closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThis();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 结束当前页面，返回FriendMessageActivity
	 */
	private void finishThis() {
		App.getIns().finish(this, FriendMessageActivity.class);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Unchecks every person in the global selection list and redraws, so returning to this
		// screen shows no leftover ticks for the friends confirmed last time.
		if (App.getIns().getAboutPersonList().size() > 0) {
			for (int i = 0; i < App.getIns().getAboutPersonList().size(); i++) {
				App.getIns().getAboutPersonList().get(i).setIschecked(false);
			}
			yuepaoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * listview控件每一项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AboutPerson aboutPerson = (AboutPerson) listv_yuepao.getItemAtPosition(position);
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck_btn_yuepao);
		// Flips both the model flag, which the confirm loop reads, and the visible checkbox, so
		// the row updates without notifyDataSetChanged.
		if (aboutPerson.isIschecked()) {
			aboutPerson.setIschecked(false);
			cb.setChecked(false);
		} else {
			aboutPerson.setIschecked(true);
			cb.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		App.getIns().remove(this);
		super.onDestroy();
	}

	/**
	 * 从服务器获取约跑好友列表
	 */
	public class GetFriendListThread extends Thread {
		@Override
		public void run() {
			// Without a connection no request is made and message 3 is sent.
			if (NetWorkUtil.netWorkConnection(HealthInviteRunActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_running, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						// Only a result of "8" counts as success; any other value, a null reply or
						// a JSON error gives message 2.
						if (result_json.getString("result").equals("8")) {
							ArrayList<AboutPerson> list = new ArrayList<AboutPerson>();
							JSONArray allArrays = result_json
									.getJSONArray("data");
							for (int i = 0; i < allArrays.length(); i++) {
								AboutPerson Person = new AboutPerson();
								JSONObject subOneObject = allArrays
										.getJSONObject(i);
								// Each field is optional; a missing key leaves that property unset
								// on the AboutPerson.
								if (subOneObject.has("friend_id")) {
									Person.setFriend_id(subOneObject
											.getString("friend_id"));
								}
								if (subOneObject.has("nickname")) {
									Person.setNickname(subOneObject
											.getString("nickname"));
								}
								if (subOneObject.has("photo")) {
									Person.setPhoto(subOneObject
											.getString("photo"));
								}
								list.add(Person);
							}
							mHandler.obtainMessage(1, list).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(3);
			}

		}
	}

	/**
	 * 向好友发出约跑请求
	 */

	public class InviteRunThread extends Thread {
		@Override
		public void run() {
			// Sends the ids prepared by the confirm click; all outcomes end in message 2, 3 or 4,
			// each of which dismisses the loading dialog.
			if (NetWorkUtil.netWorkConnection(HealthInviteRunActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("send_member_id",
							member_id));
					parameters.add(new BasicNameValuePair("receive_member_id",
							runAboutIds));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_CreateRun, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						// A result other than "8" is a failure (message 2), which closes the loading
						// dialog.
						if (result_json.getString("result").equals("8")) {
							JSONObject data_json = result_json
									.getJSONObject("data");
							if (data_json.has("group_id")) {
								creatgroup_id = data_json
										.getString("group_id");
							}
							mHandler.sendEmptyMessage(4);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(3);
			}
		}
	}

}
