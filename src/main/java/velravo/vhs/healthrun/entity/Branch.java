/*
 * Holds rank2_cd and rank2_name plus rank3_data, a single string stored as given. None of the
 * three is parsed, checked or defaulted here.
 */
package velravo.vhs.healthrun.entity;

public class Branch {
	private String rank2_cd;
	private String rank2_name;
	private String rank3_data;
	
	public String getRank2_cd() {
		return rank2_cd;
	}
	public void setRank2_cd(String rank2_cd) {
		this.rank2_cd = rank2_cd;
	}
	public String getRank2_name() {
		return rank2_name;
	}
	public void setRank2_name(String rank2_name) {
		this.rank2_name = rank2_name;
	}
	public String getRank3_data() {
		return rank3_data;
	}
	public void setRank3_data(String rank3_data) {
		this.rank3_data = rank3_data;
	}
	
}
