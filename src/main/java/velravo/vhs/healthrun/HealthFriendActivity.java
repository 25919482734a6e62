/*
 * Shows the signed-in member's list of running friends under a company header, with links to other
 * screens. onCreate looks up the views, then initData reads the member fields stored in the
 * "user_info" preferences, fills or hides the company header, and starts GetFriendThread. That
 * thread posts the member id to the contact-list endpoint, parses the reply into AboutPerson
 * objects in the shared data field, and reports to mHandler with code 1 (loaded), 2 (server or
 * parse failure) or 3 (no network). The handler then updates the progress bar, failure panel and
 * adapter on the main thread. Taps on rows, header rows, the menu icon and the failure panel open
 * other activities or restart the load.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.adapter.RunAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.entity.AboutPerson;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and item-click listener, so one onClick switch on the view id serves every
 * tappable view, and onItemClick serves the list rows.
 */
public class HealthFriendActivity extends Activity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener {
	private RelativeLayout rl_company;
	private RelativeLayout rl_load_fail;
	private TextView tv_company_name;
	private ImageView iv_company;
	private TextView tv_mesg;
	private Button btn_back_jkx;
	private TextView tv_sjjzsb;
	private ProgressBar pb_onloading;
	private ListView lv_friend;
	private RelativeLayout rl_health_aide;
	private ImageView iv_more;
	private TextView tv_health_aide;
	private RunAdapter runAdapter;
	private SharedPreferences sp;
	private String member_id;
	private String user_type;
	private List<AboutPerson> data;
	private String url_running;
	private String company_logo;
	private String company_id;
	private String Url_company;
	/**
	 * Index of the option checked in the menu dialog. It starts at 0, so the first option is
	 * preselected, and it keeps its value between dialog openings.
	 */
	private int whichId = 0;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_health_friend);
		// Registers with the App singleton both in its list and on its stack; onDestroy later
		// calls remove, while finishThis clears the whole stack.
		App.getIns().add(this);
		App.getIns().addToStack(this);
		this.initView();
		// initView must run first because initData writes into the views it looks up.
		this.initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		// The back key is consumed by returning true and goes through finishThis, so it acts the
		// same as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) { /* 返回 */
			this.finishThis();
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}
	/**
	 * Shared exit path for the back key and btn_back_jkx: the App activity stack is cleared before
	 * this activity finishes.
	 */
	private void finishThis() {
		App.getIns().clearActivityStack();
		super.finish();
	}
	private void initData() {
		this.sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.member_id = this.sp.getString("member_id", null);
		this.user_type = this.sp.getString("user_type", null);
		// DEVELOP_FLG chooses between a local development server and the production host; the logo
		// URL below makes the same choice.
		if(Constant.DEVELOP_FLG){
			this.url_running = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getContactList";
		}else{
			this.url_running = "http://api.example/index.php?m=Interface&a=getContactList";
		}
		// Used only for the company logo. An empty URI or a failed load falls back to
		// R.drawable.company, and RGB_565 uses two bytes per pixel instead of four.
		this.options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.company)
		.showImageOnFail(R.drawable.company)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		// User type "4" hides the company header entirely; any other type shows the stored company
		// name and logo.
		if(this.sp.getString("user_type", null).equals("4")){
			this.rl_company.setVisibility(View.GONE);
		}else{
			String company_Name = this.sp.getString("company_name", null);
			this.company_logo = this.sp.getString("company_logo", null);
			this.company_id = this.sp.getString("company_id", null);
			this.tv_company_name.setText(company_Name);
			// The logo path is built as uploads/company/<company_id>/<logo>; for example, id 12
			// with logo a.png ends in uploads/company/12/a.png.
			if(this.company_logo != null && this.company_logo.length() > 0){
				if(Constant.DEVELOP_FLG){
					this.Url_company = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/company/"+ this.company_id + "/" +this.company_logo;
				}else{
					this.Url_company = "http://api.example//VHS-RUN/uploads/company/"+ this.company_id + "/" +this.company_logo;
				}
				App.getIns().display(this.Url_company, this.iv_company, this.options);
			}else{
				this.iv_company.setImageResource(R.drawable.company);
			}
		}
		// HttpUtil.post does network I/O, which Android forbids on the main thread, so the load
		// runs on a worker thread and reports back through mHandler.
		new GetFriendThread().start();
	}

	private void initView() {
		this.tv_mesg = (TextView) this.findViewById(R.id.tv_mesg);
		this.btn_back_jkx = (Button) this.findViewById(R.id.btn_back_jkx);
		this.rl_load_fail = (RelativeLayout) this.findViewById(R.id.rl_load_fail);
		this.tv_sjjzsb = (TextView)this.findViewById(R.id.tv_sjjzsb);
		this.pb_onloading = (ProgressBar) this.findViewById(R.id.pb_onloading);
		this.rl_company = (RelativeLayout) this.findViewById(R.id.rl_company);
		this.iv_company = (ImageView) this.findViewById(R.id.iv_company);
		this.tv_company_name = (TextView) this.findViewById(R.id.tv_company_name);
		this.rl_health_aide = (RelativeLayout) this.findViewById(R.id.rl_health_aide);
		this.tv_health_aide = (TextView) this.findViewById(R.id.tv_health_aide);
		this.iv_more = (ImageView) this.findViewById(R.id.iv_more);
		this.lv_friend = (ListView) this.findViewById(R.id.lv_friend);
		// The adapter starts empty and only gets rows when the handler receives code 1.
		this.runAdapter = new RunAdapter(this); 
		this.lv_friend.setAdapter(this.runAdapter);
		this.lv_friend.setOnItemClickListener(this);
		this.rl_company.setOnClickListener(this);
		this.rl_health_aide.setOnClickListener(this);
		this.iv_more.setOnClickListener(this);
		this.rl_load_fail.setOnClickListener(this);
		this.btn_back_jkx.setOnClickListener(this);
		this.tv_mesg.setOnClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}
	private CommonLog log = new CommonLog();
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back_jkx:
			this.finishThis();
			break;
		case R.id.tv_mesg:
			this.startActivity(new Intent(this,
					FriendMessageActivity.class));
			this.overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;
		// Retry: tapping the failure panel shows the spinner and starts a fresh GetFriendThread;
		// only a code 1 result hides the panel again.
		case R.id.rl_load_fail:
			this.pb_onloading.setVisibility(View.VISIBLE);
			new GetFriendThread().start();
			break;
		case R.id.iv_more:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Type "4" users get only the first option, and other users get two, matching the
			// header that initData hides for type "4".
			if(this.user_type.equals("4")){
				String[] items = {"附近的人"};
				builder.setSingleChoiceItems(items, this.whichId,
						new DialogInterface.OnClickListener() {//设置单选项
					@Override
					public void onClick(DialogInterface dialog, int which) {
						whichId = which;
					}
				});
			}else{
				String[] items = {"附近的人","同事"};
				builder.setSingleChoiceItems(items, this.whichId, 
						new DialogInterface.OnClickListener() {//设置单选项
					@Override
					public void onClick(DialogInterface dialog, int which) {
						whichId = which;
					}
				});
			}
			//添加确定按钮
			builder.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent inteNear = new Intent();
					inteNear.setClass(HealthFriendActivity.this, AboutNearPerActivity.class);
					// Sent as a 1-based value: the first option sends 1 and the second sends 2.
					// Checking an option only stores whichId, and nothing opens until the positive
					// button is pressed.
					inteNear.putExtra("whichId", whichId+1);
					startActivity(inteNear);
					overridePendingTransition(R.anim.open_in, R.anim.open_out);
				}
			});
			//添加取消按钮
			builder.setNegativeButton("取消", 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { 
				}
			});
			builder.create().show();
			break;
		case R.id.rl_health_aide:
			this.startActivity(new Intent(this,
					HealthAideActivity.class));
			this.overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;
		case R.id.rl_company:
			this.startActivity(new Intent(this,
					CompanyMessageActivity.class));
			this.overridePendingTransition(R.anim.open_in, R.anim.open_out);
			break;
		default:
			break;
		}
	}
	// 加载运动好友的handler
	private Handler mHandler = new Handler() {
		// The Handler is created during field initialisation on the main thread, so this runs on
		// the UI thread; the what codes come from GetFriendThread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: hides the spinner and the failure panel, reshows the panel with a "no
			// friends" text when the list is empty, then hands the list to the adapter.
			case 1:
				pb_onloading.setVisibility(View.GONE);
				rl_load_fail.setVisibility(View.GONE);
				if(data.size() == 0){
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_sjjzsb.setText("暂无好友");
				}
				runAdapter.setData(data);
				runAdapter.notifyDataSetChanged();
				break;
			// Codes 2 and 3 differ only in the undo-bar message. The failure panel appears only
			// when the adapter holds no rows from an earlier load, so a failed retry keeps the
			// previous list on screen.
			case 2:
				pb_onloading.setVisibility(View.GONE);
				if(runAdapter.getCount() == 0){
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(HealthFriendActivity.this,
						Constant.NETWORK_BAD);
				break;
			case 3:
				pb_onloading.setVisibility(View.GONE);
				if(runAdapter.getCount() == 0){
					rl_load_fail.setVisibility(View.VISIBLE);
					tv_sjjzsb.setText("加载失败");
				}
				UndoBarController.show(HealthFriendActivity.this,
						Constant.CHECK_NETCONNECTION);
				break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same data list that code 1 gave the adapter; the friend's
		// friend_id is passed on under the key "runner_id".
		AboutPerson aboutPer = this.data.get(position);
		Intent intet = new Intent();
		intet.setClass(this, HealthFriendDetailActivity.class);
		intet.putExtra("nickname", aboutPer.getNickname());
		intet.putExtra("runner_id", aboutPer.getFriend_id());
		startActivity(intet);
		overridePendingTransition(R.anim.open_in, R.anim.open_out);
	}
	/**
	 * Each start creates a new thread, and every path through run ends in exactly one message to
	 * mHandler.
	 */
	public class GetFriendThread extends Thread {
		@Override
		public void run() {
			if (NetWorkUtil.netWorkConnection(HealthFriendActivity.this)) {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id",HealthFriendActivity.this.member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT,
							Constant.TIME_OUT, url_running, parameters);
					// A null reply from HttpUtil.post is treated like a server failure (code 2),
					// not like a missing connection.
					if (strResult != null) {
						JSONObject result_json = new JSONObject(strResult);
						// Only a result of "8" counts as success. Any other value, even in valid
						// JSON, gives code 2.
						if (result_json.getString("result")
								.equals("8")) {// 8表示有好友
							JSONArray allArrays = result_json
									.getJSONArray("data");
							// Each successful load builds a new list and replaces the field, so
							// rows from an earlier load are not appended.
							HealthFriendActivity.this.data = new ArrayList<AboutPerson>();
							for (int i = 0; i < allArrays.length(); i++) {
								AboutPerson Person = new AboutPerson();
								JSONObject subOneObject = allArrays.getJSONObject(i);
								// Each field is copied only if its key is present; a missing key
								// leaves that AboutPerson field at its default.
								if(subOneObject.has("friend_id")){
									Person.setFriend_id(subOneObject
											.getString("friend_id"));
								}
								if(subOneObject.has("nickname")){
									Person.setNickname(subOneObject
											.getString("nickname"));
								}
								if(subOneObject.has("photo")){
									Person.setPhoto(subOneObject
											.getString("photo"));
								}
								HealthFriendActivity.this.data.add(Person);
							}
							HealthFriendActivity.this.mHandler.sendEmptyMessage(1);
						} else {// 加载失败
							HealthFriendActivity.this.mHandler.sendEmptyMessage(2);
						}
					} else {// 加载失败
						HealthFriendActivity.this.mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {// 加载失败
					HealthFriendActivity.this.mHandler.sendEmptyMessage(2);
				}
			} else {// 加载失败
				HealthFriendActivity.this.mHandler.sendEmptyMessage(3);
			}
		}
	}
}
