/*
 * Stores one alarm: its id, owner, label, weekday repeat pattern, time and on/off status, all as
 * strings with plain getters and setters.
 */
package velravo.vhs.healthrun.entity;

/**
 * An alarm, one row of alarm_lst; repeat holds one '0'/'1' per weekday, Sunday first.
 */
public class AlarmClocks {
	private String alarm_id;
	private String member_id;
	private String label;
	/**
	 * Example: "0111110" reads Sunday off, Monday through Friday on, Saturday off.
	 */
	private String repeat;
	private String time;
	private String status;
	public String getAlarm_id() {
		return alarm_id;
	}
	public void setAlarm_id(String alarm_id) {
		this.alarm_id = alarm_id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
