package cl.fusiona.toyota.objects;

/**
 * A service a dealer may offer; imageServicio is the logo path on the web server.
 */
public class Servicio {
	private String idServicio;
	private String nombreServicio;
	private String imageServicio;

	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	public String getNombreServicio() {
		return nombreServicio;
	}

	public void setNombreServicio(String nombreServicio) {
		this.nombreServicio = nombreServicio;
	}

	public String getImageServicio() {
		return imageServicio;
	}

	public void setImageServicio(String imageServicio) {
		this.imageServicio = imageServicio;
	}
}
