/*
 * Stand-in for the city's bus web service (an ASP.NET SOAP 1.1 service), its weather service and
 * its download address, none of which can be had here. JDK classes only; it answers on loopback
 * from bus-data.xml beside it, computing every reply from the request and that data.
 *
 *   java stubs/service/busservice/BusService.java [port] [data file] [version]
 *
 * prints its address; point Constant.SERVICE_WS, Constant.WEATHER_WS and Constant.DOWNLOAD_URL
 * at it. Replies to the calls the app makes with gzip are Base64 of gzip of UTF-16LE text.
 */
package busservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Answers each SOAP post by taking the first element under Body as the method and its child
 * elements' text, plus the trimmed children of a non-empty inputXML parameter, as arguments.
 * answer then hands these to builders that read the parsed data tree and the id-keyed station and
 * line maps the constructor fills. Results of the GZIP-listed methods are compressed before being
 * escaped into the Response/Result wrapper. An unknown method gives a soap:Client fault and any
 * exception a soap:Server fault, both with status 500, while getForeCastInfo for an unknown area
 * gives an empty Response element. A GET ending in .apk returns the apk element's text and any
 * other GET gets 404. start must run before url or stop, which use the server it creates.
 */
public class BusService {
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS = "http://www.busdata.example/";
	static final List<String> GZIP = Arrays.asList("get_service_address", "mb_get_line_by_name",
			"mb_get_station_by_name", "mb_getstation_by_line", "mb_get_line_by_stationid", "mb_get_change_line");

	private final Element data;
	private final Map<String, Element> stations = new LinkedHashMap<>();
	private final Map<String, Element> lines = new LinkedHashMap<>();
	private HttpServer server;
	/** The version get_service_address offers; the data's unless set. */
	public String version;

	public BusService(InputStream data) throws Exception {
		this.data = parse(new InputSource(data)).getDocumentElement();
		for (Element s : children(this.data, "stations", "station")) {
			stations.put(s.getAttribute("id"), s);
		}
		for (Element l : children(this.data, "lines", "line")) {
			lines.put(l.getAttribute("id"), l);
		}
	}

	public static void main(String[] args) throws Exception {
		BusService service = new BusService(new FileInputStream(args.length > 1 ? args[1] : "stubs/service/bus-data.xml"));
		if (args.length > 2) {
			service.version = args[2];
		}
		service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("bus service stand-in at " + service.url(""));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** This stand-in's address followed by path. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				if (ex.getRequestURI().getPath().endsWith(".apk")) {
					send(ex, 200, "application/vnd.android.package-archive",
							first(data, "apk").getTextContent().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
				return;
			}
			Element body = null;
			Element method = null;
			try {
				body = first(parse(new InputSource(ex.getRequestBody())).getDocumentElement(), "Body");
				method = firstElement(body);
			} catch (Exception e) {
				method = null;
			}
			if (method == null) {
				fault(ex, "soap:Client", "no SOAP request");
				return;
			}
			String name = method.getLocalName();
			Map<String, String> in = new HashMap<>();
			for (Element p : elements(method)) {
				in.put(p.getLocalName(), p.getTextContent());
			}
			if (!in.getOrDefault("inputXML", "").isEmpty()) {
				for (Element p : elements(parse(new InputSource(new StringReader(in.get("inputXML")))).getDocumentElement())) {
					in.put(p.getTagName(), p.getTextContent().trim());
				}
			}
			String result = answer(name, in);
			if (result == null && !"getForeCastInfo".equals(name)) {
				fault(ex, "soap:Client", "unknown method " + name);
				return;
			}
			if (result != null && GZIP.contains(name)) {
				result = gzip(result);
			}
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><"
					+ name + "Response xmlns=\"" + NS + "\">"
					+ (result == null ? "" : "<" + name + "Result>" + esc(result) + "</" + name + "Result>")
					+ "</" + name + "Response></soap:Body></soap:Envelope>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			fault(ex, "soap:Server", String.valueOf(e));
		}
	}

	String answer(String method, Map<String, String> in) {
		switch (method) {
		case "get_service_address":
			return serviceAddress();
		case "mb_get_line_by_name":
			return lineItems(null, in.getOrDefault("road_name", ""));
		case "mb_get_station_by_name":
			StringBuilder sb = new StringBuilder("<root>");
			for (Element s : stations.values()) {
				if (s.getAttribute("name").contains(in.getOrDefault("statioin_name", ""))) {
					sb.append(station(s, null));
				}
			}
			return sb.append("</root>").toString();
		case "mb_getstation_by_line":
			return stationsOfLine(in.get("line_id"));
		case "mb_get_line_by_stationid":
			return lineItems(in.get("station_id"), "");
		case "mb_get_change_line":
			return transfer(stationId(in.get("from_stationid")), stationId(in.get("to_stationid")));
		case "mb_get_station_distance":
			return closestBus(in.get("line_id"), in.get("from_stationid"), in.get("wait_stationid"));
		case "mb_get_line_vehicle_pos":
			return busesOnLine(in.get("line_id"), in.get("wait_stationid"));
		case "mb_get_iccard_balance":
			return balance(in);
		case "mb_get_iccard_times":
			return rides(in);
		case "getForeCastInfo":
			return weather(in.get("areaid"));
		default:
			return null;
		}
	}

	private String serviceAddress() {
		StringBuilder sb = new StringBuilder("<root>");
		for (Element c : children(data, "service", "item")) {
			Element item = (Element) c.cloneNode(true);
			if ("203.0.113.10".equals(item.getAttribute("strsvr"))) {
				item.setAttribute("ws", url("/gpsapp/page/webservices/MobileWebService.asmx"));
				if (version != null) {
					item.setAttribute("version", version);
				}
			}
			sb.append(toXml(item));
		}
		return sb.append("</root>").toString();
	}

	/** Lines whose name holds name; with a station, only those through it, with their nearest bus. */
	private String lineItems(String stationId, String name) {
		StringBuilder sb = new StringBuilder("<root>");
		for (Element l : lines.values()) {
			if (!l.getAttribute("name").contains(name)) {
				continue;
			}
			List<String> up = list(l, "up");
			String head = "<item id=\"" + l.getAttribute("id") + "\" name=\"" + esc(l.getAttribute("name")) + "\""
					+ attrs(l, "start_time", "end_time", "start_time_xx", "end_time_xx", "tick_price", "air", "ic_card");
			if (stationId == null) {
				sb.append(head).append(ends(up)).append(">");
				for (Element s : elements(l)) {
					sb.append(toXml(s));
				}
				sb.append("</item>");
			} else if (up.contains(stationId) || list(l, "down").contains(stationId)) {
				int[] best = null;
				for (int type = 1; type <= 2; type++) {
					int[] bus = nearest(l, type, stationId);
					if (bus != null && (best == null || bus[0] < best[0])) {
						best = bus;
					}
				}
				int type = best == null ? 1 : best[2];
				sb.append(head).append(ends(list(l, type == 1 ? "up" : "down")))
						.append(" station_count=\"").append(best == null ? -1 : best[0])
						.append("\" distance=\"").append(best == null ? -1 : best[1])
						.append("\" type=\"").append(type).append("\"/>");
			}
		}
		return sb.append("</root>").toString();
	}

	private String ends(List<String> ids) {
		return " fromstation=\"" + esc(name(ids.get(0))) + "\" tostation=\"" + esc(name(ids.get(ids.size() - 1))) + "\"";
	}

	private String stationsOfLine(String lineId) {
		StringBuilder sb = new StringBuilder("<root>");
		Element l = lines.get(lineId);
		if (l != null) {
			for (int type = 1; type <= 2; type++) {
				for (String id : list(l, type == 1 ? "up" : "down")) {
					sb.append(station(stations.get(id), String.valueOf(type)));
				}
			}
		}
		return sb.append("</root>").toString();
	}

	private String station(Element s, String type) {
		return "<item id=\"" + s.getAttribute("id") + "\" name=\"" + esc(s.getAttribute("name")) + "\" lat=\""
				+ s.getAttribute("lat") + "\" lng=\"" + s.getAttribute("lng") + "\""
				+ (type == null ? "" : " type=\"" + type + "\"") + "/>";
	}

	private String stationId(String key) {
		if (key != null && key.matches("\\d+")) {
			return key;
		}
		for (Element s : stations.values()) {
			if (s.getAttribute("name").equals(key)) {
				return s.getAttribute("id");
			}
		}
		return null;
	}

	/** Direct rides, then rides with one change at a shared station, fewest stops first. */
	private String transfer(String from, String to) {
		List<String[]> plans = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		for (Element a : lines.values()) {
			for (String da : new String[] { "up", "down" }) {
				List<String> ra = list(a, da);
				int i = ra.indexOf(from);
				if (from == null || to == null || i < 0) {
					continue;
				}
				if (ra.indexOf(to) > i) {
					plans.add(new String[] { "0", ride(a, ra, i, ra.indexOf(to)) });
					counts.add(ra.indexOf(to) - i);
					continue;
				}
				for (Element b : lines.values()) {
					for (String db : new String[] { "up", "down" }) {
						List<String> rb = list(b, db);
						int n = rb.indexOf(to);
						if (b == a || n < 0 || rb.indexOf(from) >= 0 && rb.indexOf(from) < n) {
							continue;
						}
						for (int k = i + 1; k < ra.size(); k++) {
							int m = rb.indexOf(ra.get(k));
							if (m >= 0 && m < n) {
								plans.add(new String[] { "1", ride(a, ra, i, k) + ride(b, rb, m, n) });
								counts.add(k - i + n - m);
								break;
							}
						}
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder("<plans>");
		for (int c = 0; c <= 1; c++) {
			List<Integer> order = new ArrayList<>();
			for (int p = 0; p < plans.size(); p++) {
				if (plans.get(p)[0].equals(String.valueOf(c))) {
					order.add(p);
				}
			}
			order.sort((x, y) -> counts.get(x) - counts.get(y));
			for (int p : order) {
				sb.append("<root change_times=\"").append(c).append("\" stations=\"").append(counts.get(p)).append("\">")
						.append(plans.get(p)[1]).append("</root>");
			}
		}
		return sb.append("</plans>").toString();
	}

	private String ride(Element line, List<String> route, int from, int to) {
		return "<item from_station_name=\"" + esc(name(route.get(from))) + "\" ride_line_name=\""
				+ esc(line.getAttribute("name")) + "\" off_station_name=\"" + esc(name(route.get(to)))
				+ "\" stationcount=\"" + (to - from) + "\" lineid=\"" + line.getAttribute("id") + "\" fromid=\""
				+ route.get(from) + "\" endid=\"" + route.get(to) + "\"/>";
	}

	/** {stops, metres, type, vid index} of the nearest bus of that direction not yet past the station. */
	private int[] nearest(Element line, int type, String stationId) {
		List<String> route = list(line, type == 1 ? "up" : "down");
		int j = route.indexOf(stationId);
		int[] best = null;
		List<Element> buses = children(data, "buses", "bus");
		for (int b = 0; b < buses.size(); b++) {
			Element bus = buses.get(b);
			int idx = Integer.parseInt(bus.getAttribute("idx"));
			if (j >= 0 && bus.getAttribute("line").equals(line.getAttribute("id"))
					&& bus.getAttribute("type").equals(String.valueOf(type)) && idx <= j
					&& (best == null || j - idx < best[0])) {
				best = new int[] { j - idx, metres(route, idx, j), type, b };
			}
		}
		return best;
	}

	private String closestBus(String lineId, String fromId, String waitId) {
		Element l = lines.get(lineId);
		int type = direction(l, fromId);
		StringBuilder sb = new StringBuilder("<root>");
		if (type > 0) {
			int[] best = nearest(l, type, waitId);
			if (best != null) {
				sb.append(bus(children(data, "buses", "bus").get(best[3]), best[1], best[0]));
			}
		}
		return sb.append("</root>").toString();
	}

	private String busesOnLine(String lineId, String fromId) {
		Element l = lines.get(lineId);
		int type = direction(l, fromId);
		StringBuilder sb = new StringBuilder("<root>");
		for (Element bus : children(data, "buses", "bus")) {
			if (type > 0 && bus.getAttribute("line").equals(lineId) && bus.getAttribute("type").equals(String.valueOf(type))) {
				List<String> route = list(l, type == 1 ? "up" : "down");
				int idx = Integer.parseInt(bus.getAttribute("idx"));
				sb.append(bus(bus, metres(route, idx, route.size() - 1), route.size() - 1 - idx));
			}
		}
		return sb.append("</root>").toString();
	}

	private String bus(Element bus, int metres, int count) {
		return "<item vid=\"" + bus.getAttribute("vid") + "\" dist=\"" + metres + "\" idx=\"" + bus.getAttribute("idx")
				+ "\" rat=\"" + Math.min(1f, metres / 3000f) + "\" cnt=\"" + count + "\" sp=\"" + bus.getAttribute("sp") + "\"/>";
	}

	/** 1 when the line's up list starts at fromId, 2 when its down list does, else 0. */
	private int direction(Element line, String fromId) {
		if (line == null) {
			return 0;
		}
		return list(line, "up").get(0).equals(fromId) ? 1 : list(line, "down").get(0).equals(fromId) ? 2 : 0;
	}

	private int metres(List<String> route, int from, int to) {
		double m = 0;
		for (int k = from; k < to; k++) {
			Element a = stations.get(route.get(k));
			Element b = stations.get(route.get(k + 1));
			double lat1 = Math.toRadians(Double.parseDouble(a.getAttribute("lat")));
			double lat2 = Math.toRadians(Double.parseDouble(b.getAttribute("lat")));
			double dLat = lat2 - lat1;
			double dLng = Math.toRadians(Double.parseDouble(b.getAttribute("lng")) - Double.parseDouble(a.getAttribute("lng")));
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			m += 2 * 6371000 * Math.asin(Math.sqrt(h));
		}
		return (int) Math.round(m);
	}

	private Element card(Map<String, String> in) {
		for (Element c : children(data, "cards", "card")) {
			if (c.getAttribute("iccard").equals(in.get("iccard_code")) && c.getAttribute("idcard").equals(in.get("user_id_code"))) {
				return c;
			}
		}
		return null;
	}

	private String balance(Map<String, String> in) {
		Element c = card(in);
		if (c == null) {
			return "<root result=\"false\" describe=\"卡号与身份证号不匹配\"/>";
		}
		return "<root result=\"true\" describe=\"\" balance=\"" + c.getAttribute("balance") + "\" last_consume=\""
				+ c.getAttribute("last_consume") + "\"/>";
	}

	private String rides(Map<String, String> in) {
		Element c = card(in);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-M-d");
		LocalDate from, end;
		try {
			from = LocalDate.parse(in.get("from_date"), f);
			end = LocalDate.parse(in.get("end_date"), f);
		} catch (Exception e) {
			from = end = null;
		}
		if (c == null || from == null || end.isBefore(from)) {
			return "<root result=\"false\" describe=\"" + (c == null ? "卡号与身份证号不匹配" : "日期有误") + "\"/>";
		}
		StringBuilder sb = new StringBuilder("<root result=\"true\" describe=\"\">");
		for (Element r : elements(c)) {
			LocalDate d = LocalDate.parse(r.getAttribute("date"), f);
			if (!d.isBefore(from) && !d.isAfter(end)) {
				sb.append(toXml(r).replace("<ride ", "<item "));
			}
		}
		return sb.append("</root>").toString();
	}

	private String weather(String area) {
		for (Element w : elements(data)) {
			if (!"weather".equals(w.getTagName()) || !w.getAttribute("area").equals(area)) {
				continue;
			}
			StringBuilder days = new StringBuilder();
			StringBuilder index = new StringBuilder();
			for (Element e : elements(w)) {
				StringBuilder o = new StringBuilder();
				for (int k = 0; k < e.getAttributes().getLength(); k++) {
					Node a = e.getAttributes().item(k);
					o.append(o.length() == 0 ? "{" : ",").append(json(a.getNodeName())).append(':').append(json(a.getNodeValue()));
				}
				StringBuilder to = "day".equals(e.getTagName()) ? days : index;
				to.append(to.length() == 0 ? "" : ",").append(o).append('}');
			}
			return "{\"f\":{\"f0\":" + json(w.getAttribute("f0")) + ",\"f1\":[" + days + "]},\"i\":[" + index + "]}";
		}
		return null;
	}

	private String name(String stationId) {
		return stations.get(stationId).getAttribute("name");
	}

	private static List<String> list(Element line, String attr) {
		return Arrays.asList(line.getAttribute(attr).split(","));
	}

	private static String attrs(Element e, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			sb.append(' ').append(n).append("=\"").append(esc(e.getAttribute(n))).append('"');
		}
		return sb.toString();
	}

	static String gzip(String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(text.getBytes(StandardCharsets.UTF_16LE));
		gz.close();
		return Base64.getEncoder().encodeToString(bos.toByteArray());
	}

	private void fault(HttpExchange ex, String code, String text) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Document parse(InputSource in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	private static String toXml(Element e) {
		return "<" + e.getTagName() + attrs(e, names(e)) + "/>";
	}

	private static String[] names(Element e) {
		String[] n = new String[e.getAttributes().getLength()];
		for (int k = 0; k < n.length; k++) {
			n[k] = e.getAttributes().item(k).getNodeName();
		}
		return n;
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int k = 0; k < nodes.getLength(); k++) {
			if (nodes.item(k) instanceof Element) {
				list.add((Element) nodes.item(k));
			}
		}
		return list;
	}

	private static Element firstElement(Element parent) {
		List<Element> list = elements(parent);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element first(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	private static List<Element> children(Element root, String group, String name) {
		List<Element> list = new ArrayList<>();
		for (Element e : elements(first(root, group))) {
			if (e.getTagName().equals(name)) {
				list.add(e);
			}
		}
		return list;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
