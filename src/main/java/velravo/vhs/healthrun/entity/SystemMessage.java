/*
 * Holds a system message's type, content and publish time as strings.
 */
package velravo.vhs.healthrun.entity;

/**
 * A system message.
 */
public class SystemMessage {
	private String type;
	private String content;
	private String publish_time;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
}
