package cl.fusiona.toyota.objects;

/**
 * A scanned URL in the QR history, with the date it was read.
 */
public class Historial {
	private String id;
	private String url;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
