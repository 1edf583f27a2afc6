// Stand-in for the ksoap2 library: a SOAP 1.2 fault read from a reply (code and reason text).
package org.ksoap2;

import java.io.IOException;

public class SoapFault12 extends IOException {
	public final String code;
	public final String reason;

	public SoapFault12(String code, String reason) {
		super(reason);
		this.code = code;
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "SoapFault12 - code: " + code + ", reason: " + reason;
	}
}
