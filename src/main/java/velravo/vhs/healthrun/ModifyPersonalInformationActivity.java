/*
 * Shows the user's stored profile from the "user_info" preferences and lets each field be edited
 * through popup pickers, child edit screens and a camera or gallery crop flow, then posts the
 * whole profile to the server as a multipart form. Pickers are given mHandler and report their
 * choice back as messages, and the handler updates the views, recomputes BMI and re-derives the
 * organisation codes through Threelinkage. Each onStart fetches the company structure on a worker
 * thread into BranchList. Each branch entry carries nested sub-branch and department JSON, which
 * getSubbranch_data and getDepartment_data unpack when a level is chosen. Saving reads the views
 * back into fields and uploads them on a worker thread; the handler then either shows a message
 * bar or writes the fields to preferences and finishes.
 */
package velravo.vhs.healthrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import velravo.vhs.healthrun.entity.Subbranch;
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
import velravo.vhs.healthrun.widget.ClearEditText;
import velravo.vhs.healthrun.widget.LoadingDialog;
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
 * Implements UndoBarController.UndoListener only so it can be passed to UndoBarController.show;
 * onUndo does nothing.
 */
public class ModifyPersonalInformationActivity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {

	private RelativeLayout layout_head_portrait, layout_nickname,
			layout_phone_number, layout_emailaddress, layout_gender,
			layout_height, layout_weight, layout_date_of_birth,
			layout_signature, layout_member_id, layout_company2,
			layout_company3, layout_company4, layout_company5;
	private LinearLayout layout_company;
	private ImageView iv_head_portrait;
	private Button btn_modify, btn_back, btn_save, btn_ok, btn_cancle;
	private TextView tv_nickname, tv_phone_number, tv_emailaddress, tv_gender,
			tv_height, tv_weight, tv_date_of_birth, tv_BMI, tv_signature,
			tv_member_id, tv_company_name, tv_department_name, tv_branch_name,
			tv_subbranch_name, tv_branch, tv_subbranch, tv_department,
			tv_hierarchy;
	private ClearEditText et_password, et_confirm;
	/**
	 * Profile values are loaded from the user_info preferences in onCreate and overwritten from
	 * the views when saving. They are sent as form parameters and, on success, written back to
	 * preferences by the handler.
	 */
	private String member_id, nickname, photo, sex, height, weight, user_type,
			birth, sign, mobile, email, portrait_path, confirm, portrait,
			date_of_birth, hw_chg, result, url_modify_information;
	View view_branch, view_subbranch, view_depament;
	private SharedPreferences userinfo, login;
	private final static CommonLog log = LogFactory.createLog();
	/**
	 * weight_number and height_number feed the formula weight*10000/(height*height), which takes
	 * kilograms and centimetres; 70 and 170 give 700000/28900 ≈ 24.2.
	 */
	private float BMI, weight_number;
	private DecimalFormat df_one;
	private String BMI_health;
	private int age, BMR, height_number;
	/**
	 * Root folder on external storage; onCreate appends the member id and portrait/ to form
	 * portrait_path, where camera and crop output are written.
	 */
	private final static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VHealth" + "/";

	private SelectBirthdayPopupWindow popwindow_selectbirthday;
	private SelectHeightPopupWindow popwindow_selectheight;
	private SelectWeightPopupWindow popwindow_selectweight;
	private SelectGenderPopupWindow popwindow_selectgender;
	private SelectbranchPopupWindow popwindow_selectbranch;
	private SelectsubbranchPopupWindow popwindow_selectsubbranch;
	private SelectdepartmentPopupWindow popwindow_selectdepartment;
	private SelectHierarchyPopupWindow popwindow_selecthierarchy;
	private float distance;
	private int step, calorie;
	private String portrait_url_pre;
	private Dialog password_modify_dialog;
	private LoadingDialog pd;

	/**
	 * Request codes for onActivityResult: 0 to 2 belong to the photo flow and 3 to 6 to the child
	 * edit screens, so every value must stay distinct.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public static final int MODIFY_NICKNAME = 3;
	public static final int MODIFY_EMAILADDRESS = 4;
	public static final int MODIFY_PHONENUMBER = 5;
	public static final int MODIFY_SIGNATURE = 6;
	/**
	 * origUri is where the camera writes and is later handed to the crop step; cropUri is the crop
	 * output location.
	 */
	private Uri origUri, cropUri;
	/**
	 * Local file of the new portrait, set whenever a camera or crop target is prepared; when
	 * non-null, the save upload attaches it as the photo part.
	 */
	private String portrait_picture_path = null;
	private File protraitFile;
	/**
	 * Side length in pixels requested from the crop activity for both outputX and outputY.
	 */
	private static final int CROP = 200;
	private DisplayImageOptions options;
	private String branch, subbranch, department, branch_name, subbranch_name,
			department_name,companyname,url_modify_architecture,level;
	/**
	 * rank comes from preferences and is sent on save. rank2 to rank4 are the branch, sub-branch
	 * and department codes worked out by Threelinkage, and they replace rank only after a level
	 * was changed.
	 */
	private String rank="",rank2="",rank3="",rank4="";
   private ActionSummaryTable actionSummaryTable;
   private GoalHistoryTable	goalHistoryTable;
   
	/**
	 * Runs on the UI thread and receives both worker-thread results (codes 1 to 4 and 10) and
	 * picker choices (5 to 8 and 11 to 14), so every view update from those sources passes through
	 * here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 1, 2, 4 and 10 end a failed save: close the loading dialog, re-enable
			// btn_modify and show the matching message bar.
			case 1:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				btn_modify.setEnabled(true);
				UndoBarController.show(ModifyPersonalInformationActivity.this,
						Constant.EMAIL_ADDRESS_USED,
						ModifyPersonalInformationActivity.this);
				break;
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				btn_modify.setEnabled(true);
				UndoBarController.show(ModifyPersonalInformationActivity.this,
						Constant.PHONE_NUMBER_USED,
						ModifyPersonalInformationActivity.this);
				break;
			// Successful save: the edited fields, the photo name returned by the server, the
			// level, the organisation names and the rank code are written to user_info before the
			// screen closes.
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				SharedPreferences userinfo = getSharedPreferences(
						"user_info", 0);
				SharedPreferences.Editor userinfo_editor = userinfo.edit();
				// For user_type "4" the stored nickname is left as it was.
				if (!user_type.equals("4")) {
					userinfo_editor.putString("nickname", nickname);
				}
				userinfo_editor.putString("photo", photo);
				userinfo_editor.putString("sex", sex);
				userinfo_editor.putString("height", height);
				userinfo_editor.putString("weight", weight);
				userinfo_editor.putString("birth", birth);
				userinfo_editor.putString("sign", sign);
				userinfo_editor.putString("mobile", mobile);
				userinfo_editor.putString("email", email);
				userinfo_editor.putString("level", level);
				userinfo_editor.putString("rank2_name",branch_name);
				userinfo_editor.putString("rank3_name", subbranch_name);
				userinfo_editor.putString("rank4_name",department_name);
				userinfo_editor.putString("rank", rank);
				// commit writes synchronously, so the values are stored before finish runs.
				userinfo_editor.commit();
				btn_modify.setEnabled(true);
				finish();
				break;
			case 4:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				btn_modify.setEnabled(true);
				UndoBarController.show(ModifyPersonalInformationActivity.this,
						Constant.NETWORK_BAD, 
						ModifyPersonalInformationActivity.this);
				break;
			case 5:
				tv_gender.setText(msg.getData().getString("gender"));
				break;
			// New height: BMI is recomputed against the weight currently shown, or 70 when that
			// view is empty. For example, height 180 and weight 81 give 810000/32400 = 25.0, shown
			// as "25.0(偏胖)".
			case 6:
				tv_height.setText(msg.getData().getString("height"));
				if (tv_weight.getText().toString() != null
						&& tv_weight.getText().toString().length() > 0) {
					weight_number = Float.valueOf(tv_weight.getText()
							.toString());
				} else {
					weight_number = 70f;
				}
				height_number = Integer.valueOf(msg.getData().getString(
						"height"));
				BMI = weight_number * 10000
						/ (float) (height_number * height_number);
				BMI_health = get_BMI_health_text(BMI);
				tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
				break;
			// New weight: same recomputation, falling back to height 170 when the height view is
			// empty; the weight text may hold a decimal part because it is parsed as a float.
			case 7:
				tv_weight.setText(msg.getData().getString("weight"));
				weight_number = Float.valueOf(msg.getData().getString("weight"));
				if (tv_height.getText().toString() != null
						&& tv_height.getText().toString().length() > 0) {
					height_number = Integer.valueOf(tv_height.getText()
							.toString());
				} else {
					height_number = 170;
				}
				BMI = weight_number * 10000
						/ (float) (height_number * height_number);
				BMI_health = get_BMI_health_text(BMI);
				tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
				break;
			case 8:
				tv_date_of_birth.setText(msg.getData().getString("birthday"));
				break;
			case 10:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				btn_modify.setEnabled(true);
				UndoBarController.show(ModifyPersonalInformationActivity.this,
						Constant.NICKNAME_USED,
						ModifyPersonalInformationActivity.this);
				break;
			// The hierarchy choice is kept in level, which is sent with the save and stored on
			// success.
			case 11:
				tv_hierarchy.setText(msg.getData().getString("hierarchy"));
				level = tv_hierarchy.getText().toString();
				break;
			// Branch choice marks the organisation as changed and clears the text, list and name
			// of the two lower levels, so a sub-branch or department from the old branch is not
			// kept. Threelinkage then re-derives the codes from the text views.
			case 12:
				rank_changed = true;
				tv_branch_name.setText(msg.getData().getString("branch"));
				branch_name = tv_branch_name.getText().toString();
				// An empty name means the blank placeholder was picked; BranchList is then
				// emptied, and the branch picker stays closed until the next onStart refills it.
				if (branch_name == null || branch_name.length() == 0) {
					BranchList.clear();
				}
				tv_subbranch_name.setText(msg.getData().getString(""));
				tv_department_name.setText(msg.getData().getString(""));
				SubbranchList.clear();
				subbranch_name = "";
				DepartmentList.clear();
				department_name = "";
				Threelinkage();

				break;
			// Sub-branch choice: the department is always reset, and when the sub-branch is blank
			// the sub-branch list is dropped too before the codes are re-derived.
			case 13:
				rank_changed = true;
				tv_subbranch_name.setText(msg.getData().getString("subbranch"));
				subbranch_name = tv_subbranch_name.getText().toString();
				tv_department_name.setText(msg.getData().getString(""));
				if (subbranch_name.length() > 0
						&& !subbranch_name.equals(" ")) {
					department_name = "";
					DepartmentList.clear();
					Threelinkage();
				} else {
					SubbranchList.clear();
					department_name = "";
					DepartmentList.clear();
					Threelinkage();
				}
				break;
			// Threelinkage reads the department text view itself, so running it before
			// department_name is updated still sees the new value.
			case 14:
				rank_changed = true;
				tv_department_name.setText(msg.getData().getString(
						"department"));
				Threelinkage();
				department_name = tv_department_name.getText().toString();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Last objects built by the parsers; they are only used while a list is being filled.
	 */
	Branch branchObject;
	Subbranch subbranchObject;
	Department departmentObject;
	/**
	 * Each list starts with a placeholder whose name and code are empty, so size() > 1 is the test
	 * for having any real choice. BranchList is filled by architectureThread on a worker thread;
	 * the other two are rebuilt by Threelinkage on the UI thread.
	 */
	List<Branch> BranchList;
	List<Subbranch> SubbranchList;
	List<Department> DepartmentList;
	/**
	 * Set by any organisation picker; only then does saving replace rank with the newly derived
	 * codes.
	 */
	boolean rank_changed = false;

	/**
	 * Binds views, loads the saved profile, sets which organisation rows are visible and picks the
	 * server endpoints; the company structure itself is fetched later in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_personal_information);
		App.getIns().add(this);
		view_branch = findViewById(R.id.view_change_passowrd_modify_zhihang);
		view_subbranch = findViewById(R.id.view_change_passowrd_modify_bumen);
		view_depament = findViewById(R.id.view_change_passowrd_modify_cengji);
		BranchList = new ArrayList<Branch>();
		SubbranchList = new ArrayList<Subbranch>();
		DepartmentList = new ArrayList<Department>();
		layout_head_portrait = (RelativeLayout) findViewById(R.id.layout_head_portrait_modify_personal_information);
		iv_head_portrait = (ImageView) findViewById(R.id.iv_head_portrait_modify_personal_information);
		layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname_modify_personal_information);
		layout_phone_number = (RelativeLayout) findViewById(R.id.layout_phone_number_modify_personal_information);
		layout_emailaddress = (RelativeLayout) findViewById(R.id.layout_emailaddress_modify_personal_information);
		layout_gender = (RelativeLayout) findViewById(R.id.layout_gender_modify_personal_information);
		layout_height = (RelativeLayout) findViewById(R.id.layout_height_modify_personal_information);
		layout_weight = (RelativeLayout) findViewById(R.id.layout_weight_modify_personal_information);
		layout_date_of_birth = (RelativeLayout) findViewById(R.id.layout_date_of_birth_modify_personal_information);
		layout_signature = (RelativeLayout) findViewById(R.id.layout_signature_modify_personal_information);
		layout_member_id = (RelativeLayout) findViewById(R.id.layout_memeber_id_modify_personal_information);
		layout_company = (LinearLayout) findViewById(R.id.layout_memebe_modify_personal_company_visibility);
		layout_company2 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company2);
		layout_company3 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company3);
		layout_company4 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company4);
		layout_company5 = (RelativeLayout) findViewById(R.id.layout_memebe_modify_personal_company5);
		btn_modify = (Button) findViewById(R.id.btn_change_passowrd_modify_personal_information);
		tv_member_id = (TextView) findViewById(R.id.tv_memeber_id_modify_personal_information);
		btn_back = (Button) findViewById(R.id.btn_back_modify_personal_information);
		btn_save = (Button) findViewById(R.id.btn_save_modify_personal_information);
		// Loading dialog shown during a save; back can close it, a touch outside cannot.
		pd = new LoadingDialog(ModifyPersonalInformationActivity.this, "保存中...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);

		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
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
		tv_nickname = (TextView) findViewById(R.id.tv_nickname_modify_personal_information);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number_modify_personal_information);
		tv_emailaddress = (TextView) findViewById(R.id.tv_emailaddress_modify_personal_information);
		tv_gender = (TextView) findViewById(R.id.tv_gender_modify_personal_information);
		tv_height = (TextView) findViewById(R.id.tv_height_modify_personal_information);
		tv_weight = (TextView) findViewById(R.id.tv_weight_modify_personal_information);
		tv_date_of_birth = (TextView) findViewById(R.id.tv_date_of_birth_modify_personal_information);
		tv_BMI = (TextView) findViewById(R.id.tv_BMI_modify_personal_information);
		tv_signature = (TextView) findViewById(R.id.tv_signature_modify_personal_information);
		tv_branch = (TextView) findViewById(R.id.text_memeber_id_modify_company_left2);
		tv_branch_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right2);
		tv_company_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right1);
		tv_hierarchy = (TextView) findViewById(R.id.text_memeber_id_modify_company_right5);
		tv_subbranch = (TextView) findViewById(R.id.text_memeber_id_modify_company_left3);
		tv_subbranch_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right3);
		tv_department = (TextView) findViewById(R.id.text_memeber_id_modify_company_left4);
		tv_department_name = (TextView) findViewById(R.id.text_memeber_id_modify_company_right4);
		// When Constant.MODIFY_LEVEL is off, the branch, sub-branch and department rows get no
		// click listener and their arrow icons are hidden; the hierarchy row stays clickable
		// either way.
		if (!Constant.MODIFY_LEVEL) {
			findViewById(R.id.text_memeber_id_modify_company_iv2)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv3)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.text_memeber_id_modify_company_iv4)
					.setVisibility(View.INVISIBLE);
		} else {
			layout_company2.setOnClickListener(this);
			layout_company3.setOnClickListener(this);
			layout_company4.setOnClickListener(this);
		}
		layout_company5.setOnClickListener(this);

		df_one = new DecimalFormat("0.0");
		// Default birth date shown when none is stored: January 1st, thirty years before the
		// current year, so a current year Y gives "(Y-30)-01-01".
		int birthYear = Integer.valueOf(TimeUtil.getStringNowYear()) - 30;
		date_of_birth = String.valueOf(birthYear) + "-01-01";
		tv_date_of_birth.setText(date_of_birth);
		this.getIntent();
		userinfo = this.getSharedPreferences("user_info", 0);
		member_id = userinfo.getString("member_id", "");
		user_type = userinfo.getString("user_type", "");
		nickname = userinfo.getString("nickname", "");
		portrait = userinfo.getString("photo", "");
		// Missing values fall back to sex "1", height 170 and weight 70.0, so BMI can be computed
		// for a new profile.
		sex = userinfo.getString("sex", "1");
		height = userinfo.getString("height", "170");
		weight = userinfo.getString("weight", "70.0");
		birth = userinfo.getString("birth", "");
		sign = userinfo.getString("sign", "");
		mobile = userinfo.getString("mobile", "");
		email = userinfo.getString("email", "");
		branch = userinfo.getString("rank2", "");
		branch_name = userinfo.getString("rank2_name", "");
		subbranch = userinfo.getString("rank3", "");
		subbranch_name = userinfo.getString("rank3_name", "");
		department = userinfo.getString("rank4", "");
		department_name = userinfo.getString("rank4_name", "");
		companyname = userinfo.getString("company_name", "");
		rank = userinfo.getString("rank", "");
		level= userinfo.getString("level","");
		
		// Organisation rows are hidden from the top down. With no branch code, all three lower
		// rows are hidden; with no sub-branch code, the sub-branch and department rows; with no
		// department code, only the department row.
		if (branch.length() == 0) {
			view_branch.setVisibility(View.GONE);
			view_depament.setVisibility(View.GONE);
			view_subbranch.setVisibility(View.GONE);
			layout_company2.setVisibility(View.GONE);
			layout_company3.setVisibility(View.GONE);
			layout_company4.setVisibility(View.GONE);
		}
		if (subbranch.length() == 0) {
			view_depament.setVisibility(View.GONE);
			view_subbranch.setVisibility(View.GONE);
			layout_company3.setVisibility(View.GONE);
			layout_company4.setVisibility(View.GONE);
		}
		if (department.length() == 0) {
			layout_company4.setVisibility(View.GONE);
			view_depament.setVisibility(View.GONE);
		}
		// Constant.DEVELOP_FLG selects between two server bases; the same switch is repeated for
		// the request URLs below.
		if (Constant.DEVELOP_FLG) {
			portrait_url_pre = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/member/";
		} else {
			portrait_url_pre = "http://api.example/VHS-RUN/uploads/member/";
		}
		// Image loader options: the male default portrait covers loading, empty and failed loads,
		// and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.portrait_male)
				.showImageForEmptyUri(R.drawable.portrait_male)
				.showImageOnFail(R.drawable.portrait_male).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// An empty or literal "null" photo name means no uploaded portrait, so a gendered default
		// is shown. Otherwise the image is loaded from the server base plus member id and file
		// name.
		if (portrait == null || portrait.length() == 0
				|| portrait.equals("null")) {
			if (sex.equals("1")) {
				iv_head_portrait.setImageResource(R.drawable.portrait_male);
			} else {
				iv_head_portrait.setImageResource(R.drawable.portrait_female);
			}

		} else {
			App.getIns().display(portrait_url_pre + member_id + "/" + portrait,
					iv_head_portrait, options);
		}

		if (nickname != null && nickname.length() != 0) {
			tv_nickname.setText(nickname);
		}
		if (mobile != null && mobile.length() != 0) {
			tv_phone_number.setText(mobile);
		}
		if (email != null && email.length() != 0) {
			tv_emailaddress.setText(email);
		}
		// Stored sex "1" shows as 男 and anything else as 女; saving maps the text back to "1" for 男
		// and "2" for anything else.
		if (sex != null && sex.length() != 0) {
			if (sex.equals("1")) {
				tv_gender.setText("男");
			} else {
				tv_gender.setText("女");
			}
		}
		if (height != null && height.length() != 0) {
			tv_height.setText(height);
			// The stored height must be whole-number text, because it is parsed with
			// Integer.valueOf, while weight is parsed as a float.
			height_number = Integer.valueOf(height);
		}
		if (weight != null && weight.length() != 0) {
			tv_weight.setText(weight);
			weight_number = Float.valueOf(weight);
		}
		if (birth != null && birth.length() != 0) {
			tv_date_of_birth.setText(birth);
		}
		// Initial BMI uses the stored numbers; the defaults 70.0 and 170 give about 24.2 and the
		// label 偏胖.
		if (weight != null && weight.length() != 0 && height != null
				&& height.length() != 0) {
			BMI = weight_number * 10000 / (float) (height_number * height_number);
			BMI_health = get_BMI_health_text(BMI);
			tv_BMI.setText(df_one.format(BMI) + "(" + BMI_health + ")");
		}
		if (sign != null && sign.length() != 0) {
			tv_signature.setText(sign);
		}
		// user_type "4" hides the member id and the whole company section. Other types see the
		// stored organisation codes in the left labels and the names in the right ones.
		if (user_type.equals("4")) {
			layout_member_id.setVisibility(View.GONE);
			layout_company.setVisibility(View.GONE);
		} else {
			tv_member_id.setText(member_id);
			layout_company.setVisibility(View.VISIBLE);
			if (companyname != null && companyname.length() != 0) {
				tv_company_name.setText(companyname);
			}
			if (branch != null && branch.length() != 0) {
				tv_branch.setText(branch);
			}
			if (branch_name != null && branch_name.length() != 0) {
				tv_branch_name.setText(branch_name);
			}

			if (subbranch != null && subbranch.length() != 0) {
				tv_subbranch.setText(subbranch);
			}
			if (subbranch_name != null && subbranch_name.length() != 0) {
				tv_subbranch_name.setText(subbranch_name);
			}
			if (department != null && department.length() != 0) {
				tv_department.setText(department);
			}
			if (department_name != null && department_name.length() != 0) {
				tv_department_name.setText(department_name);
			}
			if (level != null && level.length() != 0) {
				tv_hierarchy.setText(level);
			}
		}
		// Per-member folder that receives portrait.jpg, or portrait with the picked file's
		// extension, before upload.
		portrait_path = path + member_id + "/" + "portrait/";
		if (Constant.DEVELOP_FLG) {
			url_modify_information = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=modifyInformation";
			url_modify_architecture = "http://192.168.2.114:8080/VHS-RUN/index.php?m=Interface&a=getCompanyArchitecture";
		} else {
			url_modify_information = "http://api.example/index.php?m=Interface&a=modifyInformation";
			url_modify_architecture = "http://api.example/index.php?m=Interface&a=getCompanyArchitecture";
		}

	}

	/**
	 * Runs on every start, including each return from the child edit screens and the photo flow,
	 * so the company structure is fetched again each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		architectureThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getIns().remove(this);
	}

	/**
	 * Maps a BMI value to a label by band: below 18.5, 18.5–24, 24–27, 27–30, 30–35, and 35 or
	 * more. A boundary belongs to the upper band, so exactly 24.0 gives 偏胖. NaN fails every
	 * comparison and keeps the initial 正常.
	 */
	private String get_BMI_health_text(float BMI_value) {
		String BMI_health_text = "正常";
		if (BMI_value < 18.5) {
			BMI_health_text = "偏瘦";
		} else if (BMI_value >= 18.5 && BMI_value < 24) {
			BMI_health_text = "正常";
		} else if (BMI_value >= 24 && BMI_value < 27) {
			BMI_health_text = "偏胖";
		} else if (BMI_value >= 27 && BMI_value < 30) {
			BMI_health_text = "轻度肥胖";
		} else if (BMI_value >= 30 && BMI_value < 35) {
			BMI_health_text = "中度肥胖";
		} else if (BMI_value >= 35) {
			BMI_health_text = "重度肥胖";
		}
		return BMI_health_text;
	}

	/**
	 * Dispatches on the clicked view's id: save, back, password change, photo choice, child edit
	 * screens for the text fields, and popup pickers that report back through mHandler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_modify_personal_information:
			finish();
			break;
		case R.id.btn_save_modify_personal_information:
			// The codes are concatenated, so "A", "B" and "C" send "ABC", and an unmatched level
			// adds an empty string.
			if(rank_changed){
				rank=rank2+rank3+rank4;
			}
			// Saving goes ahead only with a network connection; otherwise a message bar asks the
			// user to check it.
			if(NetWorkUtil.netWorkConnection(ModifyPersonalInformationActivity.this)){
				nickname = tv_nickname.getText().toString();
				if(nickname==null||nickname.equals("")){
					UndoBarController.show(ModifyPersonalInformationActivity.this,
							Constant.NO_NICKNAME, ModifyPersonalInformationActivity.this);
					return;
				}
				// Nickname length is counted in bytes of the platform charset (UTF-8 on Android),
				// so the limit is 4 to 30 bytes. "Tom" (3 bytes) is rejected, while two Chinese
				// characters (6 bytes) pass.
				if(nickname.getBytes().length<4||nickname.getBytes().length>30){
					UndoBarController.show(ModifyPersonalInformationActivity.this,
							Constant.NICKNAME_WRONG_FORMAT, ModifyPersonalInformationActivity.this);
					return;
				}
				// Form values are taken from what the views show, not from the fields loaded in
				// onCreate, so edits from pickers and child screens are included.
				sex = tv_gender.getText().toString().trim();
				if (sex.equals("男")) {
					sex = "1";
				} else {
					sex = "2";
				}
				height = tv_height.getText().toString().trim();
				weight = tv_weight.getText().toString().trim();
				birth = tv_date_of_birth.getText().toString().trim();
				sign = tv_signature.getText().toString();
				mobile = tv_phone_number.getText().toString().trim();
				email = tv_emailaddress.getText().toString().trim();
				hw_chg = "1";
				// btn_modify stays disabled until the handler receives a result; every result
				// branch re-enables it.
				btn_modify.setEnabled(false);
				pd.show();
				ModifyPersonalInformationThread();
			}else{
				UndoBarController.show(ModifyPersonalInformationActivity.this,
						Constant.CHECK_NETCONNECTION, ModifyPersonalInformationActivity.this);
			}
			break;
		// Password change is a separate screen; nothing here waits for its result.
		case R.id.btn_change_passowrd_modify_personal_information:
			Intent intent_change_password = new Intent();
			intent_change_password.setClass(
					ModifyPersonalInformationActivity.this,
					ModifyPasswordActivity.class);
			startActivity(intent_change_password);

			break;
		// Offers camera or gallery; both paths end in the crop step and then
		// REQUEST_CODE_GETIMAGE_BYSDCARD in onActivityResult.
		case R.id.layout_head_portrait_modify_personal_information:
			CharSequence[] items = { "拍照", "选择本地图片" };
			imageChooseItem(items);
			break;
		// Opens ShowPictureActivity with the local portrait path, which is null until a camera or
		// crop target was prepared on this screen.
		case R.id.iv_head_portrait_modify_personal_information:
			if (portrait_picture_path == null
					&& iv_head_portrait.equals("")) {

			} else {
				Intent intent = new Intent();
				intent.putExtra("picture_path", portrait_picture_path);
				intent.setClass(ModifyPersonalInformationActivity.this,
						ShowPictureActivity.class);
				startActivity(intent);
			}
			break;
		// Text fields are edited in child screens started for a result; the current text goes in
		// as an extra, and onActivityResult takes the reply.
		case R.id.layout_nickname_modify_personal_information:
			Intent intent_nickname = new Intent();
			if (tv_nickname.getText() != null) {
				intent_nickname.putExtra("nickname", tv_nickname.getText()
						.toString());
			}
			intent_nickname.setClass(ModifyPersonalInformationActivity.this,
					ModifyNicknameActivity.class);
			ModifyPersonalInformationActivity.this.startActivityForResult(
					intent_nickname, MODIFY_NICKNAME);
			break;
		case R.id.layout_phone_number_modify_personal_information:
			Intent intent_phone_number = new Intent();
			if (tv_phone_number.getText() != null) {
				intent_phone_number.putExtra("phonenumber", tv_phone_number
						.getText().toString());
			}
			intent_phone_number.setClass(
					ModifyPersonalInformationActivity.this,
					ModifyPhoneNumberActivity.class);
			ModifyPersonalInformationActivity.this.startActivityForResult(
					intent_phone_number, MODIFY_PHONENUMBER);
			break;
		case R.id.layout_emailaddress_modify_personal_information:
			Intent intent_emailaddress = new Intent();
			if (tv_emailaddress.getText() != null) {
				intent_emailaddress.putExtra("emailaddress", tv_emailaddress
						.getText().toString());
			}
			intent_emailaddress.setClass(
					ModifyPersonalInformationActivity.this,
					ModifyEmailAddressActivity.class);
			ModifyPersonalInformationActivity.this.startActivityForResult(
					intent_emailaddress, MODIFY_EMAILADDRESS);
			break;
		// Pickers receive the current value and mHandler, and the chosen value comes back through
		// the handler, which updates the view.
		case R.id.layout_gender_modify_personal_information:
			popwindow_selectgender = new SelectGenderPopupWindow(
					ModifyPersonalInformationActivity.this, tv_gender.getText().toString().trim(), mHandler);
			popwindow_selectgender.showAtLocation(
					(View) this.findViewById(R.id.root_modify_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_height_modify_personal_information:
			popwindow_selectheight = new SelectHeightPopupWindow(
					ModifyPersonalInformationActivity.this, tv_height.getText()
							.toString().trim(), mHandler);
			popwindow_selectheight.showAtLocation(
					(View) this.findViewById(R.id.root_modify_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_weight_modify_personal_information:
			popwindow_selectweight = new SelectWeightPopupWindow(
					ModifyPersonalInformationActivity.this, tv_weight.getText()
							.toString().trim(), mHandler);
			popwindow_selectweight.showAtLocation(
					(View) this.findViewById(R.id.root_modify_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_date_of_birth_modify_personal_information:
			popwindow_selectbirthday = new SelectBirthdayPopupWindow(
					ModifyPersonalInformationActivity.this, tv_date_of_birth
							.getText().toString().trim(), mHandler);
			popwindow_selectbirthday.showAtLocation(
					(View) this.findViewById(R.id.root_modify_personal_information),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.layout_signature_modify_personal_information:
			Intent intent_signature = new Intent();
			if (tv_signature.getText() != null) {
				intent_signature.putExtra("signature", tv_signature.getText()
						.toString());
			}
			intent_signature.setClass(ModifyPersonalInformationActivity.this,
					ModifySignatureActivity.class);
			ModifyPersonalInformationActivity.this.startActivityForResult(
					intent_signature, MODIFY_SIGNATURE);
			break;
		// The branch picker opens only when BranchList holds more than the blank placeholder, that
		// is, after architectureThread has fetched at least one branch.
		case R.id.layout_memebe_modify_personal_company2:
			if (BranchList.size() > 1) {

				String[] BranchValues = new String[BranchList.size()];
				for (int i = 0; i < BranchList.size(); i++) {
					BranchValues[i] = BranchList.get(i).getRank2_name()
							.toString();
				}
				popwindow_selectbranch = new SelectbranchPopupWindow(
						ModifyPersonalInformationActivity.this, BranchValues,
						mHandler);
				popwindow_selectbranch
						.showAtLocation(
								(View) findViewById(R.id.root_modify_personal_information),
								Gravity.BOTTOM, 0, 0);
			}
			break;
		// Needs a branch name first. Threelinkage then rebuilds SubbranchList from that branch's
		// nested data, so the offered choices match the branch shown.
		case R.id.layout_memebe_modify_personal_company3:
			if (tv_branch_name.getText().length() > 0
					&& !tv_branch_name.getText().equals("")) {
				Threelinkage();
				if (SubbranchList.size() > 1) {
					String[] SubbranchValues = new String[SubbranchList.size()];
					for (int i = 0; i < SubbranchList.size(); i++) {
						SubbranchValues[i] = SubbranchList.get(i)
								.getRank3_name().toString();
					}
					popwindow_selectsubbranch = new SelectsubbranchPopupWindow(
							ModifyPersonalInformationActivity.this,
							SubbranchValues, mHandler);
					popwindow_selectsubbranch
							.showAtLocation(
									(View) findViewById(R.id.root_modify_personal_information),
									Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		// The department picker likewise rebuilds DepartmentList from the shown sub-branch before
		// offering choices.
		case R.id.layout_memebe_modify_personal_company4:
			if (tv_subbranch_name.getText().length() > 0
					&& !tv_subbranch_name.getText().equals("")) {
				Threelinkage();
				if (DepartmentList.size() > 1) {
					String[] departmentValues = new String[DepartmentList
							.size()];
					for (int i = 0; i < DepartmentList.size(); i++) {
						departmentValues[i] = DepartmentList.get(i)
								.getRank4_name().toString();
					}
					popwindow_selectdepartment = new SelectdepartmentPopupWindow(
							ModifyPersonalInformationActivity.this,
							departmentValues, mHandler);
					popwindow_selectdepartment
							.showAtLocation(
									(View) findViewById(R.id.root_modify_personal_information),
									Gravity.BOTTOM, 0, 0);
				}

			}
			break;
		// The hierarchy picker is reachable regardless of MODIFY_LEVEL.
		case R.id.layout_memebe_modify_personal_company5:
			popwindow_selecthierarchy = new SelectHierarchyPopupWindow(
					ModifyPersonalInformationActivity.this, tv_hierarchy.getText()
					.toString().trim(),mHandler);
			popwindow_selecthierarchy.showAtLocation((View) findViewById(R.id.root_modify_personal_information), Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the profile as a multipart request on a new thread, reading the fields set in onClick.
	 * The reply's result field maps to handler codes: "1"→1, "2"→2, "3"→10 and "8"→3 (success).
	 * Any other result, a null reply or any exception gives 4.
	 */
	private void ModifyPersonalInformationThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("rank值为:"+rank);
				try {
					Map<String, File> files = new HashMap<String, File>();
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// A file part is attached only when the photo flow set a local portrait path.
					if (portrait_picture_path != null) {
						files.put("photo", new File(portrait_picture_path));
					}
					parameters
							.add(new BasicNameValuePair("member_id", member_id));
					parameters
							.add(new BasicNameValuePair("nickname", nickname));
					parameters.add(new BasicNameValuePair("sex", sex));
					parameters.add(new BasicNameValuePair("height", height));
					parameters.add(new BasicNameValuePair("weight", weight));
					parameters.add(new BasicNameValuePair("birth", birth));
					parameters.add(new BasicNameValuePair("sign", sign));
					parameters.add(new BasicNameValuePair("mobile", mobile));
					parameters.add(new BasicNameValuePair("email", email));
					parameters.add(new BasicNameValuePair("rank", rank));
					parameters.add(new BasicNameValuePair("rank", rank));
					parameters.add(new BasicNameValuePair("level", level));
					parameters.add(new BasicNameValuePair("hw_chg", hw_chg));
					// Both timeout arguments use Constant.TIME_OUT.
					String strResult = HttpUtil.postMutiPart(Constant.TIME_OUT,
							Constant.TIME_OUT, url_modify_information, parameters, files);
					if (strResult != null) {
						log.i("return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("1")) {
							Message message = Message.obtain();
							message.what = 1;
							mHandler.sendMessage(message);
						} else if (result.equals("2")) {
							Message message = Message.obtain();
							message.what = 2;
							mHandler.sendMessage(message);
						}else if(result.equals("3")){
							Message message = Message.obtain();
							message.what = 10;
							mHandler.sendMessage(message);
						} else if (result.equals("8")) {
							// photo must be set before the message is sent, because the handler
							// writes it to preferences.
							photo = result_json.getString("photo");
							Message message = Message.obtain();
							message.what = 3;
							mHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 4;
							mHandler.sendMessage(message);
						}
					} else {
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


	/**
	 * Item 0 starts the camera and item 1 the image picker; this order must match the items array
	 * built in onClick.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("设置头像").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							startActionCamera();// 调用系统的拍照功能
						} else if (item == 1) {
							startImagePick();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * The picked image comes back under REQUEST_CODE_GETIMAGE_BYCROP and is then sent to cropping.
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * The camera is asked to write to the temp file from getCameraTempFile; without external
	 * storage that Uri, and so the extra, is null.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * Prepares portrait.jpg under portrait_path, creating folders as needed, and records it as
	 * both origUri and cropUri, so the crop step reads from and writes back to the same file. It
	 * returns null and shows a toast when external storage is unavailable.
	 */
	private Uri getCameraTempFile() {
		Uri cropUri = null;
		if (PhotoSavePathUtil.checkSDCard()) {
			File savedir = new File(portrait_path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String cropFileName = "portrait.jpg";
			portrait_picture_path = portrait_path + cropFileName;
			protraitFile = new File(portrait_picture_path);
			cropUri = Uri.fromFile(protraitFile);
			this.cropUri = cropUri;
			this.origUri = this.cropUri;
		} else {
			Toast.makeText(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
		return cropUri;
	}

	/**
	 * Crop target for a picked image keeps the source's extension, so a source ending in .png
	 * yields portrait.png, with jpg as the fallback. The source path is resolved first as a
	 * non-standard Uri, then by ImageUtils.getAbsoluteImagePath.
	 */
	private Uri getUploadTempFile(Uri uri) {

		Uri cropUri = null;
		if (PhotoSavePathUtil.checkSDCard()) {
			File savedir = new File(portrait_path);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(
						ModifyPersonalInformationActivity.this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
			String cropFileName = "portrait." + ext;
			portrait_picture_path = portrait_path + cropFileName;
			protraitFile = new File(portrait_picture_path);
			cropUri = Uri.fromFile(protraitFile);
			this.cropUri = cropUri;
		} else {
			Toast.makeText(this, "请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
		return cropUri;
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to CROP×CROP pixels, written to the temp
	 * file and also returned as bitmap data; the result arrives as REQUEST_CODE_GETIMAGE_BYSDCARD.
	 */
	private void startActionCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * Only RESULT_OK is handled; cancelled returns leave everything as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Final step of the photo flow: the cropped bitmap from the "data" extra is shown and
			// written as JPEG to portrait_picture_path, which the save upload then sends.
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				Bundle extras = data.getExtras();
				Bitmap bmp = null;
				if (extras != null) {
					bmp = (Bitmap) data.getParcelableExtra("data");
					iv_head_portrait.setImageBitmap(bmp);
				}
				saveCompressPic(bmp);
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case REQUEST_CODE_GETIMAGE_BYCROP:
				startActionCrop(data.getData());// 选图后裁剪
				break;
			// Child screens reply with a *_back extra. An empty or missing reply clears the field;
			// for the nickname, that makes a later save fail validation.
			case MODIFY_NICKNAME:
				String nickname_back = data.getStringExtra("nickname_back");
				if (nickname_back != null && !nickname_back.equals("")) {
					tv_nickname.setText(nickname_back);
				} else {
					tv_nickname.setText("");
				}
				break;
			case MODIFY_EMAILADDRESS:
				String emailaddress_back = data
						.getStringExtra("emailaddress_back");
				if (emailaddress_back != null && !emailaddress_back.equals("")) {
					tv_emailaddress.setText(emailaddress_back);
				} else {
					tv_emailaddress.setText("");
				}
				break;
			case MODIFY_PHONENUMBER:
				String phonenumber_back = data
						.getStringExtra("phonenumber_back");
				if (phonenumber_back != null && !phonenumber_back.equals("")) {
					tv_phone_number.setText(phonenumber_back);
				} else {
					tv_phone_number.setText("");
				}
				break;
			case MODIFY_SIGNATURE:
				String signature_back = data.getStringExtra("signature_back");
				if (signature_back != null && !signature_back.equals("")) {
					tv_signature.setText(signature_back);
				} else {
					tv_signature.setText("");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Required by UndoBarController.UndoListener; the message bars here need no undo action.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to portrait_picture_path, creating the file if
	 * needed. It returns the file on success, and null when the bitmap is null, compression
	 * reports failure or an I/O error occurs.
	 */
	private File saveCompressPic(Bitmap bitmap) {
		File file;
		if (bitmap != null) {

			file = new File(portrait_picture_path);
			// 文件不存在 创建文件按名称
			if (file.exists() == false) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
					return file;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetches the company structure for member_id on a new thread. On result "8", BranchList is
	 * rebuilt as a blank placeholder followed by one Branch per data element; other results leave
	 * it untouched, and a null reply shows the network message bar.
	 */
	public void architectureThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters
							.add(new BasicNameValuePair("member_id", member_id));
					String strResult = HttpUtil.post(Constant.TIME_OUT, Constant.TIME_OUT,
							url_modify_architecture, parameters);
					// A non-null reply whose result is not "8" shows nothing, and the pickers keep
					// whatever list they had.
					if (strResult != null) {
						log.i(" return from server is " + strResult);
						JSONObject result_json = new JSONObject(strResult);
						result = result_json.getString("result");
						if (result.equals("8")) {
							// onStart runs again after each child screen; avoid duplicate entries
							BranchList.clear();
							Branch branchs = new Branch();
							branchs.setRank2_cd("");
							branchs.setRank2_name("");
							branchs.setRank3_data("");
							BranchList.add(branchs);
							JSONArray allArrays = result_json
									.getJSONArray("data");
							for (int i = 0; i < allArrays.length(); i++) {
								 branchObject = new Branch();
								JSONObject subOneObject = allArrays
										.getJSONObject(i);
								if (subOneObject.has("rank2_cd")) {
									branchObject.setRank2_cd(subOneObject
											.getString("rank2_cd"));
								}
								if (subOneObject.has("rank2_name")) {
									branchObject.setRank2_name(subOneObject
											.getString("rank2_name"));
								}
								if (subOneObject.has("rank3_data")) {
									// The nested array is wrapped as an object under the key
									// rank3_data, because getSubbranch_data parses an object and
									// reads that key. An array text [..] becomes
									// {"rank3_data":[..]}.
									branchObject.setRank3_data("{\"rank3_data\":"
											+ subOneObject
													.getString("rank3_data")
											+ "}");
								}

								BranchList.add(branchObject);
							}
						}
					} else {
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
	 * Appends to SubbranchList, which the caller clears first: a blank placeholder, then one entry
	 * per rank3_data element. Each entry carries its departments wrapped as {"rank4_data":...} for
	 * getDepartment_data. A null input fails at parsing and adds nothing.
	 */
	public void getSubbranch_data(String jsonStr) {
		try {

			JSONObject result_json = new JSONObject(jsonStr);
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
						subbranchObject.setRank4_data("{\"rank4_data\":"
								+ subOneObject.getString("rank4_data") + "}");
					}
					if (subOneObject.has("rank3_cd")) {
						subbranchObject.setRank3_cd(subOneObject
								.getString("rank3_cd"));
					}
					if (subOneObject.has("rank3_name")) {
						subbranchObject.setRank3_name(subOneObject
								.getString("rank3_name"));
					}
					SubbranchList.add(subbranchObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for departments: placeholder first, then one Department per rank4_data element,
	 * with a missing key leaving that property unset.
	 */
	public void getDepartment_data(String jsonStr) {
		try {
			JSONObject result_json = new JSONObject(jsonStr);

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
						departmentObject.setRank4_cd(subOneObject
								.getString("rank4_cd"));
					}
					if (subOneObject.has("rank4_name")) {
						departmentObject.setRank4_name(subOneObject
								.getString("rank4_name"));
					}
					DepartmentList.add(departmentObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-derives rank2, rank3 and rank4 by matching the names shown in the three text views
	 * against the lists, level by level. If tv_branch_name shows "North" and BranchList holds that
	 * name with code "B1", rank2 becomes "B1" and that branch's data rebuilds SubbranchList, which
	 * is then searched for the shown sub-branch. A name with no match leaves its code empty, and
	 * the next list gets no entries.
	 */
	public void Threelinkage() {
		rank2 = "";
		rank3 = "";
		rank4 = "";
		String strRank3 = null;
		for (int i = 0; i < BranchList.size(); i++) {
			if (BranchList.get(i).getRank2_name().equals(tv_branch_name.getText())) {
				strRank3 = BranchList.get(i).getRank3_data();
				rank2 = BranchList.get(i).getRank2_cd();
				break;
			} else {
				rank2 = "";
			}
		}
		// The sub-branch and department lists are rebuilt from the matched parent on every call,
		// so they never hold entries from another branch.
		SubbranchList.clear();
		getSubbranch_data(strRank3);
		String strRank4 = null;
		for (int i = 0; i < SubbranchList.size(); i++) {
			if (SubbranchList.get(i).getRank3_name()
					.equals(tv_subbranch_name.getText())) {
				strRank4 = SubbranchList.get(i).getRank4_data();
				rank3 = SubbranchList.get(i).getRank3_cd();
				break;
			} else {
				rank3 = "";
			}
		}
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
