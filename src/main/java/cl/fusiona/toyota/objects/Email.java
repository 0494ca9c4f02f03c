/*
 * Mutable bean for one email entry of a dealer. idConcesionario ties it to its Concesionario's id,
 * and every field is kept as given, with no format check.
 */
package cl.fusiona.toyota.objects;

/**
 * A dealer's email address, tipo being its label.
 */
public class Email {
	private String id;
	private String idConcesionario;
	private String tipo;
	private String valor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdConcesionario() {
		return idConcesionario;
	}

	public void setIdConcesionario(String idConcesionario) {
		this.idConcesionario = idConcesionario;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
