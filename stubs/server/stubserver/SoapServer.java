// Stand-in server base for the SOAP services the app calls: a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) that reads a SOAP envelope, hands method, parameters and header to handle() and
// answers a SOAP 1.2 envelope <ns:methodResponse><return>TEXT</return></ns:methodResponse>, or a soap:Fault.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapServer {
	static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	private final int wantedPort;
	private final ThreadLocal<String> host = new ThreadLocal<>();
	private HttpServer server;
	private ExecutorService pool;

	/** @param port the port to listen on, 0 for a free one */
	protected SoapServer(int port) {
		this.wantedPort = port;
	}

	/**
	 * One SOAP call. path: the service name for /services/&lt;Service&gt;, else the request path itself;
	 * method: the body element's name; params: its child elements' texts; header: the AuthHeaderCS children.
	 * Returns the text of &lt;return&gt;; an exception becomes a soap:Fault.
	 */
	protected abstract String handle(String path, String method, Map<String, String> params,
			Map<String, String> header) throws Exception;

	/** A GET request (pictures, files); answers 404 unless a subclass serves it. */
	protected void get(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	public synchronized SoapServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, getClass().getSimpleName());
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", ex -> {
			try {
				host.set(ex.getRequestHeaders().getFirst("Host"));
				if ("GET".equals(ex.getRequestMethod())) {
					get(ex);
				} else {
					soap(ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://" plus the address the current request was sent to (its Host header), for links in replies. */
	protected String baseUrl() {
		String h = host.get();
		return "http://" + (h != null ? h : "127.0.0.1:" + port());
	}

	/** A seed file of this package: from the class path, else from stubs/server/stubserver/ under the working directory. */
	protected static Reader seed(String name) throws IOException {
		InputStream in = SoapServer.class.getResourceAsStream(name);
		return new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/stubserver/" + name), StandardCharsets.UTF_8);
	}

	/** Adds host=127.0.0.1:port to the system property stubs.hosts (replacing an older entry for host). */
	public static synchronized void mapHost(String hostName, int port) {
		StringBuilder sb = new StringBuilder(hostName + "=127.0.0.1:" + port);
		for (String pair : System.getProperty("stubs.hosts", "").split(",")) {
			if (!pair.trim().isEmpty() && !pair.trim().startsWith(hostName + "=")) {
				sb.append(',').append(pair.trim());
			}
		}
		System.setProperty("stubs.hosts", sb.toString());
	}

	private void soap(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/services/")) {
			path = path.substring("/services/".length());
		}
		String ns = "", method = null, reply;
		int status = 200;
		Map<String, String> params = new LinkedHashMap<>(), header = new LinkedHashMap<>();
		try (InputStream in = ex.getRequestBody()) {
			XmlPullParser xp = new KXmlParser();
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xp.setInput(in, "UTF-8");
			xp.nextTag();
			xp.require(XmlPullParser.START_TAG, null, "Envelope");
			while (xp.nextTag() == XmlPullParser.START_TAG) {
				if ("Header".equals(xp.getName())) {
					while (xp.nextTag() == XmlPullParser.START_TAG) {
						if ("AuthHeaderCS".equals(xp.getName())) {
							readChildren(xp, header);
						} else {
							skip(xp);
						}
					}
				} else if ("Body".equals(xp.getName())) {
					xp.nextTag();
					ns = xp.getNamespace();
					method = xp.getName();
					readChildren(xp, params);
					xp.nextTag();
				} else {
					skip(xp);
				}
			}
		} catch (XmlPullParserException e) {
			method = null;
		}
		try {
			if (method == null) {
				throw new IllegalArgumentException("not a SOAP envelope");
			}
			String text = handle(path, method, params, header);
			reply = "<ns:" + method + "Response xmlns:ns=\"" + esc(ns) + "\"><return>" + esc(text == null ? "" : text)
					+ "</return></ns:" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
					+ "<soap:Text xml:lang=\"en\">" + esc(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>";
		}
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV12 + "\"><soap:Body>"
				+ reply + "</soap:Body></soap:Envelope>";
		send(ex, status, "application/soap+xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads the child elements' texts of the current element into map; ends on its end tag. */
	private static void readChildren(XmlPullParser xp, Map<String, String> map) throws IOException, XmlPullParserException {
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			StringBuilder sb = new StringBuilder();
			for (int t = xp.next(); t != XmlPullParser.END_TAG; t = xp.next()) {
				if (t == XmlPullParser.TEXT) sb.append(xp.getText());
				else if (t == XmlPullParser.START_TAG) skip(xp);
				else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
			}
			map.put(name, sb.toString());
		}
	}

	private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0; ) {
			int t = xp.next();
			if (t == XmlPullParser.START_TAG) depth++;
			else if (t == XmlPullParser.END_TAG) depth--;
			else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
