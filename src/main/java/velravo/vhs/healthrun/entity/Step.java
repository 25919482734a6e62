/*
 * Holds a record_time string and the step count at that time, which starts at 0 until set.
 */
package velravo.vhs.healthrun.entity;

public class Step {
	private String record_time;
	private int step;
	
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
