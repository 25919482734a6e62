/*
 * Shows the static medal rules layout. Its back button finishes it and returns to the screen that
 * opened it, and the screen stays in the app-wide activity list while it is alive.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.vhealth.R;

/**
 * 
 * 
* file: SportMedalRuleActivity.java<br>
 * description: 查看勋章的规则
 * <p>功能：1.接着上个界面弹出来进行规则说明
 */
public class SportMedalRuleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_medal_rule);
		findViewById(R.id.btn_back_sport_medal).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Paired with the remove call in onDestroy.
		App.getIns().add(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
}
