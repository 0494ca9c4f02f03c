// Stand-in for the ksoap2 library (org.ksoap2), which no package registry serves: a small SOAP 1.1
// client holding only the members the app's service classes use. See GUIDE.md, "Stand-ins in stubs/".
package org.ksoap2;

/** A SOAP envelope: the object sent as the body, and the body read back from the reply. */
public class SoapEnvelope {

	/** SOAP 1.1, the only version this stand-in writes. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	/** The request body, a SoapObject. */
	public Object bodyOut;
	/** The reply's response element, a SoapObject, once a call has returned. */
	public Object bodyIn;
	/** Kept for callers; the envelope is always written as UTF-8 text. */
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
