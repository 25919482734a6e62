/*
 * Pairs a code with its name, small_cd and small_name, both strings with no validation and null
 * until set.
 */
package velravo.vhs.healthrun.entity;

public class AboutSmalldata {
	private String small_cd;
	private String small_name;
	
	public String getSmall_cd() {
		return small_cd;
	}
	public void setSmall_cd(String small_cd) {
		this.small_cd = small_cd;
	}
	public String getSmall_name() {
		return small_name;
	}
	public void setSmall_name(String small_name) {
		this.small_name = small_name;
	}
	
}
