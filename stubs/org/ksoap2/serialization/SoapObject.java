// Stand-in for the ksoap2 library (org.ksoap2): a SOAP struct, used for requests and for reply
// elements that have child elements. See GUIDE.md, "Stand-ins in stubs/".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** Named properties in order, read by index or by name. */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** A copy with the same namespace, name and properties. */
	public SoapObject newInstance() {
		SoapObject copy = new SoapObject(namespace, name);
		copy.names.addAll(names);
		copy.values.addAll(values);
		return copy;
	}

	public SoapObject addProperty(String propertyName, Object value) {
		names.add(propertyName);
		values.add(value);
		return this;
	}

	/** Throws IndexOutOfBoundsException past the last property. */
	public Object getProperty(int index) {
		return values.get(index);
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String propertyName) {
		int i = names.indexOf(propertyName);
		return i < 0 ? null : values.get(i);
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/** For example {@code item{idcupon=5001; estado=0; }}. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
