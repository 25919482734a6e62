/*
 * Holds rank3_cd and rank3_name plus rank4_data, one string stored as given. Like Branch's
 * rank3_data, it is not parsed or checked here.
 */
package velravo.vhs.healthrun.entity;

public class Subbranch {

	private String rank3_cd;
	private String rank3_name;
	private String rank4_data;
	
	public String getRank3_cd() {
		return rank3_cd;
	}
	public void setRank3_cd(String rank3_cd) {
		this.rank3_cd = rank3_cd;
	}
	public String getRank3_name() {
		return rank3_name;
	}
	public void setRank3_name(String rank3_name) {
		this.rank3_name = rank3_name;
	}
	public String getRank4_data() {
		return rank4_data;
	}
	public void setRank4_data(String rank4_data) {
		this.rank4_data = rank4_data;
	}
	
}
