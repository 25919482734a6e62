/*
 * Uploads one finished action for a member as a multipart HTTP post and returns the server's
 * "result" string. It reads the action's summary row, its location points and its step records
 * from three local tables. It attaches every image it finds in a per-member, per-action folder on
 * external storage. All of this is flattened into indexed form fields plus a map of photo files.
 * The method is static and synchronized because concurrent calls share the static path_picture
 * field.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionStepTable;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ActionStep;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传到云端
 * 发送文件上传HTTP ( 支持多图片，上传位置点数据，运动结果数据 )
 * 使用HttpUtil发送Muti格式的HTTP包
 */
public class CloudUploadUtil {
	
	private static final CommonLog log = LogFactory.createLog();
	
	//获取图片
	private static String path_picture;
	
	/*
	 * 上传结果 - 发送HTTP，并进行上传HTTP的组包
	 */
	public synchronized static String sendDataByHttpClientPost( Context context, String path, String member_id, String action_id ) throws Exception
	{
    	//获取ActionLstTable
		ActionLstTable actionLstTable = new ActionLstTable( context );
		// The three tables are queried in sequence: the summary row, then location points by
		// action_id, then step records by action_id.
		ActionDetailTable actionDetailTable = new ActionDetailTable( context );
		ActionStepTable actionStepTable = new ActionStepTable( context );
		//获取运动结果
		
		// Every getter below assumes a row exists for this member and action.
		ActionLst actionLst = actionLstTable.queryData( member_id, action_id );
		//运动模式
		int action_mode = actionLst.getAction_mode();
		//运动类型
		String action_type = actionLst.getAction_type();
		//运动项目
		String test_method = actionLst.getTest_method();
		//运动距离
		float distance = actionLst.getDistance();
		//运动时间
		int seconds = actionLst.getSeconds();
		//卡路里
		int calorie = actionLst.getCalorie();
		//步数
		int step = actionLst.getStep();
		//开始时间
		String start_time = actionLst.getStart_time();
		//积分
		int score = actionLst.getScore();
		
		//构造图片路径
		path_picture = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VHealth/" + member_id + "/" + action_id;
		//获取图片
		ArrayList<String> picture_list = PictureUtil.getImageNames( path_picture );
		
		//获取上传照片数
		int photo_num = 0;
		
		// When getImageNames returns null, photo_num stays 0, so no files are attached and
		// "photo_num" is sent as "0".
		if( null != picture_list )
			photo_num = picture_list.size();
		
		//构建上传图片File
		List<File> filePathList = new ArrayList<File>();
		//发送文件路径
		for( int i = 0; i < photo_num; i++ )
		{
			// Each image name is joined back onto the folder path so the upload reads the file
			// from where it was found.
			filePathList.add( new File( path_picture + "/" + picture_list.get( i ) ) );
		}
		
		//取得位置点ACTION_DETAIL
		ArrayList<ActionDetail> actionDetail_lst = actionDetailTable.queryData( action_id );
		// The result is used without a null check, so the detail query must return a list,
		// possibly empty, for an unknown action.
		int point_lst_num = actionDetail_lst.size();
		
		//lat, lon, record_no, record_time
		List<String> record_no_list = new ArrayList<String>();
		List<String> record_time_list = new ArrayList<String>();
		List<String> lon_list = new ArrayList<String>();
		List<String> lat_list = new ArrayList<String>();

		// The four lists are filled at the same index, so entry i of each describes the same
		// point; numbers become strings through + "".
		for ( int i = 0; i<point_lst_num; i++)
		{
			record_no_list.add( actionDetail_lst.get( i ).getRecord_no() + "" );
			record_time_list.add( actionDetail_lst.get( i ).getRecord_time() );
			lon_list.add( actionDetail_lst.get( i ).getLon() + "" );
			lat_list.add( actionDetail_lst.get( i ).getLat() + "" );
		}

		//步数
		ArrayList<ActionStep> actionStep_lst = actionStepTable.queryData( action_id );
		
		// Also used without a null check; an empty list simply sends no accelero fields.
		int step_lst_num = actionStep_lst.size();
		
		//准备数据
		List<String> step_record_no_list = new ArrayList<String>();
		List<String> step_record_time_list = new ArrayList<String>();
		List<String> step_step_list = new ArrayList<String>();

		for ( int i = 0; i<step_lst_num; i++)
		{
			step_record_no_list.add( actionStep_lst.get( i ).getRecord_no() + "" );
			step_record_time_list.add( actionStep_lst.get( i ).getRecord_time() );
			step_step_list.add( actionStep_lst.get( i ).getStep() + "" );
		}

		
		// Plain form fields go in parameters and attachments go in files; the two are sent
		// together as one multipart request.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Map<String, File> files = new HashMap<String, File>();

		// 构造最终的报文，上传时需要
		parameters.add( new BasicNameValuePair( "member_id", member_id ) );			//会员号
		parameters.add( new BasicNameValuePair( "action_id", action_id ) );			//运动编号
		parameters.add( new BasicNameValuePair( "action_mode", action_mode+"" ) );	//运动模式
		parameters.add( new BasicNameValuePair( "action_type", action_type ) );		//运动类型
		parameters.add( new BasicNameValuePair( "test_method", test_method ) );		//运动项目
		parameters.add( new BasicNameValuePair( "distance", distance + "" ) );		//运动距离
		parameters.add( new BasicNameValuePair( "seconds", seconds + "" ) );		//运动时间
		parameters.add( new BasicNameValuePair( "calorie", calorie + "" ) );		//卡路里
		parameters.add( new BasicNameValuePair( "step", step + "" ) );				//步数
		parameters.add( new BasicNameValuePair( "start_time", start_time ) );		//开始时间
		parameters.add( new BasicNameValuePair( "score", score + "" ) );			//积分
		// This count equals the number of entries later put into files, because both come from
		// picture_list.
		parameters.add( new BasicNameValuePair( "photo_num", photo_num + "" ) );	//照片数量


		//拼入图片路径
		if( filePathList!= null )
		{
			for ( int i = 0; i < filePathList.size(); i++ )
			{
				String picPath = filePathList.get( i ).getPath();
				log.i( "服务类 图片路径Service _ PicPath =" + picPath );

				// Keys are numbered from 1, for example three images give photo1, photo2 and
				// photo3. The HashMap does not keep order, so the position lives only in the key
				// name.
				files.put( "photo" + ( i + 1 ), new File( filePathList.get( i ).getPath() ) );
			}
		}


		//基础运动记录
		for ( int i = 0; i<record_no_list.size(); i++)
		{
			// Field names carry the index in brackets, for example two points give record_no[0],
			// record_time[0], lon[0], lat[0] and the same four names with [1], eight fields in
			// all.
			parameters.add( new BasicNameValuePair( "record_no[" + i + "]", record_no_list.get( i ) ) );
			parameters.add( new BasicNameValuePair( "record_time[" + i + "]", record_time_list.get( i ) ) );
			parameters.add( new BasicNameValuePair( "lon[" + i + "]", lon_list.get( i ) ) );
			parameters.add( new BasicNameValuePair( "lat[" + i + "]", lat_list.get( i ) ) );
		}

		//步数记录
		for ( int i = 0; i<step_record_no_list.size(); i++)
		{
			// Step records use an accelero_ prefix so their indexed names do not clash with the
			// location fields that share record_no and record_time.
			parameters.add( new BasicNameValuePair( "accelero_record_no[" + i + "]", step_record_no_list.get( i ) ) );
			parameters.add( new BasicNameValuePair( "accelero_record_time[" + i + "]", step_record_time_list.get( i ) ) );
			parameters.add( new BasicNameValuePair( "accelero_step[" + i + "]", step_step_list.get( i ) ) );
		}


		
		//上传请求
		String strResult = HttpUtil.postMutiPart( Constant.UPLOAD_TIME_OUT, Constant.UPLOAD_TIME_OUT, path, parameters, files );
		// A null reply is turned into an IllegalStateException before parsing, the same way a null
		// reply is handled in checkIsDownload.
		if( strResult == null ){
			throw new IllegalStateException( "服务器状态异常" );
		}

		//将返回结果转化为json
		JSONObject result_json = new JSONObject( strResult );
		// The whole response is logged at error level before "result" is extracted, so the server
		// reply is visible even when getString then throws for a missing key.
		log.e( result_json.toString() );

		//获取返回结果
		return result_json.getString( "result" );
	}

}
