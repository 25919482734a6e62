package velravo.vhs.healthrun.entity;

/**
 * A friend in a pick list: id, nickname, photo file name and whether the row is checked.
 */
public class AboutPerson {
	/**
	 * ischecked starts false for every new object and changes only through setIschecked.
	 */
	private String friend_id;
	private String nickname;
	private String photo;
	private boolean ischecked;
	public String getFriend_id() {
		return friend_id;
	}
	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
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
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
