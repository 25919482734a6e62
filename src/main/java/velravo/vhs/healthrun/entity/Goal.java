/*
 * Records the goal a member set for one day: mode plus targets for calories, distance and steps,
 * and slimming targets.
 */
package velravo.vhs.healthrun.entity;

/**
 * A member's goal for one day (ymd is "yyyy-MM-dd"), one row of goal_history.
 */
public class Goal {
	private String ymd;
	private String member_id;
	private String mode;
	private int calorie;
	/**
	 * Distance is the only fractional target; calories and steps are whole numbers.
	 */
	private float distance;
	private int step;
	/**
	 * Slimming targets are stored as whole numbers; nothing here ties them to mode.
	 */
	private int slim_month;
	private int slim_weight;
	public String getYmd() {
		return ymd;
	}
	public void setYmd(String ymd) {
		this.ymd = ymd;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public int getCalorie() {
		return calorie;
	}
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getSlim_month() {
		return slim_month;
	}
	public void setSlim_month(int slim_month) {
		this.slim_month = slim_month;
	}
	public int getSlim_weight() {
		return slim_weight;
	}
	public void setSlim_weight(int slim_weight) {
		this.slim_weight = slim_weight;
	}
}
