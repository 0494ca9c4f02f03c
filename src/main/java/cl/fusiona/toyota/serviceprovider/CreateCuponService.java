/*
 * Asks a SOAP service to create a coupon for a user and an offer, both sent as integers, and keeps
 * the outcome in static fields that callers read through getResultado, getMensaje and isError.
 * Each returned status record stores its resultado. When that is "1", the coupon items in mensaje
 * are only logged; otherwise setMensaje turns the mensaje code into a readable message. setContext
 * must be called first because the namespace, method name and URL come from the Context's string
 * resources.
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

public class CreateCuponService {
	
	private static Context context;
	public static String result;
	private static boolean isError = false;
	/**
	 * Holds the last resultado read from a status record. It is not cleared at the start of a
	 * call, so it keeps the previous call's value until a new record overwrites it.
	 */
	private static String resultado;
	/**
	 * Written only on the path where resultado is not "1", so after a successful call it still
	 * holds the message from an earlier failed one.
	 */
	private static String mensaje;
	
	public static void setContext(Context c)
	{
		context = c;
	}
	
	public static Context getCurrentContext()
	{
		return context;
	}
	
	/**
	 * Wraps the static reapSoap; the outcome is read afterwards from the static getters.
	 */
	public void setCupon(String user, String oferta, String action)
	{
	    reapSoap(user, oferta, action);
	}
	
	public static void reapSoap(String user, String oferta, String action) {

		// Create SOAP Envelope
		try {
	        SoapObject soapObject = new SoapObject(getCurrentContext().getString(R.string.serviceNamespace), getCurrentContext().getString(R.string.serviceMethod));
	        
	        soapObject.newInstance();    
	        // Both ids must be decimal integers. "12a" or an empty string throws
	        // NumberFormatException here, which the generic catch turns into isError = true before
	        // any request is sent.
	        soapObject.addProperty("oferta", Integer.parseInt(oferta));
	        soapObject.addProperty("usuario", Integer.parseInt(user));
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut = soapObject;
	        envelope.dotNet = false;
	        
	        // Tell the serialization envelope the object is your outbound SOAP message.
	        envelope.setOutputSoapObject(soapObject);
        
        	envelope.implicitTypes = true;
        	envelope.encodingStyle = "utf-8";
            
            HttpTransportSE ht = new HttpTransportSE(getCurrentContext().getString(R.string.serviceUrl));
            ht.debug = true;
            ht.call(action, envelope);
			
            @SuppressWarnings("unchecked")
            Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();
            // Cleared only after the call and the response cast succeed, so a failed call leaves
            // it true and a later successful one resets it.
            isError = false;
            

            // With several status records, each overwrites resultado and possibly mensaje, so the
            // last record decides what the getters return.
            for(int i = 0; i< resSoap.size();i++){
            	SoapObject estado   = resSoap.get(i);
				if(estado.getProperty("resultado").toString() != null){
					Log.d("Set Usuario resultado", estado.getProperty("resultado").toString());
					setResultado(estado.getProperty("resultado").toString());
				}
					
				if (getResultado().equals("1"))
				{
					if(estado.getProperty("mensaje").toString() != null){
						// On success, mensaje carries a Vector of coupon items whose fields are
						// only written to the log; nothing from them is stored in this class.
						Vector<SoapObject> items = (Vector<SoapObject>)estado.getProperty("mensaje");		
						for (int p=0; p<items.size(); p++) {
							
							SoapObject item = items.get(p);
							if(item.getProperty("idcupon").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("idcupon").toString());
							}
																
							if(item.getProperty("estado").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("estado").toString());
							}
							
							if(item.getProperty("fechapeticion").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("fechapeticion").toString());
							}
							
							if(item.getProperty("imagen").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("imagen").toString());
							}
							
							if(item.getProperty("fechainicio").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("fechainicio").toString());
							}
							
							if(item.getProperty("fechatermino").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("fechatermino").toString());
							}
							
							if(item.getProperty("descripcion").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("descripcion").toString());
							}
							
							if(item.getProperty("concesionario").toString() != null){
								Log.d("Create Cupones Service", item.getProperty("concesionario").toString());
							}
						}
					}						
				}
				else
				{
					// For any other resultado, mensaje is a code or text that setMensaje converts
					// for display.
					if(estado.getProperty("mensaje").toString() != null){
						Log.d("Set Usuario mensaje", estado.getProperty("mensaje").toString());
						setMensaje(estado.getProperty("mensaje").toString());
					}						
				}
			}
		} catch (XmlPullParserException xmlEx) {
			xmlEx.printStackTrace();
			isError = true;
		} catch (IOException ioEx) {
			Log.e("SetUsuarioSoap", "*------------ERROR--------------*");
			ioEx.printStackTrace();
			isError = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isError = true;
		}

	}

	public static boolean isError() {
		return isError;
	}

	public static void setError(boolean isError) {
		CreateCuponService.isError = isError;
	}

	public static String getMensaje() {
		return mensaje;
	}

	public static void setMensaje(String mensaje) 
	{
		
		// Example: "14" parses to 14 and selects its fixed message. "42" parses but falls to the
		// default and is kept as "42". "abc" throws NumberFormatException and the catch below
		// keeps it as "abc".
		try{
			int m = Integer.parseInt(mensaje);
			switch(m){
				case 1:
					CreateCuponService.mensaje = "Máxima longitud de dv (1)";
					break;
				case 2:
					CreateCuponService.mensaje = "Máxima longitud de password (50)";
					break;
				case 3:
					CreateCuponService.mensaje = "Mínima longitud de password";
					break;
				case 4:
					CreateCuponService.mensaje = "Máxima longitud de email (255)";
					break;
				case 5:
					CreateCuponService.mensaje = "Mínima longitud de email";
					break;
				case 6:
					CreateCuponService.mensaje = "Máxima longitud de nombre (100)";
					break;
				case 7:
					CreateCuponService.mensaje = "Mínima longitud de nombre";
					break;
				case 8:
					CreateCuponService.mensaje = "Rut no válido";
					break;
				case 9:
					CreateCuponService.mensaje = "Datos no válidos (tipo de datos)";
					break;
				case 10:
					CreateCuponService.mensaje = "Usuario o contraseña no válidos";
					break;
				case 11:
					CreateCuponService.mensaje = "Rut ya existe";
					break;
				case 12:
					CreateCuponService.mensaje = "Email ya existe";
					break;
				case 13:
					CreateCuponService.mensaje = "No se encontró usuario";
					break;
				case 14:
					CreateCuponService.mensaje = "Oferta no existe";
					break;
				case 15:
					CreateCuponService.mensaje = "Cupón ya existe";
					break;
				case 16:
					CreateCuponService.mensaje = "Promoción no existe";
					break;
				case 17:
					CreateCuponService.mensaje = "Correo enviado correctamente";
					break;
				case 18:
					CreateCuponService.mensaje = "Problema de conexión, intentar más tarde";
					break;
				default:
					CreateCuponService.mensaje = mensaje;
					break;
						
			}
		}catch (NumberFormatException e){
			CreateCuponService.mensaje = mensaje;
		}
		
	}

	public static String getResultado() {
		return resultado;
	}

	public static void setResultado(String resultado) {
		CreateCuponService.resultado = resultado;
	}

}
