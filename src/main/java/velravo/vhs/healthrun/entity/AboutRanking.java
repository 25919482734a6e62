/*
 * Represents one ranked member with position, identity, photo, sex and totals for distance, time,
 * calories and steps. All values are strings, stored and returned without conversion.
 */
package velravo.vhs.healthrun.entity;

/**
 * One row of the ranking list; all values are strings as the server sends them.
 */
public class AboutRanking {
	/**
	 * The ranking position is a string, so sorting rows by it is lexical unless the caller parses
	 * it first.
	 */
	private String no;
	private String member_id;
	private String nickname;
	private String photo;
	private String sex;
	private String distance;
	/**
	 * Elapsed time kept as a string; nothing in this class converts it to minutes or any other
	 * unit.
	 */
	private String second;
	private String calorie;
	private String step;
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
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
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getCalorie() {
		return calorie;
	}
	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
	public void setStep(String step) {
		this.step = step;
	}
}
