/*
 * Mutable bean for one coupon, with every field a string and plain getters and setters. Nothing
 * here parses the dates, checks estado or validates the image URL.
 */
package cl.fusiona.toyota.objects;

/**
 * A user's coupon; estado "1" is available and "0" used.
 */
public class Cupon {
	private String id;
	/**
	 * estado is text, so any check on it compares strings; null matches neither "1" nor "0".
	 */
	private String estado;
	/**
	 * The three dates stay as unparsed text, so ordering or range checks need parsing first.
	 */
	private String fechaPeticion;
	private String imagenUrl;
	private String fechaInicio;
	private String fechaTermino;
	private String descripcion;
	/**
	 * concesionario is plain text, not a Concesionario object.
	 */
	private String concesionario;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getFechaPeticion() {
		return fechaPeticion;
	}

	public void setFechaPeticion(String fechaPeticion) {
		this.fechaPeticion = fechaPeticion;
	}

	public String getImagenUrl() {
		return imagenUrl;
	}

	public void setImagenUrl(String imagenUrl) {
		this.imagenUrl = imagenUrl;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public String getFechaTermino() {
		return fechaTermino;
	}

	public void setFechaTermino(String fechaTermino) {
		this.fechaTermino = fechaTermino;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getConcesionario() {
		return concesionario;
	}

	public void setConcesionario(String concesionario) {
		this.concesionario = concesionario;
	}
}
