package velravo.vhs.healthrun.entity;

/**
 * One weekday row of the alarm's repeat list: the day's name and whether it is checked.
 */
public class AlarmCheckbox {
	/**
	 * The title is fixed at construction. Only checked changes, through setChecked.
	 */
	private String title;
	private boolean checked;

	public AlarmCheckbox(String title, boolean checked) {
		this.title = title;
		this.checked = checked;
	}
	public String getTitle() {
		return title;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
