/*
 * Summarises one recorded action for a member: mode, type, test method, distance, duration in
 * seconds, calories, steps, score, start time and an upload flag. It implements Serializable, and
 * every field is a primitive or a String, so an instance can be written through Java serialization
 * as a whole.
 */
package velravo.vhs.healthrun.entity;

import java.io.Serializable;

public class ActionLst implements	Serializable {
	private String action_id;
	private String member_id;
	/**
	 * action_mode is an int while action_type and test_method are strings, and none of their codes
	 * are interpreted in this class.
	 */
	private int action_mode;
	private String action_type;
	private String test_method;
	private float distance;		// 移动距离
	private int seconds;		// 移动时间
	private int calorie;		// 消耗卡洛里
	private int step;			// 步数
	private int score;			// 得分
	private String start_time;
	/**
	 * upload is a String rather than a boolean, so it starts as null and holds whatever text the
	 * caller stores.
	 */
	private String upload;		// 提交标志

	public String getAction_id() {
		return action_id;
	}
	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public int getAction_mode() {
		return action_mode;
	}
	public void setAction_mode(int action_mode) {
		this.action_mode = action_mode;
	}
	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}
	public String getTest_method() {
		return test_method;
	}
	public void setTest_method(String test_method) {
		this.test_method = test_method;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	public int getCalorie() {
		return calorie;
	}
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getUpload() {
		return upload;
	}
	public void setUpload(String upload) {
		this.upload = upload;
	}

}
