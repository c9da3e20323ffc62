// Stand-in for the ksoap2 SOAP client (not served by any registry here): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault answered by the server (or a reply that has no usable result).
 */
public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
