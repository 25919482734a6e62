/*
 * Lets the user edit an email address passed in as the "emailaddress" extra, and hands the edited
 * value back to the caller through setResult when the back button is pressed.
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

public class ModifyEmailAddressActivity extends Activity {

	private Button btn_back;
	private ClearEditText et_emailaddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_emailaddress);
		
		//添加Activity到堆栈 
		App.getIns().add(this); 
		
		et_emailaddress=(ClearEditText) findViewById(R.id.et_emailaddress_modify_emailaddress);
		btn_back=(Button) findViewById(R.id.btn_back_modify_emailaddress);
		
		// An absent or empty extra leaves the field blank.
		String temp=getIntent().getStringExtra("emailaddress");
		if(temp!=null&&!temp.equals("")){
			et_emailaddress.setText(temp);
		}
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The result is always RESULT_OK. An empty field only omits the
				// "emailaddress_back" extra, so the caller must treat a missing extra as no value.
				if(et_emailaddress.getText()!=null&&!et_emailaddress.getText().toString().equals("")){
					intent.putExtra("emailaddress_back", et_emailaddress.getText().toString());
				}
				ModifyEmailAddressActivity.this.setResult(RESULT_OK, intent);
				ModifyEmailAddressActivity.this.finish();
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
