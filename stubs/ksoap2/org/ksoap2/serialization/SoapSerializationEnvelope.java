/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: only what KsoapUtil uses.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the method element takes the namespace as its default one. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The text of the result element of the reply, or null when there is none. */
	public Object getResponse() {
		return bodyIn;
	}
}
