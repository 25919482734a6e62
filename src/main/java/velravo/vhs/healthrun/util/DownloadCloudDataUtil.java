/*
 * Pulls a member's activity records from the server and stores them in the local tables.
 * downloadCloudData posts the member ID and the action IDs already stored locally to the given
 * path, then parses the JSON reply. Only when the reply's "result" field is "8" does it write the
 * summary, each action row, and that action's detail and step rows, in that order. Photos named in
 * an action's "photo" field are fetched on one background thread per action. Each thread reads the
 * static picture folder and URL when it runs, not when it is created.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.Constant;
import velravo.vhs.healthrun.db.ActionDetailTable;
import velravo.vhs.healthrun.db.ActionLstTable;
import velravo.vhs.healthrun.db.ActionStepTable;
import velravo.vhs.healthrun.db.ActionSummaryTable;
import velravo.vhs.healthrun.entity.ActionDetail;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ActionStep;
import velravo.vhs.healthrun.entity.Summary;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadCloudDataUtil {
	
	private final static CommonLog log = LogFactory.createLog();
	/**
	 * Root folder for downloaded photos, rebuilt on every call as the external storage path plus
	 * VHealth/<member_id>/. Each action gets its own subfolder beneath it.
	 */
	private static String path_picture;
	/**
	 * Base URL for photo downloads, chosen by Constant.DEVELOP_FLG; the action ID, a slash and the
	 * file name are appended to it.
	 */
	private static String url_picture;
	/**
	 * Table handles are recreated on each call; the list table is opened first because its stored
	 * IDs go into the request.
	 */
	private static ActionLstTable actionLstTable = null;
	private static ActionDetailTable actionDetailTable = null;
	private static ActionSummaryTable actionSummaryTable = null;
	private static ActionStepTable actionStepTable = null;
	
	/**
	 * Returns the server's result code string. Exceptions from JSON or number parsing propagate,
	 * and by then earlier rows in the same reply may already be written, because each table write
	 * happens as parsing proceeds. Photo threads may still be running after this returns.
	 */
	public static String downloadCloudData(Context context, String path, final String member_id) throws Exception {
		
		long down_begin = System.currentTimeMillis();
		
		path_picture = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "VHealth/" + member_id + "/";
		
		if (Constant.DEVELOP_FLG == true) {
			url_picture = "http://192.168.2.114:8080/VHS-RUN/VHS-RUN/uploads/action/";
		} else {
			url_picture = "http://cloud.example/VHS-RUN/uploads/action/";
		}
		
		actionLstTable = new ActionLstTable(context);
		
		// Each stored ID is sent as an indexed parameter action_id[0], action_id[1], and so on. If
		// none are stored, only member_id and page_div are posted.
		ArrayList<String> action_id_lst = actionLstTable.queryAllActionID(member_id);
		
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("member_id", member_id));
		parameters.add(new BasicNameValuePair("page_div", "1"));
		for (int i = 0; i < action_id_lst.size(); i++) {
			parameters.add(new BasicNameValuePair("action_id[" + i + "]", action_id_lst.get(i)));
		}

		log.e("path = " + path);
		log.e("member_id = " + member_id);
		final String strResult = HttpUtil.post(Constant.UPLOAD_TIME_OUT, Constant.UPLOAD_TIME_OUT, path, parameters);
		// A null reply from HttpUtil.post aborts before any parsing or database work.
		if (strResult == null) {
            throw new IllegalStateException("服务器状态异常");
		}
		log.e("down time = " + Long.toString(System.currentTimeMillis() - down_begin));
		
		final JSONObject result_json = new JSONObject(strResult);
		String result = result_json.getString("result");
		
		long data_begin = System.currentTimeMillis();
		
		// Any code other than "8" is returned unchanged and nothing is written. getString throws
		// if "result" is missing, so result is never null here.
		if (result != null && result.equals("8")) {
			
			JSONObject action_summary_object = result_json.getJSONObject("action_summary");
			
			String rank = action_summary_object.getString("rank");
			String score = action_summary_object.getString("score");
			String experience = action_summary_object.getString("experience");
			String honor_num = action_summary_object.getString("honor_num");
			String honor_action_times = action_summary_object.getString("honor_action_times");
			String honor_action_distance = action_summary_object.getString("honor_action_distance");
			String distance = action_summary_object.getString("distance");
			String seconds = action_summary_object.getString("seconds");
			String calorie = action_summary_object.getString("calorie");
			String step = action_summary_object.getString("step");
			String times = action_summary_object.getString("times");
			
			actionSummaryTable = new ActionSummaryTable(context);
			actionDetailTable = new ActionDetailTable(context);
			actionStepTable = new ActionStepTable(context);
			
			Summary summary = new Summary();
			summary.setMember_id(member_id);
			// All summary fields are parsed before updateData, so a non-numeric value throws
			// before anything from this reply reaches the database.
			summary.setRank(Integer.parseInt(rank));
			summary.setScore(Integer.parseInt(score));
			summary.setExperience(Integer.parseInt(experience));
			summary.setHonor_num(Integer.parseInt(honor_num));
			summary.setHonor_action_times(honor_action_times);
			summary.setHonor_action_distance(honor_action_distance);
			summary.setDistance(Float.parseFloat(distance));
			summary.setSeconds(Integer.parseInt(seconds));
			summary.setCalorie(Integer.parseInt(calorie));
			summary.setStep(Integer.parseInt(step));
			summary.setTimes(Integer.parseInt(times));
			
			actionSummaryTable.updateData(summary);

			// An empty action_data array leaves only the summary stored.
			JSONArray action_data_array = action_summary_object.getJSONArray("action_data");
			
			if (action_data_array != null && action_data_array.length() > 0) {
				
				for (int i = 0; i < action_data_array.length(); i++) {
					
					JSONObject action_lst_object = action_data_array.getJSONObject(i);
					final String action_id_action_lst = action_lst_object.getString("action_id");
					String action_mode_action_lst = action_lst_object.getString("action_mode");
					String action_type_action_lst = action_lst_object.getString("action_type");
					String test_method_action_lst = action_lst_object.getString("test_method");
					String distance_action_lst = action_lst_object.getString("distance");
					String seconds_action_lst = action_lst_object.getString("seconds");
					String calorie_action_lst = action_lst_object.getString("calorie");
					String step_action_lst = action_lst_object.getString("step");
					String start_time_action_lst = action_lst_object.getString("start_time");
					String score_action_lst = action_lst_object.getString("score");
					final String photo_action_lst = action_lst_object.getString("photo");
					
					ActionLst actionLst = new ActionLst();
					actionLst.setMember_id(member_id);
					actionLst.setAction_id(action_id_action_lst);
					actionLst.setAction_mode(Integer.parseInt(action_mode_action_lst));
					actionLst.setAction_type(action_type_action_lst);
					actionLst.setTest_method(test_method_action_lst);
					actionLst.setDistance(Float.parseFloat(distance_action_lst));
					actionLst.setSeconds(Integer.parseInt(seconds_action_lst));
					actionLst.setCalorie(Integer.parseInt(calorie_action_lst));
					actionLst.setStep(Integer.parseInt(step_action_lst));
					actionLst.setStart_time(start_time_action_lst);
					actionLst.setScore(Integer.parseInt(score_action_lst));
					// Rows rebuilt from server data are stored with upload set to "1".
					actionLst.setUpload("1");
					
					actionLstTable.addData(actionLst);
					
					// An empty photo string starts no thread.
					if ((photo_action_lst != null) && (photo_action_lst.length() > 0)) {
                    	
                    	// Download the action's photos (";"-separated names) in the background
                    	Thread thread = new Thread(new Runnable() {
    						
    						@Override
    						public void run() {
    							InputStream is_image;
    							
    							log.e("photo_action_lst = " + photo_action_lst);
    							// For example, "a.jpg;b.jpg" yields two names. Each is fetched
    							// from url_picture + action ID + "/" + name and saved under the
    							// same relative path below path_picture.
    							String[] image = photo_action_lst.split(";");
    							
    		                    String filePath = path_picture + action_id_action_lst + "/";
    		                    File file = new File(filePath);  
    		                    try {
    		                    	// Gives up on the whole action if its ID resolves outside the
    		                    	// member folder, for example an ID of "../x". A
    		                    	// canonicalisation error also ends the thread.
    		                    	if (!isInside(new File(path_picture), file)) {
    		                    		return;
    		                    	}
    		                    } catch (IOException e) {
    		                    	e.printStackTrace();
    		                    	return;
    		                    }
    		                    if (!file.exists())  {
    		                    	file.mkdirs();
    		                    } else {
    		                    	// Files in an existing action folder are deleted first, so
    		                    	// photos dropped on the server do not linger; subfolders are
    		                    	// left alone.
    		                    	File[] files = file.listFiles();
    		                    	for (File oldFile : files) {
    		                    		if (oldFile.isFile()) {
    		                    			oldFile.delete();
    		                    		}
    		                    	}
    		                    }
    		                    
    		                    for (int i = 0; i < image.length; i++) {
    								try {
    									String picture_path = path_picture + action_id_action_lst + "/" + image[i];
    									// The same containment check is applied per file name, but
    									// a name that escapes the action folder only skips that
    									// one file.
    									if (!isInside(file, new File(picture_path))) {
    										continue;
    									}
    									URL myFileUrl = new URL(url_picture + action_id_action_lst + "/" + image[i]);
    									HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
    									conn.setDoInput(true);
    									conn.setConnectTimeout(5 * 1000);
    									conn.connect();
    									log.e("getContentLength = " + conn.getContentLength());
    									
    									// getContentLength returns -1 when the length is unknown
    									// and 0 for an empty body; in both cases nothing is saved
    									// for that name.
    									if (conn.getContentLength() > 0) {
    										is_image = conn.getInputStream();
    										
    										FileOutputStream output = null;
        									try {
        										output = new FileOutputStream(picture_path);
        										// Copies 256 bytes at a time until read returns -1.
        										// The finally block closes the input, and flushes
        										// and closes the output if it was opened.
        										byte buffer [] = new byte[256];   
    									        int len ;
    									        while ((len = is_image.read(buffer)) != -1){   
    									        	output.write(buffer, 0, len);
    									        }
        									} catch (Exception e) {
        										e.printStackTrace();
        									} finally {
        										try {  
        							                is_image.close();   
        							                if (output != null) {
        							                	output.flush();  
        							                	output.close();  
        							                }
        										} catch (IOException e) { 
        							                e.printStackTrace(); 
        							            }  
        									}
    									}
    								} catch (MalformedURLException e1) {
    									e1.printStackTrace();
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    		                    }
    						}
    					});
    					thread.start();
                    }
					
					// Every detail row carries the action ID. A key missing from a record leaves
					// that entity field at its default, and a non-numeric value throws.
					JSONArray action_detail_array = action_lst_object.getJSONArray("action_detail");
					
					if (action_detail_array != null && action_detail_array.length() > 0) {
						
						ArrayList<ActionDetail> action_detail_lst = new ArrayList<ActionDetail>();
						
						for (int j = 0; j < action_detail_array.length(); j++) {
							JSONObject action_detail_object = action_detail_array.getJSONObject(j);
							
							ActionDetail actionDetail = new ActionDetail();
							actionDetail.setAction_id(action_id_action_lst);
							if (action_detail_object.has("record_no")) {
								actionDetail.setRecord_no(Integer.parseInt(action_detail_object.getString("record_no")));
							}
							if (action_detail_object.has("record_time")) {
								actionDetail.setRecord_time(action_detail_object.getString("record_time"));
							}
							if (action_detail_object.has("lon")) {
								actionDetail.setLon(Double.parseDouble(action_detail_object.getString("lon")));
							}
							if (action_detail_object.has("lat")) {
								actionDetail.setLat(Double.parseDouble(action_detail_object.getString("lat")));
							}
							action_detail_lst.add(actionDetail);
						}
						
						// Detail rows for one action are added as a single list, after the
						// action's own row.
						actionDetailTable.addData(action_detail_lst);
					}
					
					// Step rows follow the same pattern as detail rows: missing keys are skipped,
					// and the list is added per action.
					JSONArray step_detail_array = action_lst_object.getJSONArray("step_detail");
					
					if (step_detail_array != null && step_detail_array.length() > 0) {
						
						ArrayList<ActionStep> step_detail_lst = new ArrayList<ActionStep>();
						
						for (int j = 0; j < step_detail_array.length(); j++) {
							JSONObject step_detail_object = step_detail_array.getJSONObject(j);
							
							ActionStep actionStep = new ActionStep();
							actionStep.setAction_id(action_id_action_lst);
							if (step_detail_object.has("record_no")) {
								actionStep.setRecord_no(Integer.parseInt(step_detail_object.getString("record_no")));
							}
							
							if (step_detail_object.has("record_time")) {
								actionStep.setRecord_time(step_detail_object.getString("record_time"));
							}
							
							if (step_detail_object.has("step")) {
								actionStep.setStep(Integer.parseInt(step_detail_object.getString("step")));
							}
							step_detail_lst.add(actionStep);
						}
						
						actionStepTable.addData(step_detail_lst);
					}
				}
			}
		}
		
		log.e("database time = " + Long.toString(System.currentTimeMillis() - data_begin));
		
		return result;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
	 * stops a sibling such as /a/bc from matching base /a/b. The base itself does not count as
	 * inside, because its canonical path lacks the trailing separator.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
}
