/*
 * Carries one health paper entry, with id, title, cover, content and publish time, all as strings.
 * The bean does no parsing or checking of its own.
 */
package velravo.vhs.healthrun.entity;

/**
 * A health paper in the paper list.
 */
public class AboutGetPaperLst {
	private String paper_id;
	private String title;
	private String cover;
	private String content;
	private String publish_time;
	/**
	 * Getters and setters pass values straight through; no field is ever null-checked.
	 */
	public String getPaper_id() {
		return paper_id;
	}
	public void setPaper_id(String paper_id) {
		this.paper_id = paper_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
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
