// Stand-in for the ksoap2 library: SOAP 1.2 over HTTP POST (HttpURLConnection), envelope written with kxml2's
// serializer and the reply parsed with kxml2's parser. localUrl() maps fixed host names to local stand-in
// servers through the system property stubs.hosts ("host=127.0.0.1:port,host2=...").
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private static final int TIMEOUT = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** The URL with its host replaced by the address stubs.hosts gives for it; unchanged when not listed. */
	public static String localUrl(String url) {
		String map = System.getProperty("stubs.hosts");
		int s = url == null ? -1 : url.indexOf("://");
		if (map == null || s < 0) {
			return url;
		}
		int e = s + 3;
		while (e < url.length() && "/?#".indexOf(url.charAt(e)) < 0) {
			e++;
		}
		String host = url.substring(s + 3, e);
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		for (String pair : map.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(host)) {
				return url.substring(0, s + 3) + pair.substring(eq + 1).trim() + url.substring(e);
			}
		}
		return url;
	}

	public void call(String soapAction, SoapEnvelope envelope)
			throws HttpResponseException, IOException, XmlPullParserException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		KXmlSerializer xs = new KXmlSerializer();
		xs.setOutput(body, "UTF-8");
		xs.startDocument("UTF-8", null);
		envelope.write(xs);
		xs.endDocument();
		xs.flush();

		HttpURLConnection conn = (HttpURLConnection) new URL(localUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream os = conn.getOutputStream();
			body.writeTo(os);
			os.close();
			int status = conn.getResponseCode();
			String type = String.valueOf(conn.getContentType());
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			// a SOAP fault comes with an error status and an envelope; any other error status is an HTTP error
			if (status != 200 && status != 202 && !(status == 500 && type.contains("xml") && is != null)) {
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
			}
			XmlPullParser xp = new KXmlParser();
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xp.setInput(is, "UTF-8");
			envelope.parse(xp);
			is.close();
		} finally {
			conn.disconnect();
		}
	}
}
