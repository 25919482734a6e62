/*
 * Changes the signed-in member's password on the server. The new password is checked locally in a
 * fixed order. It is then posted from a background thread together with member_id from "user_info"
 * and the old password saved in "login_info". The thread reports back through mHandler, which runs
 * on the main thread and is the only code here that touches the views after the request. On
 * success the new password replaces the saved one, so a later change sends it as the old value.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
 * UndoBarController.UndoListener is implemented so this activity can be passed to
 * UndoBarController.show with each message; onUndo takes no action.
 */
public class ModifyPasswordActivity extends Activity implements android.view.View.OnClickListener, UndoBarController.UndoListener {

	private Button btn_back,btn_yes;
	private ClearEditText et_password,et_confirm;
	private ProgressBar pb_modify_password;
	private SharedPreferences userinfo,login;
	private String member_id,password,confirm,oldPassword,url_modify_password;
	private static final CommonLog log = LogFactory.createLog();
	
	@Override
	public void onUndo(Parcelable token) {

	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		
		//添加Activity到堆栈 
		App.getIns().add(this); 

		et_password = (ClearEditText) findViewById(R.id.et_password_modify_password);		
		et_confirm = (ClearEditText) findViewById(R.id.et_confirm_modify_password);	
		btn_back=(Button) findViewById(R.id.btn_back_modify_password);
		btn_yes=(Button) findViewById(R.id.btn_yes_modify_password);
		pb_modify_password=(ProgressBar) findViewById(R.id.pb_modify_password);
		
		btn_back.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		
		// The saved login password is the old password the server is sent; it is read once here,
		// before any change.
		login=getSharedPreferences("login_info", Context.MODE_PRIVATE);
		oldPassword=login.getString("login_password", "");
		
		userinfo=this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		
		if(Constant.DEVELOP_FLG){
			url_modify_password = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=changePassword";
		}else{  
			url_modify_password = "http://app-server.example/index.php?m=Interface&a=changePassword";
		}
		
		et_password.requestFocus();
		
		// The keyboard is requested for the focused password field 300 ms later, from the Timer's
		// own thread rather than the main thread.
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  

		    public void run() {  
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.showSoftInput(et_password, 0);  
		    }  

		}, 300);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//结束Activity&从堆栈中移除
		App.getIns().remove(this); 
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_modify_password:
			finish();
			break;
		case R.id.btn_yes_modify_password:
			// Connectivity is checked before any field, so with no network only the connection
			// message is shown.
			if(NetWorkUtil.netWorkConnection(this)){
				password=et_password.getText().toString();
				confirm=et_confirm.getText().toString();
				// Checks run in order and stop at the first failure: empty, shorter than 6,
				// rejected by FormatCheckUtil.isValidPassword, empty confirmation, then mismatch.
				// Each failure shows its message and focuses the field to correct.
				if (password == null || "".equals(password)) {
					UndoBarController.show(ModifyPasswordActivity.this,Constant.NO_PASSWORD, this);
					et_password.requestFocus();
				} else if(password.length()<6){
					UndoBarController.show(ModifyPasswordActivity.this,Constant.PASSWORD_INCORRECT, this);
					et_password.requestFocus();
				}else if (!FormatCheckUtil.isValidPassword(password)) {
					UndoBarController.show(ModifyPasswordActivity.this,Constant.PASSWORD_INCORRECT, this);
					et_password.requestFocus();
				}else if (confirm == null || "".equals(confirm)) {
					UndoBarController.show(ModifyPasswordActivity.this,Constant.ENTER_PASSWORD_AGAIN, this);
					et_confirm.requestFocus();
				}else if(password!=confirm&&!password.equals(confirm)){
					UndoBarController.show(ModifyPasswordActivity.this,Constant.TWO_PASSWORD_NOT_SAME, this);
					et_confirm.requestFocus();
				} else {
					pb_modify_password.setVisibility(View.VISIBLE);
					// The button stays disabled while the request runs and is re-enabled by
					// mHandler, which blocks a second submission.
					btn_yes.setEnabled(false);
					passwordModifyThread();
				}
			}else{
				UndoBarController.show(ModifyPasswordActivity.this,Constant.CHECK_NETCONNECTION,this);
			}		
			break;
		default:
			break;
		}
	}	
		
	private void passwordModifyThread(){
		new Thread(new Runnable() {	
			private String result;
			
			@Override
			public void run() {
				try {			
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("member_id", member_id));
					parameters.add(new BasicNameValuePair("old", oldPassword));
					parameters.add(new BasicNameValuePair("new", password));
				
					String strResult=HttpUtil.post(Constant.TIME_OUT,Constant.TIME_OUT,url_modify_password, parameters);
					if(strResult!=null){
						log.i("return from server is "+strResult);
						// Only a "result" of "8" counts as success (message 1). Any other value, a
						// null response, or an exception from the post or the JSON parse sends
						// message 2.
						result = new JSONObject(strResult).getString("result");
						if (result.equals("8")) {										
							Message message=Message.obtain();
							message.what=1;
							mHandler.sendMessage(message);
						} else {
							Message message=Message.obtain();
							message.what=2;
							mHandler.sendMessage(message);	
						}
					}else{
						Message message=Message.obtain();
						message.what=2;
						mHandler.sendMessage(message);
					}							
				} catch (Exception e) {
					e.printStackTrace();
					Message message=Message.obtain();
					message.what=2;
					mHandler.sendMessage(message);	
				}								
			}
		}).start();		
	}
				
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * update the views on behalf of the worker thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// Saving the new password keeps "login_info" in step with the server before the
				// screen closes.
				login.edit().putString("login_password", password).commit();
				btn_yes.setEnabled(true);
				pb_modify_password.setVisibility(View.GONE);
				finish();
				break;
			case 2:
			// Every failure restores the button, hides the progress bar and shows the same network
			// message, whatever the cause.
			case 12:
    			btn_yes.setEnabled(true);
    			pb_modify_password.setVisibility(View.GONE);
    			UndoBarController.show(ModifyPasswordActivity.this,Constant.NETWORK_BAD,ModifyPasswordActivity.this);	
    			break;
			}
		}	
	};
	
}
