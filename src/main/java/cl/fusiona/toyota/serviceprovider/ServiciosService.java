/*
 * Fetches the list of services from a SOAP endpoint and turns each returned item into a Servicio
 * that is added to ServiciosFacade, downloading its logo when the path ends in a file extension.
 * All state is static. setContext must run before reapSoap, because the namespace, method name,
 * URLs and paths come from the context's string resources. Any failure shows only through the
 * isError flag, which reapSoap sets to true but never clears.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.ServiciosFacade;
import cl.fusiona.toyota.objects.Servicio;
import cl.fusiona.toyota.utilities.Common;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServiciosService {

	private static Context context;

	private static boolean isError = false;

	private static String response;
	public static String result;

	public ServiciosService() {
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getCurrentContext() {
		return context;
	}

	/**
	 * Instance wrapper that delegates to the static reapSoap; the instance itself holds no state.
	 */
	public void getListaServicios(String texto, String action) {
		reapSoap( texto, action);
	}

	public static String getResponse() {
		return response;
	}
	
	public static void reapSoap(String texto, String action) {

		try {

			SoapObject request = new SoapObject(getCurrentContext().getString(R.string.serviceNamespace),
					getCurrentContext().getString(R.string.serviceMethod));
			request.newInstance();

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
			envelope.implicitTypes = true;
			envelope.encodingStyle = "utf-8";

			HttpTransportSE ht = new HttpTransportSE(getCurrentContext().getString(R.string.serviceUrl));
			ht.debug = true;

			// The action string is sent as the SOAPAction. The request carries no properties, so
			// only the configured method name selects what the server returns.
			ht.call(action, envelope);

			Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();

			for (int i = 0; i < resSoap.size(); i++) {
				Servicio service = new Servicio();
				SoapObject ic = resSoap.get(i);
				String id_servicio = ic.getProperty("id_servicio").toString();
				String nombreServicio = ic.getProperty("nombre_servicio").toString();
				String logoServicio = ic.getProperty("servicio_logo").toString();
				
				service.setIdServicio(id_servicio);
				service.setNombreServicio(nombreServicio);
				service.setImageServicio(logoServicio);
				
				Log.d("Servicios SOAP", "id: "+service.getIdServicio());
				Log.d("Servicios SOAP", "nombreServicio: "+service.getNombreServicio());
				Log.d("Servicios SOAP", "logoServicio: "+service.getImageServicio());
				
				// The service is stored before the image check, so it reaches the facade whether
				// or not a logo is downloaded.
				ServiciosFacade.addArrayServicios(service);
				
				// A logo path made only of the icon folder and trailing slashes, with no file
				// name, is skipped. Otherwise the last four characters must start with a dot:
				// '/uploads/servicios/icono/7.png' ends in '.png' and is downloaded.
				if (service.getImageServicio().matches("/uploads/servicios/icono/+")) {
				} else if (service.getImageServicio().substring(service.getImageServicio().length() - 4, service.getImageServicio().length()).matches("\\..+")) { // existe ext
					Log.d("Servicios SOAP", "proceed to download image "+service.getIdServicio());
					// The thumbnail is checked and written under fileThumb plus the service id, so
					// a later run that finds the non-empty file skips the download. The remote URL
					// is webUrl joined to the logo path.
					Common.downloadImage(context.getResources().getString(R.string.imageLocalPath) + "/" + context.getResources().getString(R.string.fileThumb) + service.getIdServicio(), context.getResources().getString(R.string.fileThumb) + service.getIdServicio(), context.getResources().getString(R.string.webUrl) + service.getImageServicio(), context);
					
				}
			}

		} catch (XmlPullParserException e) {
			Log.e("ConcesionariosService", "" + e.getMessage());
			Log.e("ConcesionariosService", e.toString());
			setError(true);
		} catch (IOException e) {
			Log.e("ConcesionariosService", "*------------ERROR--------------*");
			Log.e("ConcesionariosService", "" + e.getMessage());
			setError(true);
		} catch (Exception e) {
			Log.e("ConcesionariosService", "Excepción: " + e);
			setError(true);
		}
	}

	public static boolean isError() {
		return isError;
	}

	public static void setError(boolean isError) {
		ServiciosService.isError = isError;
	}
}
