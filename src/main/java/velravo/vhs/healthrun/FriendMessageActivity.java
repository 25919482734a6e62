/*
 * Lists the member's latest chat and greeting records and leads into a chat screen. initData reads
 * member_id and picks both endpoints, and onStart or a tap on the placeholder starts
 * GetMessageListThread, which posts member_id and hands the parsed records to mHandler. Replying
 * to a greeting goes through answerGreet, which stores group_id and position in fields for
 * AnswerGreetThread and for the handler's what 6 branch. Before a chat opens, splitAboutPerson
 * unpacks the record's joined member fields into AboutPerson entries and stores them in App. Both
 * worker threads end in one of the handler codes 1, 2, 3 or 6.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息主页
 */
public class FriendMessageActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_back_messages;
	private TextView tv_message_yp;
	private ListView listv_message;
	private AboutMessageAdater aboutMessageAdater;
	private RelativeLayout Relat_message_sx, layout_msg;
	/**
	 * Replaced wholesale by the list the loader sends, so onItemClick and the what 6 branch index
	 * into the same records the adapter shows.
	 */
	private List<AboutMessage> ListAboutMessage = new ArrayList<AboutMessage>();
	/**
	 * Reused buffer: cleared and refilled by splitAboutPerson, then handed to App as the shared
	 * member list.
	 */
	private List<AboutPerson> aboutPersonList = new ArrayList<AboutPerson>();

	// 数据加载失败提示
	private TextView tv_msg_sjjzsb;

	/**
	 * group_id and position are set by answerGreet and read afterwards by AnswerGreetThread and
	 * the what 6 branch.
	 */
	private String url_Message, url_huifu, member_id, group_id;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_message);
		App.getIns().add(this);
		// 添加到finish集合
		App.getIns().addToStack(this);

		initView();

		// Runs in onCreate, so member_id and both URLs are set before onStart launches the first
		// load.
		initData();

	}

	private void initData() {
		member_id = getSharedPreferences("user_info", MODE_PRIVATE).getString(
				"member_id", null);

		// 接口
		if (Constant.DEVELOP_FLG) {
			url_huifu = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface"
					+ "&a=replyGreetRequest";

			url_Message = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface"
					+ "&a=getNewChatRecord";

		} else {
			url_huifu = "http://app.example/index.php?m=Interface"
					+ "&a=replyGreetRequest";

			url_Message = "http://app.example/index.php?m=Interface"
					+ "&a=getNewChatRecord";
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the screen becomes visible, including on return from a chat.
		new GetMessageListThread().start();
	}

	private void initView() {

		btn_back_messages = (Button) findViewById(R.id.btn_back_messages);
		tv_message_yp = (TextView) findViewById(R.id.tv_message_yp);
		tv_msg_sjjzsb = (TextView) findViewById(R.id.tv_msg_sjjzsb);
		Relat_message_sx = (RelativeLayout) findViewById(R.id.Relat_message_sx);
		layout_msg = (RelativeLayout) findViewById(R.id.layout_msg);

		listv_message = (ListView) findViewById(R.id.listv_message);
		aboutMessageAdater = new AboutMessageAdater(this);
		listv_message.setAdapter(aboutMessageAdater);
		listv_message.setOnItemClickListener(this);

		btn_back_messages.setOnClickListener(this);
		tv_message_yp.setOnClickListener(this);
		layout_msg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_messages:
			finishThis();
			break;
		case R.id.tv_message_yp:
			if (NetWorkUtil.netWorkConnection(this)) {
				Intent intent = new Intent();
				intent.setClass(this, HealthInviteRunActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);
			} else {
				UndoBarController.show(FriendMessageActivity.this,
						Constant.CHECK_NETCONNECTION);
			}
			break;
		case R.id.layout_msg:
			// Tapping the empty or failed placeholder shows the loading overlay and retries the
			// load.
			Relat_message_sx.setVisibility(View.VISIBLE);
			new GetMessageListThread().start();
			break;
		default:
			break;
		}
	}

	// 返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true after finishThis, so the default back handling does
		// not also run.
		boolean ret = true;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThis();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void finishThis() {
		App.getIns().finish(this, HealthFriendActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	// page item 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AboutMessage about = ListAboutMessage.get(position);
		// Opens the chat unless the record has verify_status "0" and content starting with "我";
		// such rows ignore taps. For example, status "1" opens, and status "0" with content
		// beginning "你" also opens.
		if(!("0".equals(about.getVerify_status()) && about.getContent().startsWith("我"))){
			splitAboutPerson(about);
			Intent intet = new Intent();
			intet.setClass(this, FriendChatActivity.class);
			intet.putExtra("group_id", about.getGroup_id());
			intet.putExtra("nicheng", about.getReceive_member_nickname());
			intet.putExtra("runner_id", about.getReceive_member_id());
			intet.putExtra("verify_status", about.getVerify_status());
			startActivity(intet);
			overridePendingTransition(R.anim.open_in, R.anim.open_out);
		}

	}

	/**
	 * Unpacks one record into AboutPerson entries: ids are split on ";", nicknames on "、" and
	 * photos on ";", and the pieces are paired by index, driven by the number of ids.
	 */
	public void splitAboutPerson(AboutMessage aboutMessage) {
		App.getIns().getAboutPersonList().clear();

		String memberId = aboutMessage.getReceive_member_id();
		String nickname = aboutMessage.getReceive_member_nickname();
		String photo = aboutMessage.getReceive_member_photo();

		// The id split drops trailing empty pieces, while the nickname and photo splits use -1 and
		// keep them. For example, ids "11;12", nicknames "A、" and photos ";p" give (11, A, "") and
		// (12, "null", p).
		String[] strmemberId = memberId.split(";");
		String[] strnickname = nickname.split("、", -1);
		String[] strphoto = photo.split(";", -1);
		aboutPersonList.clear();
		for (int i = 0; i < strmemberId.length; i++) {
			AboutPerson aboutPerson = new AboutPerson();
			aboutPerson.setFriend_id(strmemberId[i]);

			// An empty nickname is stored as the literal text "null".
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
		// App now holds this activity's own list object, which the next call clears and refills.
		App.getIns().setAboutPersonList(aboutPersonList);
	}

	// 回复招呼
	public void answerGreet(String group_id, int position) {
		// Both fields must be stored before the thread starts, because the thread reads group_id
		// and the what 6 branch reads position.
		this.group_id = group_id;
		this.position = position;
		Relat_message_sx.setVisibility(View.VISIBLE);
		new AnswerGreetThread().start();
	}

	/**
	 * Posts send_member_id and group_id; a result of "8" sends what 6, any other result, a null
	 * reply or an exception sends what 2, and no network sends what 3.
	 */
	public class AnswerGreetThread extends Thread {
		@Override
		public void run() {
			if (NetWorkUtil.netWorkConnection(FriendMessageActivity.this)) {
				try {

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("send_member_id",
							member_id));
					parameters.add(new BasicNameValuePair("group_id", group_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_huifu, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						String result = result_json.getString("result");
						if ("8".equals(result)) {
							mHandler.sendEmptyMessage(6);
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
	 * 获取信息列表地线程
	 */
	public class GetMessageListThread extends Thread {
		@Override
		public void run() {

			// Connectivity is checked on this worker thread, and a failed check goes straight to
			// what 3 without any request.
			if (NetWorkUtil.netWorkConnection(FriendMessageActivity.this)) {
				try {
					// 传递member_id
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Message, parameters);

					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						String result = result_json.getString("result");
						List<AboutMessage> list = new ArrayList<AboutMessage>();
						// Only result "8" with a data array yields what 1; "8" without data, or
						// any other result, falls through to what 2. An empty data array still
						// yields what 1 with an empty list.
						if (result.equals("8")) {
							if (result_json.has("data")) {
								JSONArray msgs = result_json
										.getJSONArray("data");
								for (int i = 0; i < msgs.length(); i++) {
									AboutMessage aboutMessage = new AboutMessage();
									JSONObject subOneObject = msgs
											.getJSONObject(i);

									// 组ID
									if (subOneObject.has("group_id")) {
										aboutMessage.setGroup_id(subOneObject
												.getString("group_id"));
									}

									// 组校验标志
									if (subOneObject.has("verify_status")) {
										aboutMessage
												.setVerify_status(subOneObject
														.getString("verify_status"));
									}

									// 接收人ID
									if (subOneObject.has("receive_member_id")) {
										aboutMessage
												.setReceive_member_id(subOneObject
														.getString("receive_member_id"));
									}
									// 接收人图像
									if (subOneObject
											.has("receive_member_photo")) {
										aboutMessage
												.setReceive_member_photo(subOneObject
														.getString("receive_member_photo"));
									}
									// 接收人昵称
									if (subOneObject
											.has("receive_member_nickname")) {
										aboutMessage
												.setReceive_member_nickname(subOneObject
														.getString("receive_member_nickname"));
									}
									// 邀请人内容
									if (subOneObject.has("content")) {
										aboutMessage.setContent(subOneObject
												.getString("content"));
									}
									// 送达时间
									if (subOneObject.has("send_time")) {
										aboutMessage.setSend_time(subOneObject
												.getString("send_time"));
									}
									list.add(aboutMessage);
								}
								mHandler.obtainMessage(1, list).sendToTarget();
								// Returning here skips the failure message sent just below.
								return;
							}
						}
						mHandler.sendEmptyMessage(2);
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功获取请求信息
				// The handler is created on the main thread, so these view updates run on the UI
				// thread.
				ListAboutMessage = (List<AboutMessage>) msg.obj;
				Relat_message_sx.setVisibility(View.GONE);
				layout_msg.setVisibility(View.GONE);
				// The placeholder is hidden first and shown again only for an empty list, with the
				// no-messages text.
				if (ListAboutMessage.size() == 0) {
					layout_msg.setVisibility(View.VISIBLE);
					tv_msg_sjjzsb.setText("暂无消息");
				}

				aboutMessageAdater.setData(ListAboutMessage);
				aboutMessageAdater.notifyDataSetChanged();
				break;
			case 2: // 数据加载失败
				Relat_message_sx.setVisibility(View.GONE);
				// On failure the placeholder appears only when nothing is listed, so records from
				// an earlier load stay visible under the error notice.
				if (aboutMessageAdater.getCount() == 0) {
					layout_msg.setVisibility(View.VISIBLE);
					tv_msg_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(FriendMessageActivity.this,
						Constant.NETWORK_BAD);
				break;
			case 3: // 无网络
				Relat_message_sx.setVisibility(View.GONE);
				if (aboutMessageAdater.getCount() == 0) {
					layout_msg.setVisibility(View.VISIBLE);
					tv_msg_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(FriendMessageActivity.this,
						Constant.CHECK_NETCONNECTION);
				break;
			case 6:// 回复成功
				Relat_message_sx.setVisibility(View.GONE);
				// position is an index into the list current at the moment the reply succeeds.
				AboutMessage about = ListAboutMessage.get(position);
				splitAboutPerson(about);
				Intent intet = new Intent();
				intet.setClass(FriendMessageActivity.this,
						FriendChatActivity.class);
				intet.putExtra("group_id", about.getGroup_id());
				intet.putExtra("nicheng", about.getReceive_member_nickname());
				intet.putExtra("runner_id", about.getReceive_member_id());
				intet.putExtra("verify_status", about.getVerify_status());
				startActivity(intet);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);
				break;
			}
		}
	};

}
