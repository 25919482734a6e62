/*
 * Lists the sub-categories of one category and routes a tap either to the third-level list or
 * straight to the paper screen. onCreate takes the category name and code plus the sub_data JSON
 * from the extras, parses the JSON into ListAboutAsubData, and posts message 1 so myHandler fills
 * the adapter. Each entry keeps its own small_data rewrapped as JSON text, which
 * AboutSmallDataActivity later parses; an entry with none carries the string "null" instead.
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

import velravo.vhs.healthrun.adapter.AboutSubDataAdater;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.AsubData;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.vhealth.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutSubDataActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final CommonLog log = LogFactory.createLog();

	TextView tv_subdata_hrszs;
	ImageView iv_subdata;
	ListView list_subdata;

	String sub_data;

	AboutSubDataAdater aboutSubDataAdater;
	List<AsubData> ListAboutAsubData;
	AsubData asubData;

	String Category_cd;
	String Category_name;

	/**
	 * Message 1 hands the parsed list to the adapter on the main thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				aboutSubDataAdater.setData(ListAboutAsubData);
				aboutSubDataAdater.notifyDataSetChanged();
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
		tv_subdata_hrszs = (TextView) findViewById(R.id.tv_subdata_hrszs);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			sub_data = bundle.getString("sub_data");
			Category_name = bundle.getString("Category_name");
			Category_cd = bundle.getString("Category_cd");
		}
		log.i("return from server is " + sub_data);
		tv_subdata_hrszs.setText(Category_name);
		ListAboutAsubData = new ArrayList<AsubData>();
		// Called before the adapter is created; the queued message is handled after onCreate
		// finishes, when aboutSubDataAdater is already set.
		sub_data_json(sub_data);


		list_subdata = (ListView) findViewById(R.id.list_subdata);
		list_subdata.setOnItemClickListener(this);
		iv_subdata = (ImageView) findViewById(R.id.iv_subdata);
		iv_subdata.setOnClickListener(this);

		aboutSubDataAdater = new AboutSubDataAdater(this);
		list_subdata.setAdapter(aboutSubDataAdater);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	/**
	 * Input must look like {"sub_data":[...]}; a null or malformed string throws, is printed, and
	 * leaves the list empty with no message posted.
	 */
	public void sub_data_json(String json) {
		try {
			JSONObject result_json = new JSONObject(json);
			if (result_json.has("sub_data")) {
				JSONArray data_array = result_json.getJSONArray("sub_data");
				// Position 0 is always a "全部" entry whose code and small_data are the string
				// "null", so tapping it goes to the paper screen.
				asubData = new AsubData();
				asubData.setSub_name("全部");
				asubData.setSub_cd("null");
				asubData.setSmall_data("null");
				ListAboutAsubData.add(asubData);
				for (int i = 0; i < data_array.length(); i++) {
					asubData = new AsubData();
					JSONObject subOneObject = data_array.getJSONObject(i);
					if (subOneObject.has("sub_cd")) {
						asubData.setSub_cd(subOneObject.getString("sub_cd"));
					}
					if (subOneObject.has("sub_name")) {
						asubData.setSub_name(subOneObject.getString("sub_name"));
					}
					if (subOneObject.has("small_data")) {
						// Wraps the element's small_data text in a small_data key so
						// AboutSmallDataActivity finds it; for example [{"small_cd":"01"}] becomes
						// {"small_data":[{"small_cd":"01"}]}.
						asubData.setSmall_data(new StringBuilder(
								"{\"small_data\":")
								.append(subOneObject
										.getString("small_data"))
								.append("}")
								.toString());
					} else {
						// The string "null", not a Java null, marks an entry without children;
						// onItemClick calls equals on this value, so it must never be left unset.
						asubData.setSmall_data("null");
					}
					ListAboutAsubData.add(asubData);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_subdata:
			// The back image simply closes this screen.
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AsubData asubData = ListAboutAsubData.get(position);
		// Entries with third-level data open AboutSmallDataActivity; the rest go to
		// AboutHealthPaperActivity with the same extras, including the "null" small_data marker.
		if (!asubData.getSmall_data().equals("null")) {
			Intent intent = new Intent();
			intent.setClass(this, AboutSmallDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Category_name", Category_name);
			bundle.putString("Category_cd", Category_cd);
			bundle.putString("Sub_name", asubData.getSub_name());
			bundle.putString("Sub_cd", asubData.getSub_cd());
			bundle.putString("Small_data", asubData.getSmall_data());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AboutHealthPaperActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Category_name", Category_name);
			bundle.putString("Category_cd", Category_cd);
			bundle.putString("Sub_name", asubData.getSub_name());
			bundle.putString("Sub_cd", asubData.getSub_cd());
			bundle.putString("Small_data", asubData.getSmall_data());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
