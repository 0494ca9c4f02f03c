/*
 * Plain bean for one comuna. It holds its own id, its region's id and its display name, all as
 * strings, with getters and setters and no checks.
 */
package cl.fusiona.toyota.objects;

/**
 * A comuna, inside the region idRegion.
 */
public class Comuna {
	private String idComuna;
	private String idRegion;
	private String nombreComuna;

	public String getIdComuna() {
		return idComuna;
	}

	public void setIdComuna(String idComuna) {
		this.idComuna = idComuna;
	}

	public String getIdRegion() {
		return idRegion;
	}

	public void setIdRegion(String idRegion) {
		this.idRegion = idRegion;
	}

	public String getNombreComuna() {
		return nombreComuna;
	}

	public void setNombreComuna(String nombreComuna) {
		this.nombreComuna = nombreComuna;
	}
}
