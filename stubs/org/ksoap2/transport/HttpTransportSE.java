// Stand-in for the ksoap2 library (org.ksoap2): the HTTP transport. It really POSTs the envelope
// to the URL and reads the reply. See GUIDE.md, "Stand-ins in stubs/".
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	/** Kept for callers; it changes nothing. */
	public boolean debug;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * POSTs the envelope (text/xml; charset=utf-8, SOAPAction header set to soapAction) and reads
	 * the reply into it. A SOAP Fault or a status other than 200 is an IOException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		byte[] request = soap.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(request.length);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (status != HttpURLConnection.HTTP_OK) {
				try {
					if (in != null) {
						soap.parseResponse(in); // a Fault reply throws with its faultstring
					}
				} catch (XmlPullParserException notSoap) {
					// the status alone tells the error
				}
				soap.bodyIn = null;
				throw new IOException("HTTP " + status + " from " + url);
			}
			soap.parseResponse(in);
		} finally {
			connection.disconnect();
		}
	}
}
