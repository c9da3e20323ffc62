// Stand-in for the ksoap2 SOAP client (not served by any registry here): only the members this app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP 1.1 envelope over HttpURLConnection and hands the reply to the envelope.
 */
public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends the envelope's request. Throws SoapFault when the server answers a Fault, IOException
	 * for any other HTTP error status or network failure.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] data = envelope.createRequestData();
		String action = soapAction == null ? "" : soapAction;
		if (!action.startsWith("\""))
			action = "\"" + action + "\"";

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", action);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			if (status >= 400) {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					try {
						// a Fault in the error body is thrown as SoapFault
						envelope.parseResponse(err);
					} catch (org.ksoap2.SoapFault f) {
						throw f;
					} catch (IOException e) {
						// not a SOAP document: fall through to the status error
					} finally {
						err.close();
					}
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.parseResponse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
