/*
 * Sends a user's registration data to a SOAP endpoint and keeps the server's reply in static
 * fields for the caller to read afterwards. setContext must be called first, since the namespace,
 * method and URL come from the context's string resources. After reapSoap returns, getMensaje
 * holds a readable message, getResultado holds the raw result text, and isError is true if any
 * exception was caught. Values from an earlier call stay in place when a later call fails before
 * reaching the reply.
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

public class SetUsuarioService {

	private static Context context;

	private static boolean isError = false;

	public static String result;
	private static String mensaje;
	private static String resultado;

	public SetUsuarioService() {
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getCurrentContext() {
		return context;
	}
	
	/**
	 * Delegates to the static reapSoap with the same arguments; results are read from the static
	 * getters, not returned.
	 */
	public void setUsuarioWeb(int rut, String dv, String nombre, String pass, String sexo, String email, String action) {
		reapSoap(rut, dv, nombre, pass, sexo, email, action);
	}

	public static void reapSoap(int rut, String dv, String nombre, String pass, String sexo, String email, String action) {

		try {

			SoapObject request = new SoapObject(getCurrentContext().getString(R.string.serviceNamespace),
					getCurrentContext().getString(R.string.serviceMethod));
			request.newInstance();
			
			// Property names must match what the service expects. The rut number is sent as an int
			// without its check digit, which goes separately in dv.
			request.addProperty("rut", rut);
			request.addProperty("dv", dv);
			request.addProperty("nombre", nombre);
			request.addProperty("pass", pass);
			request.addProperty("sexo", sexo);
			request.addProperty("email", email);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.encodingStyle = "utf-8";

			HttpTransportSE ht = new HttpTransportSE(getCurrentContext().getString(R.string.serviceUrl));
			ht.debug = true;

			ht.call(action, envelope);

			Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();

			for (int i = 0; i < resSoap.size(); i++) {
				SoapObject ic = resSoap.get(i);
				// Each item is expected to carry an 'estado' object holding 'mensaje' and
				// 'resultado'. The inner loop reads the same pair on each pass, so the stored
				// values come from the last item in the reply.
				SoapObject estado = (SoapObject) ic.getProperty("estado");
				
				for (int j = 0; j < ic.getPropertyCount(); j++) {
					Log.d("et Usuario", "tamano: "+estado.getPropertyCount());
					if (estado.getProperty("mensaje").toString() != null) {
						Log.d("Set Usuario mensaje", estado.getProperty("mensaje").toString());
						// Routed through setMensaje so that numeric codes become readable text.
						setMensaje(estado.getProperty("mensaje").toString());
					}
					
					if (estado.getProperty("resultado").toString() != null) {
						Log.d("Set Usuario resultado", estado.getProperty("resultado").toString());
						setResultado(estado.getProperty("resultado").toString());
					}
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			setError(true);
		} catch (IOException e) {
			Log.e("SetUsuarioSoap", "*------------ERROR--------------*");
			e.printStackTrace();
			setError(true);
		} catch (Exception e) {
			e.printStackTrace();
			setError(true);
		}
	}

	public static boolean isError() {
		return isError;
	}

	public static void setError(boolean isError) {
		SetUsuarioService.isError = isError;
	}

	public static String getMensaje() {
		return mensaje;
	}

	/**
	 * Maps a numeric server code to a Spanish message, so '11' becomes 'Rut ya existe'. Integers
	 * outside 1 to 18, and text that does not parse as an integer (including codes with
	 * surrounding spaces), are stored unchanged, so 'abc' stays 'abc'.
	 */
	public static void setMensaje(String mensaje) {
		try {
			int codigo = Integer.parseInt(mensaje);
			switch (codigo) {
			case 1:
				SetUsuarioService.mensaje = "Máxima longitud de dv (1)";
				break;
			case 2:
				SetUsuarioService.mensaje = "Máxima longitud de password (50)";
				break;
			case 3:
				SetUsuarioService.mensaje = "Mínima longitud de password";
				break;
			case 4:
				SetUsuarioService.mensaje = "Máxima longitud de email (255)";
				break;
			case 5:
				SetUsuarioService.mensaje = "Mínima longitud de email";
				break;
			case 6:
				SetUsuarioService.mensaje = "Máxima longitud de nombre (100)";
				break;
			case 7:
				SetUsuarioService.mensaje = "Mínima longitud de nombre";
				break;
			case 8:
				SetUsuarioService.mensaje = "Rut no válido";
				break;
			case 9:
				SetUsuarioService.mensaje = "Datos no válidos (tipo de datos)";
				break;
			case 10:
				SetUsuarioService.mensaje = "Usuario o contraseña no válidos";
				break;
			case 11:
				SetUsuarioService.mensaje = "Rut ya existe";
				break;
			case 12:
				SetUsuarioService.mensaje = "Email ya existe";
				break;
			case 13:
				SetUsuarioService.mensaje = "No se encontró usuario";
				break;
			case 14:
				SetUsuarioService.mensaje = "Oferta no existe";
				break;
			case 15:
				SetUsuarioService.mensaje = "Cupón ya existe";
				break;
			case 16:
				SetUsuarioService.mensaje = "Promoción no existe";
				break;
			case 17:
				SetUsuarioService.mensaje = "Correo enviado correctamente";
				break;
			case 18:
				SetUsuarioService.mensaje = "Problema de conexión, intentar más tarde";
				break;
			default:
				SetUsuarioService.mensaje = mensaje;
			}
		} catch (NumberFormatException e) {
			SetUsuarioService.mensaje = mensaje;
		}
	}

	public static String getResultado() {
		return resultado;
	}

	/**
	 * Stores the result text exactly as the server sent it, with no mapping.
	 */
	public static void setResultado(String resultado) {
		SetUsuarioService.resultado = resultado;
	}
}
