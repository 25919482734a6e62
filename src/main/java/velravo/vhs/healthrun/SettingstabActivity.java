/*
 * A label editor that opens with the text passed in the lableContext extra. Tapping the confirm
 * row returns the edited text under the same key with RESULT_OK and closes the screen.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.vhs.vhealth.R;

public class SettingstabActivity extends Activity implements View.OnClickListener{

	ImageView iv_alarmclock_table;
	TextView tv_table_alarmclock;
	EditText edit_table;
	RelativeLayout relayt_calte;
	String editContext;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_lable);

		iv_alarmclock_table=(ImageView) findViewById(R.id.iv_alarmclock_table);
		tv_table_alarmclock=(TextView) findViewById(R.id.tv_table_alarmclock);
		edit_table=(EditText) findViewById(R.id.edit_table);
		relayt_calte=(RelativeLayout) findViewById(R.id.relayt_calte);
		relayt_calte.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// Extras are optional; with none, the field keeps its layout default.
		if (bundle!=null) {
			edit_table.setText(bundle.getString("lableContext"));
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayt_calte://标签设定

			Intent intent = new Intent();
			intent.putExtra("lableContext", edit_table.getText().toString());
			// The result is set before finish so the caller receives it. Leaving with back instead
			// returns RESULT_CANCELED with no data.
			this.setResult(RESULT_OK, intent);
			finish();

			break;			
		default:
			break;
		}
		
	}
	
}
