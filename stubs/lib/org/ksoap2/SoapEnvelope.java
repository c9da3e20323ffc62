// Stand-in for the ksoap2 SOAP client (not served by any registry here): only the members this app calls.
package org.ksoap2;

/**
 * Base of the envelopes: only carries the SOAP version.
 */
public class SoapEnvelope {

	/** SOAP 1.1, the only version this stand-in writes. */
	public static final int VER11 = 110;

	/** The SOAP envelope namespace (SOAP 1.1). */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
