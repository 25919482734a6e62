/*
 * Shows a list of three sport types, highlights the one passed in, and returns the chosen type's
 * name to the caller. The map shared with SportTypeAdapter marks the highlighted row by storing 1
 * under its position. Choosing a row also writes its position to the global Constant.SPORT_TYPE,
 * which the back button later uses to pick the returned name.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import velravo.vhs.healthrun.adapter.SportTypeAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.SportType;
import velravo.vhs.vhealth.R;

public class SportTypeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/* 声明控件对象 */
	private ListView lv_sport_type;
	private Button button;

	/* 声明适配器 */
	private SportTypeAdapter adapter;

	private int location;

	private String[] data = { "跑步", "步行", "骑行" };

	/**
	 * Key is a row position and value 1 marks it highlighted; the code here keeps at most one
	 * entry.
	 */
	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	private ArrayList<Object> sportTypelst = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sport_type);
		App.getIns().add(this);

		/* 初始化listview */
		lv_sport_type = (ListView) findViewById(R.id.lv_sport_type);
		adapter = new SportTypeAdapter(this, lv_sport_type, map);
		lv_sport_type.setAdapter(adapter);
		lv_sport_type.setOnItemClickListener(this);

		/* 初始化按钮 */
		button = (Button) findViewById(R.id.btn_back_sport_type);
		button.setOnClickListener(this);

		ArrayList<Object> data_list = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			SportType sportType = new SportType();
			// The icon index equals the row position, 0 to 2, matching the order of data.
			sportType.setSport_type_icon(i);
			sportType.setSport_type_name(data[i]);
			sportTypelst.add(sportType);
		}
		adapter.setList(sportTypelst, true);

		/* 初始化listview的背景颜色 */
		// 上一界面传递来的当前运动类型位置
		location = getIntent().getIntExtra("sport_type", 0);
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
			// Back returns the name at Constant.SPORT_TYPE, which can differ from the row
			// highlighted from the intent.
			intent.putExtra("sport_type_back",
					data[Constant.SPORT_TYPE]);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cleared first so only the tapped row stays highlighted.
		map.clear();
		map.put(position, 1);
		adapter.notifyDataSetChanged();
		Constant.SPORT_TYPE = position;
		Intent intent = new Intent();
		intent.putExtra("sport_type_back",
				data[Constant.SPORT_TYPE]);
		setResult(RESULT_OK, intent);
		finish();
	}
}
