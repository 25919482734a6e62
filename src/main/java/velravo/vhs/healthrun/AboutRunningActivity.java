/*
 * Shows the signed-in member's running friends, fetched from a contact-list service on a worker
 * thread and drawn through RunAdapter once parsed. onCreate reads member and company details from
 * the "user_info" preferences and sets up the company row. It starts the fetch only when
 * NetWorkUtil reports a connection; otherwise it shows the retry row layout_run6 and a notice. The
 * worker thread fills getListPerson and writes result, then posts codes to myHandler, which
 * switches the progress, empty and retry views on the main thread. Tapping the retry row clears
 * the list and fetches again; other taps open related screens.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 关于跑步
 */
public class AboutRunningActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener,
		AdapterView.OnItemClickListener {
	/**
	 * Preferences holding the login details; only read, in onCreate.
	 */
	private SharedPreferences sp;
	private TextView tv_about_runing, tv_abtruning, tv_company_name;
	RelativeLayout layout_run6;
	private RelativeLayout relat_company, relat_aide;
	private ImageView img_more, img_company, iv_fail;
	// 界面上的按钮控件
	Button btn_back_jkx;
	/**
	 * Index of the choice in the extension dialog, kept between openings so the last choice is
	 * preselected the next time the dialog opens.
	 */
	private int whichId = 0;
	// 进度条控件
	ProgressBar progreBar_abt;
	/**
	 * Result code from the server, written by the worker thread before it posts message 3, then
	 * read by the handler.
	 */
	private String result;
	/**
	 * Read once in onCreate; a user_type of "4" hides the company row and limits the extension
	 * dialog to one choice.
	 */
	String member_id, user_type;
	private TextView tv_mesg, tv_sjjzsb, tv_djcs;
	// 日志
	private static final CommonLog log = LogFactory.createLog();
	RunAdapter runAdapter;

	ListView list_runing;
	AboutPerson aboutPer;
	private DisplayImageOptions options;

	/**
	 * Url_company is built from the stored company id and logo file name; url_running is the
	 * contact-list endpoint posted to by friendListThread.
	 */
	private String Url_company, url_running;
	String company_logo = null;
	String company_id = null;
	/**
	 * Backs both the adapter, through setData, and onItemClick, which maps a tapped position to an
	 * entry here.
	 */
	List<AboutPerson> getListPerson;

	/**
	 * Runs on the main thread, so the worker thread reaches the views only through these codes: 1
	 * means the friend list was parsed, 2 means the request, its result code or parsing failed,
	 * and 3 means a result code has arrived.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progreBar_abt.setVisibility(View.GONE);
				tv_abtruning.setVisibility(View.GONE);
				// An empty list reuses the retry row as an empty-state prompt, with text and the
				// failure image inviting a refresh.
				if (getListPerson.size() == 0) {
					layout_run6.setVisibility(View.VISIBLE);
					tv_sjjzsb.setVisibility(View.VISIBLE);
					tv_sjjzsb.setText("暂无好友");
					iv_fail.setVisibility(View.VISIBLE);
					tv_djcs.setText("请点击刷新");
				}
				runAdapter.setData(getListPerson);
				runAdapter.notifyDataSetChanged();
				break;
			case 2:
				progreBar_abt.setVisibility(View.GONE);
				tv_abtruning.setVisibility(View.GONE);
				layout_run6.setVisibility(View.VISIBLE);
				break;
			case 3:
				// For example, a code of "8" hides the retry row and "0" shows it.
				if (result.endsWith("8")) {
					layout_run6.setVisibility(View.GONE);
				} else {
					layout_run6.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abtrunning);
		App.getIns().add(this);
		layout_run6 = (RelativeLayout) findViewById(R.id.layout_run6);
		layout_run6.setOnClickListener(this);
		// The retry row stays hidden and the progress views visible until the request reports back
		// through myHandler.
		layout_run6.setVisibility(View.GONE);
		progreBar_abt = (ProgressBar) findViewById(R.id.progreBar_abt);
		progreBar_abt.setVisibility(View.VISIBLE);
		tv_abtruning = (TextView) findViewById(R.id.tv_abtruning);
		tv_abtruning.setVisibility(View.VISIBLE);
		// The member id read here is the only parameter sent with the contact list request.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		member_id = sp.getString("member_id", null);
		user_type = sp.getString("user_type", null);
		img_company = (ImageView) findViewById(R.id.img_company);
		img_company.setImageResource(R.drawable.company);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		relat_company = (RelativeLayout) findViewById(R.id.layout_run4);
		relat_company.setOnClickListener(this);
		tv_about_runing = (TextView) findViewById(R.id.tv_about_runing);
		relat_aide = (RelativeLayout) findViewById(R.id.layout_run3);
		relat_aide.setOnClickListener(this);
		// Constant.DEVELOP_FLG picks between a debug server and the production server; the logo
		// URL below follows the same switch.
		if (Constant.DEVELOP_FLG) {
			// 调试服务器
			url_running = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getContactList";
		} else {
			// 正式服务器
			url_running = "http://api.example/index.php?m=Interface&a=getContactList";
		}
		// 显示
		if (sp.getString("user_type", null).equals("4")) {
			// User type "4" has no company, so the company row is hidden and no company details
			// are read.
			relat_company.setVisibility(View.GONE);
		} else {
			relat_company.setVisibility(View.VISIBLE);
			String companyName = sp.getString("company_name", null);// 所属公司
			company_logo = sp.getString("company_logo", null);
			company_id = sp.getString("company_id", null);
			tv_company_name.setText(companyName);
			// The logo is loaded only when a non-empty file name is stored; otherwise the default
			// company drawable is kept.
			if (null != company_logo && company_logo.length() > 0) {
				if (Constant.DEVELOP_FLG) {
					Url_company = "http://192.168.2.114:8080/VHS-RUN//VHS-RUN/uploads/company/" + company_id + "/"
							+ company_logo;
				} else {
					Url_company = "http://api.example//VHS-RUN/uploads/company/" + company_id + "/" + company_logo;
				}
				App.getIns().display(Url_company, img_company, options);
			} else {
				img_company.setImageResource(R.drawable.company);
			}

		}
		img_more = (ImageView) findViewById(R.id.img_more);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		iv_fail.setImageResource(R.drawable.failed1);
		btn_back_jkx = (Button) findViewById(R.id.btn_back_jkx);
		btn_back_jkx.setOnClickListener(this);
		img_more.setOnClickListener(this);
		list_runing = (ListView) findViewById(R.id.list_aboutruning);
		// 存放数据集合
		getListPerson = new ArrayList<AboutPerson>();
		// Without a connection the fetch is not started; the retry row and a network notice appear
		// at once instead.
		if (NetWorkUtil.netWorkConnection(this)) {
			// 开启多线程
			friendListThread();
		} else {
			layout_run6.setVisibility(View.VISIBLE);
			progreBar_abt.setVisibility(View.GONE);
			tv_abtruning.setVisibility(View.GONE);
			UndoBarController.show(this, Constant.CHECK_NETCONNECTION, this);
		}
		// 用户头像和昵称
		runAdapter = new RunAdapter(this);
		// The adapter starts empty and is filled only when message 1 arrives.
		list_runing.setAdapter(runAdapter);
		list_runing.setOnItemClickListener(this);
		// 显示选项
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.company).showImageOnFail(R.drawable.company)
				.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		tv_mesg = (TextView) findViewById(R.id.tv_mesg);
		tv_mesg.setOnClickListener(this);
		tv_sjjzsb = (TextView) findViewById(R.id.tv_sjjzsb);
		tv_djcs = (TextView) findViewById(R.id.tv_djcs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	// 开启多线程
	private void friendListThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 封装要发送的参数
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					// Constant.TIME_OUT is passed for both timeouts; a null reply is treated as
					// failure and leads to message 2.
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT, url_running, parameters);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						Message message = Message.obtain();
						// Message 3 goes out before parsing, so the retry row reflects the code
						// even if parsing then throws.
						message.what = 3;
						myHandler.sendMessage(message);
						// Only code "8" carries a "data" array. For any other code nothing is
						// parsed, message 1 is never sent and failure message 2 follows.
						if (result.equals("8")) {
							JSONArray allArrays = result_json.getJSONArray("data");
							for (int i = 0; i < allArrays.length(); i++) {
								AboutPerson Person = new AboutPerson();
								JSONObject subOneObject = allArrays.getJSONObject(i);
								// Each field is optional; a missing key leaves that property of
								// AboutPerson unset rather than failing the whole list.
								if (subOneObject.has("friend_id")) {
									Person.setFriend_id(subOneObject.getString("friend_id"));
								}
								if (subOneObject.has("nickname")) {
									Person.setNickname(subOneObject.getString("nickname"));
								}
								if (subOneObject.has("photo")) {
									Person.setPhoto(subOneObject.getString("photo"));
								}
								getListPerson.add(Person);
							}
							Message mes = Message.obtain();
							mes.what = 1;
							myHandler.sendMessage(mes);
							// Returning here keeps the failure message below from also being sent
							// after a successful parse.
							return;
						}
						message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					// Any exception, such as a network error or a missing "result" key, ends with
					// message 2, so the progress views are hidden and the retry row shown.
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
				}

			}

		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_jkx:
			finish();
			break;
		case R.id.tv_mesg:
			Intent intent = new Intent();
			intent.setClass(this, AboutMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.img_more:
			// 附近的人
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置对话框的标题
			builder.setTitle("扩展功能");
			// 设置一个单项选择的下拉框
			if (user_type.equals("4")) {
				// User type "4" is offered only the nearby-people choice; other users also get a
				// colleagues choice.
				final String[] items = { "附近的人" };
				builder.setSingleChoiceItems(items, whichId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击了哪一项
						whichId = which;
					}
				});
			} else {
				final String[] items = { "附近的人", "同事" };
				builder.setSingleChoiceItems(items, whichId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击了哪一项
						whichId = which;
					}
				});
			}
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent inteNear = new Intent();
					inteNear.setClass(AboutRunningActivity.this, AboutNearPerActivity.class);
					// The extra is one-based: the first item sends 1 and the second sends 2.
					inteNear.putExtra("whichId", whichId + 1);
					startActivity(inteNear);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			break;
		case R.id.layout_run3:
			Intent intaide = new Intent();
			intaide.setClass(this, AboutAideActivity.class);
			startActivity(intaide);
			break;
		case R.id.layout_run4:
			Intent company = new Intent();
			company.setClass(this, AboutCompanyActivity.class);
			startActivity(company);
			break;
		case R.id.layout_run6:
			if (NetWorkUtil.netWorkConnection(this)) {
				// Both the adapter and the list are cleared before refetching, so new results are
				// not appended to the old entries.
				runAdapter.cleanList();
				getListPerson.clear();
				friendListThread();
			} else {
				UndoBarController.show(this, Constant.CHECK_NETCONNECTION, this);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing, so the network notice has no undo action.
	 */
	@Override
	public void onUndo(Parcelable token) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry at the tapped position must exist in getListPerson.
		aboutPer = getListPerson.get(position);
		// The friend id travels as "runner_id" along with the nickname to the detail screen.
		Intent intet = new Intent();
		intet.setClass(this, AboutRunningInfoActivity.class);
		intet.putExtra("nickname", aboutPer.getNickname());
		intet.putExtra("runner_id", aboutPer.getFriend_id());
		startActivity(intet);
	}
}
