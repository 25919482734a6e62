package velravo.vhs.healthrun.entity;

/**
 * A paper category; sub_data holds its sub-categories as one string.
 */
public class Acategory {
	/**
	 * There are no setters, so these fields stay null unless set by reflection.
	 */
	private String category_name;
	private String sub_data;
	public String getCategory_name() {
		return category_name;
	}
	public String getSub_data() {
		return sub_data;
	}
}
