/*
 * Asks a SOAP service to recover a user's password from the numeric rut and stores the service's
 * reply in static fields. setContext must be called before recuperarClave or reapSoap, because the
 * namespace, method name and URL come from that Context's string resources. For each returned item
 * it reads the item's first nested object. From that object it stores "mensaje", translated by
 * setMensaje, and "resultado". Callers then check isError, getResultado and getMensaje.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RecuperarClaveService {

	private static Context context;
	/**
	 * Starts false and reapSoap only ever sets it to true; callers reset it with setError(false)
	 * before a new attempt.
	 */
	private static boolean isError = false;
	public static String result;
	private static String mensaje;
	private static String resultado;

	public static void setContext(Context current_context) {
		context = current_context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	public void recuperarClave(int rut, String action) {
		reapSoap(rut, action);
	}

	public static void reapSoap(int rut, String action) {
		Vector<SoapObject> resSoap;
		try {
			SoapObject soapObject = new SoapObject(getCurrentContext()
					.getString(R.string.serviceNamespace), getCurrentContext()
					.getString(R.string.serviceMethod));
			soapObject.newInstance();

			// The rut is sent as an int property, so no string parsing happens here and no
			// NumberFormatException can occur before the call.
			soapObject.addProperty("rut", rut);
			Log.d("Rec clave", ""+rut);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(soapObject);
			envelope.implicitTypes = true;
			envelope.encodingStyle = "utf-8";
			HttpTransportSE ht = new HttpTransportSE(getCurrentContext()
					.getString(R.string.serviceUrl));
			ht.debug = true;
			ht.call(action, envelope);
			SoapObject ic;
			SoapObject estado;
			// The reply must be a Vector of SoapObject; any other shape throws ClassCastException,
			// which the generic catch records as an error.
			resSoap = (Vector<SoapObject>) envelope.getResponse();
			for (int i = 0; i < resSoap.size(); i++) {
				ic = resSoap.get(i);

				// The status object is taken by position, as the item's first property, rather
				// than by name, so it depends on the order in which the service returns
				// properties.
				estado = (SoapObject) ic.getProperty(0);
				// Runs once for each property of ic while reading the same estado each time, so
				// every pass stores identical values.
				for (int j = 0; j < ic.getPropertyCount(); j++) {
					Log.d("Rec clave", "tamano: " + estado.getPropertyCount());

					// Unlike LoginService, mensaje is stored before resultado and regardless of
					// its value, so getMensaje always reflects the last item read; a code of "17"
					// becomes "Correo enviado correctamente".
					if (estado.getProperty("mensaje").toString() != null) {
						Log.d("Set Usuario mensaje", estado
								.getProperty("mensaje").toString());
						setMensaje(estado.getProperty("mensaje").toString());
					}
					if (estado.getProperty("resultado").toString() != null) {
						Log.d("Rec clave resultado", estado
								.getProperty("resultado").toString());
						setResultado(estado.getProperty("resultado").toString());
					}
				}
			}

		} catch (XmlPullParserException ex2) {
			ex2.printStackTrace();
			setError(true);
		} catch (IOException ex) {
			Log.e("SetUsuarioSoap", "*------------ERROR--------------*");
			ex.printStackTrace();
			setError(true);
		} catch (Exception exc) {
			exc.printStackTrace();
			setError(true);
		}
	}

	/**
	 * @return the isError
	 */
	public static boolean isError() {
		return isError;
	}

	/**
	 * @param isError
	 *            the isError to set
	 */
	public static void setError(boolean isError) {
		RecuperarClaveService.isError = isError;
	}

	public static String getMensaje() {
		return mensaje;
	}

	/**
	 * Uses the same code table as LoginService, including code 19. An unmatched number such as
	 * "25" is kept as "25", and non-numeric text raises NumberFormatException and is stored
	 * exactly as received.
	 */
	public static void setMensaje(String error) {// traduce el codigo de error a
													// mensaje
		try {
			int err = Integer.parseInt(error);

			switch (err) {
			case 1:
				error = "Máxima longitud de dv (1)";
				break;
			case 2:
				error = "Máxima longitud de password (50)";
				break;
			case 3:
				error = "Mínima longitud de password";
				break;
			case 4:
				error = "Máxima longitud de email (255)";
				break;
			case 5:
				error = "Mínima longitud de email";
				break;
			case 6:
				error = "Máxima longitud de nombre (100)";
				break;
			case 7:
				error = "Mínima longitud de nombre";
				break;
			case 8:
				error = "Rut no válido";
				break;
			case 9:
				error = "Datos no válidos (tipo de datos)";
				break;
			case 10:
				error = "Usuario o contraseña no válidos";
				break;
			case 11:
				error = "Rut ya existe";
				break;
			case 12:
				error = "Email ya existe";
				break;
			case 13:
				error = "No se encontró usuario";
				break;
			case 14:
				error = "Oferta no existe";
				break;
			case 15:
				error = "Cupón ya existe";
				break;
			case 16:
				error = "Promoción no existe";
				break;
			case 17:
				error = "Correo enviado correctamente";
				break;
			case 18:
				error = "Problema de conexión, intentar más tarde";
				break;
			case 19:
				error = "La contraseña no es válida";
				break;
			}
			RecuperarClaveService.mensaje = error;
		} catch (NumberFormatException ex) {
			// no es numero puedo settear el otro mensaje
			RecuperarClaveService.mensaje = error;
		}

	}

	public static String getResultado() {
		return resultado;
	}

	public static void setResultado(String resultado) {
		RecuperarClaveService.resultado = resultado;
	}
}
