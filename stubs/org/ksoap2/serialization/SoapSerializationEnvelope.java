// Stand-in for the ksoap2 library (org.ksoap2): writes the request envelope and reads the reply
// with the JDK's DOM parser. See GUIDE.md, "Stand-ins in stubs/".
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Request: the SoapObject in bodyOut becomes one element (its namespace and name) holding one
 * child element per property, in order, with the value as text (a null value is xsi:nil).
 * Reply: the Body's first element is the response. A value is a Vector when its element is
 * marked as an array (SOAP-ENC:arrayType, or an xsi:type ending in "Array"), a SoapObject when it
 * has child elements, and otherwise a SoapPrimitive holding its text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for callers; properties are always written without a namespace. */
	public boolean dotNet;
	/** Kept for callers; values are always written without xsi:type. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Null for a response without children, the child's value for one, a Vector for several. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject response = (SoapObject) bodyIn;
		if (response.getPropertyCount() == 0) {
			return null;
		}
		if (response.getPropertyCount() == 1) {
			return response.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < response.getPropertyCount(); i++) {
			all.add(response.getProperty(i));
		}
		return all;
	}

	/** The request envelope as UTF-8 bytes. */
	public byte[] createRequestData() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\" xmlns:c=\"").append(ENC)
				.append("\"><v:Header/><v:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject request = (SoapObject) bodyOut;
			sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
					.append(escape(request.getNamespace())).append("\">");
			writeProperties(sb, request);
			sb.append("</n0:").append(request.getName()).append('>');
		}
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\"/>");
				continue;
			}
			sb.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) value);
			} else {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
	}

	/** Reads a reply into bodyIn. A SOAP Fault is an IOException, unreadable XML an XmlPullParserException. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		bodyIn = null;
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throws, without printing to stderr
			root = builder.parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage(), null, e);
		}
		Element body = null;
		for (Element child : children(root)) {
			if (localName(child).equals("Body")) {
				body = child;
			}
		}
		if (!localName(root).equals("Envelope") || body == null) {
			throw new XmlPullParserException("Not a SOAP envelope: <" + root.getNodeName() + ">", null, null);
		}
		List<Element> content = children(body);
		if (content.isEmpty()) {
			return;
		}
		Element response = content.get(0);
		if (localName(response).equals("Fault")) {
			String text = response.getTextContent().trim();
			for (Element part : children(response)) {
				if (localName(part).equals("faultstring")) {
					text = part.getTextContent().trim();
				}
			}
			throw new IOException("SOAP Fault: " + text);
		}
		bodyIn = struct(response);
	}

	private static SoapObject struct(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
		for (Element child : children(element)) {
			object.addProperty(localName(child), value(child));
		}
		return object;
	}

	private static Object value(Element element) {
		List<Element> children = children(element);
		if (isArray(element)) {
			Vector<Object> items = new Vector<Object>();
			for (Element child : children) {
				items.add(value(child));
			}
			return items;
		}
		if (!children.isEmpty()) {
			return struct(element);
		}
		if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		return new SoapPrimitive(element.getTextContent());
	}

	private static boolean isArray(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String name = localName(attribute);
			if (name.equals("arrayType")
					|| (name.equals("type") && XSI.equals(attribute.getNamespaceURI())
							&& attribute.getNodeValue().endsWith("Array"))) {
				return true;
			}
		}
		return false;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String localName(Node node) {
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
