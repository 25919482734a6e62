package velravo.vhs.healthrun.entity;

/**
 * One track point (longitude, latitude) of a runner's latest run.
 */
public class AboutInfoLon {
	/**
	 * Longitude is held before latitude here, the reverse of Point.
	 */
	private double lon;
	private double lat;
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
}
