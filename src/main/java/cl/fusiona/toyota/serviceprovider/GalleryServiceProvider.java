/*
 * Downloads an XML document from a URL and returns one map per imagen element. Each map holds the
 * text of the element's first telefono child under "telefonoImage" and of its first tablet child
 * under "tabletImage". A null URL, a status other than 200 or any caught exception yields an empty
 * vector, and exceptions are logged as warnings. Once assigned, the connection is disconnected in
 * the finally block.
 */
package cl.fusiona.toyota.serviceprovider;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GalleryServiceProvider {
    private static final String TAG = "GalleryParser";
	
	public static Vector<HashMap<String, String>> parseGalleryXml(String urlString) {
        Vector<HashMap<String, String>> imagesVector = new Vector<HashMap<String, String>>();
        if (urlString != null) {
        	
        	InputStream in = null;
        	HttpURLConnection httpConn = null;
        	try {
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				// A timeout of 0 means wait indefinitely, so a stalled server blocks the calling
				// thread with no limit.
				conn.setReadTimeout( 0 /*milliseconds*/ );
				conn.setConnectTimeout( 0 /*milliseconds*/ );
				
				httpConn = (HttpURLConnection) conn;
				httpConn.setDoOutput(true);
				// Reading the status code sends the request. Non-200 codes fall through without
				// logging and return the empty vector.
				int responseCode = httpConn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					
					// Retrieving the XML
					in = httpConn.getInputStream();
					
					// Parsing the XML
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Entity references from the remote document are not expanded
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(in);
					Element docEle = dom.getDocumentElement();

					// getElementsByTagName matches imagen elements at any depth below the root, in
					// document order.
					NodeList nl = docEle.getElementsByTagName("imagen");
					if (nl != null && nl.getLength() > 0) {
						for (int i = 0 ; i < nl.getLength();i++) {
							HashMap<String, String> imageDictionary = new HashMap<String, String>();
							Element entry = (Element) nl.item(i);
							// Only the first telefono and first tablet element inside each imagen
							// are used; item(0) gives null when one is missing.
							Element telefonoValue = (Element)entry.getElementsByTagName("telefono").item(0);
							Element tabletValue = (Element)entry.getElementsByTagName("tablet").item(0);
							
							//Getting values
							String urlTelefonoImage = null;
							// The URL is taken from the first child node, which is the text when
							// the element holds plain text. An empty element leaves the value null
							// and its key absent.
							if (telefonoValue != null && telefonoValue.hasChildNodes())
								urlTelefonoImage = telefonoValue.getFirstChild().getNodeValue();

							String urlTabletImage = null;
							if (tabletValue != null && tabletValue.hasChildNodes())
								urlTabletImage = tabletValue.getFirstChild().getNodeValue();

							if (urlTelefonoImage != null) {
								imageDictionary.put("telefonoImage", urlTelefonoImage);
								Log.d(TAG,"telefono url image: " + urlTelefonoImage);
							}
							if (urlTabletImage != null) {
								imageDictionary.put("tabletImage", urlTabletImage);
								Log.d(TAG,"tablet url image: " + urlTabletImage);
							}
							
							// The map is added even when empty, so the result has exactly one
							// entry per imagen element and its indices follow document order.
							imagesVector.add(imageDictionary);
						}
					}
				}
				
			} catch (MalformedURLException e) {
				// Every caught exception is thrown before the loop builds any entry, so the
				// returned vector is empty in all of these cases.
				Log.w(TAG, "MalformedURLException: " + e.toString());
			} catch (IOException e) {
				Log.w(TAG, "IOException: " + e.toString());
			} catch (ParserConfigurationException e) {
				Log.w(TAG, "ParserConfigurationException: " + e.toString());
			} catch (SAXException e) {
				Log.w(TAG, "SAXException: " + e.toString());
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
        }
        return imagesVector;
    }	
}
