/*
 * Holds one chat message's sender id, photo and nickname, message and content types, content,
 * voice file and send time as plain strings. Identity depends on chat_id alone: compareTo, equals
 * and hashCode read only that field. So two instances with the same chat_id count as the same
 * message in hash-based collections, whatever their other fields hold.
 */
package velravo.vhs.healthrun.entity;

public class AboutCharInfo implements Comparable<AboutCharInfo> {
	private String chat_id;
	private String send_member_id;
	private String send_member_photo;
	private String send_member_nickname;
	private String message_type;
	private String content_type;
	private String content;
	private String voice_file;
	private String send_time;
	
	public String getChat_id() {
		return chat_id;
	}
	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}
	public String getSend_member_id() {
		return send_member_id;
	}
	public void setSend_member_id(String send_member_id) {
		this.send_member_id = send_member_id;
	}
	public String getSend_member_photo() {
		return send_member_photo;
	}
	public void setSend_member_photo(String send_member_photo) {
		this.send_member_photo = send_member_photo;
	}
	public String getSend_member_nickname() {
		return send_member_nickname;
	}
	public void setSend_member_nickname(String send_member_nickname) {
		this.send_member_nickname = send_member_nickname;
	}
	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getVoice_file() {
		return voice_file;
	}
	public void setVoice_file(String voice_file) {
		this.voice_file = voice_file;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	
	/**
	 * Returns 0 when the chat_ids match and 1 otherwise, never a negative value. For chat_ids "a"
	 * and "b", a.compareTo(b) and b.compareTo(a) are both 1, so the result signals sameness rather
	 * than an order. chat_id must be set, since it is dereferenced.
	 */
	@Override
	public int compareTo(AboutCharInfo another) {
		return chat_id.equals(another.getChat_id()) ==  true ? 0 : 1;
	}
    /**
     * Delegates to compareTo after a cast, so o must be an AboutCharInfo, and equality holds
     * exactly when the chat_ids match.
     */
    @Override
    public boolean equals(Object o){
    	return compareTo((AboutCharInfo) o) == 0 ? true : false;
    }
    /**
     * Hashes chat_id only, matching equals, so equal instances always share a hash.
     */
    @Override
    public int hashCode(){
    	return chat_id.hashCode();
    }

}
