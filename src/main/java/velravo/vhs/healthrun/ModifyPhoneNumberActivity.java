/*
 * Shows an editable phone number prefilled from the "phonenumber" Intent extra. When the back
 * button is tapped, it returns the current text to the caller as "phonenumber_back" with RESULT_OK
 * and closes. The activity is passed to App.getIns().add in onCreate and to remove in onDestroy,
 * so the two calls stay paired for its lifetime.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.vhealth.R;

/**
 * @description 手机号码修改界面
 * @ClassName ModifyPhoneNumberActivity.java
 */
public class ModifyPhoneNumberActivity extends Activity {

	private ClearEditText et_phonenumber;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_phonenumber);

		App.getIns().add(this);

		//找到各控件
		et_phonenumber = (ClearEditText) findViewById(R.id.et_phonenumber_modify_phonenumber);
		btn_back = (Button) findViewById(R.id.btn_back_modify_phonenumber);

		// 接收从上一个Activity传过来的参数
		String intent_phonenumber = getIntent().getStringExtra("phonenumber");

		// 初始化手机号码
		if (intent_phonenumber != null && !intent_phonenumber.equals("")) {
			et_phonenumber.setText(intent_phonenumber);
		}

		// 返回按钮的监听
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 将结果返回到上一个Activity
				Intent back_intent = new Intent();
				// 如果手机号码不为空
				if (et_phonenumber.getText() != null && !et_phonenumber.getText().toString().equals("")) {
					// 将手机号码结果传入Intent
					back_intent.putExtra("phonenumber_back", et_phonenumber.getText().toString());
				}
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
}
