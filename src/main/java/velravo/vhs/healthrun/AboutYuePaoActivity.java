/*
 * Lets the signed-in member pick friends from a contact list, create a running request with them,
 * and then open the chat for the resulting group. onCreate reads member_id from the user_info
 * preferences, picks the endpoint pair by Constant.DEVELOP_FLG, and fetches the contact list on a
 * background thread when the network is up. Both worker threads report only through myHandler:
 * message 1 delivers the friend list, 2 signals a failure, and 3 signals a created group. Row taps
 * toggle each person's checked flag. The confirm button gathers the checked people into
 * runAboutIds and numb before the create request is sent, and case 3 reads and then resets them.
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
import android.widget.CheckBox;
import android.widget.ImageView;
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
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约跑对象。
 */
public class AboutYuePaoActivity extends Activity implements View.OnClickListener,
		UndoBarController.UndoListener, AdapterView.OnItemClickListener {
	private static final CommonLog log = LogFactory.createLog();
	RelativeLayout layout_yc_yuepao;
	RelativeLayout layout_yuepao;

	Button btn_back_yuepao;
	TextView tv_yuepao_txl;
	TextView tv_yuepao_confirm;
	TextView tv_yuepao_sjjzsb;

	ListView listv_yuepao;
	about_YuePaoAdapter yuepaoAdapter;
	ArrayList<AboutPerson> aboutPersonList;
	List<AboutPerson> getListPerson;

	private SharedPreferences sp;

	String wg;
	/**
	 * Semicolon-joined friend_id values of the checked people, built on confirm and sent as
	 * receive_member_id.
	 */
	String runAboutIds = "";
	/**
	 * Number of people checked at the last confirm; case 3 uses it to choose between a single chat
	 * and a group chat.
	 */
	int numb = 0;
	private String result;
	/**
	 * group_id returned by the create request; it keeps its previous value if the reply lacks one.
	 */
	private String creatgroup_id;
	private String member_id;
	private String nickname;
	private LoadingDialog pd;

	private String url_running;
	private String url_CreateRun;

	ImageView iv_yuepao;

	/**
	 * Handles worker results on the main thread, where view and dialog changes are allowed.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				layout_yc_yuepao.setVisibility(View.GONE);
				// An empty list shows layout_yuepao with the no-friends text; otherwise that panel
				// is hidden.
				getListPerson = (List<AboutPerson>) msg.obj;
				if (getListPerson.size() == 0) {
					layout_yuepao.setVisibility(View.VISIBLE);
					tv_yuepao_sjjzsb.setText("暂无好友");
				} else {
					layout_yuepao.setVisibility(View.GONE);
				}
				yuepaoAdapter.setData(getListPerson);
				yuepaoAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Failures from either request land here, so the dialog check also covers a list
				// fetch, during which the dialog was never shown.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				UndoBarController.show(AboutYuePaoActivity.this,
						Constant.NETWORK_BAD, AboutYuePaoActivity.this);
				layout_yc_yuepao.setVisibility(View.GONE);
				// layout_yuepao is clickable, so this failure panel also serves as a retry for the
				// contact list.
				layout_yuepao.setVisibility(View.VISIBLE);
				tv_yuepao_sjjzsb.setText("加载失败");
				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Copies and clears the selection state so that a later confirm starts from empty.
				int selectedCount = numb;
				numb = 0;
				String runner_id = runAboutIds;
				runAboutIds = "";
				Intent intent = new Intent();
				intent.setClass(AboutYuePaoActivity.this,
						FriendChatActivity.class);
				intent.putExtra("group_id", creatgroup_id);
				intent.putExtra("verify_status", "1");
				// With two or more people, the title is a count such as 群聊(3)人 and runner_id is
				// empty; with one, runner_id is that friend's id and the title is their nickname.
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
		setContentView(R.layout.about_yuepao);
		// The dialog can be cancelled with back but not by touching outside it.
		pd = new LoadingDialog(AboutYuePaoActivity.this, "请稍等...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		App.getIns().add(this);
		btn_back_yuepao = (Button) findViewById(R.id.btn_back_yuepao);
		btn_back_yuepao.setOnClickListener(this);
		aboutPersonList = new ArrayList<AboutPerson>();
		tv_yuepao_confirm = (TextView) findViewById(R.id.tv_yuepao_confirm);
		tv_yuepao_confirm.setOnClickListener(this);
		layout_yc_yuepao = (RelativeLayout) findViewById(R.id.layout_yc_yuepao);
		layout_yuepao = (RelativeLayout) findViewById(R.id.layout_yuepao);
		layout_yuepao.setOnClickListener(this);
		layout_yuepao.setVisibility(View.GONE);
		tv_yuepao_sjjzsb = (TextView) findViewById(R.id.tv_yuepao_sjjzsb);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// This is null when no member_id is stored; the value is posted as is.
		member_id = sp.getString("member_id", null);
		getListPerson = new ArrayList<AboutPerson>();
		listv_yuepao = (ListView) findViewById(R.id.listv_yuepao);
		yuepaoAdapter = new about_YuePaoAdapter(AboutYuePaoActivity.this);
		listv_yuepao.setAdapter(yuepaoAdapter);
		listv_yuepao.setOnItemClickListener(this);
		if (Constant.DEVELOP_FLG) {
			url_running = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getContactList";
			url_CreateRun = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=createRunningRequest";
		} else {
			url_running = "http://api.example/index.php?m=Interface&a=getContactList";
			url_CreateRun = "http://api.example/index.php?m=Interface&a=createRunningRequest";
		}
		if (NetWorkUtil.netWorkConnection(AboutYuePaoActivity.this)) {
			friendListThread();
		} else {
			// Without a connection no fetch starts; the failure panel is shown so a tap on it can
			// retry.
			layout_yc_yuepao.setVisibility(View.GONE);
			layout_yuepao.setVisibility(View.VISIBLE);
			UndoBarController.show(AboutYuePaoActivity.this,
					Constant.CHECK_NETCONNECTION, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_yuepao:
			finish();
			break;
		case R.id.tv_yuepao_confirm:
			// App's shared list is emptied before the checked people are added again.
			if (App.getIns().getAboutPersonList().size() > 0) {
				App.getIns().getAboutPersonList().clear();
			}
			runAboutIds = "";
			numb = 0;
			if (getListPerson.size() > 0) {
				tv_yuepao_confirm.setFocusable(false);
				// Every checked person is appended; nickname ends up as the last one's, which
				// matters only when exactly one person is checked.
				for (AboutPerson aboutPer : getListPerson) {
					if (aboutPer.isIschecked() == true) {
						aboutPersonList.add(aboutPer);
						App.getIns().setAboutPersonList(aboutPersonList);
						String friendId = aboutPer.getFriend_id();
						nickname = aboutPer.getNickname();
						// Example: ids 12 and 34 give "12;34;" with numb 2, and the trailing
						// semicolon is cut below to give "12;34".
						runAboutIds += friendId + ";";
						this.numb++;
					}
				}
			}
			// An empty string means nobody was checked, so a toast asks for a choice instead of
			// sending the request.
			if (runAboutIds.length() > 0) {
				pd.show();
				runAboutIds = runAboutIds.substring(0,
						runAboutIds.length() - 1);
				creatAboutThread();
			} else {
				Toast.makeText(AboutYuePaoActivity.this, "请选择约跑对象",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_yuepao:
			if (NetWorkUtil.netWorkConnection(AboutYuePaoActivity.this)) {
				friendListThread();
			} else {
				UndoBarController.show(AboutYuePaoActivity.this,
						Constant.CHECK_NETCONNECTION, this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the sender and the receivers. Only a result of "8" with a data object sends message 3.
	 * Every other outcome, including a null reply or an exception, falls through to message 2.
	 */
	private void creatAboutThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("send_member_id",
							member_id));
					parameters.add(new BasicNameValuePair("receive_member_id",
							runAboutIds));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_CreateRun, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							JSONObject data_json = result_json
									.getJSONObject("data");
							if (data_json.has("group_id")) {
								creatgroup_id = data_json.getString("group_id");
							}
							Message message = Message.obtain();
							message.what = 3;
							myHandler.sendMessage(message);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Fetches the contact list for member_id and turns each data element into an AboutPerson,
	 * leaving a field unset when its key is missing. A non-"8" result, a null reply or an
	 * exception sends message 2.
	 */
	private void friendListThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",
							member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_running, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							List<AboutPerson> list = new ArrayList<AboutPerson>();
							JSONArray allArrays = result_json
									.getJSONArray("data");
							for (int i = 0; i < allArrays.length(); i++) {
								AboutPerson Person = new AboutPerson();
								JSONObject subOneObject = allArrays
										.getJSONObject(i);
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
							Message mes = Message.obtain();
							mes.what = 1;
							mes.obj = list;
							myHandler.sendMessage(mes);
						} else {
							myHandler.sendEmptyMessage(2);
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
	public void onUndo(Parcelable token) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the checked flag on each person held in App's list and redraws the adapter, so
		// those rows show unchecked on return to this screen.
		if (App.getIns().getAboutPersonList().size() > 0) {
			for (int i = 0; i < App.getIns().getAboutPersonList().size(); i++) {
				App.getIns().getAboutPersonList().get(i).setIschecked(false);
			}
			yuepaoAdapter.notifyDataSetChanged();
		} else {
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AboutPerson aboutPerson = (AboutPerson) listv_yuepao.getItemAtPosition(position);
		// The checkbox is looked up in the tapped row, so the view and the AboutPerson flag are
		// flipped together.
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck_btn_yuepao);
		if (aboutPerson.isIschecked()) {
			aboutPerson.setIschecked(false);
			cb.setChecked(false);
		} else {
			aboutPerson.setIschecked(true);
			cb.setChecked(true);
		}
	}
}
