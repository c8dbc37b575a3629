/*
 * Tests the XML and SOAP helpers directly. XmlPull's parsers run on inline XML, KsoapUtil's
 * request builders are checked as text, and its ksoap call goes to the local service; Tool.replace
 * is checked last. ask() sends through KsoapUtil.ksoap to Constant.SERVICE_WS with the application
 * context, and its boolean says whether the reply is read as gzip.
 */
package com.cymeto.lygj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cymeto.lygj.AppTest;
import com.cymeto.lygj.utils.bean.Bus;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;
import com.cymeto.lygj.utils.bean.Station;
import com.cymeto.lygj.utils.bean.Transfer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The parsing, request and reply rules the jobs rest on. */
public class RulesTest extends AppTest {

	/**
	 * Encodes the literal as UTF-8 bytes, so the parsers read the Chinese names unchanged.
	 */
	private static InputStream in(String xml) throws Exception {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	private String ask(String inputXML, String method, boolean gzip) throws Exception {
		return KsoapUtil.ksoap(RuntimeEnvironment.getApplication(), Constant.SERVICE_WS, inputXML, method, gzip);
	}

	@Test
	public void serviceAddressIsTheItemOfThisServer() throws Exception {
		ServiceADD add = XmlPull.parseServiceADD(in(ask(null, Constant.GET_SERVICE, true)));
		assertEquals(1, add.getId());
		assertEquals("1.0", add.getVersion());
		assertEquals(service.url("/gpsapp/page/webservices/MobileWebService.asmx"), add.getWs());
		// This item, with only strsvr and cid 2, parses to null rather than to an address.
		assertNull(XmlPull.parseServiceADD(in("<root><item strsvr=\"198.51.100.7\" cid=\"2\"/></root>")));
	}

	@Test
	public void linesKeepSubLinesAndNearestBus() throws Exception {
		List<Line> lines = XmlPull.parserLine(in("<root><item id=\"2\" name=\"2\" tick_price=\"1.5\" air=\"是\" ic_card=\"否\">"
				+ "<sitem name=\"2A\" fromstation=\"a\" tostation=\"b\" start_time=\"6\" end_time=\"7\" start_time_xx=\"8\" end_time_xx=\"9\"/>"
				+ "<sitem name=\"2B\" fromstation=\"c\" tostation=\"d\"/></item>"
				+ "<item id=\"3\" name=\"3\" tick_price=\"1\" air=\"否\" ic_card=\"是\" station_count=\"-1\" distance=\"-1\" type=\"2\"/></root>"));
		assertEquals("2A,a,b,6,7,8,9|2B,c,d,null,null,null,null", lines.get(0).getSubLines());
		assertTrue(lines.get(0).isAir() && !lines.get(0).isIc());
		assertEquals(1.5f, lines.get(0).getTick_price(), 0);
		assertEquals(-1, lines.get(1).getApart());
		assertNull(lines.get(1).getSubLines());
	}

	@Test
	public void stationsTransfersAndBusesParse() throws Exception {
		List<Station> stations = XmlPull.parserStation(in("<root><item id=\"7\" name=\"x\" lat=\"29.5\" lng=\"119.25\" type=\"2\"/></root>"));
		assertEquals(7, stations.get(0).getStation_id());
		assertEquals(119.25, stations.get(0).getLng(), 0);
		assertEquals("2", stations.get(0).getType());

		List<Transfer> plans = XmlPull.parserTransfer(in("<plans><root change_times=\"1\" stations=\"4\">"
				+ "<item from_station_name=\"a\" ride_line_name=\"1\" off_station_name=\"b\" stationcount=\"1\" lineid=\"1\" fromid=\"1\" endid=\"2\"/>"
				+ "<item from_station_name=\"b\" ride_line_name=\"K2\" off_station_name=\"c\" stationcount=\"3\" lineid=\"2\" fromid=\"2\" endid=\"3\" points=\"1,2;3,4\"/>"
				+ "</root><root change_times=\"0\" stations=\"2\"><item from_station_name=\"a\" ride_line_name=\"9\" off_station_name=\"c\" stationcount=\"2\" lineid=\"9\" fromid=\"1\" endid=\"3\"/></root></plans>"));
		// A plan names each ride's line after ★, joined by —, so a one-ride plan has no dash.
		assertEquals("★1—★K2", plans.get(0).getPlan());
		assertEquals(2, plans.get(0).getItems().size());
		assertEquals("★9", plans.get(1).getPlan());

		List<Bus> buses = XmlPull.parserVehiclesInfo(in("<root><item vid=\"5\" dist=\"300\" idx=\"2\" rat=\"0.3\" cnt=\"1\" sp=\"22.5\"/></root>"));
		assertEquals(300, buses.get(0).getDistance());
		assertEquals(22.5f, buses.get(0).getSpeed(), 0);
		// An empty root gives an empty list, not null.
		assertEquals(0, XmlPull.parserVehiclesInfo(in("<root/>")).size());
	}

	@Test
	public void balanceAndRecordsAreMaps() throws Exception {
		Map<String, String> balance = XmlPull.parserBalance(in("<root result=\"false\" describe=\"no\"/>"));
		assertEquals("false", balance.get(Constant.RESULT));
		assertNull(balance.get(Constant.BALANCE_MONEY));
		Map<String, String> record = XmlPull.parserRecord(in("<root result=\"true\"><item date=\"2023-3-5\" times=\"4\"/><item date=\"2023-3-5\" times=\"6\"/></root>"));
		// Record items map date to times, so a repeated date keeps the last value, 6. Size 3
		// counts that one date plus two more keys taken from the root.
		assertEquals("6", record.get("2023-3-5"));
		assertEquals(3, record.size());
	}

	@Test
	public void malformedXmlIsAParserErrorWithTheMethodName() throws Exception {
		try {
			XmlPull.parserStation(in("<root><item"));
			fail();
		} catch (XmlPullParserException e) {
			// Parser errors are rethrown with the parser's method name in front, which this test
			// matches as a prefix.
			assertTrue(e.getMessage(), e.getMessage().startsWith("parserStation XmlPullParserException:"));
		}
	}

	@Test
	public void requestXmlEscapesUserText() {
		// User text is XML-escaped in the request body, and a null end date is written as the text
		// null.
		String xml = KsoapUtil.getIcRecord("s", "1<2&3", "x>y", "2023-3-5", null);
		assertTrue(xml, xml.contains("<iccard_code>1&lt;2&amp;3</iccard_code>"));
		assertTrue(xml, xml.contains("<user_id_code>x&gt;y</user_id_code>"));
		assertTrue(xml, xml.contains("<end_date>null</end_date>"));
		// uid and pwd are fixed at 00, and cid and line_id follow in this order with CRLF between
		// the elements.
		assertTrue(KsoapUtil.getClosestBus("s", 4, 9, 1, 2).contains("<uid>00</uid>\r\n<pwd>00</pwd>\r\n<cid>4</cid>\r\n<line_id>9</line_id>"));
	}

	@Test
	public void gzipRepliesAreDecodedAndFaultsAreIoErrors() throws Exception {
		// A gzip reply comes back decoded to the plain station XML.
		String stations = ask(KsoapUtil.getAllStation("203.0.113.10", 1), Constant.GET_ALL_STATION, true);
		assertTrue(stations, stations.startsWith("<root><item id=\"101\" name=\"汽车站\""));
		try {
			// An unknown method makes the call fail with an IOException whose message starts with
			// the method name.
			ask(null, "no_such_method", false);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("no_such_method IOException:"));
		}
		// A plain reply read as gzip is no Base64: the call gives null.
		assertNull(ask(KsoapUtil.getIcInfo("s", "1", "2"), Constant.GET_IC_BALANCE, true));
	}

	@Test
	public void replaceTurnsBracketsVertical() {
		// ASCII and full-width round brackets both become the vertical forms ︵ and ︶.
		assertEquals("人民医院︵东院︶", Tool.replace("人民医院(东院)"));
		assertEquals("1路︵东︶", Tool.replace("1路（东）"));
	}
}
