// Stand-in for the ksoap2 library (org.ksoap2): a text value of a SOAP reply. See GUIDE.md.
package org.ksoap2.serialization;

/** A reply element holding text; toString() gives the text. */
public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
