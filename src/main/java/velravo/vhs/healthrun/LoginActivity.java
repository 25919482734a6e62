/*
 * Signs a user in against a remote login endpoint and sends them on to the next screen. onCreate
 * restores saved credentials and profile values from the "login_info" and "user_info" preferences,
 * goes straight to the menu when every required value is present, and otherwise wires up the form
 * and makes sure a stored device ID exists. Pressing login checks the input and starts
 * loginThread, which posts the credentials and device details on a background thread and reports
 * the outcome to myHandler as a numeric message code. On success the handler opens the
 * personal-information screen, or for a complete profile seeds local summary and goal rows before
 * opening the menu.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//登录
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();

	private Button btn_login;
	private ProgressBar pb_login;
	private RelativeLayout layout_regist;
	private RelativeLayout layout_forget_password;
	private ClearEditText et_username;
	private ClearEditText et_password;
	private LinearLayout layout_login_for_hide_imm; // 隐藏输入法

	/**
	 * Written by the background login thread and compared against the server codes that decide
	 * which message myHandler receives.
	 */
	private String result; // 返回的结果
	/**
	 * Chosen in onCreate from Constant.DEVELOP_FLG and read by loginThread, so onCreate must have
	 * run before any login request.
	 */
	private String url_login; // 登录接口
	/**
	 * Filled from saved preferences in onCreate and replaced from the text fields on each login
	 * press; loginThread sends these values and writes them back to preferences on success.
	 */
	private String username;
	private String password;

	// jpush
	private String deviceId, token;

	// 保存用户信息
	private String company_id, company_name, company_logo, company_banner, rank2, rank2_name, rank3, rank3_name, rank4, rank4_name, job_title;
	/**
	 * Profile values parsed from the success response on the worker thread; myHandler later reads
	 * nickname, sex, member_id, birth, weight and height from them to pick the next screen and
	 * compute goals.
	 */
	private String name, rank, member_id, user_type, nickname, photo, sex, height, weight, birth, sign, mobile, email, skin, level;
	/**
	 * The "login_info" file holds the login name, the password and deviceId; "user_info" is read
	 * here only for the auto-login check.
	 */
	private SharedPreferences login;
	private SharedPreferences userinfo;

	/**
	 * Both tables are created only on the success path in myHandler, when the profile has a
	 * nickname and sex.
	 */
	private ActionSummaryTable actionSummaryTable;
	private GoalHistoryTable goalHistoryTable;
	// 计算目标
	private int age;
	/**
	 * Goal inputs fall back to 30 years, 70 kg and 170 cm when the profile value is empty; BMR,
	 * calorie, distance and step are all derived from them in myHandler.
	 */
	private float weight_number;
	private int height_number;
	private int BMR;
	private int calorie;
	private float distance;
	private int step;

	// 读取userinfo
	private String member_id_userinfo, nickname_userinfo, birth_userinfo, weight_userinfo, height_userinfo, sex_userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是否自动登录
		login = getSharedPreferences("login_info", 0);
		username = login.getString("login_name", "");
		password = login.getString("login_password", "");
		userinfo = getSharedPreferences("user_info", 0);
		member_id_userinfo = userinfo.getString("member_id", "");
		nickname_userinfo = userinfo.getString("nickname", "");
		birth_userinfo = userinfo.getString("birth", "");
		weight_userinfo = userinfo.getString("weight", "");
		height_userinfo = userinfo.getString("height", "");
		sex_userinfo = userinfo.getString("sex", "");
		// Auto-login needs all eight saved values to be non-empty; if any one is missing, for
		// example an empty sex, the user stays on this form with the saved name and password
		// filled in.
		if ((username.length() > 0) && (password.length() > 0) && (member_id_userinfo.length() > 0) && (nickname_userinfo.length() > 0) && (birth_userinfo.length() > 0)
				&& (weight_userinfo.length() > 0) && (height_userinfo.length() > 0) && (sex_userinfo.length() > 0)) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MenuActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
		}

		log.i("oncreate");
		setContentView(R.layout.activity_login);
		// Registers this activity in the App-wide list; onDestroy removes it again.
		App.getIns().add(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		pb_login = (ProgressBar) findViewById(R.id.pb_login);
		layout_regist = (RelativeLayout) findViewById(R.id.layout_regist_login);
		layout_forget_password = (RelativeLayout) findViewById(R.id.layout_forget_password_login);
		et_username = (ClearEditText) findViewById(R.id.et_username_login);
		et_password = (ClearEditText) findViewById(R.id.et_password_login);
		layout_login_for_hide_imm = (LinearLayout) findViewById(R.id.layout_login_for_hide_imm);

		layout_login_for_hide_imm.setOnClickListener(this);
		layout_regist.setOnClickListener(this);
		layout_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// DEVELOP_FLG chooses the development server over the production endpoint.
		if (Constant.DEVELOP_FLG == true) {
			url_login = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=vertifyLogin";
		} else {
			url_login = "http://api.example/index.php?m=Interface&a=vertifyLogin";
		}

		// 获取jpush的deviceId
		deviceId = login.getString("deviceId", "");

		// A stored ID is rebuilt when it is empty, contains a hyphen or is longer than 40
		// characters; otherwise the stored value is reused, so the same ID keeps going to the
		// server and to the push alias.
		if (deviceId.equals("") || deviceId == null || deviceId.contains("-") || deviceId.length() > 40) {
			deviceId = getLocaldeviceId(getApplicationContext());
			// 保证deviceId小于40
			if (deviceId.length() > 40) {
				// substring(0, 39) keeps 39 characters, the same cut getLocaldeviceId already
				// applies.
				deviceId = deviceId.substring(0, 39);
			}
			// commit writes synchronously, so the new ID is kept even if no login is ever
			// attempted.
			SharedPreferences.Editor editor = login.edit();
			editor.putString("deviceId", deviceId);
			editor.commit();
		}

		// The token sent to the server is the same string as deviceId.
		token = deviceId;
		if (!(username.equals(""))) {
			et_username.setText(username);
		}
		if (!(password.equals(""))) {
			et_password.setText(password);
		}

		// 隐藏注册按钮
		if (!(Constant.IS_VHS)) {
			layout_regist.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the add in onCreate so the App list doesn't keep a finished activity.
		App.getIns().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_login_for_hide_imm:
				// 该语句是将输入法隐藏
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Tapping the background container dismisses the soft keyboard.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.btn_login:
				// Connectivity is checked before the fields are read; with no connection only a
				// toast appears.
				if (NetWorkUtil.netWorkConnection(this)) {
					username = et_username.getText().toString();
					password = et_password.getText().toString();
					if (username != null && !"".equals(username)) {
						if (password != null && !"".equals(password)) {
							// Shows progress and disables the three controls so a second request
							// can't start while one is running; each case in myHandler turns them
							// back on.
							pb_login.setVisibility(View.VISIBLE);
							btn_login.setEnabled(false);
							layout_regist.setEnabled(false);
							layout_forget_password.setEnabled(false);

							loginThread();
						} else {
							Toast.makeText(LoginActivity.this, Constant.NO_PASSWORD, Toast.LENGTH_SHORT).show();
							et_password.requestFocus();
						}
					} else {
						Toast.makeText(LoginActivity.this, Constant.NO_USERNAME, Toast.LENGTH_SHORT).show();
						et_username.requestFocus();
					}
				} else {
					Toast.makeText(LoginActivity.this, Constant.CHECK_NETCONNECTION, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_forget_password_login:
				Intent intent_forget_password = new Intent();
				intent_forget_password.setClass(LoginActivity.this, PasswordGetBackActivity.class);
				startActivity(intent_forget_password);
				break;
			case R.id.layout_regist_login:
				Intent intent_regist = new Intent();
				intent_regist.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(intent_regist);
				break;
		}
	}

	// 登录线程
	private void loginThread() {
		// Network I/O runs off the main thread, and results come back only through myHandler, so
		// no view is touched here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 设置参数
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("login_name", username));
					parameters.add(new BasicNameValuePair("login_password", password));
					// 增加jpush
					parameters.add(new BasicNameValuePair("token", token));
					parameters.add(new BasicNameValuePair("device", "Android"));
					// Sent as BRAND_MODEL, for example brand "X" and model "Y" become "X_Y".
					parameters.add(new BasicNameValuePair("brand", Build.BRAND + "_" + Build.MODEL));
					log.i("token为" + token);
					log.i("brand为" + Build.BRAND + "_" + Build.MODEL);

					// 发送请求
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT, url_login, parameters);
					// 解析返回的结果
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						// getString throws when the key is absent, and the catch below turns that
						// into message 2.
						result = result_json.getString("result");
						// Server codes map to handler codes as 1→3, 2→4, 3→5, 8→1 (success) and
						// 9→2.
						if (result.equals("1")) { // 用户名不存在
							Message message = Message.obtain();
							message.what = 3;
							myHandler.sendMessage(message);
						} else if (result.equals("2")) { // 密码不正确
							Message message = Message.obtain();
							message.what = 4;
							myHandler.sendMessage(message);
						} else if (result.equals("3")) { // 用户没有权限
							Message message = Message.obtain();
							message.what = 5;
							myHandler.sendMessage(message);
						} else if (result.equals("8")) { // 成功
							// Every field is read with getString, so a missing key aborts the
							// success path into the catch as message 2 before any preference is
							// written.
							JSONObject jsonObject = result_json.getJSONObject("data");
							// 保存用户基本信息
							company_id = jsonObject.getString("company_id");
							company_name = jsonObject.getString("company_name");
							company_logo = jsonObject.getString("company_logo");
							company_banner = jsonObject.getString("company_banner");
							rank2 = jsonObject.getString("rank2");
							rank2_name = jsonObject.getString("rank2_name");
							rank3 = jsonObject.getString("rank3");
							rank3_name = jsonObject.getString("rank3_name");
							rank4 = jsonObject.getString("rank4");
							rank4_name = jsonObject.getString("rank4_name");
							name = jsonObject.getString("name");
							rank = jsonObject.getString("rank");
							level = jsonObject.getString("level");
							job_title = jsonObject.getString("job_title");
							member_id = jsonObject.getString("member_id");
							user_type = jsonObject.getString("user_type");
							nickname = jsonObject.getString("nickname");
							photo = jsonObject.getString("photo");
							sex = jsonObject.getString("sex");
							height = jsonObject.getString("height");
							weight = jsonObject.getString("weight");
							birth = jsonObject.getString("birth");
							sign = jsonObject.getString("sign");
							mobile = jsonObject.getString("mobile");
							email = jsonObject.getString("email");
							skin = jsonObject.getString("skin");

							// Credentials and deviceId are stored only after a successful login,
							// which is what lets a later onCreate log in automatically.
							SharedPreferences.Editor login_editor = login.edit();
							login_editor.putString("login_name", username);
							login_editor.putString("login_password", password);
							login_editor.putString("deviceId", deviceId);
							login_editor.commit();

							// Opens the same "user_info" file under a local name that hides the
							// field of the same name.
							SharedPreferences userinfo = getSharedPreferences("user_info", 0);
							SharedPreferences.Editor userinfo_editor = userinfo.edit();
							userinfo_editor.putString("company_id", company_id);
							userinfo_editor.putString("company_name", company_name);
							userinfo_editor.putString("company_logo", company_logo);
							userinfo_editor.putString("company_banner", company_banner);
							userinfo_editor.putString("rank2", rank2);
							userinfo_editor.putString("rank2_name", rank2_name);
							userinfo_editor.putString("rank3", rank3);
							userinfo_editor.putString("rank3_name", rank3_name);
							userinfo_editor.putString("rank4", rank4);
							userinfo_editor.putString("rank4_name", rank4_name);
							userinfo_editor.putString("name", name);
							userinfo_editor.putString("rank", rank);
							userinfo_editor.putString("job_title", job_title);
							userinfo_editor.putString("member_id", member_id);
							userinfo_editor.putString("user_type", user_type);
							userinfo_editor.putString("nickname", nickname);
							userinfo_editor.putString("photo", photo);
							userinfo_editor.putString("sex", sex);
							userinfo_editor.putString("height", height);
							userinfo_editor.putString("weight", weight);
							userinfo_editor.putString("birth", birth);
							userinfo_editor.putString("sign", sign);
							userinfo_editor.putString("mobile", mobile);
							userinfo_editor.putString("email", email);
							userinfo_editor.putString("skin", skin);
							userinfo_editor.putString("rank", rank);
							userinfo_editor.putString("level", level);
							userinfo_editor.commit();

							// The fields are assigned before sendMessage, so when the main thread
							// handles message 1 it sees the parsed profile.
							Message message = Message.obtain();
							message.what = 1;
							myHandler.sendMessage(message);
						} else if (result.equals("9")) {
							Message message = Message.obtain();
							message.what = 2;
							myHandler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 2;
						myHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 2;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Built during field initialization on the main thread, so handleMessage runs on the UI
	 * thread, where the views may be changed.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					pb_login.setVisibility(View.GONE);
					btn_login.setEnabled(true);
					layout_regist.setEnabled(true);
					layout_forget_password.setEnabled(true);

					// The push alias is set to deviceId, the same value sent as token.
					JPushInterface.setAlias(getApplicationContext(), deviceId, null);

					Intent intent_login = new Intent();
					// 判断是否已经设置过个人信息
					if (nickname == null || nickname.length() == 0 || sex == null || sex.length() == 0) {
						intent_login.setClass(LoginActivity.this, PersonalInformationActivity.class);
					} else {
						actionSummaryTable = new ActionSummaryTable(LoginActivity.this);
						// queryDataExist returns a count; when it is zero, one summary row with
						// rank 1 and zero totals and one goal row for today are added for this
						// member.
						int num = actionSummaryTable.queryDataExist(member_id);
						// 本地没有该用户的汇总数据时,初始化汇总数据和目标
						if (num == 0) {
							Summary summary = new Summary();
							summary.setMember_id(member_id);
							summary.setRank(1);
							summary.setScore(0);
							summary.setExperience(0);
							summary.setHonor_num(0);
							summary.setHonor_action_times("00000000");
							summary.setHonor_action_distance("000000000");
							summary.setDistance(0);
							summary.setSeconds(0);
							summary.setCalorie(0);
							summary.setStep(0);
							summary.setTimes(0);
							summary.setVoice("1");
							actionSummaryTable.addData(summary);

							goalHistoryTable = new GoalHistoryTable(LoginActivity.this);
							Goal goal = new Goal();
							goal.setYmd(TimeUtil.getStringNowDate());
							goal.setMember_id(member_id);
							goal.setMode("1");
							// 计算目标卡路里
							if (birth != null && birth.length() != 0) {
								// Age is the current year minus the first four characters of
								// birth, so birth is expected to begin with a four-digit year.
								age = Integer.valueOf(TimeUtil.getStringNowYear()) - Integer.valueOf(birth.substring(0, 4));
							} else {
								age = 30; // 默认30岁
							}
							if (weight != null && weight.length() != 0) {
								weight_number = Float.valueOf(weight);
							} else {
								weight_number = 70; // 默认70KG
							}
							if (height != null && height.length() != 0) {
								height_number = Integer.valueOf(height);
							} else {
								height_number = 170; // 默认170CM
							}
							// Sex "1" uses this formula and any other value the next. Example: 70
							// kg, 170 cm, age 30 gives 959 + 850 − 204 + 66 = 1671.
							if (sex.equals("1")) {
								BMR = (int) (13.7 * weight_number + 5 * height_number - 6.8 * age + 66);
								log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
								log.i("birth为" + birth);
								log.i("weight_number为" + weight_number);
								log.i("height_number为" + height_number);
								log.i("age为" + age);
								log.i("BMR为" + BMR);
							} else {
								// With the same inputs this gives 672 + 306 − 141 + 655 = 1492.
								BMR = (int) (9.6 * weight_number + 1.8 * height_number - 4.7 * age + 655);
								log.i("TimeUtil.getStringNowYear()为" + TimeUtil.getStringNowYear());
								log.i("birth为" + birth);
								log.i("weight_number为" + weight_number);
								log.i("height_number为" + height_number);
								log.i("age为" + age);
								log.i("BMR为" + BMR);
							}
							// Example: 30 × 70 − 1671 × 1.1 = 261.9, truncated to 261; anything
							// below 100 is raised to 100.
							calorie = (int) (30 * weight_number - BMR * 1.1);
							if (calorie < 100) { // 保证计算的卡路里不小于100卡
								calorie = 100;
							}
							log.i("calorie为" + calorie);
							// Distance is calorie / (BMR × 0.038) rounded half-up to two places:
							// 261 / 63.498 ≈ 4.11.
							BigDecimal bigDecimalDistance = new BigDecimal(calorie / (BMR * 0.038));
							distance = bigDecimalDistance.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							// calorie * 230000 is an int product computed before the double
							// division; for 261 it is 60,030,000, and dividing by 1671 × 170 ×
							// 0.042 ≈ 11930.9 gives 5031 after truncation.
							step = (int) (calorie * 230000 / (BMR * height_number * 0.042));
							log.i("step为" + step);

							goal.setCalorie(calorie);
							goal.setDistance(distance);
							goal.setStep(step);
							goal.setSlim_month(0);
							goal.setSlim_weight(0);
							goalHistoryTable.addData(goal);

						}
						// Users with a complete profile go to the menu whether or not seeding
						// happened.
						intent_login.setClass(LoginActivity.this, MenuActivity.class);
					}

					startActivity(intent_login);
					// Finishing takes the login screen off the back stack, so Back from the next
					// screen doesn't return here.
					LoginActivity.this.finish();
					break;
				// Covers a null response, server code 9 and any exception in loginThread.
				case 2: // 登录失败
					Toast.makeText(LoginActivity.this, Constant.LOGIN_FALL, Toast.LENGTH_SHORT).show();
					pb_login.setVisibility(View.GONE);
					btn_login.setEnabled(true);
					layout_regist.setEnabled(true);
					layout_forget_password.setEnabled(true);
					break;
				case 3:
					Toast.makeText(LoginActivity.this, Constant.WRONG_USERNAME, Toast.LENGTH_SHORT).show();
					pb_login.setVisibility(View.GONE);
					btn_login.setEnabled(true);
					layout_regist.setEnabled(true);
					layout_forget_password.setEnabled(true);
					et_username.requestFocus();
					break;
				case 4:
					Toast.makeText(LoginActivity.this, Constant.WRONG_PASSWORD, Toast.LENGTH_SHORT).show();
					pb_login.setVisibility(View.GONE);
					btn_login.setEnabled(true);
					layout_regist.setEnabled(true);
					layout_forget_password.setEnabled(true);
					et_password.requestFocus();
					break;
				case 5:
					Toast.makeText(LoginActivity.this, Constant.NO_JURISDICTION, Toast.LENGTH_SHORT).show();
					pb_login.setVisibility(View.GONE);
					btn_login.setEnabled(true);
					layout_regist.setEnabled(true);
					layout_forget_password.setEnabled(true);
					et_username.requestFocus();
					break;

			}
		};

	};

	/**
	 * Builds MAC without colons + "_" + serial + "_" + current milliseconds, assigns it to the
	 * deviceId field and returns it. A MAC that isn't exactly 12 characters after stripping
	 * becomes twelve zeros, and an empty serial becomes sixteen zeros. With both defaults and a
	 * 13-digit millisecond count the result is 12 + 1 + 16 + 1 + 13 = 43 characters, cut to the
	 * first 39.
	 */
	public String getLocaldeviceId(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		String wifiMac = info.getMacAddress();
		String SerialNumber = Build.SERIAL;
		String currentTimeMillis = String.valueOf(System.currentTimeMillis());
		// Colons are stripped first, so a MAC such as "aa:bb:cc:dd:ee:ff" passes the 12-character
		// check as "aabbccddeeff".
		wifiMac = replace(wifiMac, ":", "");
		if (wifiMac == null || wifiMac.equals("") || wifiMac.length() != 12) // 默认12个0
			wifiMac = "000000000000";
		if (SerialNumber == null || SerialNumber.equals("")) // 默认16个0
			SerialNumber = "0000000000000000";
		deviceId = wifiMac + "_" + SerialNumber + "_" + currentTimeMillis;
		if (deviceId.length() > 40) {
			deviceId = deviceId.substring(0, 39);
		}
		log.i("deviceId为" + deviceId);
		log.i("wifiMac为" + info.getMacAddress() + replace(wifiMac, ":", ""));
		log.i("SerialNumber为" + Build.SERIAL);
		log.i("currentTimeMillis为" + currentTimeMillis);
		log.i("Brand为" + Build.BRAND);
		log.i("Model为" + Build.MODEL);
		log.i("Device为" + Build.DEVICE);
		log.i("ID为" + Build.ID);

		return deviceId;
	}

	/**
	 * Replaces each occurrence of strFrom with strTo by copying the text between matches into a
	 * buffer; null input returns null, and a source with no match is returned unchanged. Example:
	 * "aa:bb:cc" with ":" and "" copies "aa", then "bb", then the tail "cc", giving "aabbcc".
	 */
	public String replace(String strSource, String strFrom, String strTo) {
		if (strSource == null) {
			return null;
		}
		int i = 0;
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			buf.append(cSrc, 0, i).append(cTo);
			i += len;
			// j marks where the unmatched text after the latest match begins; i moves on to the
			// next search position.
			int j = i;
			while ((i = strSource.indexOf(strFrom, i)) > 0) {
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}
			// Appends whatever follows the final match, or the rest of the source after a single
			// match.
			buf.append(cSrc, j, cSrc.length - j);
			return buf.toString();
		}
		return strSource;
	}
}
