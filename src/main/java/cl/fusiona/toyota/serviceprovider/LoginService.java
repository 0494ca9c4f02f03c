/*
 * Logs a user in against a SOAP service and, when it succeeds, copies the returned profile into
 * UserLoginFacade. All state is static, so setContext must be called before setLogin or reapSoap,
 * because the service namespace, method and URL come from that Context's string resources.
 * reapSoap sends "user" and "pass", reads the nested "estado" object of each returned item and
 * records its "resultado". It then either stores rut, dv, nombre, sexo and email in the facade or
 * turns "mensaje" into text with setMensaje. Afterwards callers read isError, getResultado and
 * getMensaje.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.UserLoginFacade;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LoginService {
	private static Context context;
	/**
	 * Starts false and reapSoap only ever sets it to true, so a caller that retries after a
	 * failure must reset it with setError(false) to tell a new failure from the old one.
	 */
	private static boolean isError = false;
	private static String mensaje;
	private static String resultado;
	public static String result;

	public static void setContext(Context current_context) {
		context = current_context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	/**
	 * Instance entry point that forwards to the static reapSoap; results are read through the
	 * static getters.
	 */
	public void setLogin(String user, String pass, String action) {
		reapSoap(user, pass, action);
	}

	public static void reapSoap(String user, String pass, String action) {
		Vector<SoapObject> resSoap;
		try {
			SoapObject soapObject = new SoapObject(getCurrentContext()
					.getString(R.string.serviceNamespace), getCurrentContext()
					.getString(R.string.serviceMethod));
			soapObject.newInstance();
			soapObject.addProperty("user", user);
			soapObject.addProperty("pass", pass);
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
			// The reply must be a Vector of SoapObject; another shape throws ClassCastException,
			// which the generic catch records as an error.
			resSoap = (Vector<SoapObject>) envelope.getResponse();
			for (int i = 0; i < resSoap.size(); i++) {
				ic = resSoap.get(i);

				// Status and profile fields sit inside a nested "estado" object of each item, not
				// on the item itself; a non-SoapObject value there throws ClassCastException and
				// ends in the generic catch.
				estado = (SoapObject) ic.getProperty("estado");

				// Runs once for each property of ic but reads the same estado on every pass, so
				// the same values are stored that many times and the end state equals a single
				// pass.
				for (int j = 0; j < ic.getPropertyCount(); j++) {
					if (estado.getProperty("resultado").toString() != null) {
						Log.d("Set Usuario resultado", estado.getProperty("resultado").toString());
						setResultado(estado.getProperty("resultado").toString());
					}
					// Only the exact string "1" selects the profile path; any other value, such as
					// "10", goes to the mensaje branch.
					if(getResultado().equals("1")) {
						if (estado.getProperty("rut").toString() != null) {
							Log.d("Set Usuario rut", estado.getProperty("rut").toString());
							// The facade fields are overwritten one at a time, so an exception
							// partway through leaves it holding new values for some fields and
							// earlier values for the rest.
							UserLoginFacade.setCurrentRut(estado.getProperty("rut").toString());
						}
						if (estado.getProperty("dv").toString() != null) {
							Log.d("Set Usuario dv", estado.getProperty("dv").toString());
							UserLoginFacade.setCurrentDv(estado.getProperty("dv").toString());
						}
						if (estado.getProperty("nombre").toString() != null) {
							Log.d("Set Usuario nombre", estado.getProperty("nombre").toString());
							UserLoginFacade.setCurrentNombre(estado.getProperty("nombre").toString());
						}
						if (estado.getProperty("sexo").toString() != null) {
							Log.d("Set Usuario sexo", estado.getProperty("sexo").toString());
							UserLoginFacade.setCurrentSexo(estado.getProperty("sexo").toString());
						}
						if (estado.getProperty("email").toString() != null) {
							Log.d("Set Usuario email", estado.getProperty("email").toString());
							UserLoginFacade.setCurrentEmail(estado.getProperty("email").toString());
						}
					} else {
						if (estado.getProperty("mensaje").toString() != null) {
							Log.d("Set Usuario mensaje", estado.getProperty("mensaje").toString());
							setMensaje(estado.getProperty("mensaje").toString());
						}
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
		LoginService.isError = isError;
	}

	public static String getMensaje() {
		return mensaje;
	}

	/**
	 * Uses the same code table as the other services plus code 19. For example, "19" stores "La
	 * contraseña no es válida" and "18" stores "Problema de conexión, intentar más tarde". A
	 * number with no case, such as "42", is stored as "42", and non-numeric text raises
	 * NumberFormatException and is stored unchanged.
	 */
	public static void setMensaje(String error) {// traduce el codigo de error a mensaje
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
			LoginService.mensaje = error;
		} catch (NumberFormatException ex) {
			//no es numero puedo settear el otro mensaje
			LoginService.mensaje = error;
		}

	}

	public static String getResultado() {
		return resultado;
	}

	public static void setResultado(String resultado) {
		LoginService.resultado = resultado;
	}
}
