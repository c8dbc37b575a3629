/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry here serves: POSTs a SOAP 1.1 envelope
 * and reads the result element of the reply. An HTTP error or a SOAP fault is an IOException, a
 * reply that does not parse an XmlPullParserException.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = request(envelope).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		int status = conn.getResponseCode();
		InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		byte[] reply = is == null ? new byte[0] : readAll(is);
		conn.disconnect();
		if (status != 200 && status != 500) {
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		try {
			// In this stub bodyIn is a plain String: the text of the response element's first
			// child. In ksoap2 it is the parsed body as a SoapObject, and getResponse returns a
			// SoapPrimitive or SoapObject.
			envelope.bodyIn = parse(reply, status);
		} catch (XmlPullParserException e) {
			if (status != 200) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			throw e;
		}
	}

	private static String request(SoapEnvelope envelope) {
		SoapObject method = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope
				&& ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>");
		String tag = dotNet ? method.name : "n0:" + method.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(method.namespace)).append("\">");
		for (String[] p : method.properties) {
			sb.append('<').append(p[0]).append('>');
			if (p[1] != null) {
				sb.append(escape(p[1]));
			}
			sb.append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Returns the text of the first child of the response element, or null when it has none. */
	private static String parse(byte[] reply, int status) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(reply), null);
		int depth = -1;
		String faultString = null;
		boolean fault = false;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (depth < 0) {
				if ("Body".equals(parser.getName()) && SoapEnvelope.ENV.equals(parser.getNamespace())) {
					depth = parser.getDepth();
				}
			} else if (parser.getDepth() == depth + 1) {
				fault = "Fault".equals(parser.getName());
			} else if (fault && "faultstring".equals(parser.getName())) {
				faultString = parser.nextText();
			} else if (!fault && parser.getDepth() == depth + 2) {
				return parser.nextText();
			}
		}
		if (depth < 0) {
			throw new XmlPullParserException("no SOAP Body in the reply");
		}
		if (fault || status != 200) {
			// This stub throws a plain IOException for a fault. ksoap2 throws a SoapFault, an
			// IOException subclass that carries the fault details.
			throw new IOException("SOAP fault: " + faultString);
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
