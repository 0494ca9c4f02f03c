package cl.fusiona.toyota.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CurrentTime {

	/**
	 * The current date and time as text, e.g. "16/12/2026 22:40", as the QR history shows it.
	 */
	public static String dateBuilder() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
	}
}
