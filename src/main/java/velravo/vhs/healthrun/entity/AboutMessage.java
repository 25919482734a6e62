/*
 * Carries one message record tied to a group: a verify status, the receiving member's id, photo
 * and nickname, the content and the send time. All are strings, set and read through plain
 * accessors with no checks or defaults.
 */
package velravo.vhs.healthrun.entity;

public class AboutMessage {
	/**
	 * group_id, verify_status and send_time are stored as raw strings, and their formats are not
	 * checked in this class.
	 */
	private String group_id;
	private String verify_status;
	private String receive_member_id;
	private String receive_member_photo;
	private String receive_member_nickname;
	private String content;
	private String send_time;
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getVerify_status() {
		return verify_status;
	}
	public void setVerify_status(String verify_status) {
		this.verify_status = verify_status;
	}
	public String getReceive_member_id() {
		return receive_member_id;
	}
	public void setReceive_member_id(String receive_member_id) {
		this.receive_member_id = receive_member_id;
	}
	public String getReceive_member_photo() {
		return receive_member_photo;
	}
	public void setReceive_member_photo(String receive_member_photo) {
		this.receive_member_photo = receive_member_photo;
	}
	public String getReceive_member_nickname() {
		return receive_member_nickname;
	}
	public void setReceive_member_nickname(String receive_member_nickname) {
		this.receive_member_nickname = receive_member_nickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	
}
