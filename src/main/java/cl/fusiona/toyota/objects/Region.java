/*
 * Plain bean for one region: id and display name as strings. Comuna and Concesionario refer to a
 * region through their idRegion field.
 */
package cl.fusiona.toyota.objects;

/**
 * A region of the country.
 */
public class Region {
	private String idRegion;
	private String nombreRegion;

	public String getIdRegion() {
		return idRegion;
	}

	public void setIdRegion(String idRegion) {
		this.idRegion = idRegion;
	}

	public String getNombreRegion() {
		return nombreRegion;
	}

	public void setNombreRegion(String nombreRegion) {
		this.nombreRegion = nombreRegion;
	}
}
