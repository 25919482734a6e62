/*
 * Shows one sub-category's third-level entries as a list and opens the paper screen for the tapped
 * entry. onCreate reads the category and sub-category names and codes, plus the Small_data JSON,
 * from the intent extras. It parses that JSON into ListAboutSmallData, and the parser posts
 * message 1 so myHandler hands the list to the adapter. A tap forwards the category and
 * sub-category values, together with the chosen entry's name and code, to
 * AboutHealthPaperActivity. The activity registers with App in onCreate and removes itself in
 * onDestroy.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.AboutSmallDataAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.AboutSmalldata;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutSmallDataActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final CommonLog log = LogFactory.createLog();

	TextView tv_Smalldata_hrszs;
	ImageView iv_Smalldata;
	ListView list_Smalldata;

	String Category_cd;
	String Category_name;
	String Sub_cd;
	String Sub_name;
	String Small_data;

	List<AboutSmalldata> ListAboutSmallData;
	AboutSmallDataAdater aboutSmallDataAdater;
	AboutSmalldata aboutSmalldata;


	/**
	 * Runs on the main thread; message 1 pushes the parsed list into the adapter and redraws the
	 * list.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				aboutSmallDataAdater.setData(ListAboutSmallData);
				aboutSmallDataAdater.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_subdata);
		App.getIns().add(this);
		tv_Smalldata_hrszs = (TextView) findViewById(R.id.tv_subdata_hrszs);
		ListAboutSmallData = new ArrayList<AboutSmalldata>();

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Category_name = bundle.getString("Category_name");
			Category_cd = bundle.getString("Category_cd");
			Sub_name = bundle.getString("Sub_name");
			Sub_cd = bundle.getString("Sub_cd");
			Small_data = bundle.getString("Small_data");
		}
		tv_Smalldata_hrszs.setText(Sub_name);
		log.i("return from server is " + Small_data);

		list_Smalldata = (ListView) findViewById(R.id.list_subdata);
		list_Smalldata.setOnItemClickListener(this);
		// Parsing runs before the adapter exists, but its message is handled only after onCreate
		// returns, so aboutSmallDataAdater is set by then.
		Small_data_json(Small_data);

		iv_Smalldata = (ImageView) findViewById(R.id.iv_subdata);
		iv_Smalldata.setOnClickListener(this);

		aboutSmallDataAdater = new AboutSmallDataAdater(this);
		list_Smalldata.setAdapter(aboutSmallDataAdater);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	/**
	 * Expects an object of the form {"small_data":[...]}; any parse error, including a null or
	 * non-JSON string, is only printed, leaving the list empty with no message sent.
	 */
	public void Small_data_json(String json) {
		try {
			JSONObject result_json = new JSONObject(json);
			if (result_json.has("small_data")) {
				JSONArray data_array = result_json.getJSONArray("small_data");
				// A "全部" entry with code "null" is always placed at position 0, before the server
				// entries.
				aboutSmalldata = new AboutSmalldata();
				aboutSmalldata.setSmall_name("全部");
				aboutSmalldata.setSmall_cd("null");
				ListAboutSmallData.add(aboutSmalldata);
				for (int i = 0; i < data_array.length(); i++) {
					AboutSmalldata	aboutSmalldata = new AboutSmalldata();
					JSONObject subOneObject = data_array.getJSONObject(i);
					// A key missing from an element leaves that field unset on its entry.
					if (subOneObject.has("small_cd")) {
						aboutSmalldata.setSmall_cd(subOneObject
								.getString("small_cd"));
					}
					if (subOneObject.has("small_name")) {
						aboutSmalldata.setSmall_name(subOneObject
								.getString("small_name"));
					}
					ListAboutSmallData.add(aboutSmalldata);
				}
				Message message = Message.obtain();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps directly onto ListAboutSmallData, "全部" included, so position 0 passes the
		// string "null" as small_cd.
		AboutSmalldata	aboutSmalldata = ListAboutSmallData.get(position);
		Intent intent = new Intent();
		intent.setClass(this, AboutHealthPaperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Category_name", Category_name);
		bundle.putString("Category_cd", Category_cd);
		bundle.putString("Sub_name", Sub_name);
		bundle.putString("Sub_cd", Sub_cd);
		bundle.putString("small_name", aboutSmalldata.getSmall_name());
		bundle.putString("small_cd", aboutSmalldata.getSmall_cd());
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_subdata:
			// The image button opens the paper screen with no extras.
			Intent intent = new Intent();
			intent.setClass(this, AboutHealthPaperActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
