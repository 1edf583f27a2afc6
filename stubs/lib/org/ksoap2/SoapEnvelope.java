// Stand-in for the ksoap2 library: a small working SOAP 1.2 client (envelope version constants and the
// envelope that writes headerOut/bodyOut with kxml2 and reads the reply body into bodyIn).
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER12 = 120;
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	public Element[] headerOut;
	public Object bodyOut;
	/** The reply: the response element as a SoapObject, or a SoapFault12. */
	public Object bodyIn;
	/** Whether parameters are written in the method's namespace (.Net style). */
	public boolean dotNet;

	public SoapEnvelope(int version) {
	}

	public void write(XmlSerializer xs) throws IOException {
		xs.setPrefix("v", ENV12);
		xs.startTag(ENV12, "Envelope");
		if (headerOut != null && headerOut.length > 0) {
			xs.startTag(ENV12, "Header");
			for (Element e : headerOut) {
				e.write(xs);
			}
			xs.endTag(ENV12, "Header");
		}
		xs.startTag(ENV12, "Body");
		if (bodyOut instanceof SoapObject) {
			writeObject(xs, (SoapObject) bodyOut);
		}
		xs.endTag(ENV12, "Body");
		xs.endTag(ENV12, "Envelope");
	}

	/** The method element and its parameters, each written as text. */
	private void writeObject(XmlSerializer xs, SoapObject obj) throws IOException {
		String ns = obj.getNamespace() == null ? "" : obj.getNamespace(), pns = dotNet ? ns : "";
		xs.startTag(ns, obj.getName());
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			xs.startTag(pns, obj.getPropertyName(i));
			if (value != null) {
				xs.text(value.toString());
			}
			xs.endTag(pns, obj.getPropertyName(i));
		}
		xs.endTag(ns, obj.getName());
	}

	/** Reads an envelope; the parser stands before its start tag. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, null, "Envelope");
		xp.nextTag();
		if ("Header".equals(xp.getName())) {
			skip(xp);
			xp.nextTag();
		}
		xp.require(XmlPullParser.START_TAG, null, "Body");
		bodyIn = null;
		if (xp.nextTag() == XmlPullParser.START_TAG) {
			if ("Fault".equals(xp.getName()) && ENV12.equals(xp.getNamespace())) {
				bodyIn = readFault(xp);
			} else {
				Object o = readElement(xp);
				if (o instanceof SoapPrimitive) { // a response element holding only text
					SoapPrimitive p = (SoapPrimitive) o;
					SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
					bodyIn = p.toString().trim().isEmpty() ? obj : obj.addProperty("return", p);
				} else {
					bodyIn = o;
				}
			}
		}
	}

	private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int t = xp.next();
			if (t == XmlPullParser.START_TAG) depth++;
			else if (t == XmlPullParser.END_TAG) depth--;
			else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
		}
	}

	/** An element without child elements becomes a SoapPrimitive, one with children a SoapObject. */
	private static Object readElement(XmlPullParser xp) throws IOException, XmlPullParserException {
		String ns = xp.getNamespace(), name = xp.getName();
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();
		int t;
		while ((t = xp.next()) != XmlPullParser.END_TAG) {
			if (t == XmlPullParser.START_TAG) {
				if (obj == null) obj = new SoapObject(ns, name);
				String cname = xp.getName();
				obj.addProperty(cname, readElement(xp));
			} else if (t == XmlPullParser.TEXT || t == XmlPullParser.ENTITY_REF || t == XmlPullParser.CDSECT) {
				text.append(xp.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end");
			}
		}
		return obj != null ? obj : new SoapPrimitive(ns, name, text.toString());
	}

	private static SoapFault12 readFault(XmlPullParser xp) throws IOException, XmlPullParserException {
		Object f = readElement(xp);
		String code = null, reason = null;
		if (f instanceof SoapObject) {
			SoapObject fo = (SoapObject) f;
			for (int i = 0; i < fo.getPropertyCount(); i++) {
				Object p = fo.getProperty(i);
				Object first = p instanceof SoapObject && ((SoapObject) p).getPropertyCount() > 0
						? ((SoapObject) p).getProperty(0) : p;
				if ("Code".equals(fo.getPropertyName(i))) code = String.valueOf(first);
				else if ("Reason".equals(fo.getPropertyName(i))) reason = String.valueOf(first);
			}
		}
		return new SoapFault12(code, reason);
	}
}
