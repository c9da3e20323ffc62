// Stand-in for the ksoap2 SOAP client (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

/**
 * One element of the reply; toString() gives its text content.
 */
public class SoapPrimitive {

	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
