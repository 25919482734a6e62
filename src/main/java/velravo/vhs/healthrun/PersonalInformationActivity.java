/*
 * Edits the signed-in user's profile: onCreate loads stored values from the "user_info"
 * preferences into labelled rows, and each row is changed either through a popup that reports back
 * via mHandler or through a sub-activity whose reply arrives in onActivityResult. The portrait is
 * taken by camera or picked from storage, then cropped to a square file whose path is later
 * uploaded. Confirming validates the fields on the main thread and posts them with the photo from
 * a background thread, which turns the server's result code into a handler message. On success the
 * handler writes the profile back to preferences, seeds one summary row and one goal row whose
 * targets come from a BMR estimate, and moves on to SportTargetActivity. The organisation
 * hierarchy is fetched once at start into BranchList, and Threelinkage re-derives the nested
 * subbranch and department lists and the rank2/rank3/rank4 codes from the names currently shown.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.db.GoalHistoryTable;
import velravo.vhs.healthrun.entity.Branch;
import velravo.vhs.healthrun.entity.Department;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.entity.Subbranch;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.FileUtils;
import velravo.vhs.healthrun.util.HttpUtil;
import velravo.vhs.healthrun.util.ImageUtils;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.NetWorkUtil;
import velravo.vhs.healthrun.util.PhotoSavePathUtil;
import velravo.vhs.healthrun.util.StringUtils;
import velravo.vhs.healthrun.util.TimeUtil;
import velravo.vhs.healthrun.widget.SelectBirthdayPopupWindow;
import velravo.vhs.healthrun.widget.SelectGenderPopupWindow;
import velravo.vhs.healthrun.widget.SelectHeightPopupWindow;
import velravo.vhs.healthrun.widget.SelectHierarchyPopupWindow;
import velravo.vhs.healthrun.widget.SelectWeightPopupWindow;
import velravo.vhs.healthrun.widget.SelectbranchPopupWindow;
import velravo.vhs.healthrun.widget.SelectdepartmentPopupWindow;
import velravo.vhs.healthrun.widget.SelectsubbranchPopupWindow;
import velravo.vhs.vhealth.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every row and as the undo listener passed to each
 * UndoBarController message.
 */
public class PersonalInformationActivity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {

	private final static CommonLog log = LogFactory.createLog();

	private RelativeLayout layout_head_portrait;

	private ImageView iv_head_portrait;

	private RelativeLayout layout_nickname;

	private RelativeLayout layout_phone_number;

	private RelativeLayout layout_emailaddress;

	private RelativeLayout layout_gender;

	private RelativeLayout layout_height;

	private RelativeLayout layout_weight;

	private RelativeLayout layout_date_of_birth;

	private RelativeLayout layout_signature;

	private Button btn_modify;

	private ProgressBar pb_modify;

	private TextView tv_nickname;

	private TextView tv_phone_number;

	private TextView tv_emailaddress;

	private TextView tv_gender;

	private TextView tv_height;

	private TextView tv_weight;

	private TextView tv_date_of_birth;

	private TextView tv_BMI;

	private TextView tv_signature;

	/**
	 * Written by both background threads from the server's "result" field, so it holds whichever
	 * response parsed last.
	 */
	private String result;

	/**
	 * Submitted in place of the nickname row for user_type "4", whose nickname row is hidden.
	 */
	private String nickname_from_sharedpreferences;

	private String nickname = "";

	/**
	 * Holds "1" when the gender text is exactly "男" and "2" for any other text, including empty.
	 */
	private String sex;

	private String height;

	private String weight;

	private String birth;

	private String sign;

	private String mobile;

	private String email;
	
	/**
	 * Shared by the BMI updates in handler cases 6 and 7 and the BMR calculation in case 3; each
	 * of those reassigns it before use.
	 */
	private int height_number;
	
	private float weight_number;
	
	private SelectBirthdayPopupWindow popwindow_selectbirthday;

	private SelectGenderPopupWindow popwindow_selectgender;

	private SelectHeightPopupWindow popwindow_selectheight;

	private SelectWeightPopupWindow popwindow_selectweight;

	private GoalHistoryTable goalHistoryTable;

	private DecimalFormat df_one;

	private ActionSummaryTable actionSummaryTable;

	private TextView tv_branch;

	private TextView tv_hierarchy;

	private String department;

	private String branch;

	/**
	 * Organisation level text; an empty value blocks submission for users other than type "4", and
	 * handler case 11 replaces it.
	 */
	private String level = "";

	private String member_id;

	/**
	 * Per-member folder under the external "VHealth/" directory, built as path + member_id +
	 * "/portrait/".
	 */
	private String portrait_path;
	
	/**
	 * Set whenever a camera or crop target file is prepared; a non-null value makes the upload
	 * attach that file as "photo".
	 */
	private String portrait_picture_path;

	/**
	 * Filled from the server's "photo" field on a successful save and stored in preferences by
	 * handler case 3.
	 */
	private String photo;
	
	/** 设备文件夹路径 */
	private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VHealth/";
	/** 头像文件 */
	private File protraitFile;
	/** 意图请求码 */
	/** 拍照 */
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	/**
	 * Request code of the crop activity; its result carries the cropped bitmap in the "data"
	 * extra.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	/**
	 * Request code of the gallery picker; its result Uri is passed on to the crop step.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	/** 剪切尺寸 */
	private static final int CROP = 200;
	/** 修改昵称 */
	public static final int MODIFY_NICKNAME = 3;
	
	/**
	 * Request codes for the email, phone and signature editors; each reply is read in the matching
	 * onActivityResult case.
	 */
	public static final int MODIFY_EMAILADDRESS = 4;
	
	public static final int MODIFY_PHONENUMBER = 5;
	
	public static final int MODIFY_SIGNATURE = 6;

	
	private String url_modify_information;

	/**
	 * Goal targets computed in handler case 3 from weight, height, age and sex and stored in the
	 * goal row.
	 */
	private int step;

	private int BMR;

	private int calorie;

	private float distance;

	private float BMI;

	private String BMI_health;

	private String company_name;

	/**
	 * A value of "4" hides the nickname and organisation rows and skips their checks and storage.
	 */
	private String user_type;

	private SharedPreferences userinfo;

	private LinearLayout layout_company;

	private RelativeLayout layout_company2;

	private TextView tv_branch_name;

	private TextView tv_company_name;

	private RelativeLayout layout_company3;

	private RelativeLayout layout_company4;

	private RelativeLayout layout_company5;

	private String subbranch_name;

	private String department_name;

	private TextView tv_subbranch_name;

	private TextView tv_subbranch;

	private TextView tv_department_name;

	private TextView tv_department;

	private String subbranch;

	/**
	 * Index 0 is a blank placeholder added before the server's entries, so a list holding real
	 * choices has more than one item.
	 */
	List<Branch> BranchList;

	List<Subbranch> SubbranchList;

	List<Department> DepartmentList;

	private SelectbranchPopupWindow popwindow_selectbranch;

	private SelectsubbranchPopupWindow popwindow_selectsubbranch;

	private SelectdepartmentPopupWindow popwindow_selectdepartment;

	View view_branch;
	View view_subbranch;
	View view_depament;
	/**
	 * Set by handler cases 12 to 14; when true, confirming rebuilds rank from the three codes
	 * found by Threelinkage.
	 */
	boolean rank_changed = false;
	
	private SelectHierarchyPopupWindow popwindow_selecthierarchy;

	/**
	 * Sent as "hw_chg" and set to "1" on every submission.
	 */
	private String hw_chg;

	/**
	 * Concatenated organisation code, loaded from preferences and replaced by rank2+rank3+rank4
	 * after any organisation change.
	 */
	private String rank = "";
	
	private String rank2 = "";
	
	private String rank3 = "";
	
	private String rank4 = "";
	
	private String rankt = "";
	
	private String branch_name;

	/**
	 * Default birthday shown until the user picks one: the current year minus 30 followed by the
	 * rest of today's date string.
	 */
	private String date_of_birth;

	private int age;

	private String url_modify_architecture;

	private View view_nickname_divider_personal_information;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		// Registers this activity with the app-wide holder; onDestroy removes it again, so the two
		// calls stay paired.
		App.getIns().add(this);

		BranchList = new ArrayList<Branch>();
		SubbranchList = new ArrayList<Subbranch>();
		DepartmentList = new ArrayList<Department>();
		
		view_branch =this.findViewById(R.id.view_change_passowrd_modify_zhihang);
		view_subbranch =this.findViewById(R.id.view_change_passowrd_modify_bumen);
		view_depament =this.findViewById(R.id.view_change_passowrd_modify_cengji);
		
		// One decimal place, so a BMI of 24.221453 is shown as "24.2".
		df_one = new DecimalFormat("0.0");
		// 初始化控件
		layout_head_portrait = (RelativeLayout) findViewById(R.id.layout_head_portrait_personal_information);
		iv_head_portrait = (ImageView) findViewById(R.id.iv_head_portrait_personal_information);
		layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname_personal_information);
		layout_phone_number = (RelativeLayout) findViewById(R.id.layout_phone_number_personal_information);
		layout_emailaddress = (RelativeLayout) findViewById(R.id.layout_emailaddress_personal_information);
		layout_gender = (RelativeLayout) findViewById(R.id.layout_gender_personal_information);
		layout_height = (RelativeLayout) findViewById(R.id.layout_height_personal_information);
		layout_weight = (RelativeLayout) findViewById(R.id.layout_weight_personal_information);
		layout_date_of_birth = (RelativeLayout) findViewById(R.id.layout_date_of_birth_personal_information);
		layout_signature = (RelativeLayout) findViewById(R.id.layout_signature_personal_information);
		
		layout_company = (LinearLayout) findViewById(R.id.layout_memebe_modify_personal_company_visibility);
		layout_company2 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company2);
		layout_company3 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company3);
		layout_company4 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company4);
		layout_company5 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company5);
		
		
		btn_modify = (Button) findViewById(R.id.btn_yes_personal_information);
		pb_modify = (ProgressBar) findViewById(R.id.pb_personal_information);
		
		view_nickname_divider_personal_information = findViewById(R.id.view_nickname_divider_personal_information);
		// 设置监听
		btn_modify.setOnClickListener(this);
		layout_head_portrait.setOnClickListener(this);
		iv_head_portrait.setOnClickListener(this);
		layout_nickname.setOnClickListener(this);
		layout_phone_number.setOnClickListener(this);
		layout_emailaddress.setOnClickListener(this);
		layout_gender.setOnClickListener(this);
		layout_height.setOnClickListener(this);
		layout_weight.setOnClickListener(this);
		layout_date_of_birth.setOnClickListener(this);
		layout_signature.setOnClickListener(this);
		
		
		tv_nickname = (TextView) findViewById(R.id.tv_nickname_personal_information);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number_personal_information);
		tv_emailaddress = (TextView) findViewById(R.id.tv_emailaddress_personal_information);
		tv_gender = (TextView) findViewById(R.id.tv_gender_personal_information);
		tv_height = (TextView) findViewById(R.id.tv_height_personal_information);
		tv_weight = (TextView) findViewById(R.id.tv_weight_personal_information);
		tv_date_of_birth = (TextView) findViewById(R.id.tv_date_of_birth_personal_information);
		tv_BMI = (TextView) findViewById(R.id.tv_BMI_personal_information);
		tv_signature = (TextView) findViewById(R.id.tv_signature_personal_information);
		
		tv_branch = (TextView) findViewById(R.id.text_memeber_id_modify_company_left2);//分公司cd
		tv_branch_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right2);//分公司
		
		tv_company_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right1);//公司
	
		tv_hierarchy = (TextView) findViewById(R.id.text_memeber_id_modify_company_right5);//层级
		tv_subbranch = (TextView) findViewById(R.id.text_memeber_id_modify_company_left3);//事业部cd
		tv_subbranch_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right3);//事业部
		
		tv_department = (TextView) findViewById(R.id.text_memeber_id_modify_company_left4);//课cd
		tv_department_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right4);//课
		
		// 不允许修改组织时隐藏选择箭头，不响应点击
		if(!Constant.MODIFY_LEVEL){
			// Only the arrows of the branch, subbranch and department rows are hidden, and those
			// rows get no click listener, while the hierarchy row stays clickable in both cases.
			findViewById(R.id.text_memeber_id_modify_company_iv2).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv3).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv4).setVisibility(View.INVISIBLE);
		}else{
			layout_company2.setOnClickListener(this);
			layout_company3.setOnClickListener(this);
			layout_company4.setOnClickListener(this);
		}
		layout_company5.setOnClickListener(this);
		
		// 默认生日为30年前的今天
		int year_temp = Integer.valueOf(TimeUtil.getStringNowYear()).intValue() - 30;
		
		// Keeps characters 4 to 9 of the current date string, that is everything after a
		// four-character year, so the result reads as the same day 30 years back.
		String date_temp =TimeUtil.getStringNowDate().substring(4, 10);
		
		date_of_birth = year_temp + date_temp ;
		
		tv_date_of_birth.setText(date_of_birth);

		// Default BMI until height or weight is chosen; 24.221453 lies in the 24.0 to 27.0 band,
		// so the label shown is "偏胖".
		BMI = 24.221453f;
		BMI_health = get_BMI_health_text(BMI);
		tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
		
		
		getIntent();
		// All profile and organisation values come from the private "user_info" preferences, with
		// "" when a key is absent.
		userinfo = getSharedPreferences("user_info", MODE_PRIVATE);
		member_id = userinfo.getString("member_id", "");
		user_type = userinfo.getString("user_type", "");
		nickname_from_sharedpreferences = userinfo.getString("nickname", "");
		
		branch = userinfo.getString("rank2", "");//get分公司cd
		branch_name = userinfo.getString("rank2_name", "");//get分公司
		
		subbranch = userinfo.getString("rank3", "");//get事业部cd
		subbranch_name = userinfo.getString("rank3_name", "");//get事业部
		
		department = userinfo.getString("rank4", "");
		department_name = userinfo.getString("rank4_name", "");
	
		company_name = userinfo.getString("company_name", "");//公司名称
		rank = userinfo.getString("rank", "");
		
		level = userinfo.getString("level", "");//得到层级
		tv_hierarchy.setText(level);
		rankt=level;
		
		// The three checks cascade: an empty branch code hides rows 2 to 4, an empty subbranch
		// code hides rows 3 and 4, and an empty department code hides row 4 alone.
		if(branch.length() == 0){//如果在分公司这一级截止
			layout_company2.setVisibility(View.GONE);
			layout_company3.setVisibility(View.GONE);
			layout_company4.setVisibility(View.GONE);
		}
		if(subbranch.length() == 0){//如果在事业部这一级截止
			layout_company3.setVisibility(View.GONE);
			layout_company4.setVisibility(View.GONE);
		}
		if(department.length() == 0){           //如果在课这一级截止
			layout_company4.setVisibility(View.GONE);
		}
	
		// For user_type "4" the nickname row, its divider and the whole organisation block are
		// hidden, and the code and name views are left unset.
		if(user_type.equals("4")){
			layout_nickname.setVisibility(View.GONE);
			view_nickname_divider_personal_information.setVisibility(View.GONE);
			layout_company.setVisibility(View.GONE);
		}else{
			layout_company.setVisibility(View.VISIBLE);
			tv_company_name.setText(company_name);
			tv_branch.setText(branch);//分公司cd
			tv_branch_name.setText(branch_name);//分公司
			
			tv_subbranch.setText(subbranch);//事业部cd
			tv_subbranch_name.setText(subbranch_name);//事业部
			
			tv_department.setText(department);//课cd
			tv_department_name.setText(department_name);//课
			
			tv_hierarchy.setText(level);//层级
		}
		
		// Both the camera file and the crop file are written into this folder.
		portrait_path = path + member_id +"/portrait/";
		
		// The build flag picks which server host both endpoints use.
		if (Constant.DEVELOP_FLG) {
			url_modify_information = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=modifyInformation";
			url_modify_architecture = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getCompanyArchitecture";
		} else {
			url_modify_information = "http://app-server.example/index.php?m=Interface&a=modifyInformation";
			url_modify_architecture = "http://app-server.example/index.php?m=Interface&a=getCompanyArchitecture";
		}
		// Starts the organisation fetch at once; BranchList is filled from the background thread
		// when the reply arrives.
		architectureThread();//取组织结构列表
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	

	/**
	 * Maps a BMI to a label with half-open bands: below 18.5, 18.5 to under 24, 24 to under 27, 27
	 * to under 30, 30 to under 35, and 35 or more. For example 27.7 gives "轻度肥胖". A NaN value
	 * fails every comparison and keeps the initial "正常".
	 */
	private String get_BMI_health_text(float BMI_value) {

		String BMI_health_text = "正常";

		if (BMI_value < 18.5) {
			BMI_health_text = "偏瘦";
		} else if (BMI_value >= 18.5 && BMI_value < 24.0f) {
			BMI_health_text = "正常";
		} else if (BMI_value >= 24.0f && BMI_value < 27.0f) {
			BMI_health_text = "偏胖";
		} else if (BMI_value >= 27.0f && BMI_value < 30.0f) {
			BMI_health_text = "轻度肥胖";
		} else if (BMI_value >= 30.0f && BMI_value < 35.0f) {
			BMI_health_text = "中度肥胖";
		} else if (BMI_value >= 35.0f) {
			BMI_health_text = "重度肥胖";
		}
		return BMI_health_text;
	}

	/**
	 * 点击处理
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_head_portrait_personal_information:
			// The order of these two items fixes the indices imageChooseItem tests: 0 starts the
			// camera and 1 starts the gallery.
			CharSequence[] items = { "拍照", "选择本地图片" };
			imageChooseItem(items);
			break;
		case R.id.iv_head_portrait_personal_information:
			if(portrait_picture_path != null || !iv_head_portrait.equals("")){
				// Opens ShowPictureActivity with the current portrait path under "picture_path";
				// the path is null until a camera or crop file has been prepared.
				Intent intent_portrait = new Intent();
				intent_portrait.putExtra("picture_path", portrait_picture_path);
				intent_portrait.setClass(PersonalInformationActivity.this, ShowPictureActivity.class);
				startActivity(intent_portrait);
			}
			break;
		case R.id.layout_nickname_personal_information:
				// The current text is handed to the editor, and its reply comes back in
				// onActivityResult under MODIFY_NICKNAME.
				Intent intent_nickname = new Intent();
				if(tv_nickname.getText() != null){
					intent_nickname.putExtra("nickname", tv_nickname.getText().toString());
				}
				intent_nickname.setClass(PersonalInformationActivity.this, ModifyNicknameActivity.class);
				startActivityForResult(intent_nickname, MODIFY_NICKNAME);

			break;
		case R.id.layout_phone_number_personal_information:
			Intent intent_phone_number = new Intent();
			if(tv_phone_number.getText() != null){
				intent_phone_number.putExtra("phonenumber", tv_phone_number.getText().toString());
			}
			intent_phone_number.setClass(PersonalInformationActivity.this, ModifyPhoneNumberActivity.class);
			startActivityForResult(intent_phone_number, MODIFY_PHONENUMBER);
			break;
		case R.id.layout_emailaddress_personal_information:
			Intent intent_emailaddress = new Intent();
			if(tv_emailaddress.getText() != null){
				intent_emailaddress.putExtra("emailaddress", tv_emailaddress.getText().toString());
			}
			intent_emailaddress.setClass(PersonalInformationActivity.this, ModifyEmailAddressActivity.class);
			startActivityForResult(intent_emailaddress, MODIFY_EMAILADDRESS);
			break;
		case R.id.layout_gender_personal_information:
			// Each selector popup is built with the current text as its start value and with
			// mHandler; the handler cases 5 to 8 read the chosen value back from the message
			// bundle.
			popwindow_selectgender = new SelectGenderPopupWindow(
					PersonalInformationActivity.this, tv_gender.getText()
							.toString().trim(), mHandler);
			popwindow_selectgender
					.showAtLocation(
							(View) PersonalInformationActivity.this
									.findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_height_personal_information:
			popwindow_selectheight = new SelectHeightPopupWindow(
					PersonalInformationActivity.this, tv_height.getText()
							.toString().trim(), mHandler);
			popwindow_selectheight
					.showAtLocation(
							(View) PersonalInformationActivity.this
									.findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_weight_personal_information:
			popwindow_selectweight = new SelectWeightPopupWindow(
					PersonalInformationActivity.this, tv_weight.getText()
							.toString().trim(), mHandler);
			popwindow_selectweight
					.showAtLocation(
							(View) PersonalInformationActivity.this
									.findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_date_of_birth_personal_information:
			popwindow_selectbirthday = new SelectBirthdayPopupWindow(
					PersonalInformationActivity.this, tv_date_of_birth
							.getText().toString().trim(), mHandler);
			popwindow_selectbirthday
					.showAtLocation(
							(View) PersonalInformationActivity.this
									.findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_signature_personal_information:
			Intent intent_signature = new Intent();
			if(tv_signature.getText() != null){
				intent_signature.putExtra("signature", tv_signature.getText().toString());
			}
			intent_signature.setClass(PersonalInformationActivity.this, ModifySignatureActivity.class);
			startActivityForResult(intent_signature, MODIFY_SIGNATURE);
			break;
		case R.id.layout_memebe_modify_personal_company2:
			// More than one item is required because index 0 is the blank placeholder; with only
			// the placeholder, or an empty list, tapping does nothing. The placeholder's empty
			// name is still offered as the first choice.
			if(BranchList.size()>1){
			String[] branchValues = new String[BranchList.size()];
			for(int i=0 ;i < BranchList.size();i++){
				
				branchValues[i] = BranchList.get(i).getRank2_name().toString();
			}
				
			popwindow_selectbranch = new SelectbranchPopupWindow(
					PersonalInformationActivity.this, branchValues, mHandler);
			popwindow_selectbranch.showAtLocation
			((View) PersonalInformationActivity.this.findViewById(R.id.root_personal_information),
					 Gravity.BOTTOM, 0, 0);
			}
			
			break;
			
			
		case R.id.layout_memebe_modify_personal_company3://事业部
			
			// Opens only once a branch name is shown; Threelinkage first rebuilds SubbranchList
			// from the shown branch's nested data so the popup lists that branch's subbranches.
			if(tv_branch_name.getText().length()>0 && !tv_branch_name.getText().equals("")){
				Threelinkage();
				if(SubbranchList.size() > 1){
					String[] SubbranchValues = new String[SubbranchList.size()];
					for(int i=0 ;i < SubbranchList.size();i++){
						
						SubbranchValues[i] = SubbranchList.get(i).getRank3_name().toString();
					}
						
					popwindow_selectsubbranch = new SelectsubbranchPopupWindow(
							PersonalInformationActivity.this, SubbranchValues, mHandler);
					popwindow_selectsubbranch.showAtLocation
					((View) PersonalInformationActivity.this.findViewById(R.id.root_personal_information),
							 Gravity.BOTTOM, 0, 0);
				}}
			
			break;
			
		case R.id.layout_memebe_modify_personal_company4://课
			
			// Same pattern one level down: a subbranch must be shown, and Threelinkage rebuilds
			// DepartmentList from it before the popup opens.
			if(tv_subbranch_name.getText().length()>0 && !tv_subbranch_name.getText().equals("")){
				Threelinkage();
				if(DepartmentList.size() > 1){
					String[] departmentValues = new String[DepartmentList.size()];
					for(int i=0 ;i < DepartmentList.size();i++){
						
						departmentValues [i] = DepartmentList.get(i).getRank4_name().toString();
					}
						
					popwindow_selectdepartment = new SelectdepartmentPopupWindow(
							PersonalInformationActivity.this, departmentValues, mHandler);
					popwindow_selectdepartment.showAtLocation
					((View) PersonalInformationActivity.this.findViewById(R.id.root_personal_information),
							 Gravity.BOTTOM, 0, 0);}
			}
			break;
			
		case R.id.layout_memebe_modify_personal_company5://层级
				// The hierarchy popup returns through handler case 11, which also updates level.
				popwindow_selecthierarchy = new SelectHierarchyPopupWindow(
					PersonalInformationActivity.this, tv_hierarchy
							.getText().toString().trim(), mHandler);
				popwindow_selecthierarchy
					.showAtLocation(
							(View) PersonalInformationActivity.this
									.findViewById(R.id.root_personal_information),
							Gravity.BOTTOM, 0, 0);
					break;
			
		case R.id.btn_yes_personal_information:
			// After any organisation change the submitted rank is the three codes joined, e.g.
			// "A1" + "B2" + "" gives "A1B2"; otherwise the stored rank is sent unchanged.
			if (rank_changed) {
				rank = rank2+rank3+rank4;
			
			}
			
			// Without a connection nothing is validated or sent and only the network message is
			// shown.
			if(NetWorkUtil.netWorkConnection(PersonalInformationActivity.this)){
				if(!user_type.equals("4")){
					nickname = tv_nickname.getText().toString();
					if(nickname != null && !nickname.equals("")){
						// The limit counts bytes in the platform default charset, which on Android
						// is UTF-8: "abc" is 3 bytes and is rejected, while two Chinese characters
						// are 6 bytes and pass.
						if(nickname.getBytes().length >= 4 && nickname.getBytes().length <= 30){
						 
							if(tv_gender.getText().toString().trim().equals("男")){
								sex = "1";
							}else{
								sex = "2";
							}
							
								// An empty level stops the save with a message; height, weight and
								// the other fields are read only after this check passes.
								if(level.getBytes().length == 0){
									UndoBarController.show(PersonalInformationActivity.this, Constant.CHECK_LEVEL_INFO, PersonalInformationActivity.this);
									
								}else{
								
									height = tv_height.getText().toString().trim();
									weight = tv_weight.getText().toString().trim();
									birth = tv_date_of_birth.getText().toString().trim();
									sign = tv_signature.getText().toString();
									mobile = tv_phone_number.getText().toString().trim();
									email = tv_emailaddress.getText().toString().trim();
									hw_chg = "1";
									
									// The spinner shows and the button is disabled until the
									// handler receives one of messages 1, 2, 3, 4 or 10, each of
									// which re-enables it, so a second submit cannot start
									// meanwhile.
									pb_modify.setVisibility(ProgressBar.VISIBLE);
									btn_modify.setEnabled(false);
									ModifyPersonalInformationThread();
								
								}
								
							
						}else{
							UndoBarController.show(PersonalInformationActivity.this, Constant.NICKNAME_WRONG_FORMAT, PersonalInformationActivity.this);
						}
					}else{
						UndoBarController.show(PersonalInformationActivity.this, Constant.NO_NICKNAME, PersonalInformationActivity.this);
					}
				}else{
					
					// User type "4" skips the nickname and level checks and submits the nickname
					// stored in preferences.
					nickname = nickname_from_sharedpreferences;
					 
						if(tv_gender.getText().toString().trim().equals("男")){
							sex = "1";
						}else{
							sex = "2";
						}
						
					
						height = tv_height.getText().toString().trim();
						weight = tv_weight.getText().toString().trim();
						birth = tv_date_of_birth.getText().toString().trim();
						sign = tv_signature.getText().toString();
						mobile = tv_phone_number.getText().toString().trim();
						email = tv_emailaddress.getText().toString().trim();
						hw_chg = "1";
					
						pb_modify.setVisibility(ProgressBar.VISIBLE);
						btn_modify.setEnabled(false);
						
						ModifyPersonalInformationThread();

				}
				
			}else{
				UndoBarController.show(PersonalInformationActivity.this, Constant.CHECK_NETCONNECTION, PersonalInformationActivity.this);
			}
			break;
		}
	}

	/**
	 * Created on the main thread, so every message, including those posted by the background
	 * threads, is handled on the UI thread. Cases 1, 2, 4 and 10 are save failures, 3 is save
	 * success, 5 to 8 and 11 to 14 are values chosen in popups.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 1 means the server reported the email address as taken; case 2 the phone
			// number.
			case 1:
				pb_modify.setVisibility(ProgressBar.GONE);
				btn_modify.setEnabled(true);
				UndoBarController.show(PersonalInformationActivity.this, Constant.EMAIL_ADDRESS_USED, PersonalInformationActivity.this);
				break;
			case 2:
				pb_modify.setVisibility(ProgressBar.GONE);
				btn_modify.setEnabled(true);
				UndoBarController.show(PersonalInformationActivity.this, Constant.PHONE_NUMBER_USED, PersonalInformationActivity.this);
				break;
			// Case 3 runs only after the server returned result "8", so the values written below
			// are the ones just accepted.
			case 3:
				// 保存个人信息并初始化汇总和目标数据
			SharedPreferences userinfo = getSharedPreferences("user_info",
			MODE_PRIVATE);
			SharedPreferences.Editor userinfo_editor = userinfo.edit();
			// Nickname, level, organisation names and rank are stored only for users other than
			// type "4", matching the rows they can edit.
			if(!user_type.equals("4")){
			userinfo_editor.putString("nickname", nickname);
			userinfo_editor.putString("level", level);
			
			userinfo_editor.putString("rank2_name", branch_name);//得到分公司
			userinfo_editor.putString("rank3_name", subbranch_name);//得到事业部
			userinfo_editor.putString("rank4_name", department_name);//得到课
			
			userinfo_editor.putString("rank", rank);
	    	}
		    userinfo_editor.putString("photo", photo);
		    userinfo_editor.putString("sex", sex);
		    userinfo_editor.putString("height", height);
		    userinfo_editor.putString("weight", weight);
		    userinfo_editor.putString("birth", birth);
		    userinfo_editor.putString("sign", sign);
		    userinfo_editor.putString("mobile", mobile);
		    userinfo_editor.putString("email", email);
		    // commit writes synchronously, so the preferences are saved before the next screen
		    // starts.
		    userinfo_editor.commit();
			actionSummaryTable = new ActionSummaryTable(
					PersonalInformationActivity.this);
			
				// Seeds the member's summary row with rank 1, zero counters and voice "1".
				Summary summary = new Summary();
				summary.setMember_id(member_id);
				summary.setRank(1);
				summary.setScore(0);
				summary.setExperience(0);
				summary.setHonor_num(0);;
				summary.setHonor_action_times("00000000");
				summary.setHonor_action_distance("000000000");
				summary.setDistance(0f);
				summary.setSeconds(0);
				summary.setCalorie(0);
				summary.setStep(0);
				summary.setTimes(0);
				summary.setVoice("1");
				actionSummaryTable.addData(summary);
				
				goalHistoryTable = new GoalHistoryTable(
						PersonalInformationActivity.this);
				Goal goal = new Goal();
				// The goal row is dated today and uses mode "1".
				goal.setYmd(TimeUtil.getStringNowDate());
				goal.setMember_id(member_id);
				goal.setMode("1");
				
				
				// Age is the current year minus the first four characters of the birth text, so a
				// birth year 30 below the current one gives 30 regardless of month and day.
				age = Integer.valueOf(TimeUtil.getStringNowYear()).intValue()  - Integer.valueOf(birth.substring(0, 4)).intValue();
			    // Height must be whole-number text such as "170"; weight may have decimals such as
			    // "70.5".
			    weight_number= Float.valueOf(weight);
			    height_number=Integer.valueOf(height);
			    if(sex.equals("1")){
			    	// Worked example for weight 70, height 170, age 30: 13.7*70 + 5*170 - 6.8*30 +
			    	// 66 = 959 + 850 - 204 + 66 = 1671, truncated to an int.
			    	BMR = (int) (13.7 * weight_number+ 5 * height_number  - 6.8 * age + 66);
			    	
			    	log.i("TimeUtil.getStringNowYear()为"+TimeUtil.getStringNowYear());
				    log.i("birth为"+birth);
			    	log.i("weight_number为"+weight_number);
			    	log.i("height_number为"+height_number);
			    	log.i("age为"+age);
			    	log.i("BMR为"+BMR);
			    	
			    	
			    }else{
			    	// The same inputs here give 9.6*70 + 1.8*170 - 4.7*30 + 655 = 672 + 306 - 141
			    	// + 655 = 1492.
			    	BMR = (int) (9.6 * weight_number+ 1.8 * height_number  - 4.7 * age + 655);
			    	log.i("TimeUtil.getStringNowYear()为"+TimeUtil.getStringNowYear());
				    log.i("birth为"+birth);
			    	log.i("weight_number为"+weight_number);
			    	log.i("height_number为"+height_number);
			    	log.i("age为"+age);
			    	log.i("BMR为"+BMR);
			    	
			    
			    }
				
				// With weight 70 and BMR 1671 this is 2100 - 1838.1 = 261.9, truncated to 261; any
				// result under 100 is raised to 100, e.g. weight 50 with BMR 1397 gives -36 and
				// becomes 100.
				calorie = (int) (30 * weight_number - BMR * 1.1);
				if(calorie < 100){
					calorie = 100;
				}
				// calorie is an int divided by a double, so the division is in floating point: 261
				// / (1671*0.038) = 261 / 63.498 ≈ 4.1104, rounded half-up to 4.11.
				BigDecimal distance_b = new BigDecimal(
						calorie/(BMR * 0.038));
				distance = distance_b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				// 230000 * calorie is int arithmetic and stays in range while calorie is below
				// 9337; for the example, 60030000 / (1671*170*0.042 = 11930.94) ≈ 5031.5,
				// truncated to 5031.
				step = (int) (230000 * calorie / (BMR * height_number * 0.042));
				goal.setCalorie(calorie);
				goal.setDistance(distance);
				goal.setStep(step);
				
				goal.setSlim_month(0);
				goal.setSlim_weight(0);
				goalHistoryTable.addData(goal);

				// Restores the button before leaving, then finishes so this screen is not kept on
				// the back stack behind SportTargetActivity.
				pb_modify.setVisibility(ProgressBar.GONE);
				btn_modify.setEnabled(true);
				Intent intent_login = new Intent();
				intent_login.putExtra("isFromPersonalInformation", 1);
				intent_login.setClass(PersonalInformationActivity.this, SportTargetActivity.class);
				startActivity(intent_login);
				finish();
				break;
			// Case 4 covers a null server reply, an unknown result code, any exception in the save
			// thread, and a null reply to the organisation fetch.
			case 4:
				pb_modify.setVisibility(ProgressBar.GONE);
				btn_modify.setEnabled(true);
				UndoBarController.show(PersonalInformationActivity.this, Constant.NETWORK_BAD, PersonalInformationActivity.this);
				break;
				
			case 5:
				tv_gender.setText(msg.getData().getString("gender"));
				
				break;
				
			// BMI = weight*10000/height²: with weight 70 and a new height of 175, 700000/30625 ≈
			// 22.86, shown as "22.9(正常)". An empty weight text falls back to 70.
			case 6:
				tv_height.setText(msg.getData().getString("height"));
				if(tv_weight.getText().toString() != null && tv_weight.getText().toString().length() > 0){
					weight_number = Float.valueOf(tv_weight.getText().toString());
				}else{
					weight_number = 70;
				}
			    height_number = Integer.valueOf(msg.getData().getString("height"));
			    BMI = (weight_number * 10000.0f) / (height_number * height_number);
			
			    BMI_health = get_BMI_health_text(BMI);
			    
			    tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
				break;
				
			case 7:
				// The new weight is combined with the shown height, or 170 if empty: 80 with 170
				// gives 800000/28900 ≈ 27.68, shown as "27.7(轻度肥胖)".
				tv_weight.setText(msg.getData().getString("weight"));
			    weight_number = Float.valueOf(msg.getData().getString("weight"));
				if(tv_height.getText().toString() != null && tv_height.getText().toString().length() > 0){
					height_number = Integer.valueOf(tv_height.getText().toString());
				}else{
					height_number = 170;
				}
			   
			    BMI = (weight_number * 10000.0f) / (height_number * height_number);

			    BMI_health = get_BMI_health_text(BMI);
			    
			    tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
				break;
				
			case 8:
				tv_date_of_birth.setText(msg.getData().getString("birthday"));
				break;
				
			case 10:
				UndoBarController.show(PersonalInformationActivity.this, Constant.NICKNAME_USED, PersonalInformationActivity.this);
				pb_modify.setVisibility(ProgressBar.GONE);
				btn_modify.setEnabled(true);
				break;
				
			// The hierarchy choice is kept in level too, since level is what gets validated and
			// submitted.
			case 11:
				tv_hierarchy.setText(msg.getData().getString("hierarchy"));
				level=tv_hierarchy.getText().toString();
				break;
				
			// A new branch invalidates the lower levels, so their names and lists are cleared
			// before Threelinkage recomputes all three codes from the shown names.
			case 12:
				rank_changed=true;
				tv_branch_name.setText(msg.getData().getString("branch"));
				branch_name=tv_branch_name.getText().toString();
				// Choosing the blank placeholder empties BranchList, so afterwards the branch
				// row's popup has nothing to show and no branch code can match.
				if(branch_name==null || branch_name.length() == 0){
					BranchList.clear();
				}
				tv_subbranch_name.setText(msg.getData().getString(""));
				tv_department_name.setText(msg.getData().getString(""));
			
				SubbranchList.clear();
				subbranch_name="";
				DepartmentList.clear();
		        department_name="";
		        Threelinkage();
			
				break;
			
				
			// A new subbranch clears the department; an empty subbranch also clears SubbranchList,
			// and either way Threelinkage rebuilds lists and codes.
			case 13:
				rank_changed=true;
				tv_department_name.setText(msg.getData().getString(""));
				tv_subbranch_name.setText(msg.getData().getString("subbranch"));
				subbranch_name=tv_subbranch_name.getText().toString();
				department_name="";
				if(subbranch_name.length()>0){
					DepartmentList.clear();
					Threelinkage();
				}
				else{
				  SubbranchList.clear();
				  Threelinkage();
				}
			
				break;
			// Only the department changed, so Threelinkage recomputes rank4 with the branch and
			// subbranch choices as they are.
			case 14:
				rank_changed=true;
				tv_department_name.setText(msg.getData().getString("department"));
				department_name=tv_department_name.getText().toString();
				Threelinkage();
				break;
				
			}
		}
	};

	/**
	 * 修改个人信息
	 */
	private void ModifyPersonalInformationThread() {

		// Runs the upload off the main thread; the fields it reads were all set on the main thread
		// just before this call.
		new Thread(new Runnable() {
			public void run() {
				try {
					
						Map<String, File> files = new HashMap<String, File>(); 
						
				
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						
							// The portrait file is attached only if a camera or crop target has
							// been prepared in this screen.
							if(portrait_picture_path != null){
								files.put("photo", new File(portrait_picture_path));
							}
					  
							parameters.add(new BasicNameValuePair("member_id", member_id));
							parameters.add(new BasicNameValuePair("nickname",nickname));
							parameters.add(new BasicNameValuePair("sex",sex));
							parameters.add(new BasicNameValuePair("height",height));
							parameters.add(new BasicNameValuePair("weight", weight));
				            parameters.add(new BasicNameValuePair("birth", birth));
				            parameters.add(new BasicNameValuePair("sign", sign));
				            parameters.add(new BasicNameValuePair("mobile",mobile));
				            parameters.add(new BasicNameValuePair("email", email));
				            parameters.add(new BasicNameValuePair("rank", rank));
				            parameters.add(new BasicNameValuePair("rank", rank));
				            parameters.add(new BasicNameValuePair("level", level));
				          
				            parameters.add(new BasicNameValuePair("hw_chg",hw_chg));
						
						// Multipart POST of the form fields plus any file, with the shared timeout
						// used for both limits; a null return is treated as a network failure.
						String strResult = HttpUtil.postMutiPart(Constant.TIME_OUT,Constant.TIME_OUT,
								url_modify_information, parameters,files);
						
						if (strResult != null) {
							log.i("return from server is " + strResult);
							
							JSONObject result_json = new JSONObject(strResult);
							
							result = result_json.getString("result");
							
							// Result codes map to handler messages: "1" to 1, "2" to 2, "3" to 10,
							// "8" to 3, and anything else to 4; a reply without "result" throws
							// and also ends as 4.
							if (result.equals("1")) {
								Message message = Message.obtain();
								message.what = 1;
								mHandler.sendMessage(message);
							}else if (result.equals("2")) {
								Message message = Message.obtain();
								message.what = 2;
								mHandler.sendMessage(message);
							}else if (result.equals("3")) {
								Message message = Message.obtain();
								message.what = 10;//nickname used
								mHandler.sendMessage(message);
							}else if(result.equals("8")){
								// photo is written before the message is sent, so case 3 reads the
								// server's value when storing it.
								photo = result_json.getString("photo");
								Message message = Message.obtain();
								message.what = 3;
								mHandler.sendMessage(message);
							}else{
								Message message = Message.obtain();
								message.what = 4;
								mHandler.sendMessage(message);
							}
							
						}else{
							Message message = Message.obtain();
							message.what = 4;
							mHandler.sendMessage(message);
						}
						
					 
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 4;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}


	/** 显示修改头像的对话框 */
	public void imageChooseItem(CharSequence[] items) {
		// The tapped item index decides the source; any index other than 0 or 1 does nothing.
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("设置头像").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							startActionCamera();
						} else if (item == 1) {
							startImagePick();
						}
					}
				}).create();

		imageDialog.show();
	}

	/**
	 * 选择本地图片
	 * 
	 */
	private void startImagePick() {
		// Uses REQUEST_CODE_GETIMAGE_BYCROP so that onActivityResult sends the picked Uri straight
		// on to the crop step.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 选择图片裁剪
	 * 
	 */
	private void startActionCrop(Uri data) {
		// Requests a square 200 by 200 crop written to the file from getUploadTempFile and also
		// returned as a bitmap in the "data" extra; the result arrives under
		// REQUEST_CODE_GETIMAGE_BYSDCARD.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出X方向的像素
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/** 保存单元路径 */
	private Uri origUri;
	/** 上传uri */
	private Uri cropUri;

	/**
	 * 生成裁剪后图片的保存位置
	 * 
	 * @param uri
	 * @return 剪切存储的路径
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Prepares the folder, or shows a toast and returns null when no SD card is available, so
		// the crop request then carries no output Uri.
		if (PhotoSavePathUtil.checkSDCard()) {
			File savedir = new File(portrait_path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(PersonalInformationActivity.this, "请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// The source path is resolved first as a non-standard Uri and, if that gives nothing,
		// through the standard media lookup; it is needed only for its extension.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(
					PersonalInformationActivity.this, uri);
		}
		// The crop file keeps the source's extension, e.g. a ".png" source gives
		// "crop_portrait.png", and a source with no extension gives "crop_portrait.jpg".
		String ext = FileUtils.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		/** 头像名称 */
		String cropFileName = "crop_portrait." + ext;
		// Repoints the upload path at the crop file, so a camera photo is replaced by its cropped
		// copy for upload.
		portrait_picture_path = portrait_path + cropFileName;
		protraitFile = new File(portrait_picture_path);
		
		cropUri = Uri.fromFile(protraitFile);
		return cropUri;
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void startActionCamera() {
		// The camera writes its photo to the file from getCameraTempFile, and the result arrives
		// under REQUEST_CODE_GETIMAGE_BYCAMERA.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 拍照后的图片
	 * 
	 * @return
	 */
	private Uri getCameraTempFile() {
		if (PhotoSavePathUtil.checkSDCard()) {
			File savedir = new File(portrait_path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(PersonalInformationActivity.this, "请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// The camera photo always goes to the fixed name "portrait.jpg" in the member's folder.
		String cropFileName = "portrait.jpg";
		portrait_picture_path = portrait_path + cropFileName;
		protraitFile = new File(portrait_picture_path);
		cropUri = Uri.fromFile(protraitFile);
		// Kept in origUri because the camera result is handled by cropping this Uri rather than
		// reading one from the result intent.
		this.origUri = this.cropUri;
		return this.cropUri;
	}

	/**
	 * 剪切
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled; a cancelled picker, crop or editor leaves every
		// view unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYCROP:
				Uri uri = data.getData();
				startActionCrop(uri);// 选图后裁剪
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Shows the cropped bitmap returned through the "data" extra; the file written
					// to the crop output is what gets uploaded.
					Bitmap bmp = data.getParcelableExtra("data");
					iv_head_portrait.setImageBitmap(bmp);// 图片框内容设置
				}
				break;
			case MODIFY_NICKNAME:
				// An empty or missing reply clears the field, so a blank nickname is then stopped
				// by the check on confirm.
				String nickname_back=data.getStringExtra("nickname_back");
				if(nickname_back != null && !nickname_back.equals("")){
					tv_nickname.setText(nickname_back);
				}else{
					tv_nickname.setText("");
				}
				  break;
			case MODIFY_EMAILADDRESS:
				String emailaddress_back=data.getStringExtra("emailaddress_back");
				if(emailaddress_back != null && !emailaddress_back.equals("")){
					tv_emailaddress.setText(emailaddress_back);
				}else{
					tv_emailaddress.setText("");
				}
				  break;
			case MODIFY_PHONENUMBER:
				String phonenumber_back=data.getStringExtra("phonenumber_back");
				if(phonenumber_back != null && !phonenumber_back.equals("")){
					tv_phone_number.setText(phonenumber_back);
				}else{
					tv_phone_number.setText("");
				}
				  break;
			case MODIFY_SIGNATURE:
				String signature_back=data.getStringExtra("signature_back");
				if(signature_back != null && !signature_back.equals("")){
					tv_signature.setText(signature_back);
				}else{
					tv_signature.setText("");
				}
				  break;
				  
			}
				}
	}
	
	/*
	 * 点击“好”，撤销栏消失
	 */
	@Override
	public void onUndo(Parcelable token) {
	}
	/*
	 * 取组织结构
	 * 
	 */

	public void architectureThread() {
		// Fetches the organisation tree for member_id on a background thread. Only result "8"
		// fills BranchList, any other result leaves it as is, a null reply posts message 4, and
		// exceptions are only printed.
		new Thread(new Runnable() {
			public void run() {

				try {

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters
							.add(new BasicNameValuePair("member_id", member_id));

					String strResult = HttpUtil.post(Constant.TIME_OUT,Constant.TIME_OUT,
							url_modify_architecture, parameters);
				

					if (strResult != null) {
						log.i(" return from server is " + strResult);

						JSONObject result_json = new JSONObject(strResult);

						result = result_json.getString("result");

						if (result.equals("8")) {
							// The blank placeholder goes in first, which is why the selection code
							// needs more than one entry before opening a popup.
							Branch bran = new Branch();
							bran.setRank2_cd("");
							bran.setRank2_name("");
							bran.setRank3_data("");
							BranchList.add(bran);
							JSONArray allArrays = result_json.getJSONArray("data");
							
							for (int i = 0; i < allArrays.length(); i++) {
								branchObject = new Branch();
								JSONObject subOneObject = allArrays.getJSONObject(i);
								
								if (subOneObject.has("rank2_cd")) {
									branchObject.setRank2_cd(subOneObject.getString("rank2_cd"));
								}
								if (subOneObject.has("rank2_name")) {
									branchObject.setRank2_name(subOneObject.getString("rank2_name"));
								}
								if (subOneObject.has("rank3_data")) {
									// The nested subbranch array is wrapped as {"rank3_data": ...}
									// so getSubbranch_data can parse it as an object and look up
									// that key.
									branchObject.setRank3_data("{\"rank3_data\":"+ subOneObject.getString("rank3_data")+ "}");
								}
								BranchList.add(branchObject);
							}
							
						}
					
					} else {
						// 网络不好
						Message message = Message.obtain();
						message.what = 4;
						mHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}


	/**
	 * Appends to DepartmentList without clearing it, so callers clear it first; a blank
	 * placeholder precedes the parsed entries. Input that is null, does not parse, or lacks
	 * "rank4_data" adds nothing.
	 */
	public void getDepartment_data(String str) {
		try {
			JSONObject result_json = new JSONObject(str);
			if (result_json.has("rank4_data")) {
				Department departmen = new Department();
				departmen.setRank4_cd("");
				departmen.setRank4_name("");
				DepartmentList.add(departmen);
				JSONArray data_array = result_json.getJSONArray("rank4_data");
				for (int i = 0; i < data_array.length(); i++) {
					departmentObject = new Department();
					JSONObject subOneObject = data_array.getJSONObject(i);

					
					if (subOneObject.has("rank4_cd")) {
						departmentObject.setRank4_cd(subOneObject.getString("rank4_cd"));
					}
					if (subOneObject.has("rank4_name")) {
						departmentObject.setRank4_name(subOneObject.getString("rank4_name"));
					}
                    DepartmentList.add(departmentObject);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reused as loop temporaries by the parsers; each iteration assigns a new object before adding
	 * it to its list.
	 */
	Branch branchObject ;
	Subbranch subbranchObject;
	Department departmentObject ;
	
	/**
	 * Works like getDepartment_data one level up, keeping each subbranch's department array
	 * wrapped as {"rank4_data": ...} for the next level.
	 */
	public void getSubbranch_data(String json) {
		try {
			JSONObject result_json = new JSONObject(json);
			if (result_json.has("rank3_data")) {
				Subbranch subbran = new Subbranch();
				subbran.setRank3_cd("");
				subbran.setRank3_name("");
				subbran.setRank4_data("");
				SubbranchList.add(subbran);
				JSONArray data_array = result_json.getJSONArray("rank3_data");
				for (int i = 0; i < data_array.length(); i++) {
					subbranchObject = new Subbranch();
					JSONObject subOneObject = data_array.getJSONObject(i);

					if (subOneObject.has("rank4_data")) {
						
						subbranchObject.setRank4_data("{\"rank4_data\":"+ subOneObject.getString("rank4_data")+ "}");
					}
					
					if (subOneObject.has("rank3_cd")) {
						subbranchObject.setRank3_cd(subOneObject.getString("rank3_cd"));
					}
					if (subOneObject.has("rank3_name")) {
						subbranchObject.setRank3_name(subOneObject.getString("rank3_name"));
					}
					SubbranchList.add(subbranchObject);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Derives the three codes from the names shown, level by level: the matching branch supplies
	 * rank2 and its subbranch data, the matching subbranch supplies rank3 and its department data,
	 * and the matching department supplies rank4. A level with no match leaves its code empty and
	 * its nested data null, so every lower list ends up empty and every lower code stays "".
	 */
	public void Threelinkage(){
		rank2 = "";
		rank3 = "";
		rank4 = "";
		String strRank3 = null;
		String strRank4 = null;
		
		// 按当前选择的名称依次查找分公司、事业部、课的编号
		for (int i = 0; i < BranchList.size(); i++) {
		  if (BranchList.get(i).getRank2_name().equals(tv_branch_name.getText())) {
			  strRank3= BranchList.get(i).getRank3_data();
			  rank2=BranchList.get(i).getRank2_cd();
			  break;
		  }
		  else{
			  rank2 = "";
		  }
	  }
		// Cleared before parsing because the parser appends, and the matched branch's data
		// replaces whatever subbranches were listed before.
		SubbranchList.clear();
		  getSubbranch_data(strRank3);
		
		for (int i = 0; i < SubbranchList.size(); i++) {
			  if (SubbranchList.get(i).getRank3_name().equals(tv_subbranch_name.getText())) {
				  strRank4= SubbranchList.get(i).getRank4_data();
				  rank3=SubbranchList.get(i).getRank3_cd();  
				  break;
			  }else{
				  rank3= "";
			  }
		  }
		// Same reason for DepartmentList: it is rebuilt only from the subbranch matched just
		// above.
		DepartmentList.clear();
		getDepartment_data(strRank4);
		for (int i = 0; i < DepartmentList.size(); i++) {
			if (DepartmentList.get(i).getRank4_name()
					.equals(tv_department_name.getText())) {
				rank4 = DepartmentList.get(i).getRank4_cd();
				break;
			} else {
				rank4 = "";
			}
		}
	}
	
	}
