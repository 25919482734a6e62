/*
 * Describes one nearby runner: identity, nickname, photo, sex and signature, plus recent activity
 * and distance from the viewer. Every field is a string and is passed through unchanged, so any
 * numeric use needs parsing by the caller.
 */
package velravo.vhs.healthrun.entity;

/**
 * A runner nearby as the server lists it; all values are strings (recent_distance in km).
 */
public class AboutNearPer {
	private String runner_id;
	private String nickname;
	private String photo;
	private String sex;
	private String sign;
	private String recent_time;
	/**
	 * Kilometres as a string, per the class comment; parse it before comparing or summing.
	 */
	private String recent_distance;
	/**
	 * A separate string value from recent_distance; the two are never combined here.
	 */
	private String gps_distance;
	public String getRunner_id() {
		return runner_id;
	}
	public void setRunner_id(String runner_id) {
		this.runner_id = runner_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getRecent_time() {
		return recent_time;
	}
	public void setRecent_time(String recent_time) {
		this.recent_time = recent_time;
	}
	public String getRecent_distance() {
		return recent_distance;
	}
	public void setRecent_distance(String recent_distance) {
		this.recent_distance = recent_distance;
	}
	public String getGps_distance() {
		return gps_distance;
	}
	public void setGps_distance(String gps_distance) {
		this.gps_distance = gps_distance;
	}
}
