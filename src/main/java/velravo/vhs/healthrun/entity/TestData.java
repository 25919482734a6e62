/*
 * Captures one location sample with its movement figures: a time string, latitude and longitude,
 * accuracy, bearing, provider speed and provider name. It then holds the period time and distance
 * of the latest leg, an instantaneous velocity, and running totals of time, distance and speed. It
 * only stores values: every figure is computed by the code that fills it, and nothing here checks
 * that the totals agree with the per-leg values.
 */
package velravo.vhs.healthrun.entity;

public class TestData {
	private String date;	//时间
	/**
	 * Latitude and longitude are boxed Doubles and so stay null until set, while the other numbers
	 * are primitives starting at 0.
	 */
	private Double latitude;//纬度
	private Double longitude;//经度 
	private double accuracy;//位置精度 
	private float bearing;//当前位置：方向
	private float provider_speed;//当前位置：速度
	private String provider;	//当前位置的提供者
	/**
	 * Time values are floats while distances and speeds are doubles, so arithmetic that mixes them
	 * widens the floats to double.
	 */
	private float periodtime;//每次前进行程的时间
	private double distance;//每次前进行程的距离
	private double instantaneousvelocity;//平均瞬时速度
	private float totaltime;//总运动时间
	private double totaldistance;//总行程
	private double totalspeed;//总速度

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public double getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	public float getPeriodtime() {
		return periodtime;
	}
	public void setPeriodtime(float periodtime) {
		this.periodtime = periodtime;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getInstantaneousvelocity() {
		return instantaneousvelocity;
	}
	public void setInstantaneousvelocity(double instantaneousvelocity) {
		this.instantaneousvelocity = instantaneousvelocity;
	}
	public float getTotaltime() {
		return totaltime;
	}
	public void setTotaltime(float totaltime) {
		this.totaltime = totaltime;
	}
	public double getTotaldistance() {
		return totaldistance;
	}
	public void setTotaldistance(double totaldistance) {
		this.totaldistance = totaldistance;
	}
	public double getTotalspeed() {
		return totalspeed;
	}
	public void setTotalspeed(double totalspeed) {
		this.totalspeed = totalspeed;
	}
	public float getBearing() {
		return bearing;
	}
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	public float getProvider_speed() {
		return provider_speed;
	}
	public void setProvider_speed(float provider_speed) {
		this.provider_speed = provider_speed;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}

}
