package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**********************************************************************************************************
 * 			Clase que realiza la conexion al servicio SOAP								  *
 * 			Define los metodos de conexion, cuando se ocupa el servicio							  *
 * 			Obtiene los datos de retorno del servicio														  *
 * 			Convierte el mensaje de respuesta para luego ser procesado										  *
 **********************************************************************************************************/

public class ChangeInfoService {

	/**
	 * Results are kept in static fields, so overlapping calls overwrite each other's resultado,
	 * mensaje and error flag.
	 */
	private static boolean isError = false;
	private static Context context;
	private static String resultado;
	private static String mensaje;
	public static String result;


	public static Context getCurrentContext() {
		return context;
	}

	public static boolean isError(){
		return isError;
	}

	public static String getResultado() {
		return resultado;
	}

	public static String getMensaje() {
		return mensaje;
	}

	public static void setContext(Context c) {
		context = c;
	}
	
	public static void setError(boolean b){
		isError = b;
	}

	public static void setResultado(String r) {
		resultado = r;
	}

	public ChangeInfoService() {

	}

	/**********************************************************************************************************
	 * 							Metodo encargado de levantar la operacion deseado del SOAP				          *
	 * Parametros: accion: tipo de operación a ejecutar en el SOAP                                                *
     * Levanta el método reapSOAP																				  *
	 **********************************************************************************************************/
	public void update(HashMap<String, Object> hm, String action) {
		// The call is synchronous and returns only after the server replies or the call fails.
		reapSoap(hm, action);
	}

	/**********************************************************************************************************
	 * 						       Metodo encargado de realizar la llamada al SOAP                        		  *
	 * Parametros: accion: tipo de operación a ejecutar en el SOAP                                                *
	 * 
	 * Configura los parametros necesarios para acceder al servicio Soap, levanta el request que posteriormente   *
	 * enviara al servidor, obtiene el response, convierte el response en un vector con los datos del resultado do    *
	 *  la operación y lo envia al metodo encargado de converitr los datos.                                       *
	 **********************************************************************************************************/
	public static void reapSoap(HashMap<String, Object> hm, String action) {

		// Needs setContext first. A null context throws inside the try and only sets the error
		// flag. Failures set isError to true, but nothing here clears it, so it stays true across
		// later successful calls until setError(false) is called.
		try {
			SoapObject request = new SoapObject(
					getCurrentContext().getString(R.string.serviceNamespace),
					getCurrentContext().getString(R.string.serviceMethod));
			request.newInstance();
			
			// Keys missing from the map are sent as null properties. The map key "currentPass"
			// goes out under the name "claveActual".
			request.addProperty("rut", hm.get("rut"));
			request.addProperty("dv", hm.get("dv"));
			request.addProperty("name", hm.get("name"));
			request.addProperty("pass", hm.get("pass"));
			request.addProperty("sexo", hm.get("sexo"));
			request.addProperty("email", hm.get("email"));
			request.addProperty("claveActual", hm.get("currentPass"));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.encodingStyle = "utf-8";

			HttpTransportSE ht = new HttpTransportSE(getCurrentContext().getString(
					R.string.serviceUrl));
			ht.debug = true;
			ht.call(action, envelope);
			// The cast assumes a Vector response. Any other type throws ClassCastException, which
			// the catch-all below reports as an error.
			Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();
			Log.d("FULLDEBUG", envelope.getResponse().toString());

			for (int i = 0; i < resSoap.size(); i++) {

				SoapObject ic = resSoap.get(i);
				// Only the first property of each item is read as the status object.
				SoapObject estado = (SoapObject) ic.getProperty(0);
				// Every pass reads the same estado, so repeated passes rewrite identical values.
				// With several items, the last item's values remain.
				for (int j = 0; j < ic.getPropertyCount(); j++) {
					Log.d("Rec datos usuario", "tamano: " + estado.getPropertyCount());

					if (estado.getProperty("mensaje").toString() != null) {
						Log.d("Set datos usuario mensaje", estado
								.getProperty("mensaje").toString());
						// mensaje is translated through setMensaje, while resultado is stored
						// exactly as received.
						setMensaje(estado.getProperty("mensaje")
								.toString());
					}
					if (estado.getProperty("resultado").toString() != null) {
						Log
								.d("Rec datos usuario resultado", estado
										.getProperty("resultado").toString());
						setResultado(estado.getProperty("resultado")
								.toString());
					}
				}
			}

		} catch (XmlPullParserException xmlEx) {
			xmlEx.printStackTrace();
			setError(true);
		} catch (IOException ex) {
			Log.e("SetUsuarioUpdateSoap", "*------------ERROR--------------*");
			ex.printStackTrace();
			setError(true);
		} catch (Exception exc) {
			exc.printStackTrace();
			setError(true);
		}
	}


	/**********************************************************************************************************
	 * 				Metodo usado para obtener el mensaje que envia el servidor dependiendo de la operacion	      *
	 * Parametros: m: Recibe como parametro el mensaje retornado por el servidor								  *
	 **********************************************************************************************************/
	public static void setMensaje(String m) {
		// Codes 1 to 19 map to fixed Spanish texts, for example "17" gives "Correo enviado
		// correctamente". Any other number, such as "0", and any text that is not a plain integer,
		// including one with surrounding spaces, is kept unchanged.
		try{
			int k = Integer.parseInt(m);
			switch (k) {
			case 1:
				mensaje = "Máxima longitud de dv (1)";
			break;
			case 2:
				mensaje = "Máxima longitud de password (50)";
				break;
			case 3:
				mensaje = "Mínima longitud de password";
				break;
			case 4:
				mensaje = "Máxima longitud de email (255)";
				break;
			case 5:
				mensaje = "Mínima longitud de email";
				break;
			case 6:
				mensaje = "Máxima longitud de nombre (100)";
				break;
			case 7:
				mensaje = "Mínima longitud de nombre";
				break;
			case 8:
				mensaje = "Rut no válido";
				break;
			case 9:
				mensaje = "Datos no válidos (tipo de datos)";
				break;
			case 10:
				mensaje = "Usuario o contraseña no válidos";
				break;
			case 11:
				mensaje = "Rut ya existe";
				break;
			case 12:
				mensaje = "Email ya existe";
				break;
			case 13:
				mensaje = "No se encontró usuario";
				break;
			case 14:
				mensaje = "Oferta no existe";
				break;
			case 15:
				mensaje = "Cupón ya existe";
				break;
			case 16:
				mensaje = "Promoción no existe";
				break;
			case 17:
				mensaje = "Correo enviado correctamente";
				break;
			case 18:
				mensaje = "Problema de conexión, intentar más tarde";
				break;
			case 19:
				mensaje = "La contraseña no es válida";
				break;
			default:
				mensaje = m;
				break;
			}			
		}catch(NumberFormatException nfe){
			mensaje = m;
		}
		
		

	}

}
