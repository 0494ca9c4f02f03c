/*
 * Fetches one user's coupons from a SOAP web service, passes each coupon to CuponesFacade, and
 * keeps the outcome of the call in static fields. All state is static and shared by every
 * instance, so setContext must be called before setCupon or reapSoap, because the service
 * namespace, method name and URL are read from that Context's string resources. reapSoap sends the
 * user as an integer "rut" property and walks the returned vector. For each item it stores
 * "resultado" and then either builds Cupon objects from the nested "mensaje" vector or turns
 * "mensaje" into text through setMensaje. Callers then read isError, getResultado and getMensaje
 * to learn what happened.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.CuponesFacade;
import cl.fusiona.toyota.objects.Cupon;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetCuponesService {
	/**
	 * Used only to look up the service string resources; being static, the last Context passed to
	 * setContext serves every later call.
	 */
	private static Context context;
	/**
	 * Set back to false once a reply has been received and cast, and set true by any of the catch
	 * blocks.
	 */
	private static boolean isError;
	public static String result;
	private static String mensaje;
	private static String resultado;

	public static void setContext(Context current_context) {
		context = current_context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	/**
	 * Instance entry point that forwards to the static reapSoap, so its results are read through
	 * the class's static getters.
	 */
	public void setCupon(String user, String action) {
		reapSoap(user, action);
	}

	public static void reapSoap(String user, String action) {
		Vector<SoapObject> resSoap;
		try {
			SoapObject soapObject = new SoapObject(getCurrentContext()
					.getString(R.string.serviceNamespace), getCurrentContext()
					.getString(R.string.serviceMethod));
			soapObject.newInstance();
			// user must be a decimal integer string; text like "12a" makes parseInt throw
			// NumberFormatException, which the generic catch turns into setError(true) before any
			// network call is made.
			soapObject.addProperty("rut", Integer.parseInt(user));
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
			// Blocking HTTP request that fills the envelope with the reply; network failures
			// surface here as IOException.
			ht.call(action, envelope);
			SoapObject estado;
			Vector<SoapObject> cupones;
			// The reply must be a Vector of SoapObject; any other shape throws ClassCastException
			// and ends in the generic catch.
			resSoap = (Vector<SoapObject>) envelope.getResponse();
			// Reached only after a reply has been cast, so a later call that gets this far clears
			// an error left by an earlier one.
			isError = false;
			// Each item overwrites resultado and mensaje, so with several items the getters return
			// the last item's values.
			for (int i = 0; i < resSoap.size(); i++) {
				estado = resSoap.get(i);
				if (estado.getProperty("resultado").toString() != null) {
					Log.d("Set Usuario resultado", estado.getProperty("resultado").toString());
					setResultado(estado.getProperty("resultado").toString());
				}
				// The branch is chosen by the stored string being exactly "1"; "01" or " 1" go to
				// the else branch.
				if(getResultado().equals("1")) {
					if (estado.getProperty("mensaje").toString() != null) {
						// On this path "mensaje" holds the nested coupon list rather than text, so
						// it is cast to a vector instead of being passed to setMensaje.
						cupones = (Vector<SoapObject>) estado.getProperty("mensaje");

						for (int p = 0; p < cupones.size(); p++) {
							// A new Cupon is made for each entry, filled field by field from that
							// entry's properties, then appended to the facade.
							Cupon cupon = new Cupon();
							SoapObject cuponSop = cupones.get(p);
							if (cuponSop.getProperty("idcupon").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("idcupon").toString());
								cupon.setId(cuponSop.getProperty("idcupon").toString());
							}
							if (cuponSop.getProperty("estado").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("estado").toString());
								cupon.setEstado(cuponSop.getProperty("estado").toString());
							}
							if (cuponSop.getProperty("fechapeticion").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("fechapeticion").toString());
								cupon.setFechaPeticion(cuponSop.getProperty("fechapeticion").toString());
							}
							if (cuponSop.getProperty("imagen").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("imagen").toString());
								cupon.setImagenUrl(cuponSop.getProperty("imagen")
										.toString());
							}
							if (cuponSop.getProperty("fechainicio").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("fechainicio").toString());
								cupon.setFechaInicio(cuponSop.getProperty("fechainicio").toString());
							}
							if (cuponSop.getProperty("fechatermino").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("fechatermino").toString());
								cupon.setFechaTermino(cuponSop.getProperty("fechatermino").toString());
							}
							if (cuponSop.getProperty("descripcion").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("descripcion").toString());
								cupon.setDescripcion(cuponSop.getProperty("descripcion").toString());
							}
							if (cuponSop.getProperty("concesionario").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("concesionario").toString());
								cupon.setConcesionario(cuponSop.getProperty("concesionario").toString());
							}
							if (cuponSop.getProperty("fechautilizado").toString() != null) {
								Log.d("Get Cupones Service", cuponSop.getProperty("fechautilizado").toString());
							}
							// Each coupon reaches CuponesFacade as soon as it is built, so if a
							// later entry throws, the coupons already added stay there.
							CuponesFacade.addArrayCupones(cupon);
						}
					}
				} else {
					// With any resultado other than "1", "mensaje" carries a code or text that
					// setMensaje turns into the message callers read.
					if (estado.getProperty("mensaje").toString() != null) {
						Log.d("Set Usuario mensaje", estado.getProperty("mensaje").toString());
						setMensaje(estado.getProperty("mensaje").toString());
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
		GetCuponesService.isError = isError;
	}

	public static String getMensaje() {
		return mensaje;
	}

	/**
	 * Turns a numeric code into a Spanish message and stores it; for example "10" becomes "Usuario
	 * o contraseña no válidos". A number with no case, such as "19" here, passes through the
	 * switch unchanged and is stored as "19", while non-numeric text like "timeout" raises
	 * NumberFormatException and is stored as given.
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
			}

			GetCuponesService.mensaje = error;
		} catch (NumberFormatException ex) {
			// no es numero puedo settear el otro mensaje
			GetCuponesService.mensaje = error;
		}

	}

	public static String getResultado() {
		return resultado;
	}

	public static void setResultado(String resultado) {
		GetCuponesService.resultado = resultado;
	}
}
