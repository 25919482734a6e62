/*
 * Lets the user pick one of three sport types from a list and returns the chosen name to the
 * caller as the "sport_type_back" result extra. The selection is kept in a map from row position
 * to 1 that is handed to the adapter. The picked index is also stored in the shared
 * Constant.SPORT_TYPE, which the back button uses to report the current choice.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.adapter.SportTypeAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.SportType;
import velravo.vhs.vhealth.R;

/**
 * 
 * file: SportModeActivity.java<br>
 * description:运动类型
 */
public class SportModeActivity extends Activity implements OnClickListener ,OnItemClickListener{
	private ListView lv_sport_type;
	private SportTypeAdapter adapter;
	private Button button;
	/**
	 * Maps the selected row position to 1; after each update it holds one entry.
	 */
	private HashMap<Integer,Integer>map = new HashMap<Integer, Integer>();
	private ArrayList<Object>sportTypelst = new ArrayList<Object>();
	/**
	 * Indexed by sport type position, so any index used with it must stay within 0 to 2.
	 */
	private String[] data = {"跑步","步行","骑行"};
	private int location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport_type);
		App.getIns().add(this);
		lv_sport_type = (ListView) findViewById(R.id.lv_sport_type);
		adapter = new SportTypeAdapter(this, lv_sport_type, map);
		lv_sport_type.setAdapter(adapter);
		lv_sport_type.setOnItemClickListener(this);
		button = (Button) findViewById(R.id.btn_back_sport_type);
		button.setOnClickListener(this);
		ArrayList<Object>lst = new ArrayList<Object>();
		// Builds three entries, one per name, each with its icon set to the same index as its
		// name.
		for (int i = 0; i < 3; i++) {
			SportType type = new SportType();
			type.setSport_type_icon(i);
			type.setSport_type_name(data[i]);
			sportTypelst.add(type);
		}
		adapter.setList(sportTypelst, true);
		// Preselects the row the caller passed, defaulting to row 0.
		int location = getIntent().getIntExtra("sport_type", 0);
		map.put(location, 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_sport_type:
			Intent intent = new Intent();
			// Returns the name for Constant.SPORT_TYPE rather than the incoming preselection, so
			// back reports whatever value was last stored there.
			intent.putExtra("sport_type_back", data[Constant.SPORT_TYPE]);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Clearing first keeps a single marked row.
		map.clear();
		map.put(position, 1);
		adapter.notifyDataSetChanged();
		// For example, tapping position 2 stores 2 here and returns data[2] as the result.
		Constant.SPORT_TYPE = position;
		Intent intent = new Intent();
		intent.putExtra("sport_type_back", data[Constant.SPORT_TYPE]);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
