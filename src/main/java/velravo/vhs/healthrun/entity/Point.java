package velravo.vhs.healthrun.entity;

/**
 * One GPS point of a run: record_time as "yyyy-MM-dd HH:mm:ss", latitude and longitude.
 */
public class Point {
	/**
	 * This is the same pattern AMapUtil.convertToTime produces, so its output can be stored here
	 * directly.
	 */
	private String record_time;
	private double lat;
	private double lon;
	public String getRecord_time() {
		return record_time;
	}
	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
}
