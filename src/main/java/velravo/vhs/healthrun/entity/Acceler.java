/*
 * Stores one acceleration reading: a long record time and a float value g, both zero until set.
 */
package velravo.vhs.healthrun.entity;

public class Acceler {
	private long record_time;
	private float g;		// 加速度值

	public long getRecord_time() {
		return record_time;
	}

	public void setRecord_time(long record_time) {
		this.record_time = record_time;
	}

	public float getG() {
		return g;
	}

	public void setG(float g) {
		this.g = g;
	}
	
}
