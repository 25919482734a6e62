/*
 * Holds a company notice's text and publish time as two strings.
 */
package velravo.vhs.healthrun.entity;

/**
 * A company notice.
 */
public class CompanyMessage {
	private String content;
	private String publish_time;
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
