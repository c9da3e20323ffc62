// Stand-in for the ksoap2 SOAP client (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes the SOAP 1.1 request for a SoapObject and reads the reply that HttpTransportSE hands back.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for the callers; the request is written the same way either way. */
	public boolean dotNet;

	private SoapObject request;
	private SoapPrimitive response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		this.request = (SoapObject) soapObject;
	}

	/** The first child element of the reply's response element; its toString() is its text. */
	public Object getResponse() throws SoapFault {
		if (response == null)
			throw new SoapFault("Client", "no response");
		return response;
	}

	/** Used by HttpTransportSE: the request document as UTF-8 bytes. */
	public byte[] createRequestData() {
		if (request == null)
			throw new IllegalStateException("setOutputSoapObject was not called");
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String p = request.propertyNames.get(i);
			sb.append('<').append(p).append('>');
			sb.append(escape(String.valueOf(request.propertyValues.get(i))));
			sb.append("</").append(p).append('>');
		}
		sb.append("</n0:").append(request.name).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Used by HttpTransportSE: reads the reply document. Throws SoapFault when the body holds a
	 * Fault, IOException when the document cannot be read.
	 */
	public void parseResponse(InputStream in) throws IOException {
		response = null;
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			try {
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// not every parser knows this feature
			}
			DocumentBuilder b = f.newDocumentBuilder();
			// errors become exceptions only, nothing is printed
			b.setErrorHandler(new DefaultHandler());
			doc = b.parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read SOAP reply: " + e, e);
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		if (body == null)
			throw new IOException("SOAP reply without Body");
		Element first = firstChild(body, null);
		if (first == null)
			throw new SoapFault("Client", "empty SOAP Body");
		if ("Fault".equals(localName(first))) {
			throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
		}
		Element result = firstChild(first, null);
		if (result != null)
			response = new SoapPrimitive(result.getTextContent());
	}

	/** First child element with this local name (any name when null). */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n))))
				return (Element) n;
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element e = firstChild(parent, name);
		return e == null ? "" : e.getTextContent();
	}

	private static String localName(Node n) {
		String s = n.getLocalName();
		if (s == null) {
			s = n.getNodeName();
			int colon = s.indexOf(':');
			if (colon >= 0)
				s = s.substring(colon + 1);
		}
		return s;
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
