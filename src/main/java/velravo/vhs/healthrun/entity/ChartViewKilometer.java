/*
 * Holds one chart point: a start_day string and the float distance for that day. It is
 * Serializable, and both fields are serializable types.
 */
package velravo.vhs.healthrun.entity;

import java.io.Serializable;

public class ChartViewKilometer implements	Serializable {
	
	private String start_day;
	private float distance_day;
	
	public String getStart_day() {
		return start_day;
	}
	public void setStart_day(String start_day) {
		this.start_day = start_day;
	}
	public float getDistance_day() {
		return distance_day;
	}
	public void setDistance_day(float distance_day) {
		this.distance_day = distance_day;
	}

}
