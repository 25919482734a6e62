/*
 * Holds one event as listed to the user: its id, title, cover, status, start and end days, and
 * member count. Every value is a plain string, and getters and setters pass them through
 * unchanged.
 */
package velravo.vhs.healthrun.entity;

/**
 * An event in the event list; start_day and end_day are date strings.
 */
public class AboutCampaign {
	private String event_id;
	private String title;
	private String cover;
	private String status;
	private String start_day;
	private String end_day;
	/**
	 * The member count is a string as well, so callers must parse it before doing any arithmetic.
	 */
	private String member_num;
	public String getEvent_id() {
		return event_id;
	}
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStart_day() {
		return start_day;
	}
	public void setStart_day(String start_day) {
		this.start_day = start_day;
	}
	public String getEnd_day() {
		return end_day;
	}
	public void setEnd_day(String end_day) {
		this.end_day = end_day;
	}
	public String getMember_num() {
		return member_num;
	}
	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}
}
