/*
 * Lets a signed-in member type a feedback message and post it to a server, then closes the screen
 * once the server accepts it. onCreate wires the views, picks the endpoint from
 * Constant.DEVELOP_FLG, reads member_id from the user_info preferences and brings up the keyboard
 * after a short delay. Pressing send checks connectivity and that the text is non-empty, disables
 * the button, shows the progress bar and posts on a worker thread. The worker reports back through
 * mHandler, which either finishes the activity or shows an error and re-enables sending. The text
 * watcher keeps the remaining-character counter in step with the edit box.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener,
		TextWatcher, UndoBarController.UndoListener {

	private static final CommonLog log = LogFactory.createLog();

	private Button btn_back, btn_send;
	private EditText et_content;
	private TextView tv_left;
	private ProgressBar pb_feedback;

	// 存放反馈内容
	private String content;
	// 会员id
	private String member_id;
	// 存放结果(返回来的)
	private String result;

	/**
	 * Chosen once in onCreate and read later by the worker thread in feedBackThread.
	 */
	private String url_feedback;

	// 共享reference
	private SharedPreferences userinfo;

	// 最大长度
	private static final int MAX_TEXT_LENGTH = 128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		// Paired with the remove in onDestroy, so App holds this instance only while the activity
		// exists.
		App.getIns().add(this);

		// 返回布局
		btn_back = (Button) findViewById(R.id.btn_back_feed_back);
		// 发送布局
		btn_send = (Button) findViewById(R.id.btn_send_feed_back);
		// 反馈内容编辑框
		et_content = (EditText) findViewById(R.id.et_content_feed_back);
		// 剩余字数
		tv_left = (TextView) findViewById(R.id.tv_left_feed_back);
		// 发送反馈progressBar
		pb_feedback = (ProgressBar) findViewById(R.id.pb_feedback);

		et_content.addTextChangedListener(this);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// 发送反馈内容url
		if (Constant.DEVELOP_FLG) {
			url_feedback = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface"
					+ "&a=sendAdvice";
		} else {
			url_feedback = "http://app.example/index.php?m=Interface"
					+ "&a=sendAdvice";
		}

		userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		// The empty-string default means a missing id is still posted, as an empty member_id
		// parameter.
		member_id = userinfo.getString("member_id", "");

		// 页面打开 显示键盘
		  et_content.requestFocus();
		  // Asks for the keyboard 300 ms after onCreate, from the Timer's own thread, instead of
		  // straight away while the window is still being set up.
		  Timer timer = new Timer();
		  timer.schedule(new TimerTask()
		  { @Override
		  public void run()
		  { InputMethodManager imm = (InputMethodManager)
		  getSystemService(INPUT_METHOD_SERVICE);

		  imm.showSoftInput(et_content, 0); } }, 300);
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_feed_back:
			finish();
			break;
		case R.id.btn_send_feed_back:
			if (NetWorkUtil.netWorkConnection(this)) {
				// The content field set here is what the worker thread posts, so it must be filled
				// before feedBackThread starts.
				content = et_content.getText().toString();
				if (content.equals("") || content == null) {
					UndoBarController.show(this, Constant.FEEDBACK_NO, this);
				} else {
					// Disabling send blocks a second post while one is in flight; only the failure
					// branch of mHandler turns it back on, because success finishes the activity.
					btn_send.setEnabled(false);
					pb_feedback.setVisibility(View.VISIBLE);
					feedBackThread();
				}
			} else {
				UndoBarController.show(this, Constant.CHECK_NETCONNECTION, this);
			}
			break;
		}
	}

	// 发送反馈 进度展示
	private Handler mHandler = new Handler() {

		// The handler is built on the main thread, so this runs on the UI thread even though the
		// worker sends the messages.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what 1 comes only from an accepted reply and closes the screen; what 2 covers every
			// failure and restores the send button so the user can retry.
			switch (msg.what) {
			case 1:
				pb_feedback.setVisibility(View.GONE);
				finish();
				break;
			case 2:
				UndoBarController.show(FeedBackActivity.this,
						Constant.NETWORK_BAD, FeedBackActivity.this);
				pb_feedback.setVisibility(View.GONE);
				btn_send.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * Posts member_id and content with Constant.TIME_OUT as both timeouts; only a reply whose
	 * result field equals "8" sends what 1, while a null reply, another result value, bad JSON or
	 * a missing key all end in what 2.
	 */
	private void feedBackThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					parameters.add(new BasicNameValuePair("content", content));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_feedback, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							Message message = Message.obtain();
							message.what = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 2;
							mHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, 120 characters leave 8 shown in gray, 128 leave 0 shown in red, and
		// anything longer gives a negative count that also stays red.
		int len = MAX_TEXT_LENGTH - et_content.length();
		tv_left.setText(String.valueOf(len));
		// 当输入字数在128以内时显示灰色
		if (len > 0) {
			tv_left.setTextColor(0xFF808080);
		} else {
			tv_left.setTextColor(Color.RED);// 文本框满128字数时显示红色
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onUndo(Parcelable token) {
	}
}
