/*
 * Sends a text query to a SOAP service and turns each returned record into a dealer, plus a
 * commune and a region built from the same record. These are appended to the shared static lists
 * of the three facades, which are then sorted. The Context given to setContext supplies the
 * service namespace, method name and URL, so it must be set before reapSoap runs. Records without
 * two numeric coordinates are dropped. Any failure is caught and only recorded in the static
 * isError flag, which reapSoap sets but never clears; setError is the only way to reset it.
 */
package cl.fusiona.toyota.serviceprovider;

import android.content.Context;
import android.util.Log;

import cl.fusiona.toyota.R;
import cl.fusiona.toyota.facade.ComunasFacade;
import cl.fusiona.toyota.facade.ConcesionariosFacade;
import cl.fusiona.toyota.facade.RegionesFacade;
import cl.fusiona.toyota.objects.Comuna;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.objects.Email;
import cl.fusiona.toyota.objects.Region;
import cl.fusiona.toyota.objects.Telefono;
import cl.fusiona.toyota.utilities.Sorter;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ConcesionariosService {
	
	/**
	 * Static, so one Context is shared by every caller and instance of this class; reapSoap reads
	 * its string resources on each call.
	 */
	private static Context context;
	public static String result;
	/**
	 * Becomes true when any exception ends reapSoap, and stays true across later successful calls
	 * until setError(false) is called.
	 */
	private static boolean isError = false;
	
	public static void setContext(Context c)
	{
		context = c;
	}
	
	public static Context getCurrentContext()
	{
		return context;
	}
	
	/**
	 * Delegates to the static reapSoap and returns nothing; callers read the results afterwards
	 * from ConcesionariosFacade, ComunasFacade and RegionesFacade.
	 */
	public  void getConcesionario(String texto, String action)
	{
	    reapSoap(texto,  action);
	}
	
	public static void reapSoap(String texto, String action) {

		// Create SOAP Envelope
		try {
	        // If setContext was never called, getCurrentContext returns null and this line throws
	        // a NullPointerException. The final catch turns that into isError = true before any
	        // request is sent.
	        SoapObject soapObject = new SoapObject(getCurrentContext().getString(R.string.serviceNamespace), getCurrentContext().getString(R.string.serviceMethod));
	        
	        soapObject.newInstance();    
	        soapObject.addProperty("texto", texto);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut = soapObject;
	        envelope.dotNet = false;
	        
	        // Tell the serialization envelope the object is your outbound SOAP message.
	        envelope.setOutputSoapObject(soapObject);
        
        	envelope.implicitTypes = true;
        	envelope.encodingStyle = "utf-8";
            
            HttpTransportSE ht = new HttpTransportSE(getCurrentContext().getString(R.string.serviceUrl));
            ht.debug = true;
            // The action string is sent as the SOAPAction of the request, and the call blocks
            // until the response has been read into the envelope.
            ht.call(action, envelope);
			
            // The cast assumes the response body is a Vector of records; any other type throws
            // ClassCastException, which the generic catch handles, leaving the facade lists
            // untouched.
            @SuppressWarnings("unchecked")
			Vector<SoapObject> resSoap = (Vector<SoapObject>) envelope.getResponse();
            

            // Labelled so the coordinate check inside the inner loop can skip the whole dealer,
            // not just one inner pass, so neither it nor its commune and region reach the facades.
            dealers:
            for(int i = 0; i< resSoap.size();i++){
            	SoapObject ic   = resSoap.get(i);
				// The first property of each record is the object that holds every dealer field
				// read below.
				SoapObject concesionarios = (SoapObject) ic.getProperty(0);
				
				Concesionario concesionario = new Concesionario();
				Region region = new Region();
				Comuna comuna = new Comuna();
				
				for (int j=0; j<ic.getPropertyCount(); j++) {
					
					//IMPORTANT: Setting Concesionario.
					
					if(concesionarios.getProperty("concesionario_id") != null)
	    				concesionario.setIdConcesionario(concesionarios.getProperty("concesionario_id").toString().trim());
					
					if(concesionarios.getProperty("concesionario_direccion") != null)
	    				concesionario.setDireccion(concesionarios.getProperty("concesionario_direccion").toString().trim());
					
					if(concesionarios.getProperty("concesionario_nombre") != null)
	    				concesionario.setNombre(concesionarios.getProperty("concesionario_nombre").toString().trim());
					
					if(concesionarios.getProperty("concesionario_foto") != null)
	    				concesionario.setFoto(concesionarios.getProperty("concesionario_foto").toString().trim());
					
					if(concesionarios.getProperty("concesionario_fecha_ingreso") != null)
	    				concesionario.setFechaIngreso(concesionarios.getProperty("concesionario_fecha_ingreso").toString().trim());
					
					// Only the exact string "1" counts as active; "0", "true" or any other value
					// gives false.
					if(concesionarios.getProperty("concesionario_vigente") != null)
	    				concesionario.setVigente( concesionarios.getProperty("concesionario_vigente").toString().equals("1")? true : false);
					
					// A dealer without two numeric coordinates is left out: it could be neither placed
					// on the map nor sorted by distance.
					if(concesionarios.getProperty("concesionario_coordenadas") != null)
					{
	    				// Example: "(-33.45, -70.66)" loses its parentheses and splits at the
	    				// comma into "-33.45" and " -70.66". Both pass the pattern after trimming,
	    				// so the first becomes the latitude and the second the longitude.
	    				// "(-33.45)" or "a,b" fails the check and the dealer is skipped.
	    				String[] cord = concesionarios.getProperty("concesionario_coordenadas").toString().replace("(", "").replace(")", "").split(",");
	    				if (cord.length != 2 || !cord[0].trim().matches("-?[0-9.]+") || !cord[1].trim().matches("-?[0-9.]+"))
	    					continue dealers;
	    				String latval = cord[0].trim();
	    				String longval = cord[1].trim();
	    				concesionario.setLongitudCoordenadas(longval);
	    				concesionario.setLatitudCoordenadas(latval);
					}
					else
						continue dealers;
					
					if(concesionarios.getProperty("concesionario_empresa") != null)
	    				concesionario.setEmpresa(concesionarios.getProperty("concesionario_empresa").toString().trim());
					
					if(concesionarios.getProperty("concesionario_empresa_id") != null)
	    				concesionario.setEmpresaId(concesionarios.getProperty("concesionario_empresa_id").toString().trim());
					
					if(concesionarios.getProperty("concesionario_web") != null)
	    				concesionario.setWebURL(concesionarios.getProperty("concesionario_web").toString().trim());
					
					if(concesionarios.getProperty("concesionario_comuna_id") != null)
	    			{    			
						// The commune id is copied from the dealer, so the commune and the dealer
						// refer to the same value.
						concesionario.setIdComuna(concesionarios.getProperty("concesionario_comuna_id").toString().trim());
	    				//IMPORTANT: Setting Comuna.
	    				comuna.setIdComuna(concesionario.getIdComuna());
	    			}
					
					if(concesionarios.getProperty("concesionario_comuna") != null)
					{
	    				concesionario.setComuna(concesionarios.getProperty("concesionario_comuna").toString().trim());
	    				comuna.setNombreComuna(concesionario.getComuna());
					}
					
					if(concesionarios.getProperty("concesionario_ciudad_id") != null)
	    				concesionario.setIdCiudad(concesionarios.getProperty("concesionario_ciudad_id").toString().trim());
					
					if(concesionarios.getProperty("concesionario_ciudad") != null)
	    				concesionario.setCiudad(concesionarios.getProperty("concesionario_ciudad").toString().trim());
					
					if(concesionarios.getProperty("concesionario_region_id") != null)
					{
	    				concesionario.setIdRegion(concesionarios.getProperty("concesionario_region_id").toString().trim());
	    				//IMPORTANT: Setting Region.
	    				region.setIdRegion(concesionario.getIdRegion());
	    				// The region id is also stored on the commune, which links each commune to
	    				// its region.
	    				comuna.setIdRegion(concesionario.getIdRegion());
					}
					
					if(concesionarios.getProperty("concesionario_region") != null)
					{
	    				concesionario.setRegion(concesionarios.getProperty("concesionario_region").toString().trim());
	    				region.setNombreRegion(concesionario.getRegion());	    			
					}
	
						
					// Set Servicios
					if(concesionarios.getProperty("servicios") != null)
					{
						// Each service item carries its name in its first property, and only those
						// names are kept.
						Vector<SoapObject> servicios   = (Vector<SoapObject>)concesionarios.getProperty("servicios");
						Vector<String> serviciosPorConcesionario = new Vector<String>();
						
						for (int k=0; k<servicios.size(); k++) {
							
							SoapObject servicio = servicios.get(k);
							serviciosPorConcesionario.add(servicio.getProperty(0).toString().trim());
							
						}
						Log.d("ConcesionariosService", "servicios size: " + servicios.size());
						concesionario.setServicios(serviciosPorConcesionario);
					}
	    			
					// Set Emails.
					if(concesionarios.getProperty("emails") != null)
					{
						// Each email item holds the type in property 0 and the value in property
						// 1. The dealer id, read earlier in this pass, is copied onto every email
						// so it can be traced back to its dealer.
						Vector<SoapObject> emails   = (Vector<SoapObject>)concesionarios.getProperty("emails");
						Vector<Email> emailsPorConcesionario = new Vector<Email>();
						
						for (int k=0; k<emails.size(); k++) {
							
							Email e = new Email();
							SoapObject email = emails.get(k);
							// Setting Email.
							e.setIdConcesionario(concesionario.getIdConcesionario());
							e.setTipo(email.getProperty(0).toString().trim());
							e.setValor(email.getProperty(1).toString().trim());
							
							emailsPorConcesionario.add(e);
							
						}
						Log.d("ConcesionariosService", "emails size: " + emails.size());
						concesionario.setEmails(emailsPorConcesionario);
					}
	    			
					// Set Telefonos.
					if(concesionarios.getProperty("fonos") != null)
					{
						// Same layout as the emails: property 0 is the phone type, property 1 the
						// number, and each phone is tagged with the dealer id.
						Vector<SoapObject> fonos   = (Vector<SoapObject>)concesionarios.getProperty("fonos");
						Vector<Telefono> fonosPorConcesionario = new Vector<Telefono>();
						
						for (int k=0; k<fonos.size(); k++) {
							
							Telefono tel = new Telefono();
							SoapObject telefono = fonos.get(k);
	    					// Setting Telefono.
							tel.setIdConcesionario(concesionario.getIdConcesionario());
							tel.setTipo(telefono.getProperty(0).toString().trim());
							tel.setValor(telefono.getProperty(1).toString().trim());
							
							fonosPorConcesionario.add(tel);

						}
						
						Log.d("ConcesionariosService", "fonos size: " + fonos.size());
						concesionario.setTelefonos(fonosPorConcesionario);
					}
	    			
					// Set Fotos.
					if(concesionarios.getProperty("galeria") != null)
					{
						// Each gallery item holds one image reference in its first property.
						Vector<SoapObject> fotos   = (Vector<SoapObject>)concesionarios.getProperty("galeria");
		    			Vector<String> fotosPorConcesionario = new Vector<String>();
						
						for (int k=0; k<fotos.size(); k++) {
							
							SoapObject imagen = fotos.get(k);
							fotosPorConcesionario.add(imagen.getProperty(0).toString().trim());
						}
						Log.d("ConcesionariosService", "galeria size: " + fotos.size());
						concesionario.setGaleria(fotosPorConcesionario);
					}
	
				}
	
				Log.d("ConcesionariosService", "" + concesionario.getCiudad());
				Log.d("ConcesionariosService", "" + concesionario.getComuna());
				Log.d("ConcesionariosService", "" + concesionario.getDireccion());
				Log.d("ConcesionariosService", "" + concesionario.getEmpresa());
				Log.d("ConcesionariosService", "" + concesionario.getFechaIngreso());
				Log.d("ConcesionariosService", "" + concesionario.getFoto());
				Log.d("ConcesionariosService", "" + concesionario.getIdConcesionario());
				Log.d("ConcesionariosService", concesionario.getLatitudCoordenadas());
				Log.d("ConcesionariosService", "" + concesionario.getEmpresaId());
				Log.d("ConcesionariosService", concesionario.getLongitudCoordenadas());
				Log.d("ConcesionariosService", "" + concesionario.getNombre());
				Log.d("ConcesionariosService", "" + concesionario.getWebURL());
				Log.d("ConcesionariosService", "value: "+i);
				
				// Every accepted dealer appends one commune and one region, with no check here for
				// entries already in those lists. The commune and region objects are new for each
				// record, so their fields stay unset when the record lacks them.
				ConcesionariosFacade.addArrayConcesionarios(concesionario);
				ComunasFacade.addArrayComunas(comuna);
				RegionesFacade.addArrayRegiones(region);
	    	}

            //Ordenar cada uno de los arrays.
            Sorter.ordenar(ConcesionariosFacade.getArrayConcesionarios());
            // The dealer list is sorted by Sorter.ordenar and any return value is ignored, while
            // the commune and region lists are replaced by what their sorters return. Sorting runs
            // only when every record was processed without an exception.
            ComunasFacade.setArrayComunas((Sorter.ordenarComunas(ComunasFacade.getArrayComunas())));
            RegionesFacade.setArrayRegiones(Sorter.ordenarRegiones(RegionesFacade.getArrayRegiones()));
		} catch (XmlPullParserException xmlEx) {
			// Failures are only printed and flagged. Dealers appended to the facades before the
			// failure stay there, and the sort step above is skipped.
			xmlEx.printStackTrace();
			isError = true;
		} catch (IOException ioEx) {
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
		ConcesionariosService.isError = isError;
	}
	
	

	
}
