/*
 * Queries a SOAP service for a modification date and keeps it in a static field that callers read
 * through getResponse. setContext must be called first, because the namespace, method and URL come
 * from that Context's string resources. A failed call is recorded only by setting the static
 * isError flag.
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

public class GetFechaModificacionService {

	private static Context context;
	/**
	 * Starts false and reapSoap only ever sets it to true; it goes back to false only through
	 * setError(false).
	 */
	private static boolean isError = false;
	private static String response;
	public static String result;

	public static void setContext(Context current_context) {
		context = current_context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	public void getFechaModificacion(String user,
			String action) {
		reapSoap(user, action);
	}

	public static String getResponse() {
		return response;
	}

	public static void reapSoap(String user,
			String action) {
		Vector<SoapObject> resSoap;
		try {
			SoapObject soapObject = new SoapObject(getCurrentContext()
					.getString(R.string.serviceNamespace), getCurrentContext()
					.getString(R.string.serviceMethod));
			soapObject.newInstance();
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
			// The reply must be a Vector of SoapObject; any other shape throws ClassCastException,
			// which the generic catch records as an error.
			resSoap = (Vector<SoapObject>) envelope.getResponse();
			// Each item overwrites response, so the value kept is the last item's
			// "fecha_modificacion"; an empty vector leaves response at its previous value, which
			// is null before any successful call.
			for (int i = 0; i < resSoap.size(); i++) {
				ic = resSoap.get(i);

				response = ic.getProperty("fecha_modificacion").toString();
			}
			Log.d("Fecha SOAP", "fecha: " + response);
		} catch (XmlPullParserException ex2) {
			// No failure path touches response, so getResponse may still return a date from an
			// earlier call; check isError first.
			Log.e("ConcesionariosService", "" + ex2.getMessage());
			Log.e("ConcesionariosService", ex2.toString());
			setError(true);
		} catch (IOException ex) {
			Log.e("ConcesionariosService", "*------------ERROR--------------*");
			Log.e("ConcesionariosService", "" + ex.getMessage());
			setError(true);
		} catch (Exception exc) {
			Log.e("ConcesionariosService", "Excepción: " + exc);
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
		GetFechaModificacionService.isError = isError;
	}

}
