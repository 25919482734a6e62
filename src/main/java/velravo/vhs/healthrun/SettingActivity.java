/*
 * A settings screen that sends each row to a sub-screen or to a background task, and keeps the
 * voice switch in step with the user's summary row in the local database. The two network tasks
 * are a version check and a sync that uploads unsent sport records and then downloads cloud data.
 * Each runs on its own thread and reports back only through mHandler, whose message codes 1 to 5
 * choose the notice shown and close the loading dialog. The sync sets the app-wide synchronising
 * flag when it starts, and codes 4 and 5 are the only places in this class that clear it. The
 * member_id read from the user_info preferences keys every table query and request.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CheckIsDownloadUtil;
import velravo.vhs.healthrun.util.CloudUploadUtil;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.DownloadCloudDataUtil;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.widget.LoadingDialog;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,UndoBarController.UndoListener{
	
	private final static CommonLog log = LogFactory.createLog();
	
	private Button btn_back;
	private CheckBox cb_voice;
	private RelativeLayout layout_sport_alarm,layout_share,layout_version,layout_opinion,layout_product_introduce,layout_operating_guide,layout_download_data
							,layout_Alarm,layout_auth;
	private ProgressBar pb_check_version;
	private TextView tv_version;
	private LoadingDialog pd;
	private SharedPreferences userinfo;
	
	/**
	 * The worker threads write result, update_content and download_result, and mHandler reads
	 * update_content on the UI thread when it handles code 2.
	 */
	private String version,result,update_content,url_detectversion,url_checkIsDownload,url_downloadCloud;
	private String diaolg_content, dialog_title;
	private String download_result;
	/**
	 * Read from the summary row in onCreate and used here only for logging.
	 */
	private int action_times;
	
	private ActionLstTable actionListTable;
	private ActionSummaryTable actionSummaryTable;
	
	private String member_id;
	private String voice;
	private String uploadSportData_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		App.getIns().add(this);
		btn_back=(Button) findViewById(R.id.btn_back_setting);
		cb_voice=(CheckBox) findViewById(R.id.cb_voice_setting);
		layout_sport_alarm=(RelativeLayout) findViewById(R.id.layout_sport_alarm_setting);
		layout_share=(RelativeLayout) findViewById(R.id.layout_share_setting);
		layout_version=(RelativeLayout) findViewById(R.id.layout_version_setting);
		tv_version=(TextView) findViewById(R.id.tv_version_setting);
		layout_opinion=(RelativeLayout) findViewById(R.id.layout_opinion_setting);
		layout_product_introduce=(RelativeLayout) findViewById(R.id.layout_product_introduce_setting);
		layout_operating_guide=(RelativeLayout) findViewById(R.id.layout_operating_guide_setting);
		layout_download_data=(RelativeLayout) findViewById(R.id.layout_download_data_setting);
		pb_check_version=(ProgressBar) findViewById(R.id.pb_check_version_setting);
		
		layout_Alarm = (RelativeLayout) findViewById(R.id.layout_AlarmClocks_auth_setting);
		layout_Alarm.setOnClickListener(this);
		layout_auth = (RelativeLayout) findViewById(R.id.layout_operating_auth_setting);
		layout_auth.setOnClickListener(this);
		
		btn_back.setOnClickListener(this);
		layout_sport_alarm.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_version.setOnClickListener(this);
		layout_opinion.setOnClickListener(this);
		layout_product_introduce.setOnClickListener(this);
		layout_operating_guide.setOnClickListener(this);
		layout_download_data.setOnClickListener(this);
		// Both network tasks share this one loading dialog. Back can cancel it, but a touch
		// outside cannot, so a stray tap does not hide progress.
		pd=new LoadingDialog(this, "请稍等...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		
		//开发环境和正式环境
		if(Constant.DEVELOP_FLG == true)
		{
			// The endpoints are chosen once per onCreate from the build flag, and the worker
			// threads read these fields rather than constants.
			url_detectversion="http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=detectVersion";	
			url_checkIsDownload="http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=checkIsDownload";	
			url_downloadCloud="http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=downloadCloudData";	
			uploadSportData_url = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=uploadSportData";
		}
		else
		{
			url_detectversion="http://api.example/index.php?m=Interface&a=detectVersion";	
			url_checkIsDownload="http://api.example/index.php?m=Interface&a=checkIsDownload";	
			url_downloadCloud="http://api.example/index.php?m=Interface&a=downloadCloudData";	
			uploadSportData_url = "http://api.example/index.php?m=Interface&a=uploadSportData";
		}
		// The member_id taken here keys the summary query, the voice updates, the upload list and
		// every server request below.
		userinfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		version=App.getIns().getVersionName();
		tv_version.setText("v"+version);	
		//获取声音
		actionSummaryTable = new ActionSummaryTable(this);
		Summary summary = actionSummaryTable.queryData(member_id);
		voice=summary.getVoice();
		action_times = summary.getTimes();
		// A null voice, or any value other than "1", leaves the box unchecked.
		if(voice != null)
		{
			if(voice.equals("1"))
			{
				cb_voice.setChecked(true);
			}
			else
			{
				cb_voice.setChecked(false);
			}
		}
		else
		{
			cb_voice.setChecked(false);
		}
		// The listener is attached after the saved state has been applied. Attached earlier, the
		// setChecked calls above would fire it and write the same value back to the database.
		cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if(isChecked)
				{
					buttonView.setChecked(true);
					voice = "1";
					// The voice setting is stored as the string "1" or "0", matching the check
					// made in onCreate.
					actionSummaryTable.updateVoice(member_id,voice);
				}
				else
				{
					buttonView.setChecked(false);
					voice = "0";
					actionSummaryTable.updateVoice(member_id,voice);
				}
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the App.getIns().add(this) in onCreate, so the app's activity list does not
		// keep this finished screen.
		App.getIns().remove(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_setting://返回
			
			finish();			
			break;
			
		case R.id.layout_AlarmClocks_auth_setting:
			Intent intent_alarm = new Intent();
			intent_alarm.setClass(SettingActivity.this,AlarmClocksActivity.class);
			startActivity(intent_alarm);
			break;
			
		case R.id.layout_operating_auth_setting:	//授权管理
			Intent intent_auth = new Intent();
			intent_auth.setClass(SettingActivity.this,AuthPageActivity.class);
			startActivity(intent_auth);
			break;
			
		case R.id.layout_download_data_setting:
			log.i("action_times为"+action_times);
				// Sync path: the loading dialog is shown first, and only the handler's codes 4 and
				// 5 dismiss it.
				if(NetWorkUtil.netWorkConnection(SettingActivity.this) == true)
				{
					pd.show();
					// The flag lives on the App instance, so it outlasts this activity and blocks
					// a second sync while one is running.
					if(App.getIns().isInSynchronous() == false)
					{
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{
								try 
								{
									// The flag is set on the worker thread and stays set until
									// code 4 or 5 is handled on the UI thread.
									App.getIns().setIsInSynchronous(true);
									String result;
									actionListTable = new ActionLstTable(getApplicationContext());
									ArrayList<String> action_id_lst = new ArrayList<String>();
									// One-time correction: the preference is committed as true
									// before the work starts, so this branch runs at most once,
									// even if a later step fails. Locally pending IDs that the
									// server already has are marked uploaded, and the rest are
									// queued. Example: local pending {a, b, c} and server {b} mark
									// b as "1" and upload a and c.
									if(!userinfo.getBoolean("is_upload_correction", false))
									{
										userinfo.edit().putBoolean("is_upload_correction",true).commit();
										ArrayList<String> upload_lst=new ArrayList<String>();
										List<String> ids=getAlreadyUploadIds();
										ArrayList<String> queryUploadActionID=actionListTable.queryUploadActionID(member_id);
										for(String id:queryUploadActionID){
											if(ids.contains(id)){
												upload_lst.add(id);
											}else{
												action_id_lst.add(id);
											}
										}
										for(String id:upload_lst){
											actionListTable.updateUpload(id, "1");
										}
									}else{
										// On every later run, each locally pending ID is uploaded.
										action_id_lst = actionListTable.queryUploadActionID(member_id);
									}			
									log.i("action_id_lst.size()为"+action_id_lst.size());
									log.e("size = "+action_id_lst.size()+"当前的次数为：" + System.currentTimeMillis());
									if(action_id_lst.size() > 0)
									{
										for(int i = 0;i<action_id_lst.size();i++)
										{
											// Each record is posted on its own. Only a reply of
											// "8" marks it uploaded; a null or any other reply
											// leaves it pending for the next sync. The loop goes
											// on after a failure.
											result = CloudUploadUtil.sendDataByHttpClientPost(getApplicationContext(), uploadSportData_url, member_id, action_id_lst.get(i));
											if(result != null)
											{
												if(result.equals("8"))
												{
													log.i("result为"+result);
													//更新表中上传的标志位
													actionListTable.updateUpload(action_id_lst.get(i)+"", "1");
												}
												else
												{
													log.i("result为"+result);
												}
											}
											log.e("当前的次数为：" + i);
										}
									}
									
									log.e("当前的次数为：" + System.currentTimeMillis());
									
									// The loop asks the server again after each successful
									// download and stops only on "7", a null, or any other code.
									// Example: two batches on the server go check "8", download
									// "8", check "8", download "8", check "7", and the loop sends
									// message 5.
									while(true)
									{
										result = CheckIsDownloadUtil.checkIsDownload(url_checkIsDownload, member_id, getApplicationContext());
										log.e("result = "+result);
										// A null from the check call, for example when the request
										// fails, ends the sync as a failure.
										if(result == null)
										{	
											Message message = Message.obtain();
											message.what= 4;
											mHandler.sendMessage(message);
											break;
										}
										else if(result.equals("7"))
										{
											//没有数据下载
											Message message = Message.obtain();
											message.what= 5;
											mHandler.sendMessage(message);
											break;
										}
										else if(result.equals("8"))
										{	
											//有数据下载
											log.e("downloadCloudData start time = " + System.currentTimeMillis());
											// The result is kept in a field, but only the local
											// variable checks below decide what happens next.
											download_result = DownloadCloudDataUtil.downloadCloudData(getApplicationContext(), url_downloadCloud, member_id);
											log.e("downloadCloudData end time = " + System.currentTimeMillis());
											log.e("download_result = "+download_result);
											if(download_result == null)
											{
												Message message = Message.obtain();
												message.what= 4;
												mHandler.sendMessage(message);
												break;
											}
											else if(download_result.equals("8"))
											{
												// 下载成功，继续检查是否还有数据
											}
											else
											{
												Message message = Message.obtain();
												message.what= 4;
												mHandler.sendMessage(message);
												break;
											}
										}
										else
										{
											// Any check code other than "7" or "8" counts as a
											// failure.
											Message message = Message.obtain();
											message.what= 4;
											mHandler.sendMessage(message);
											break;
										}
									}	
								}
								catch (Exception e) 
								{
									// An exception also sends code 4, which clears the app-wide
									// flag, so an error does not leave sync locked for later
									// attempts.
									e.printStackTrace();
									Message message = Message.obtain();
									message.what= 4;
							    	mHandler.sendMessage(message);
								}
							}
						}).start();
					}
				}
				else
				{
					// With no connection, only a notice is shown: no dialog is opened and no
					// thread is started.
					UndoBarController.show(SettingActivity.this, Constant.CHECK_NETCONNECTION, this);
				}
				break;
				
			case R.id.layout_version_setting: //版本检测
				if(NetWorkUtil.netWorkConnection(SettingActivity.this) == true)
				{
					pd.show();
					// The dialog shown here is dismissed by the handler's code 1, 2 or 3.
					detectVersionThread();
				}
				else
				{
					UndoBarController.show(SettingActivity.this, Constant.CHECK_NETCONNECTION, this);
				}
				break;
				
			case R.id.layout_opinion_setting://意见反馈
				Intent intent_opinion=new Intent();
				intent_opinion.setClass(SettingActivity.this,FeedBackActivity.class);
				startActivity(intent_opinion);
				break;
				
			case R.id.layout_product_introduce_setting://产品介绍
				Intent intent_product_introduce=new Intent();
				intent_product_introduce.setClass(SettingActivity.this,ProductIntroduceActivity.class);
				startActivity(intent_product_introduce);
				break;
				
			case R.id.layout_operating_guide_setting://操作指南
				Intent intent_operating_guide=new Intent();
				intent_operating_guide.setClass(SettingActivity.this,UserGuideActivity.class);
				startActivity(intent_operating_guide);
				break;
		default:
			break;
		}

	}
	
	/**
	 * The notices give an undo action, but this screen does nothing with it.
	 */
	@Override
	public void onUndo(Parcelable token) {

	}
	
	/**
	 * Built while this activity is being constructed, on the main thread, so handleMessage runs on
	 * the UI thread. The worker threads can therefore show dialogs and notices only by sending a
	 * code here.
	 */
	private Handler mHandler=new Handler()
    {


		public void handleMessage(android.os.Message msg) 
        {
			super.handleMessage(msg);
			switch(msg.what) 
            {
				// Code 1 comes from the version check and shows the NEWVERSION_NOW notice.
				case 1:
					
					if(pd != null && pd.isShowing() == true)
					{
						pd.dismiss();
					}
					UndoBarController.show(SettingActivity.this, Constant.NEWVERSION_NOW, SettingActivity.this);
					break;
				case 2:
					
					if(pd != null && pd.isShowing() == true)
					{
						pd.dismiss();
					}
					// An empty or missing update text falls back to a generic title and
					// Constant.NOT_NEWVERSION. Either way, the positive button opens the download
					// page in a viewer.
					if(update_content != null && update_content.length() > 0)
					{
						dialog_title = "更新咯~";
						diaolg_content = update_content;
					}
					else
					{
						dialog_title = "提示";
						diaolg_content =  Constant.NOT_NEWVERSION;
					}
					new AlertDialog.Builder(SettingActivity.this)
					.setTitle(dialog_title)
					.setMessage(diaolg_content)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() 
		            {          	
						@Override
						public void onClick(DialogInterface dialog, int which) {
				            // ACTION_VIEW hands the address to whatever app handles it, usually a
				            // browser.
				            Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("http://downloads.example/vhealth"));
		                 startActivity(intent); 
						}
		            }) 
		            .setNegativeButton("以后再说",new DialogInterface.OnClickListener()
		            {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
		            .show();
					break;
				//网络异常
				case 3:
					
					// Code 3 comes only from the version check, so it does not touch the sync
					// flag.
					if(pd != null && pd.isShowing() == true)
					{
						pd.dismiss();
					}
					UndoBarController.show(SettingActivity.this, Constant.NETWORK_BAD, SettingActivity.this);
					break;
					
				// Code 4 means the sync failed. It clears the flag here, on the UI thread, after
				// the worker has stopped, so another sync can start.
				case 4:
					if(pd != null && pd.isShowing() == true)
					{
						pd.dismiss();
					}
					UndoBarController.show(SettingActivity.this, Constant.UPLOAD_DOWNLOAD_FAILED, SettingActivity.this);
					App.getIns().setIsInSynchronous(false);
					break;
					
				// Code 5 is sent when the server reports that nothing is left to download.
				case 5:
					if(pd != null && pd.isShowing() == true)
					{
						pd.dismiss();
					}
					UndoBarController.show(SettingActivity.this, Constant.UPLOAD_DOWNLOAD_SUCCESS, SettingActivity.this);
					App.getIns().setIsInSynchronous(false);
					break;
				default:
					break;
				
            }

        }
    };
    
    /**
     * Makes a blocking POST, so it is called only from the sync worker thread. It returns the IDs
     * under data.action_id when the result is "8", and an empty list for any other result or on a
     * JSON error. An empty list sends every pending record to upload.
     */
    private List<String> getAlreadyUploadIds(){
		List<String> list = new ArrayList<String>();
    	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    	parameters.add(new BasicNameValuePair("member_id", member_id));
    	String post = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT, "http://api.example/index.php?m=Interface&a=getUploadedActionId", parameters );
    	try {
			JSONObject object = new JSONObject(post);
			if("8".equals(object.getString("result"))){
				JSONArray jsonArray = object.getJSONObject("data").getJSONArray("action_id");
				for(int i = 0;i<jsonArray.length();i++){
					list.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    
    private void detectVersionThread()
    {
    	new Thread(new Runnable() 
    	{
			@Override
			public void run()
			{
				try
				{
					// The server decides from the device type and this app's version name which
					// result code to return.
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("device", "Android"));
					parameters.add(new BasicNameValuePair("version", version));
					String strResult=HttpUtil.post(
							Constant.TIME_OUT, Constant.TIME_OUT,
							url_detectversion, parameters);
					if(strResult != null)
					{
						log.i("return from server is "+strResult);
						JSONObject result_json=new JSONObject(strResult);
						result=result_json.getString("result");
						// Result "1" leads to code 1, "2" to code 2, and "9", a null reply or an
						// exception to code 3.
						if(result.equals("1"))
						{
							Message message = Message.obtain();
				            message.what= 1;
				            mHandler.sendMessage(message);
						}
						else if(result.equals("2"))
						{
							JSONObject data=result_json.getJSONObject("data");
							if(data.has("content"))
							{
								// update_content is written before the message is sent, so the
								// handler reads the new text when it shows the dialog.
								update_content=result_json.getJSONObject("data").getString("content");
							}
							else
							{
								update_content="";
							}
							Message message = Message.obtain();
				            message.what= 2;
				            mHandler.sendMessage(message);
						}
						else if(result.equals("9"))
						{
							Message message = Message.obtain();
				            message.what= 3;
				            mHandler.sendMessage(message);
						}
					}
					else
					{
						Message message = Message.obtain();
			            message.what= 3;
			            mHandler.sendMessage(message);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Message message = Message.obtain();
		            message.what= 3;
		            mHandler.sendMessage(message);
				}
			}
		}).start();
    }
}
