/*
 * Holds one timestamped accelerometer reading, with x, y and z as floats, exposed read-only
 * through getters.
 */
package velravo.vhs.healthrun.entity;

/**
 * One accelerometer sample, one row of action_acceler.
 */
public class ActionAcceler {
	private String record_time;
	private float x;
	private float y;
	private float z;
	public String getRecord_time() {
		return record_time;
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public float getZ() {
		return z;
	}
}
