/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves: only what KsoapUtil uses.
 * The envelope carries the request (bodyOut) and, after HttpTransportSE.call, the result text.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	/** The text of the reply's result element, or null when the reply has none. */
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}
}
