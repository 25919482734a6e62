/*
 * Records a step count at one numbered point of an action: action id, record number, record time
 * string and step. The int fields start at 0 and the strings at null until set.
 */
package velravo.vhs.healthrun.entity;

public class ActionStep {
	private String action_id;
	private int record_no;
	private String record_time;
	private int step;
	public String getAction_id() {
		return action_id;
	}
	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}
	public int getRecord_no() {
		return record_no;
	}
	public void setRecord_no(int record_no) {
		this.record_no = record_no;
	}
	public String getRecord_time() {
		return record_time;
	}
	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}

}
