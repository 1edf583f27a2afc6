// Stand-in for the ksoap2 library: the envelope the app fills (headerOut, bodyOut, dotNet) and reads (getResponse).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault12;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The reply's result: the first child of the response element (a SoapPrimitive for plain text, a
	 * SoapObject when it has children), the SoapFault12 when the server answered a fault, or null.
	 */
	public Object getResponse() {
		if (bodyIn instanceof SoapFault12) {
			return bodyIn;
		}
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}
