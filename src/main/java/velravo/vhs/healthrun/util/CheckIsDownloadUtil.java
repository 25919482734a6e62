/*
 * Asks the server whether a member's local sport data is current and returns the server's "result"
 * string. It posts the member_id together with the action count read from the local action list
 * table. When the server answers "7", it reads the "action_summary" object from the response,
 * copies it into a Summary and writes that to the local summary table. Any other result leaves
 * local data untouched.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.Summary;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckIsDownloadUtil {
	
	private static final CommonLog log = LogFactory.createLog();
	
	/**
	 * 检查是否更新提供给Service类
	 * @param path 服务器路径
	 * @return 服务器返回的 result，为 "7" 时同时更新本地运动汇总
	 * @throws Exception
	 */
	public static String checkIsDownload( String path, String member_id, Context context ) throws Exception
	{
		//获取ActionLstTable
		ActionLstTable actionLstTable = new ActionLstTable( context );
		//次数
		int action_times = actionLstTable.queryTimes( member_id );
		// Logged at error level, so the count shows even when lower log levels are filtered out.
		log.e( "action_times = " + action_times );
		
		String result = null;
		
		//获取传输数据
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		//member_id
		parameters.add( new BasicNameValuePair( "member_id", member_id ) );
		//action_times
		parameters.add( new BasicNameValuePair( "action_times", Integer.toString(action_times) ) );
		
		// The same timeout constant is passed for both timeout arguments, and the count goes as a
		// decimal string, for example 12 becomes "12".
		result = HttpUtil.post( Constant.TIME_OUT, Constant.TIME_OUT, path, parameters );
		// A null response becomes an IllegalStateException here, so the JSON parse below never
		// receives null and callers get one failure path.
		if( result == null )
		{
			throw new IllegalStateException( "服务器状态异常" );
		}

		// The JSONObject constructor throws a JSONException if the body is not valid JSON, and
		// getString throws if "result" is absent.
		JSONObject result_json = new JSONObject( result );
		//获取返回结果
		if( "7".equals( result_json.getString( "result" ) ) )
		{
			JSONObject action_summary_object = result_json.getJSONObject( "action_summary" );
			
			// Every field is read as a string first, so a missing key throws before anything is
			// written.
			String rank = action_summary_object.getString( "rank" );
			String score = action_summary_object.getString( "score" );
			String experience = action_summary_object.getString( "experience" );
			String honor_num = action_summary_object.getString( "honor_num" );
			String honor_action_times = action_summary_object.getString( "honor_action_times" );
			String honor_action_distance = action_summary_object.getString( "honor_action_distance" );
			String distance = action_summary_object.getString( "distance" );
			String seconds = action_summary_object.getString( "seconds" );
			String calorie = action_summary_object.getString( "calorie" );
			String step = action_summary_object.getString( "step" );
			String times = action_summary_object.getString( "times" );
			
			ActionSummaryTable actionSummaryTable = new ActionSummaryTable( context );
			Summary summary = new Summary();
			summary.setMember_id( member_id );
			// Integer.parseInt throws NumberFormatException on values such as "3.5", so rank and
			// the other integer fields must arrive as whole numbers; only distance is parsed as
			// float, and the two honor_action fields stay strings.
			summary.setRank(Integer.parseInt( rank ));
			summary.setScore(Integer.parseInt( score ));
			summary.setExperience(Integer.parseInt( experience ));
			summary.setHonor_num(Integer.parseInt( honor_num ));
			summary.setHonor_action_times( honor_action_times );
			summary.setHonor_action_distance( honor_action_distance );
			summary.setDistance( Float.parseFloat( distance ) );
			summary.setSeconds(Integer.parseInt( seconds ));
			summary.setCalorie(Integer.parseInt( calorie ));
			summary.setStep(Integer.parseInt( step ));
			summary.setTimes(Integer.parseInt( times ));
			// The update happens only in the "7" branch, after all parsing has succeeded, so a bad
			// field never leaves a partly filled summary.
			actionSummaryTable.updateData( summary );
		}
		// "result" is read again rather than cached, and the same string decides what the caller
		// does next.
		return result_json.getString( "result" );
	}
}
