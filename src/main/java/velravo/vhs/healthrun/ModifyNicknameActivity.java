/*
 * Lets the user edit a nickname passed in as the "nickname" extra, and hands the edited value back
 * to the caller through setResult when the back button is pressed.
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

public class ModifyNicknameActivity extends Activity {

	private Button btn_back;
	private ClearEditText et_nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		
		//添加Activity到堆栈 
		App.getIns().add(this); 
		
		et_nickname=(ClearEditText) findViewById(R.id.et_nickname_modify_nickname);
		btn_back=(Button) findViewById(R.id.btn_back_modify_nickname);
		
		// An absent or empty extra leaves the field blank.
		String temp=getIntent().getStringExtra("nickname");
		if(temp!=null&&!temp.equals("")){
			et_nickname.setText(temp);
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The result is always RESULT_OK. An empty field only omits the "nickname_back"
				// extra, so the caller must treat a missing extra as no value.
				if(et_nickname.getText()!=null&&!et_nickname.getText().toString().equals("")){
					intent.putExtra("nickname_back", et_nickname.getText().toString());
				}
				ModifyNicknameActivity.this.setResult(RESULT_OK, intent);
				ModifyNicknameActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//结束Activity&从堆栈中移除
		App.getIns().remove(this); 
	}
	

}
