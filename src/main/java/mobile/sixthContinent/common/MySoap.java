/*
 * Performs one SOAP 1.1 call with ksoap2. The constructor stores the method, namespace, URL and
 * parameters, and executeSoap builds the request, sends it over HTTP and returns the response as
 * text. These values live in static fields, so every new instance replaces them for all instances,
 * and executeSoap sends whatever the latest constructor stored.
 */
package mobile.sixthContinent.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MySoap {
	private static String METHOD_NAME;
	private static String NAMESPACE;
	private static String URL;
	private static String SOAP_ACTION;
	private static HashMap<String,Object> PARAMS;
	
	
	public MySoap(String method_name, String namespace, String url, HashMap<String,Object> params){
		METHOD_NAME = method_name;
		NAMESPACE = namespace;
		URL=url;
		PARAMS=params;
		// The SOAP action is the namespace followed directly by the method name, with no separator
		// added between them.
		SOAP_ACTION = NAMESPACE+METHOD_NAME;
	}
	
	 
	public String executeSoap(){
		String result="";
		try{
	         SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	         
	         Set keys = PARAMS.keySet();
	         Iterator i = keys.iterator();
	         // Each map entry becomes one request property, in the HashMap's iteration order
	         // rather than the order the entries were put in.
	         while(i.hasNext()){
	        	 String k = (String)i.next();
	        	 request.addProperty(k,PARAMS.get(k));
	         }
	         
	                      
	         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	         envelope.dotNet = true;
	         envelope.setOutputSoapObject(request);
	         // The timeout is in milliseconds: a server that stalls for 20 s fails the call.
	         HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,20000); 
	         androidHttpTransport.call(SOAP_ACTION, envelope);
	         result = envelope.getResponse().toString();
	         
	         Log.v("SOAP", "Chiamata:"+METHOD_NAME+" |result:"+result);
	                       
	        
	        } 
	        catch (Exception e) {
	        	// Any failure, including a timeout, is only logged, so the caller gets an empty
	        	// string instead of an exception.
	        	Log.v("SOAP","SoapError:" + e.toString());
	        }	    
		return result;
	}
}
