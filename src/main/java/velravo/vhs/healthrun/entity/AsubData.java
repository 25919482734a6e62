/*
 * Holds sub_cd and sub_name plus small_data, a single string whose inner structure, if any, is not
 * parsed in this class.
 */
package velravo.vhs.healthrun.entity;

public class AsubData {
	private String sub_cd;
	private String sub_name;
	private String small_data;
	
	public String getSub_cd() {
		return sub_cd;
	}
	public void setSub_cd(String sub_cd) {
		this.sub_cd = sub_cd;
	}
	public String getSub_name() {
		return sub_name;
	}
	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}
	public String getSmall_data() {
		return small_data;
	}
	public void setSmall_data(String small_data) {
		this.small_data = small_data;
	}
	
}
