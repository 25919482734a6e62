package velravo.vhs.healthrun.entity;

/**
 * One weekday row of the alarm's repeat list: the day's name and whether it is checked.
 */
public class AlarmCheckbox {
	private String title;
	private boolean canRemove;

	public AlarmCheckbox(String title, boolean canRemove) {
		this.title = title;
		this.canRemove = canRemove;
	}
	public String getTitle() {
		return title;
	}
	public boolean isCanRemove() {
		return canRemove;
	}
	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}
}
