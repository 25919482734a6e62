/*
 * Edits a signature against a 32-character budget. The text arrives in the "signature" extra, the
 * field takes focus, and the soft keyboard is requested shortly afterwards. The activity is its
 * own TextWatcher, so every edit reaches afterTextChanged, which refreshes a remaining-characters
 * counter. Tapping back returns the text as "signature_back" with RESULT_OK. App.getIns() add and
 * remove bracket the activity's life.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.vhealth.R;

/**
 * @description 编辑个性签名界面
 * @ClassName ModifySignatureActivity.java
 */
public class ModifySignatureActivity extends Activity implements TextWatcher {

	// 文本框可容纳的最大文字数
	private static final int MAX_TEXT_LENGTH = 32;

	private Button btn_back;
	private EditText et_signature;
	// 剩余字符可输入数文本框
	private TextView tv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_signature);

		App.getIns().add(this);

		// 找到各控件
		et_signature = (EditText) findViewById(R.id.et_modify_signature);
		btn_back = (Button) findViewById(R.id.btn_back_modify_signature);
		tv_left = (TextView) findViewById(R.id.tv_left_modify_signature);

		// 接收从上一个Activity传过来的参数
		String intent_signature = getIntent().getStringExtra("signature");

		// 设置输入文本框的监听
		et_signature.addTextChangedListener(this);

		// 设置初始值
		if (intent_signature != null && !intent_signature.equals("")) {
			// The watcher is attached before this call, so this setText also runs afterTextChanged
			// and sets the counter for the incoming text.
			et_signature.setText(intent_signature);
		}

		// 激活输入框
		et_signature.requestFocus();

		// 弹出键盘
		Timer timer = new Timer();
		// The task runs once, 300 ms after scheduling, on the Timer's own thread rather than the
		// UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_signature, 0);
			}
		}, 300);

		// 返回按钮的监听
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 将结果返回到上一个Activity
				Intent back_intent = new Intent();
				// 如果个性签名不为空
				if (et_signature.getText() != null && !et_signature.getText().toString().equals("")) {
					// 将个性签名结果传入Intent
					back_intent.putExtra("signature_back", et_signature.getText().toString());
				}
				// RESULT_OK is sent even when the field is empty; in that case the Intent carries
				// no "signature_back" extra.
				setResult(RESULT_OK, back_intent);

				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		App.getIns().remove(this);
	}

	/**
	 * Only afterTextChanged does any work; this callback and onTextChanged are empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 设置剩余字符可输入数的值
		int left_num = MAX_TEXT_LENGTH - et_signature.length();
		tv_left.setText(String.valueOf(left_num));
		// Example: 30 characters leave 2, shown in grey (0xFF808080). Exactly 32 leave 0, and more
		// than 32 give a negative count; both are shown in red.
		tv_left.setTextColor(left_num > 0 ? 0xFF808080 : Color.RED);
	}

}
