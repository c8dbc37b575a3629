/*
 * Builds request XML strings for a .NET SOAP service and sends them with ksoap2, optionally
 * unpacking a reply that is Base64, gzip-compressed UTF-16LE. Each get* builder returns a root
 * document with an XML header, the strsvr value as given, fixed uid and pwd of 00, and
 * method-specific elements. ksoap then sends that text as the single inputXML property of a call
 * named by methodName. getWeather is a separate call that sends an areaid property and returns the
 * reply text, with no network check and no decompression.
 */
package com.cymeto.lygj.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class KsoapUtil {
	/**
	 * This one field is shared by every call on every thread, and each failure overwrites it; in
	 * the shown code it only supplies the messages of the rethrown exceptions.
	 */
	private static String errorMsg;
	/**
	 * Serves both as the namespace of each SoapObject and as the prefix of the SOAP action, which
	 * is this value followed directly by the method name.
	 */
	private final static String serviceNameSpace = "http://www.busdata.example/";

	// 转义XML特殊字符，null原样返回
	private static String escapeXml(String value) {
		// A null value returns null, and string concatenation then writes the four letters null
		// into the element, so a null iccard is sent as <iccard_code>null</iccard_code>.
		if (value == null) {
			return null;
		}
		// The & must be replaced first. For example, "a<b" becomes "a&lt;b"; if & were replaced
		// afterwards, the new & would turn it into "a&amp;lt;b". Quotes are left alone, which is
		// fine inside element text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Only iccard and idcard are escaped; strser goes in as given, so it must not contain &, < or
	 * >.
	 */
	public static String getIcInfo(String strser, String iccard, String idcard) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>";
		xml += "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<iccard_code>" + escapeXml(iccard) + "</iccard_code>";
		xml += "\r\n" + "<user_id_code>" + escapeXml(idcard) + "</user_id_code>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getIcRecord(String strser, String iccard,
			String idcard, String start, String end) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>";
		xml += "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<iccard_code>" + escapeXml(iccard) + "</iccard_code>";
		xml += "\r\n" + "<user_id_code>" + escapeXml(idcard) + "</user_id_code>";
		xml += "\r\n" + "<from_date>" + escapeXml(start) + "</from_date>";
		xml += "\r\n" + "<end_date>" + escapeXml(end) + "</end_date>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getAllLine(String strser, int cid) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		xml += "\r\n" + "<road_name></road_name>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getAllStation(String strser, int cid) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		xml += "\r\n" + "<statioin_name></statioin_name>";
		xml += "\r\n" + "<poi></poi>";
		xml += "\r\n" + "<city></city>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	/**
	 * The argument order differs from getLinebyStationId: here the id comes before cid, there it
	 * comes after, so swapped ints still compile but send the wrong values.
	 */
	public static String getStationsbyLineId(String strser, int lineId, int cid) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		xml += "\r\n" + "<line_id>" + lineId + "</line_id>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getLinebyStationId(String strser, int cid,
			int stationId) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		xml += "\r\n" + "<station_id>" + stationId + "</station_id>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getTransferPlan(String strser, int cid,
			String startId, String endId) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		// The ids are strings here, so they are escaped; the four coordinate elements and
		// cood_type are always sent empty.
		xml += "\r\n" + "<from_stationid>" + escapeXml(startId) + "</from_stationid>";
		xml += "\r\n" + "<to_stationid>" + escapeXml(endId) + "</to_stationid>";
		xml += "\r\n" + "<from_lat></from_lat>";
		xml += "\r\n" + "<from_lng></from_lng>";
		xml += "\r\n" + "<to_lat></to_lat>";
		xml += "\r\n" + "<to_lng></to_lng>";
		xml += "\r\n" + "<cood_type></cood_type>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getClosestBus(String strser, int cid, int line_id,
			int start, int wait) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<cid>" + cid + "</cid>";
		xml += "\r\n" + "<line_id>" + line_id + "</line_id>";
		xml += "\r\n" + "<from_stationid>" + start + "</from_stationid>";
		xml += "\r\n" + "<wait_stationid>" + wait + "</wait_stationid>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String getAllBusOnLine(String strser, int start, int lineId) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<root>";
		xml += "\r\n" + "<strsvr>" + strser + "</strsvr>";
		xml += "\r\n" + "<uid>00</uid>" + "\r\n" + "<pwd>00</pwd>";
		xml += "\r\n" + "<line_id>" + lineId + "</line_id>";
		// Unlike getClosestBus, no cid element is sent, and the start argument fills
		// wait_stationid.
		xml += "\r\n" + "<wait_stationid>" + start + "</wait_stationid>";
		xml += "\r\n" + "</root>";
		return xml;
	}

	public static String ksoap(Context context, String serviceURL,
			String inputXML, String methodName, boolean gzip)
			throws IOException, XmlPullParserException {
		String res = null;
		// With no connection, a toast is shown and null is returned without sending any request.
		if (!Tool.isNetworkConnected(context)) {
			Toast.makeText(context, "请连接网络……", Toast.LENGTH_LONG).show();
		} else {
			SoapObject request = new SoapObject(serviceNameSpace, methodName);
			// A null or empty inputXML sends the call with no parameters at all.
			if (inputXML != null && !"".equals(inputXML)) {
				request.addProperty("inputXML", inputXML);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11); // 指定soap的版本
			envelope.bodyOut = request;
			envelope.dotNet = true;// 指定是.NET开发的WebService
			HttpTransportSE ht = new HttpTransportSE(serviceURL);
			try {
				String serviceName = serviceNameSpace + methodName;
				ht.call(serviceName, envelope);
				if (envelope.getResponse() != null) {
					Object obj = envelope.getResponse();
					// With gzip, the reply text is Base64-decoded, ungzipped and read as UTF-16LE
					// at two bytes per character, so the bytes 41 00 42 00 become AB. Without
					// gzip, the reply's toString is returned as is.
					if (gzip) {
						byte[] t = Base64.decode(obj.toString());
						t = unGZip(t);
						res = new String(t, "UTF-16LE");
					} else {
						res = obj.toString();
					}
				}
			} catch (IOException e) {
				errorMsg = methodName + " IOException:" + e.getMessage();
				throw new IOException(errorMsg);
			} catch (XmlPullParserException e) {
				errorMsg = methodName + " XmlPullParserException:"
						+ e.getMessage();
				throw new XmlPullParserException(errorMsg);
			} catch (RuntimeException e) {
				errorMsg = methodName + " RuntimeException:" + e.getMessage();
				res = null;
			}
		}

		return res;
	}

	/**
	 * Copies the decompressed stream through a one-byte buffer until read returns -1. Data that is
	 * not gzip fails with ZipException, a subclass of IOException, and is rethrown with an unGZip
	 * prefix.
	 */
	private static byte[] unGZip(byte[] data) throws IOException {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);

			byte[] buf = new byte[1];
			int num = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			byte[] b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
			return b;
		} catch (IOException e) {
			errorMsg = "unGZip IOException:" + e.getMessage();
			throw new IOException(errorMsg);
		}
	}

	/**
	 * Any failure, whatever its type, is rethrown as a plain Exception whose message begins with "
	 * IOException:".
	 */
	public static String getWeather(String serviceURL, String areaId)
			throws Exception {
		String res = null;
		String methodName = "getForeCastInfo";
		SoapObject request = new SoapObject(serviceNameSpace, methodName);
		request.addProperty("areaid", areaId);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); // 指定soap的版本
		envelope.bodyOut = request;
		envelope.dotNet = true;// 指定是.NET开发的WebService
		HttpTransportSE ht = new HttpTransportSE(serviceURL);
		try {
			String serviceName = serviceNameSpace + methodName;
			ht.call(serviceName, envelope);
			if (envelope.getResponse() != null) {
				Object obj = envelope.getResponse();
				res = obj.toString();
			}
		} catch (Exception e) {
			errorMsg = " IOException:" + e.getMessage();
			throw new Exception(errorMsg);
		}
		return res;
	}
}
