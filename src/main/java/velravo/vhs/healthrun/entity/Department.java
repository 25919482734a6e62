/*
 * Holds a rank4_cd code and its rank4_name, both plain strings with no checks, null until set.
 */
package velravo.vhs.healthrun.entity;

public class Department {
	private String rank4_cd;
	private String rank4_name;
	
	public String getRank4_cd() {
		return rank4_cd;
	}
	public void setRank4_cd(String rank4_cd) {
		this.rank4_cd = rank4_cd;
	}
	public String getRank4_name() {
		return rank4_name;
	}
	public void setRank4_name(String rank4_name) {
		this.rank4_name = rank4_name;
	}
	
}
