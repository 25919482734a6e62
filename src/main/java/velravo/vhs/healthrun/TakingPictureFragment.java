/*
 * Shows the photos stored for one activity in a grid, or a no-picture message when none are found.
 * The member id comes from preferences in onCreate. The activity id comes from the first record of
 * the copied step or location list in onActivityCreated. Together they name the folder under
 * external storage whose image names PictureUtil lists into the PictureAdapter.
 * App.getIns().test_method chooses which list supplies the id.
 */
package velravo.vhs.healthrun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import velravo.vhs.healthrun.adapter.PictureAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.util.CommonLog;
import velravo.vhs.healthrun.util.LogFactory;
import velravo.vhs.healthrun.util.PictureUtil;
import velravo.vhs.vhealth.R;

public class TakingPictureFragment extends Fragment {

	private static final CommonLog log = LogFactory.createLog();

	private View mView;
	private SharedPreferences userinfo;
	// 接收的步数表数据
	private ArrayList<ActionStep> actionStep_lst;
	// 接收的定位表数据
	private ArrayList<ActionDetail> actionDetail_lst;
	
	private GridView gv_picture_list;
	private TextView tv_no_picture;
	
	private String path;
	private PictureAdapter pictureAdapter;
	private ArrayList<String> picturePathList;
	
	private String action_id;
	private String member_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userinfo = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Read once in onCreate, before onActivityCreated builds the folder path from it.
		member_id = userinfo.getString("member_id", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_taking_picture, container,
				false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Copies of the App-wide lists. Only the first record's action id is read from either
		// list.
		actionDetail_lst = new ArrayList<ActionDetail>();
		actionDetail_lst.addAll(App.getIns().getActionDetailList());

		actionStep_lst = new ArrayList<ActionStep>();
		actionStep_lst.addAll(App.getIns().getActionStepList());

		gv_picture_list = (GridView) mView.findViewById(R.id.gv_picture_list);
		tv_no_picture = (TextView) mView.findViewById(R.id.tv_no_picture_taking_picture);

		log.e("App.getIns().test_method = " + App.getIns().test_method);
		log.e("equals 4 = " + App.getIns().test_method.equals("4"));
		// 测试方式1：使用定位数据
		if (App.getIns().test_method.equals("1")) {
			if (actionDetail_lst.size() > 0) {

				action_id = actionDetail_lst.get(0).getAction_id();
				log.i("action_id为" + action_id);
				// The folder is external storage/VHealth/member_id/action_id, and every branch
				// uses this same layout.
				path = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "VHealth/" + member_id + "/"
						+ action_id;
				log.i("path为" + path);

				// The adapter is attached before the names are loaded, then filled through setList
				// once a list comes back.
				pictureAdapter = new PictureAdapter(getActivity(), gv_picture_list, path);
				gv_picture_list.setAdapter(pictureAdapter);

				picturePathList = new ArrayList<String>();
				log.e("path = " + path);
				ArrayList<String> lists = PictureUtil.getImageNames(path);
				// A null result from getImageNames shows the message. A non-null list, even an
				// empty one, hides it.
				if(lists == null){
					tv_no_picture.setVisibility(View.VISIBLE);
				}else{
					picturePathList.addAll(lists);
					tv_no_picture.setVisibility(View.GONE);
					pictureAdapter.setList(picturePathList, true);
				}
				
			}else{
				tv_no_picture.setVisibility(View.VISIBLE);
			}
			
			
		}
		// 测试方式3、4：优先使用步数数据，否则使用定位数据
		else if (App.getIns().test_method.equals("4") || App.getIns().test_method.equals("3")) {
			
			// Step records win when present and location records are the fallback. With neither,
			// the message is shown.
			if(actionStep_lst.size() > 0){ //实际步数
				action_id = actionStep_lst.get(0).getAction_id();
				log.i("action_id为" + action_id);
				path = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "VHealth/" + member_id + "/"
						+ action_id;
				log.i("path为" + path);
				pictureAdapter = new PictureAdapter(getActivity(), gv_picture_list, path);
				gv_picture_list.setAdapter(pictureAdapter);

				picturePathList = new ArrayList<String>();
				log.e("path = " + path);
				ArrayList<String> lists = PictureUtil.getImageNames(path);
				if(lists == null){
					tv_no_picture.setVisibility(View.VISIBLE);
				}else{
					picturePathList.addAll(lists);
					tv_no_picture.setVisibility(View.GONE);
					pictureAdapter.setList(picturePathList, true);
				}
			}else if(actionDetail_lst.size() > 0){
				// Same folder lookup as above, keyed by the first location record's action id.
				action_id = actionDetail_lst.get(0).getAction_id();
				log.i("action_id为" + action_id);
				path = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "VHealth/" + member_id + "/"
						+ action_id;
				log.i("path为" + path);
				pictureAdapter = new PictureAdapter(getActivity(), gv_picture_list, path);
				gv_picture_list.setAdapter(pictureAdapter);

				picturePathList = new ArrayList<String>();
				ArrayList<String> lists = PictureUtil.getImageNames(path);
				if(lists == null){
					tv_no_picture.setVisibility(View.VISIBLE);
				}else{
					picturePathList.addAll(lists);
					tv_no_picture.setVisibility(View.GONE);
					pictureAdapter.setList(picturePathList, true);
				}
				
			}else{
				tv_no_picture.setVisibility(View.VISIBLE);
			}
		}

	}

}
