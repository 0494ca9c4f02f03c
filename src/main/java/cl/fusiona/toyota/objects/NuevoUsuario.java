/*
 * Mutable bean collecting the sign-up form's fields as strings, with no checks of its own. rut and
 * dv are separate fields, and contrasena is held as plain text for as long as the object lives.
 */
package cl.fusiona.toyota.objects;

/**
 * The sign-up form's data. sexo stays "" until a gender is picked.
 */
public class NuevoUsuario {
	private String rut;
	private String dv;
	private String nombre;
	/**
	 * Starting at "" rather than null lets getSexo be tested for emptiness before any setSexo
	 * call, with no null check.
	 */
	private String sexo = "";
	private String email;
	private String contrasena;

	public String getRut() {
		return rut;
	}

	public void setRut(String rut) {
		this.rut = rut;
	}

	public String getDv() {
		return dv;
	}

	public void setDv(String dv) {
		this.dv = dv;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContrasena() {
		return contrasena;
	}

	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}
}
