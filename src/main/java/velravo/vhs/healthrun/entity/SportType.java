/*
 * Pairs sport_type_name with an int sport_type_icon, in the same shape as SportMeasurement.
 * Neither field is checked, and the icon starts at 0.
 */
package velravo.vhs.healthrun.entity;

public class SportType {
	
	private String sport_type_name;
	private int sport_type_icon;
	public int getSport_type_icon() {
		return sport_type_icon;
	}
	public void setSport_type_icon(int sport_type_icon) {
		this.sport_type_icon = sport_type_icon;
	}
	public String getSport_type_name() {
		return sport_type_name;
	}
	public void setSport_type_name(String sport_type_name) {
		this.sport_type_name = sport_type_name;
	}

}
