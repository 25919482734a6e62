/*
 * Registers a new user. The click handler checks the nickname, password and confirmation in a
 * fixed order on the UI thread, and only when all of them pass does registThread post the nickname
 * and password to the registration endpoint. The worker thread parses the JSON reply, stores
 * member_id, nickname and a user type in the "user_info" preferences on success, and reports the
 * outcome to myHandler as code 1 (success), 2 (server or network failure) or 3 (nickname taken).
 * The handler runs on the main thread, hides the progress bar, and either opens
 * PersonalInformationActivity or re-enables the register button.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.FormatCheckUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 注册Activity
 * 
 */
public class RegistActivity extends Activity implements UndoBarController.UndoListener{

	/**
	 * Disabled while a request is running so that a second tap cannot start another registration
	 * thread; myHandler enables it again on codes 2 and 3.
	 */
	private Button btn_regist;
	private Button btn_close;
	private ClearEditText et_nickname;
	private ClearEditText et_password;  //注册时密码
	private ClearEditText et_confirm;	//确认密码
	private String nickname;	//昵称
	private String password;    //密码
	private String confirm;		//确认密码
	/**
	 * Set by the worker thread from the reply's data object before message 1 is sent, then read by
	 * myHandler to build the intent.
	 */
	private String member_id;
	private String url_regist; // 注册URL
	/**
	 * Server result code: "1" means the nickname is taken, "8" means success and "9" means an
	 * internal error, as handled in registThread.
	 */
	private String result;
	private ProgressBar pb_regist;
	private static final CommonLog log = LogFactory.createLog();
							
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		setContentView(R.layout.activity_regist);
		App.getIns().add(this);			// 把此Activity加入管理器
		//获取控件
		et_nickname = (ClearEditText) findViewById(R.id.et_nickname_regist);
		et_password = (ClearEditText) findViewById(R.id.et_password_regist);
		et_confirm = (ClearEditText) findViewById(R.id.et_confirm_regist);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_close = (Button) findViewById(R.id.btn_back_regist);
		pb_regist = (ProgressBar) findViewById(R.id.pb_regist);
		//根据开发环境设置不同的URL
		if (Constant.DEVELOP_FLG) {
			url_regist = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=registerUser";
		} else {
			url_regist = "http://run-service.example/index.php?m=Interface&a=registerUser";
		}
		
		//设置事件监听
		// 关闭
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});
		
		// 注册
		btn_regist.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				// Connectivity is checked first; without a connection no field is read and only
				// CHECK_NETCONNECTION is shown.
				if (NetWorkUtil.netWorkConnection(RegistActivity.this)) {
					nickname = et_nickname.getText().toString();	//获取昵称和密码的输入值
					password = et_password.getText().toString();
					confirm = et_confirm.getText().toString();	//获取确认密码的输入值
							
					// 昵称不能为空
					if ((nickname == null) || ("".equals(nickname))) {
						UndoBarController.show(RegistActivity.this, Constant.NO_NICKNAME, RegistActivity.this);
						et_nickname.requestFocus();

					// 昵称格式不正确
					} else if (nickname.getBytes().length < 4 || nickname.getBytes().length > 45) {
						UndoBarController.show(RegistActivity.this, Constant.NICKNAME_WRONG_FORMAT, RegistActivity.this);
						et_nickname.requestFocus();
						
					// 密码不能为空
					} else if ((password == null) || ("".equals(password))) {
						UndoBarController.show(RegistActivity.this, Constant.NO_PASSWORD, RegistActivity.this);
						et_password.requestFocus();
							
					// 密码长度不能少于6位数
					} else if (password.length() < 6) {
						UndoBarController.show(RegistActivity.this, Constant.PASSWORD_INCORRECT, RegistActivity.this);
						et_password.requestFocus();
						
					// 密码格式不正确
					} else if (!FormatCheckUtil.isValidPassword(password)) {
						UndoBarController.show(RegistActivity.this, Constant.PASSWORD_INCORRECT, RegistActivity.this);
						et_password.requestFocus();
							
					// 确认密码为空
					} else if ((confirm == null) || ("".equals(confirm))) {
						UndoBarController.show(RegistActivity.this, Constant.ENTER_PASSWORD_AGAIN, RegistActivity.this);
						et_confirm.requestFocus();
								
					// 两次密码不一致
					} else if ((password != confirm) && (!(password.equals(confirm)))) {
						UndoBarController.show(RegistActivity.this, Constant.TWO_PASSWORD_NOT_SAME, RegistActivity.this);
						et_confirm.requestFocus();
					} else {
						pb_regist.setVisibility(View.VISIBLE);
						btn_regist.setEnabled(false);
						// 获取服务器返回信息并存储在sharedpreference
						registThread();
					}
				} else {
					UndoBarController.show(RegistActivity.this, Constant.CHECK_NETCONNECTION, RegistActivity.this);
				}
			}
		});
	}
	
	@Override
	public void onUndo(Parcelable token) {
	}
						
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);		// 把此Activity从管理器中删除
	}

	// Handler处理注册后的信息
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
							
			// 注册成功,跳到个人信息设置Activity
			case 1:
				pb_regist.setVisibility(View.GONE);
				Intent intent = new Intent();
				// The new member's id is passed under the key member_id_from_regist, and this
				// activity finishes so that Back does not return to the form.
				intent.putExtra("member_id_from_regist", member_id);
				intent.setClass(RegistActivity.this, PersonalInformationActivity.class);
				RegistActivity.this.startActivity(intent);
				RegistActivity.this.finish();
				break;

			// 访问服务器失败
			case 2:
				UndoBarController.show(RegistActivity.this, Constant.NETWORK_BAD, RegistActivity.this);
				pb_regist.setVisibility(View.GONE);
				btn_regist.setEnabled(true);
				break;

			// 昵称被使用
			case 3:
				UndoBarController.show(RegistActivity.this, Constant.NICKNAME_USED, RegistActivity.this);
				pb_regist.setVisibility(View.GONE);
				btn_regist.setEnabled(true);
				et_nickname.requestFocus();
				break;

			default:
				break;
			}
		}
	};


	// 注册线程
	private void registThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("nickname", nickname));
					parameters.add(new BasicNameValuePair("password", password));
					// The same timeout constant is used for both timeout arguments; a null result
					// counts as a failed request and gives code 2.
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT, url_regist, parameters);
					if (strResult != null) {
						// 根据服务器返回数据,处理注册的结果
						log.i("return from server is " + strResult);
						// A reply that is not JSON or has no "result" key throws, and the catch
						// reports code 2.
						JSONObject result_json=new JSONObject(strResult);
						result = result_json.getString("result");
						// 昵称被占用
						if(result.equals("1")) {
							Message message=Message.obtain();
							message.what=3;
							myHandler.sendMessage(message);
						
						// 注册成功
						} else if (result.equals("8")) {
							// If the data object or its member_id is missing, the exception path
							// reports code 2 and nothing is written to preferences.
							JSONObject jsonObject = result_json.getJSONObject("data");
							member_id = jsonObject.getString("member_id");
							log.i("member_id为" + member_id);
							//保存重要信息:member_id,nickname
							SharedPreferences userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
							SharedPreferences.Editor userinfo_editor = userinfo.edit();
							userinfo_editor.putString("member_id", member_id);
							userinfo_editor.putString("nickname", nickname);
							userinfo_editor.putString("user_type", "4");
							//提交保存的信息
							userinfo_editor.commit();
							
							Message message=Message.obtain();
							message.what=1;
							myHandler.sendMessage(message);
							
						// 系统内部错误
						} else if (result.equals("9")) {
							Message message=Message.obtain();
							message.what=2;
							myHandler.sendMessage(message);
						}	
						
					// 访问服务器失败
					} else {
						Message message=Message.obtain();
						message.what=2;
						myHandler.sendMessage(message);
					}
						
				} catch (Exception e) {
					e.printStackTrace();
					Message message=Message.obtain();
					message.what=2;
					myHandler.sendMessage(message);
				}
			}
		}).start();
	}

}
