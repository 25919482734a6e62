/*
 * Runs a chat screen for one group: it loads the message history from a chat server, polls for
 * newer messages every ten seconds while visible, sends typed text or a recorded voice clip, and
 * can answer a greeting request. Network work runs on short-lived threads that fill the shared
 * ListAboutCharInfo list and then post a Message to mHandler. On the UI thread, its what code (1
 * for parsed data, 2 for a null reply, another result or an exception, 3 for no network) and its
 * obj type string decide how the adapter, the paging ids chat_id_start and chat_id_end and the
 * input bars change. Because lei_kbn is both the request's kbn parameter and the handler's type
 * tag, it must be set before a GetChatInfoThread starts. Voice input passes through onTouch,
 * voiceHandler and ConvertFileThread, and STATUS blocks the back and home keys while a clip is
 * recording.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.adapter.AboutChatAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutCharInfo;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.util.AudioRecorder2Mp3Util;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友消息
 */
public class FriendChatActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Used only by onKeyDown, which routes the volume keys to the music stream.
	 */
	private AudioManager audio;

	private Button btn_back_nakyuepao, btn_context_keyboard;
	private EditText edit_content;
	private ImageView iv_nickname_rt, iv_voice, iv_context_keyboard;
	private RelativeLayout relat_yc_nick;

	private RelativeLayout relat_content, relat_voice, layout_nick_faile;

	private TextView tv_nickname_hrszs;

	/**
	 * voiceHandler ends a recording once more than MAX_TIME * 1000 ms have passed, and
	 * ConvertFileThread drops clips shorter than MIN_TIME * 1000 ms.
	 */
	private static int MAX_TIME = 60;// 最长录音时间,单位秒
	private static int MIN_TIME = 1;// 最短录音时间,单位秒
	/**
	 * Size of the App's about-person list, read in initData; above 1, the header shows a group
	 * title and the header icon opens the group screen instead of the friend detail.
	 */
	private int ListNumb;

	private XListView mListView;
	private AboutChatAdapter aboutChatAdapter;

	/**
	 * The only list the worker threads write and mHandler reads; GetChatInfoThread clears it and
	 * refills it with one batch, while both send threads append the reply rows to whatever it
	 * already holds.
	 */
	private List<AboutCharInfo> ListAboutCharInfo = new ArrayList<AboutCharInfo>();

	/**
	 * lei_kbn is sent as kbn and becomes the handler's type; content_kbn is "1" for the text bar
	 * and "2" after the voice icon; chat_id is the id sent with the next fetch; chat_id_start and
	 * chat_id_end hold the first and last ids the handler last recorded. All start empty, so the
	 * first fetch carries an empty chat_id.
	 */
	private String nicheng, more, runner_id, verify_status, lei_kbn = "1",
			content_kbn = "1", chat_id = "", chat_id_end = "",
			chat_id_start = "", send_member_id, group_id;
	/**
	 * Built anew in every onResume and cancelled in onPause, so polling runs only while the screen
	 * is in front.
	 */
	private Timer timer;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reuses this instance for another conversation: it reads the new extras, takes this activity
	 * out of the App's stack and adds it again, then empties the adapter before refetching.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		group_id = intent.getStringExtra("group_id");
		nicheng = intent.getStringExtra("nicheng");
		verify_status = intent.getStringExtra("verify_status");
		runner_id = intent.getStringExtra("runner_id");
		App.getIns().removeFromStack(this);
		App.getIns().addToStack(this);
		// Without this reset, the first fetch for the new group would send the previous group's
		// paging ids and kbn; with it, the request matches the one onCreate makes and the handler
		// sets both ids again.
		lei_kbn = "1";
		chat_id = "";
		chat_id_end = "";
		chat_id_start = "";
		aboutChatAdapter.cleanCharList();
		aboutChatAdapter.notifyDataSetChanged();
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without extras, the four chat fields stay null and go out as null parameter values.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_friend_chat);
		App.getIns().add(this);
		App.getIns().addToStack(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			group_id = bundle.getString("group_id");
			nicheng = bundle.getString("nicheng");
			verify_status = bundle.getString("verify_status");
			runner_id = bundle.getString("runner_id");
		}
		// initView must run first, because initData writes to the header views that initView looks
		// up.
		initView();
		initData();
	}

	/**
	 * Sets up per-conversation state and starts the first fetch; it runs from onCreate and again
	 * from onNewIntent.
	 */
	private void initData() {
		// The recorder writes voice.raw and voice.mp3 here; SendVoiceThread builds the same mp3
		// path on its own, so the two must stay in step.
		path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/VHealth/voice";
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences preferences = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		// Stays null if no member id was ever stored; it is sent as send_member_id, and mHandler
		// calls equals on it when a greeting arrives.
		send_member_id = preferences.getString("member_id", null);
		// Chooses one of two sets of three endpoints: the chat detail read, the send call and the
		// greeting reply.
		if (Constant.DEVELOP_FLG) {
			url_Info = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getChatDetail";
			url_send = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=sendMessage";
			url_huifu = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=replyGreetRequest";
		} else {
			url_Info = "http://chat-service.example/index.php?m=Interface&a=getChatDetail";
			url_send = "http://chat-service.example/index.php?m=Interface&a=sendMessage";
			url_huifu = "http://chat-service.example/index.php?m=Interface&a=replyGreetRequest";
		}

		// With three people in the list, the header reads "群聊  (4人)" and shows the group icon;
		// with one or none, it shows nicheng.
		ListNumb = App.getIns().getAboutPersonList().size();
		if (ListNumb > 1) {
			tv_nickname_hrszs.setText("群聊  (" + (ListNumb + 1) + "人)");
			iv_nickname_rt.setImageResource(R.drawable.groupperson);
		} else {
			tv_nickname_hrszs.setText(nicheng);
			iv_nickname_rt.setImageResource(R.drawable.personal);
		}

		// The thread reads lei_kbn and chat_id when it runs; on this path they are "1" and ""
		// unless a timer tick has already changed them.
		new GetChatInfoThread().start();
	}

	@Override
	protected void onPause() {
		// Stops future polls; a GetChatInfoThread already started still finishes and posts to
		// mHandler.
		if (timer != null) {
			timer.cancel();
		}
		// An interrupted recording is stopped and cleaned here without ConvertFileThread, so it is
		// never sent.
		if (STATUS == STATUS_RECORD) {
			STATUS = STATUS_STOP;
			btn_context_keyboard.setText("按住说话");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (util != null) {
				util.stopRecordingAndConvertFile();
				util.cleanFile(1);
				util.close();
				util = null;
				voiceValue = 0.0;
			}
		}
		// Stops any clip the adapter is playing, so audio does not continue behind another screen.
		aboutChatAdapter.stopVoice();
		super.onPause();
	}

	/**
	 * Polling runs on the Timer's own thread and writes lei_kbn and chat_id, the same fields that
	 * the pull-down and retry paths set.
	 */
	@Override
	protected void onResume() {
		// 定时拉取新消息
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				lei_kbn = "3";
				chat_id = chat_id_end;
				new GetChatInfoThread().start();
			}
		};
		// The first poll runs 5 s after resume, then every 10 s: at 5 s, 15 s, 25 s and so on.
		timer.schedule(task, 5 * 1000, 10 * 1000);
		super.onResume();
	}

	/**
	 * Binds the views, makes Enter send, sets up the list and wires the click and touch listeners
	 * to this activity.
	 */
	private void initView() {
		btn_back_nakyuepao = (Button) this.findViewById(R.id.btn_back_nakyuepao);
		btn_context_keyboard = (Button) this
				.findViewById(R.id.btn_context_keyboard);

		tv_nickname_hrszs = (TextView) this.findViewById(R.id.tv_nickname_hrszs);
		iv_voice = (ImageView) this.findViewById(R.id.iv_voice);// 音图标
		iv_context_keyboard = (ImageView) this
				.findViewById(R.id.iv_context_keyboard);// 换输入图标
		layout_nick_faile = (RelativeLayout) this
				.findViewById(R.id.layout_nick_faile);
		edit_content = (EditText) this.findViewById(R.id.edit_content);
		edit_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Only the key-down half of Enter sends, so one press sends once; returning false
				// still lets the EditText handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
					lei_kbn = "1";
					if (edit_content.getText().length() > 0) {
						new SendMessageThread().start();
					} else {
						Toast.makeText(FriendChatActivity.this, "请输入聊天内容!",
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;

			}

		});
		iv_nickname_rt = (ImageView) this.findViewById(R.id.iv_nickname_rt);
		relat_yc_nick = (RelativeLayout) this.findViewById(R.id.relat_yc_nick);
		relat_content = (RelativeLayout) this.findViewById(R.id.relat_content);
		relat_voice = (RelativeLayout) this.findViewById(R.id.relat_voice);

		mListView = (XListView) this.findViewById(R.id.xListView);
		mListView.removHead();
		mListView.setXListViewListener(xListViewListener);
		// Pull-to-refresh stays off until a fetch handled by mHandler reports more as "1".
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// Stacking from the bottom keeps the newest rows next to the input bar when the list is
		// short.
		mListView.setStackFromBottom(true);

		aboutChatAdapter = new AboutChatAdapter(this);
		// mHandler later calls setData or addDataFirst with this same list object after each
		// batch.
		aboutChatAdapter.setData(ListAboutCharInfo);
		mListView.setAdapter(aboutChatAdapter);

		// The hold-to-talk button gets a touch listener rather than a click listener, because
		// recording follows press and release.
		btn_context_keyboard.setOnTouchListener(this);
		btn_back_nakyuepao.setOnClickListener(this);
		layout_nick_faile.setOnClickListener(this);
		iv_nickname_rt.setOnClickListener(this);
		iv_voice.setOnClickListener(this);
		iv_context_keyboard.setOnClickListener(this);
	}

	/**
	 * Set by initData before any network thread is started.
	 */
	private String url_Info, url_send, url_huifu;

	/**
	 * Runs on the UI thread and is the only place where thread results reach the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				layout_nick_faile.setVisibility(View.GONE);
				final String type = (String) msg.obj;
				// Checked before setData, so the count is the adapter's size before this batch;
				// only the first batch reveals the text bar.
				if (aboutChatAdapter.getCount() == 0) {
					relat_content.setVisibility(View.VISIBLE);
				}

				relat_yc_nick.setVisibility(View.GONE);
				// Type "2" is the pull-down for earlier messages, and its batch goes to
				// addDataFirst; every other type goes to setData.
				if ("2".equals(type)) {
					aboutChatAdapter.addDataFirst(ListAboutCharInfo);
				} else {
					aboutChatAdapter.setData(ListAboutCharInfo);
				}
				// Poll results ("3") and voice-send results leave the pull switch and the typed
				// text as they are; loads, pull-downs and text sends update the switch from more
				// and clear the input.
				if ("1".equals(type) || "2".equals(type) || "".equals(type) || "4".equals(type)) {
					if ("1".equals(more)) {
						mListView.setPullRefreshEnable(true);
					} else {
						mListView.setPullRefreshEnable(false);
					}

					edit_content.setText("");
				}
				// The paging ids move only for a non-empty batch. For example, a first load of ids
				// 5 to 24 sets start to 5 and end to 24; a later pull-down of 1 to 4 moves only
				// start to 1; a poll or send moves only end.
				if (ListAboutCharInfo.size() > 0) {
					aboutChatAdapter.notifyDataSetChanged();
					if ("1".equals(type)) {
						chat_id_end = ListAboutCharInfo.get(
								ListAboutCharInfo.size() - 1).getChat_id();
						chat_id_start = ListAboutCharInfo.get(0).getChat_id();
					} else if ("2".equals(type)) {
						chat_id_start = ListAboutCharInfo.get(0).getChat_id();
					} else if ("3".equals(type) || "4".equals(type)) {
						chat_id_end = ListAboutCharInfo.get(
								ListAboutCharInfo.size() - 1).getChat_id();
					}

					// The scroll waits 300 ms. After a pull-down of 20 rows, the selection goes to
					// index 20; for other types, it goes to the adapter's last position.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if ("2".equals(type)) {
								mListView.setSelection(ListAboutCharInfo.size());
							} else {
								mListView.setSelection(aboutChatAdapter.getCount());
							}
						}
					}, 300);
					// The last row of the batch decides the greeting case: message_type "1" while
					// verify_status is "0".
					if ("1".equals(ListAboutCharInfo.get(
							ListAboutCharInfo.size() - 1).getMessage_type())
							&& "0".equals(verify_status)) {
						// If the current member sent the greeting, both input bars are hidden;
						// otherwise a dialog asks the member to accept it.
						if (send_member_id.equals(ListAboutCharInfo.get(
								ListAboutCharInfo.size() - 1)
								.getSend_member_id())) {
							relat_voice.setVisibility(View.GONE);
							relat_content.setVisibility(View.GONE);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FriendChatActivity.this);
							builder.setTitle("验证");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Accepting posts the reply off the UI thread; the
											// dialog closes on its own when this button is
											// pressed.
											new AnswerGreetThread().start();
										}
									});

							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

											// Declining leaves the chat screen.
											finish();
										}
									});

							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {

									// The back key is consumed, so the dialog cannot be left
									// through back without choosing a button.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										return true;
									}

									return false;
								}
							});

							builder.setMessage(nicheng + "向你打招呼!");
							builder.show();

						}
					}
				}

				break;
			}
			// Type "1" (the first load) also shows the retry layout; type "2" only shows the
			// notice. Other types, and the empty messages from AnswerGreetThread whose obj is
			// null, only hide the loading layout.
			case 2: {
				relat_yc_nick.setVisibility(View.GONE);
				String type = (String) msg.obj;
				if ("1".equals(type)) {
					UndoBarController
							.show(FriendChatActivity.this, Constant.NETWORK_BAD);
					layout_nick_faile.setVisibility(View.VISIBLE);
				} else if ("2".equals(type)) {
					UndoBarController
							.show(FriendChatActivity.this, Constant.NETWORK_BAD);
				}
				break;
			}
			// Same layout as case 2, but it shows the connection-check notice that the threads
			// send when NetWorkUtil finds no network.
			case 3: {
				relat_yc_nick.setVisibility(View.GONE);
				String type = (String) msg.obj;
				if ("1".equals(type)) {
					UndoBarController.show(FriendChatActivity.this,
							Constant.CHECK_NETCONNECTION);
					layout_nick_faile.setVisibility(View.VISIBLE);
				} else if ("2".equals(type)) {
					UndoBarController.show(FriendChatActivity.this,
							Constant.CHECK_NETCONNECTION);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// 下拉加载更早的消息
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			relat_yc_nick.setVisibility(View.VISIBLE);
			lei_kbn = "2";
			chat_id = chat_id_start;
			new GetChatInfoThread().start();
		}

		@Override
		public void onLoadMore() {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the App registry that onCreate added it to.
		App.getIns().remove(this);
	}

	/**
	 * Made anew by showVoiceDialog on each press; onPause, ACTION_UP and voiceHandler read it only
	 * after a press has created it.
	 */
	private Dialog dialog;
	private ImageView dialog_img;
	private TextView dialog_tv;
	private static final int STATUS_STOP = 0x0000;
	private static final int STATUS_RECORD = 0x0001;
	/**
	 * STATUS_RECORD is set from press until release, auto-stop or pause; onKeyDown uses it to
	 * block back and home.
	 */
	private int STATUS = STATUS_STOP;
	/**
	 * Non-null only while a recording is in progress; on stop it is handed to ConvertFileThread
	 * and cleared, so the next press builds a new recorder.
	 */
	private AudioRecorder2Mp3Util util;
	private String path;
	/**
	 * False until the first press; from then on, every press calls cleanFile(3) on the recorder
	 * before recording starts.
	 */
	private boolean canClean = false;
	/**
	 * Set on each press and read by voiceHandler for the countdown and by ConvertFileThread for
	 * the minimum-length check.
	 */
	private long recodeStartTime = 0;
	private double voiceValue = 0.0;// 音量

	@Override
	public void onClick(View view) {
		// The header icon opens the group screen when ListNumb is above 1, and otherwise opens the
		// friend detail with nickname and runner_id.
		switch (view.getId()) {
		case R.id.btn_back_nakyuepao:
			finishThis();
			break;
		case R.id.iv_nickname_rt:
			if (ListNumb > 1) {
				Intent intchart = new Intent();
				intchart.setClass(this, FriendChatGroupActivity.class);
				startActivity(intchart);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);
			} else {
				Intent intet = new Intent();
				intet.setClass(this, HealthFriendDetailActivity.class);
				intet.putExtra("nickname", nicheng);
				intet.putExtra("runner_id", runner_id);
				startActivity(intet);
				overridePendingTransition(R.anim.open_in, R.anim.open_out);
			}
			break;
		case R.id.iv_voice:
			// Switches to the hold-to-talk bar and marks content_kbn as "2".
			content_kbn = "2";
			relat_content.setVisibility(View.GONE);
			relat_voice.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send:
			content_kbn = "1";
			if (edit_content.getText().length() > 0) {
				new SendMessageThread().start();
			} else {
				Toast.makeText(FriendChatActivity.this, "请输入聊天内容!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_context_keyboard:
			// Returns to the text bar and puts content_kbn back to "1", the value
			// SendMessageThread sends.
			content_kbn = "1";
			relat_voice.setVisibility(View.GONE);
			relat_content.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_nick_faile:
			// Retries the first load with kbn "1"; a type "1" failure is what shows this layout.
			relat_yc_nick.setVisibility(View.VISIBLE);
			lei_kbn = "1";
			new GetChatInfoThread().start();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Also reached from the voice dialog's key listener, so keys pressed during recording come
		// here too.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys change the music stream with the system volume UI and a sound, and are
			// consumed.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back always returns true, and it closes the screen only when no recording is
			// running.
			if (STATUS == STATUS_STOP) {
				finishThis();
			}
			return true;
		case KeyEvent.KEYCODE_HOME:
			// Home passes to the default handling only when idle; during recording it is consumed.
			if (STATUS == STATUS_STOP) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	private void finishThis() {
		// All exits from this screen, back and the back button, go through App.finish with
		// FriendMessageActivity.
		App.getIns().finish(this, FriendMessageActivity.class);
	}

	void showVoiceDialog() {
		// A fresh full-screen, title-less dialog on each press; its image and text views are
		// stored so voiceHandler can update them.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
		dialog.show();

		// Sends dialog key presses to onKeyDown, so back while recording is consumed there instead
		// of closing the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				return FriendChatActivity.this.onKeyDown(keyCode, event);
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.btn_context_keyboard:
			// Press starts recording and release stops it; returning false leaves the button's
			// normal touch handling in place.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				STATUS = STATUS_RECORD;
				btn_context_keyboard.setText("松开结束");
				// 开始录音
				if (util == null) {
					// The raw and mp3 files go under path, which initData sets; voiceHandler
					// receives the recorder's volume updates.
					util = new AudioRecorder2Mp3Util(this, path + "/voice.raw",
							path + "/voice.mp3", voiceHandler);
				}
				if (canClean) {
					util.cleanFile(3);
				}
				util.startRecording();
				canClean = true;
				showVoiceDialog();
				// Timing starts after startRecording, so both the countdown and the minimum-length
				// check count from this moment.
				recodeStartTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				STATUS = STATUS_STOP;
				btn_context_keyboard.setText("按住说话");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (util != null) {
					// Stopping and conversion run off the UI thread; clearing the field means a
					// quick new press does not reuse the recorder that is still converting.
					new ConvertFileThread(util).start();
					util = null;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Receives what 10001 from the recorder, with the current volume as an Integer in obj.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// 判断录音时间
				long time = System.currentTimeMillis() - recodeStartTime;
				// Past 60,000 ms, it stops exactly as a release would and hands the recorder to
				// ConvertFileThread.
				if (time > MAX_TIME * 1000) {
					STATUS = STATUS_STOP;
					btn_context_keyboard.setText("按住说话");
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (util != null) {
						new ConvertFileThread(util).start();
						util = null;
					}
					return;
				}
				// Remaining whole seconds come from integer division: 52,300 ms elapsed gives 60 -
				// 52 = 8, so the dialog reads "还可录音 8 秒". The text appears only in the last nine
				// seconds.
				int t = (int) (MAX_TIME - time / 1000);
				if (t < 10) {
					dialog_tv.setText("还可录音 " + t + " 秒");
				}
				// The cast assumes obj is an Integer; the value only selects the level image.
				voiceValue = (Integer) msg.obj;
				setDialogImage();
				break;
			}
		}
	};

	/**
	 * 停止录音并转换文件，时长足够时发送语音
	 */
	public class ConvertFileThread extends Thread {
		/**
		 * The recorder is owned by this thread once it is passed in; the activity field no longer
		 * points to it.
		 */
		private final AudioRecorder2Mp3Util util;

		ConvertFileThread(AudioRecorder2Mp3Util util) {
			this.util = util;
		}

		@Override
		public void run() {
			// Stops, converts, cleans and closes before timing, so the elapsed value also includes
			// conversion time.
			util.stopRecordingAndConvertFile();
			util.cleanFile(1);
			util.close();
			voiceValue = 0.0;
			long recodeTime = System.currentTimeMillis() - recodeStartTime;
			// A clip under 1000 ms is not sent; the warning toast is built on the UI thread
			// because it creates views.
			if (recodeTime < MIN_TIME * 1000) {
				runOnUiThread(new Runnable() {
					public void run() {
						showWarnToast();
					}
				});
			} else {
				// Long enough clips are uploaded from the mp3 that this conversion produced.
				new SendVoiceThread().start();
			}
		}
	}

	/**
	 * Builds the "too short" toast from a centred icon over white text on the record background.
	 */
	void showWarnToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Maps the volume to one of fourteen level frames; for example, 35.0 falls between 30 and 40
	 * and shows record_animate_07, values under 5 show frame 01, and values over 200 show frame
	 * 14.
	 */
	void setDialogImage() {
		if (voiceValue < 5.0) {
			dialog_img.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 5.0 && voiceValue < 10.0) {
			dialog_img.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 10.0 && voiceValue < 15.0) {
			dialog_img.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 15.0 && voiceValue < 20.0) {
			dialog_img.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 20.0 && voiceValue < 25.0) {
			dialog_img.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 25.0 && voiceValue < 30.0) {
			dialog_img.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue > 30.0 && voiceValue < 40.0) {
			dialog_img.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue > 40.0 && voiceValue < 50.0) {
			dialog_img.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue > 50.0 && voiceValue < 60.0) {
			dialog_img.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue > 60.0 && voiceValue < 70.0) {
			dialog_img.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue > 70.0 && voiceValue < 80.0) {
			dialog_img.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue > 80.0 && voiceValue < 100.0) {
			dialog_img.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue > 100.0 && voiceValue < 200.0) {
			dialog_img.setImageResource(R.drawable.record_animate_13);
		} else if (voiceValue > 200.0) {
			dialog_img.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * Uploads the converted clip as a multipart post with content_kbn "2", empty content and
	 * chat_id_end, with the mp3 under the key voice. Its message is tagged "3", so a successful
	 * reply moves only chat_id_end and leaves the typed text alone.
	 */
	public class SendVoiceThread extends Thread {
		@Override
		public void run() {
			String type = "3";
			Message msg = new Message();
			msg.obj = type;
			if (NetWorkUtil.netWorkConnection(FriendChatActivity.this)) {
				try {
					String portrait_voice_path = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "VHealth/voice/voice.mp3";
					if (portrait_voice_path != null) {
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						Map<String, File> files = new HashMap<String, File>();

						parameters.add(new BasicNameValuePair("send_member_id",
								send_member_id));
						parameters.add(new BasicNameValuePair("group_id",
								group_id));
						parameters.add(new BasicNameValuePair("content_kbn",
								"2"));
						parameters.add(new BasicNameValuePair("content", ""));
						parameters.add(new BasicNameValuePair("chat_id",
								chat_id_end));
						files.put("voice", new File(portrait_voice_path));
						// The same timeout constant is passed twice to HttpUtil.postMutiPart.
						String strResult = HttpUtil.postMutiPart(
								Constant.TIME_OUT, Constant.TIME_OUT, url_send,
								parameters, files);
						if (strResult != null) {
							JSONObject result_json = new JSONObject(strResult);
							String result = result_json.getString("result");
							// Only a result of "8" leads to parsing; reply rows are appended to
							// the shared list, not swapped in.
							if (result.equals("8")) {
								if (result_json.has("data")) {
									JSONObject jsdata = result_json
											.getJSONObject("data");
									if (jsdata.has("message_data")) {
										JSONArray jsarray = jsdata
												.getJSONArray("message_data");
										for (int i = 0; i < jsarray.length(); i++) {
											AboutCharInfo aboutCharInfo = new AboutCharInfo();
											JSONObject subObject = jsarray
													.getJSONObject(i);

											if (subObject.has("chat_id")) {
												aboutCharInfo
														.setChat_id(subObject
																.getString("chat_id"));
											}
											if (subObject
													.has("send_member_id")) {
												aboutCharInfo
														.setSend_member_id(subObject
																.getString("send_member_id"));
											}
											if (subObject
													.has("send_member_photo")) {
												aboutCharInfo
														.setSend_member_photo(subObject
																.getString("send_member_photo"));
											}
											if (subObject
													.has("send_member_nickname")) {
												aboutCharInfo
														.setSend_member_nickname(subObject
																.getString("send_member_nickname"));
											}
											if (subObject
													.has("message_type")) {
												aboutCharInfo
														.setMessage_type(subObject
																.getString("message_type"));
											}
											if (subObject
													.has("content_type")) {
												aboutCharInfo
														.setContent_type(subObject
																.getString("content_type"));
											}
											if (subObject.has("content")) {
												aboutCharInfo
														.setContent(subObject
																.getString("content"));
											}
											if (subObject.has("voice_file")) {
												aboutCharInfo
														.setVoice_file(subObject
																.getString("voice_file"));
											}
											if (subObject.has("send_time")) {
												aboutCharInfo
														.setSend_time(subObject
																.getString("send_time"));
											}
											ListAboutCharInfo
													.add(aboutCharInfo);
										}
										msg.what = 1;
										mHandler.sendMessage(msg);
									}
								}
							} else {
								// A failure tagged "3" hits no branch in mHandler's case 2, so
								// only the loading layout is hidden.
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							msg.what = 2;
							mHandler.sendMessage(msg);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			} else {
				// Case 3 with type "3" likewise only hides the loading layout.
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Posts the typed text with the current content_kbn, an empty voice field and chat_id_end; the
	 * reply rows are appended and tagged "4", which clears the input and moves chat_id_end.
	 */
	public class SendMessageThread extends Thread {
		@Override
		public void run() {
			String type = "4";
			Message msg = new Message();
			msg.obj = type;
			if (NetWorkUtil.netWorkConnection(FriendChatActivity.this)) {
				try {

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					parameters.add(new BasicNameValuePair("send_member_id",
							send_member_id));
					parameters.add(new BasicNameValuePair("group_id", group_id));
					parameters
							.add(new BasicNameValuePair("content_kbn", content_kbn));
					// The text is read on this worker thread when the request is built, not when
					// the send was triggered.
					parameters.add(new BasicNameValuePair("content",
							edit_content.getText().toString()));
					parameters.add(new BasicNameValuePair("voice", ""));
					parameters.add(new BasicNameValuePair("chat_id",
							chat_id_end));

					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_send, parameters);
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						String result = result_json.getString("result");
						if (result.equals("8")) {
							if (result_json.has("data")) {
								JSONObject jsdata = result_json
										.getJSONObject("data");
								if (jsdata.has("message_data")) {
									JSONArray jsarray = jsdata
											.getJSONArray("message_data");

									// Each reply row copies only the keys it has; missing keys
									// leave that AboutCharInfo field unset.
									for (int i = 0; i < jsarray.length(); i++) {
										AboutCharInfo aboutCharInfo = new AboutCharInfo();
										JSONObject subObject = jsarray
												.getJSONObject(i);

										if (subObject.has("chat_id")) {
											aboutCharInfo.setChat_id(subObject
													.getString("chat_id"));
										}
										if (subObject.has("send_member_id")) {
											aboutCharInfo
													.setSend_member_id(subObject
															.getString("send_member_id"));
										}
										if (subObject.has("send_member_photo")) {
											aboutCharInfo
													.setSend_member_photo(subObject
															.getString("send_member_photo"));
										}
										if (subObject
												.has("send_member_nickname")) {
											aboutCharInfo
													.setSend_member_nickname(subObject
															.getString("send_member_nickname"));
										}
										if (subObject.has("message_type")) {
											aboutCharInfo
													.setMessage_type(subObject
															.getString("message_type"));
										}
										if (subObject.has("content_type")) {
											aboutCharInfo
													.setContent_type(subObject
															.getString("content_type"));
										}
										if (subObject.has("content")) {
											aboutCharInfo.setContent(subObject
													.getString("content"));
										}
										if (subObject.has("voice_file")) {
											aboutCharInfo
													.setVoice_file(subObject
															.getString("voice_file"));
										}
										if (subObject.has("send_time")) {
											aboutCharInfo
													.setSend_time(subObject
															.getString("send_time"));
										}

										ListAboutCharInfo.add(aboutCharInfo);
									}
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
							}
						}

					} else {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			} else {
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Fetches one batch from the chat detail endpoint for group_id, using the current lei_kbn and
	 * chat_id, and tags the result with lei_kbn so mHandler knows whether to prepend, replace or
	 * only move chat_id_end.
	 */
	public class GetChatInfoThread extends Thread {
		@Override
		public void run() {
			// The type is taken once, at the start of run, and the kbn parameter reads lei_kbn
			// again a few lines later.
			String type = lei_kbn;
			Message msg = new Message();
			msg.obj = type;

			if (NetWorkUtil.netWorkConnection(FriendChatActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("group_id", group_id));
					parameters.add(new BasicNameValuePair("kbn", lei_kbn));
					parameters.add(new BasicNameValuePair("chat_id", chat_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_Info, parameters);

					if (strResult != null) {

						JSONObject result_json = new JSONObject(strResult);
						if (result_json.getString("result").equals("8")) {
							if (result_json.has("data")) {
								JSONArray msgs;
								JSONObject jsdata = result_json
										.getJSONObject("data");

								// more is updated only when the reply has it; mHandler reads it to
								// enable or disable pull-to-refresh.
								if (jsdata.has("more")) {
									more = jsdata.getString("more");
								}
								if (jsdata.has("message_data")) {
									msgs = jsdata.getJSONArray("message_data");

									// Clearing here makes the list hold only this batch, which is
									// why mHandler must know the type to prepend or replace.
									ListAboutCharInfo.clear();
									for (int i = 0; i < msgs.length(); i++) {
										AboutCharInfo aboutCharInfo = new AboutCharInfo();
										JSONObject subObject = msgs
												.getJSONObject(i);

										if (subObject.has("chat_id")) {
											aboutCharInfo.setChat_id(subObject
													.getString("chat_id"));
										}
										if (subObject.has("send_member_id")) {
											aboutCharInfo
													.setSend_member_id(subObject
															.getString("send_member_id"));
										}
										if (subObject
												.has("send_member_photo")) {
											aboutCharInfo
													.setSend_member_photo(subObject
															.getString("send_member_photo"));
										}
										if (subObject
												.has("send_member_nickname")) {
											aboutCharInfo
													.setSend_member_nickname(subObject
															.getString("send_member_nickname"));
										}
										if (subObject.has("message_type")) {
											aboutCharInfo
													.setMessage_type(subObject
															.getString("message_type"));
										}
										if (subObject.has("content_type")) {
											aboutCharInfo
													.setContent_type(subObject
															.getString("content_type"));
										}
										if (subObject.has("content")) {
											aboutCharInfo
													.setContent(subObject
															.getString("content"));
										}
										if (subObject.has("voice_file")) {
											aboutCharInfo
													.setVoice_file(subObject
															.getString("voice_file"));
										}
										if (subObject.has("send_time")) {
											aboutCharInfo
													.setSend_time(subObject
															.getString("send_time"));
										}
										ListAboutCharInfo.add(aboutCharInfo);
									}
								}

								// When data is present, what 1 is posted even if message_data is
								// absent.
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						} else {
							// The type is carried in obj, so a first-load failure shows the retry
							// layout while poll failures stay silent.
							msg.what = 2;
							mHandler.sendMessage(msg);
						}

					} else {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			} else {
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

		}
	}

	// 回复打招呼请求
	public class AnswerGreetThread extends Thread {
		@Override
		public void run() {
			if (NetWorkUtil.netWorkConnection(FriendChatActivity.this)) {
				try {

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();

					parameters.add(new BasicNameValuePair("send_member_id",
							send_member_id));
					parameters.add(new BasicNameValuePair("group_id", group_id));

					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_huifu, parameters);
					if (strResult != null) {

						JSONObject result_json = new JSONObject(strResult);
						String result = result_json.getString("result");
						if ("8".equals(result)) {
							verify_status = "1"; // 已验证，不再弹出验证
						} else {
							// These empty messages have a null obj, so mHandler only hides the
							// loading layout and shows no notice.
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
