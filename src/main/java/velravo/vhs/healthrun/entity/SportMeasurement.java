/*
 * Pairs sport_measurement_name with an int sport_measurement_icon. The icon is stored as a bare
 * integer starting at 0, and this class never resolves or checks it.
 */
package velravo.vhs.healthrun.entity;

public class SportMeasurement {
	private int sport_measurement_icon;
	private String sport_measurement_name;
	
	public int getSport_measurement_icon() {
		return sport_measurement_icon;
	}
	public void setSport_measurement_icon(int sport_measurement_icon) {
		this.sport_measurement_icon = sport_measurement_icon;
	}
	public String getSport_measurement_name() {
		return sport_measurement_name;
	}
	public void setSport_measurement_name(String sport_measurement_name) {
		this.sport_measurement_name = sport_measurement_name;
	}
	
}
