// Stand-in for the ksoap2 library: an HTTP error status answered to a SOAP call.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	public HttpResponseException(String message) {
		super(message);
	}
}
