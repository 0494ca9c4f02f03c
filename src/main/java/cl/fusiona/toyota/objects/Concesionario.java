/*
 * Mutable bean for one dealer, filled through setters and read through getters. Every scalar,
 * including ids, coordinates and distance, is kept as a string; only vigente is a boolean.
 * compareTo makes the class Comparable, so a list of dealers can be sorted directly.
 */
package cl.fusiona.toyota.objects;

import java.util.Vector;

/**
 * A dealer. Services, photos, emails and phones start empty; the database adapter joins them in. The natural order is by empresa, the name the list shows.
 */
public class Concesionario implements Comparable<Concesionario> {
	private String idConcesionario;
	private String nombre;
	private String empresa;
	private String empresaId;
	private String direccion;
	private String ciudad;
	private String idCiudad;
	private String comuna;
	private String idComuna;
	private String region;
	private String idRegion;
	/**
	 * Latitude and longitude are text, not numbers. Any code that places the dealer on a map has
	 * to parse them, and a null or malformed value is not caught here.
	 */
	private String latitudCoordenadas;
	private String longitudCoordenadas;
	/**
	 * Distance is text, and its unit sits apart in unidadDistancia, so the number alone carries no
	 * unit.
	 */
	private String distancia;
	private String unidadDistancia;
	private String webURL;
	private String fechaIngreso;
	private String foto;
	/**
	 * vigente is false until setVigente is called.
	 */
	private boolean vigente;
	/**
	 * Each Vector is created with the object, so the getters return null only after a setter was
	 * given null. The getters hand out the live Vector, so adding to the returned one changes this
	 * dealer.
	 */
	private Vector<String> servicios = new Vector<String>();
	private Vector<String> galeria = new Vector<String>();
	private Vector<Email> emails = new Vector<Email>();
	private Vector<Telefono> telefonos = new Vector<Telefono>();

	public String getIdConcesionario() {
		return idConcesionario;
	}

	public void setIdConcesionario(String idConcesionario) {
		this.idConcesionario = idConcesionario;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getEmpresaId() {
		return empresaId;
	}

	public void setEmpresaId(String empresaId) {
		this.empresaId = empresaId;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getIdCiudad() {
		return idCiudad;
	}

	public void setIdCiudad(String idCiudad) {
		this.idCiudad = idCiudad;
	}

	public String getComuna() {
		return comuna;
	}

	public void setComuna(String comuna) {
		this.comuna = comuna;
	}

	public String getIdComuna() {
		return idComuna;
	}

	public void setIdComuna(String idComuna) {
		this.idComuna = idComuna;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getIdRegion() {
		return idRegion;
	}

	public void setIdRegion(String idRegion) {
		this.idRegion = idRegion;
	}

	public String getLatitudCoordenadas() {
		return latitudCoordenadas;
	}

	public void setLatitudCoordenadas(String latitudCoordenadas) {
		this.latitudCoordenadas = latitudCoordenadas;
	}

	public String getLongitudCoordenadas() {
		return longitudCoordenadas;
	}

	public void setLongitudCoordenadas(String longitudCoordenadas) {
		this.longitudCoordenadas = longitudCoordenadas;
	}

	public String getDistancia() {
		return distancia;
	}

	public void setDistancia(String distancia) {
		this.distancia = distancia;
	}

	public String getUnidadDistancia() {
		return unidadDistancia;
	}

	public void setUnidadDistancia(String unidadDistancia) {
		this.unidadDistancia = unidadDistancia;
	}

	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	public String getFechaIngreso() {
		return fechaIngreso;
	}

	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public boolean isVigente() {
		return vigente;
	}

	public void setVigente(boolean vigente) {
		this.vigente = vigente;
	}

	public Vector<String> getServicios() {
		return servicios;
	}

	/**
	 * Stores the given reference rather than a copy, so later changes to the passed Vector show
	 * through this dealer.
	 */
	public void setServicios(Vector<String> servicios) {
		this.servicios = servicios;
	}

	public Vector<String> getGaleria() {
		return galeria;
	}

	public void setGaleria(Vector<String> galeria) {
		this.galeria = galeria;
	}

	public Vector<Email> getEmails() {
		return emails;
	}

	public void setEmails(Vector<Email> emails) {
		this.emails = emails;
	}

	public Vector<Telefono> getTelefonos() {
		return telefonos;
	}

	public void setTelefonos(Vector<Telefono> telefonos) {
		this.telefonos = telefonos;
	}

	@Override
	public int compareTo(Concesionario other) {
		// String.valueOf turns a null empresa into the text "null", so a dealer without one sorts
		// as if named "null", e.g. after "Norte" and before "Oeste". Case is ignored: "bravo"
		// sorts after "Alfa", and "alfa" ties with "Alfa". Dealers of the same empresa compare as
		// 0, so their order after a sort depends on the sort used.
		return String.valueOf(empresa).compareToIgnoreCase(String.valueOf(other.empresa));
	}
}
