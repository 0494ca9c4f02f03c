/*
 * Calls a SOAP service for the detail of one dealership, identified by id and slug, and writes
 * each field of the reply to the debug log without returning or storing any of it. The namespace,
 * method name and endpoint URL come from string resources read through the static context, so
 * setContext must be called before any request. A successful call leaves nothing behind but log
 * lines. Any failure while building, sending or parsing only sets the shared static error flag
 * that isError exposes.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;

import java.io.IOException;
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

public class ConcesionariosDetailService {

	/**
	 * Shared by every instance and call, and only setError resets it. A caller that reads it after
	 * a request also sees failures from earlier requests unless it cleared the flag first.
	 */
	private static boolean isError = false;
	/**
	 * reapSoap reads its string resources through this context, so with no context set every
	 * request ends in the generic catch and only sets the error flag.
	 */
	private static Context context;
	public static String result;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getCurrentContext() {
		return context;
	}

	public static boolean isError() {
		return isError;
	}

	public static void setError(boolean b) {
		isError = b;
	}

	public ConcesionariosDetailService() {

	}

	/**********************************************************************************************************
	 * 			 Metodo encargado de levantar la operacion deseado del SOAP				           *
	 * Parametros:                                                                                  *
	 * accion: tipo de operación a ejecutar en el SOAP                                                *
	 * Levanta el método reapSOAP																	  *
	 **********************************************************************************************************/
	public void getConcesionarioDetalle(int id, String slug, String action) {
		// Delegates to the static reapSoap, so the instance holds no state, and the call blocks
		// until the HTTP exchange finishes or fails.
		ConcesionariosDetailService.reapSoap(id, slug, action);
	}

	
	/**********************************************************************************************************
	 * 				Metodo encargado de realizar la llamada al SOAP                        		  *
	 * Parametros: accion: tipo de operación a ejecutar en el SOAP                                                *
	 * 
	 * Configura los parametros necesarios para acceder al servicio Soap, levanta el request que posteriormente   *
	 * enviara al servidor, obtiene el response y registra en el log los datos del resultado de la operación.    *
	 **********************************************************************************************************/
	public static void reapSoap(int id, String slug, String action) {

		try {
			SoapObject request = new SoapObject(
					getCurrentContext().getString(R.string.serviceNamespace),
					getCurrentContext().getString(R.string.serviceMethod));
			request.newInstance();
			
			request.addProperty("id", id);
			request.addProperty("slug", slug);
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			// With implicit types no xsi:type attributes are written, so the server receives id
			// and slug as plain element text.
			envelope.implicitTypes = true;
			envelope.encodingStyle = "utf-8";

			HttpTransportSE ht = new HttpTransportSE(getCurrentContext()
					.getString(R.string.serviceUrl));
			ht.debug = true;
			// The action argument is sent as the SOAPAction. Transport failures surface as
			// IOException and malformed replies as XmlPullParserException, and both end in the
			// catches below.
			ht.call(action, envelope);
			// The cast expects the response to be a vector of SoapObject items; a reply of any
			// other shape throws ClassCastException, which the generic catch turns into the error
			// flag.
			Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();
			for (int i = 0; i < resSoap.size(); i++) {
				Log.d("Concesionario Detail", "tamano: " + resSoap.size());
				SoapObject ic = resSoap.get(i);
				// Fields are read from the item's Concesionario child, not from the item itself.
				SoapObject concesionarios = (SoapObject) ic.getProperty("Concesionario");
				
				// The body does not depend on j, so every field is logged once per property of the
				// item, e.g. three times for an item with three properties.
				for (int j = 0; j < ic.getPropertyCount(); j++) {
					Log.d("Concesionario Detail", "tamano2: "+ concesionarios.getPropertyCount());

					// Each check guards the toString call that follows it, which would throw on a
					// null property value.
					if (concesionarios.getProperty("concesionario_id") != null) {
						Log.d("Concesionario concesionario_id", concesionarios.getProperty("concesionario_id").toString());
					}
					if (concesionarios.getProperty("concesionario_direccion") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_direccion").toString());
					}
					if (concesionarios.getProperty("concesionario_nombre") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_nombre").toString());
					}
					if (concesionarios.getProperty("concesionario_foto") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_foto").toString());
					}
					if (concesionarios.getProperty("concesionario_fecha_ingreso") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_fecha_ingreso").toString());
					}
					if (concesionarios.getProperty("concesionario_vigente") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_vigente").toString());
					}
					if (concesionarios.getProperty("concesionario_coordenadas") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_coordenadas").toString());
					}
					if (concesionarios.getProperty("concesionario_empresa") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_empresa").toString());
					}
					if (concesionarios.getProperty("concesionario_empresa_id") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_empresa_id").toString());
					}
					if (concesionarios.getProperty("concesionario_web") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_web").toString());
					}
					if (concesionarios.getProperty("concesionario_comuna_id") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_comuna_id").toString());
					}
					if (concesionarios.getProperty("concesionario_comuna") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_comuna").toString());
					}
					if (concesionarios.getProperty("concesionario_ciudad_id") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_ciudad_id").toString());
					}
					if (concesionarios.getProperty("concesionario_ciudad") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_ciudad").toString());
					}
					if (concesionarios.getProperty("concesionario_region_id") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_region_id").toString());
					}
					if (concesionarios.getProperty("concesionario_region") != null) {
						Log.d("Concesionario Detail", concesionarios.getProperty("concesionario_region").toString());
					}
					if (concesionarios.getProperty("servicios") != null) {
						// A servicio entry logs only its first property, read by position rather
						// than by name.
						Vector<SoapObject> servicios = (Vector<SoapObject>) concesionarios.getProperty("servicios");
						for (int k = 0; k < servicios.size(); k++) {
							SoapObject servicio = servicios.get(k);
							Log.d("Concesionario Detail", servicio.getProperty(0).toString());
						}
					}
					if (concesionarios.getProperty("emails") != null) {
						// Email and fono entries are read by position, so each needs at least two
						// properties. With fewer, getProperty(1) throws and the whole parse ends
						// in the generic catch.
						Vector<SoapObject> emails = (Vector<SoapObject>) concesionarios.getProperty("emails");
						for (int k = 0; k < emails.size(); k++) {
							SoapObject email = emails.get(k);
							Log.d("ConcesionariosDetail", email.getProperty(0).toString());
							Log.d("ConcesionariosDetail", email.getProperty(1).toString());
						}
					}
					if (concesionarios.getProperty("fonos") != null) {
						Vector<SoapObject> fonos = (Vector<SoapObject>) concesionarios.getProperty("fonos");
						for (int k = 0; k < fonos.size(); k++) {
							SoapObject telefono = fonos.get(k);
							Log.d("ConcesionariosDetail", telefono.getProperty(0).toString());
							Log.d("ConcesionariosDetail", telefono.getProperty(1).toString());
						}
					}

				}
			}

		} catch (XmlPullParserException e) {
			// A reply that cannot be parsed only sets the flag. Nothing is logged or rethrown, and
			// any fields already logged stay in the log.
			setError(true);
		} catch (IOException e) {
			// Transport and HTTP errors log a fixed marker, not the exception's message.
			Log.e("SoapUtil", "*------------ERROR--------------*");
			setError(true);
		} catch (Exception e) {
			// Catches every other exception, including a missing context, a failed cast or a
			// missing property, so reapSoap never throws to its caller.
			setError(true);
		}
	}
}
