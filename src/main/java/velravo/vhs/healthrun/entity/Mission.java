/*
 * Carries one mission's definition and progress: name, action mode, an int rule, and target
 * calorie, distance and minute values. It also holds the active weekday and time window as strings
 * and the completed calorie, distance and time. Nothing here compares completed values with
 * targets or checks the window; the fields are only stored and returned.
 */
package velravo.vhs.healthrun.entity;

import java.io.Serializable;

/**
 * A mission's rules paired with the progress toward them. Each rule_* value has a completed_*
 * value: calorie with calorie, distance with distance, and time in seconds against rule_minute * 60.
 */
public class Mission implements	Serializable {
	private String mission_name;	// 任务名称
	private int action_mode;		// 运动模式
	/**
	 * rule is stored as an int with no range check, so any value is accepted.
	 */
	private int rule;				// 任务规则
	private int rule_calorie;		// 使用卡洛里
	/**
	 * Distances are floats for both the target and completed values, while calorie and time are
	 * ints, so fractional distance progress is kept but fractional calories are not.
	 */
	private float rule_distance;	// 移动距离
	private int rule_minute;		// 移动时间
	/**
	 * rule_week, rule_time_start and rule_time_end are stored as strings with no format check, so
	 * an empty or malformed window is kept as given.
	 */
	private String rule_week;		// 起作用日期（星期）
	private String rule_time_start;	// 起作用开始时间
	private String rule_time_end;	// 起作用终了时间
	private int completed_calorie;	// 完成卡洛里
	private float completed_distance;// 完成移动距离
	/**
	 * Seconds completed so far.
	 */
	private int completed_minute;	// 完成移动时间

	public String getMission_name() {
		return mission_name;
	}
	public void setMission_name(String mission_name) {
		this.mission_name = mission_name;
	}
	public int getAction_mode() {
		return action_mode;
	}
	public void setAction_mode(int action_mode) {
		this.action_mode = action_mode;
	}
	public int getRule() {
		return rule;
	}
	public void setRule(int rule) {
		this.rule = rule;
	}
	public int getRule_calorie() {
		return rule_calorie;
	}
	public void setRule_calorie(int rule_calorie) {
		this.rule_calorie = rule_calorie;
	}
	public float getRule_distance() {
		return rule_distance;
	}
	public void setRule_distance(float rule_distance) {
		this.rule_distance = rule_distance;
	}
	public int getRule_minute() {
		return rule_minute;
	}
	public void setRule_minute(int rule_minute) {
		this.rule_minute = rule_minute;
	}
	public String getRule_week() {
		return rule_week;
	}
	public void setRule_week(String rule_week) {
		this.rule_week = rule_week;
	}
	public String getRule_time_start() {
		return rule_time_start;
	}
	public void setRule_time_start(String rule_time_start) {
		this.rule_time_start = rule_time_start;
	}
	public String getRule_time_end() {
		return rule_time_end;
	}
	public void setRule_time_end(String rule_time_end) {
		this.rule_time_end = rule_time_end;
	}
	public int getCompleted_calorie() {
		return completed_calorie;
	}
	public void setCompleted_calorie(int completed_calorie) {
		this.completed_calorie = completed_calorie;
	}
	public float getCompleted_distance() {
		return completed_distance;
	}
	public void setCompleted_distance(float completed_distance) {
		this.completed_distance = completed_distance;
	}
	public int getCompleted_minute() {
		return completed_minute;
	}
	public void setCompleted_minute(int completed_minute) {
		this.completed_minute = completed_minute;
	}

}
