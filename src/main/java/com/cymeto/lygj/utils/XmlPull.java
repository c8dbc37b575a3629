/*
 * Turns XML responses into beans, lists and maps using the Android pull parser, reading values
 * only from tag attributes and never from text content. Each public static method creates its own
 * parser, walks events until END_DOCUMENT, and reacts only to start and end tags named "item",
 * "root" or "sitem". The list parsers create their list at START_DOCUMENT, build the current bean
 * on a start tag and add it on the matching end tag, so a self-closing tag works too. The only
 * shared state is the static errorMsg. Numbers are parsed directly, so a missing or malformed
 * numeric attribute throws a runtime exception that the catch blocks do not wrap.
 */
package com.cymeto.lygj.utils;

import android.util.Xml;

import com.cymeto.lygj.utils.bean.Bus;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;
import com.cymeto.lygj.utils.bean.Station;
import com.cymeto.lygj.utils.bean.Transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPull {
	

	/**
	 * Written by every catch block just before it rethrows, so it holds the text of the most
	 * recent failure from any method; because it is static, parses running at the same time
	 * overwrite each other's value.
	 */
	private static String errorMsg;
	
	/**
	 * 解析地区服务配置信息
	 * @param input
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static ServiceADD parseServiceADD(InputStream input) throws XmlPullParserException, IOException{
		// Stays null unless an item's strsvr attribute equals Constant.STRSER, so a null return
		// means no matching service entry.
		ServiceADD serviceADD = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser work the encoding out from the stream itself.
		parser.setInput(input, null); // 设置输入流

		int eventType = parser.getEventType();

		while (eventType !=  XmlPullParser.END_DOCUMENT) {

			// Only start tags matter here; the service data sits entirely in the attributes of
			// "item".
			switch (eventType) {
			case XmlPullParser.START_TAG:

				if ("item".equals(parser.getName())){

					// If several items match, each one replaces the previous object, so the last
					// match is returned.
					if(Constant.STRSER.equals(parser.getAttributeValue(null, "strsvr"))){
						serviceADD = new ServiceADD();

						serviceADD.setVersion(parser.getAttributeValue(null, "version"));
						serviceADD.setName(parser.getAttributeValue(null, "city_name"));
						serviceADD.setWs(parser.getAttributeValue(null, "ws"));
						serviceADD.setStrsvr(parser.getAttributeValue(null, "strsvr"));
						// cid and city_code must be integer text, and city_lat and city_lng must
						// be float text; a missing or bad value throws out of this method, which
						// has no catch block.
						serviceADD.setId(Integer.parseInt(parser.getAttributeValue(null, "cid")));
						serviceADD.setArea(parser.getAttributeValue(null, "city"));
						serviceADD.setBusplay_addr(parser.getAttributeValue(null, "busplay_addr"));
						serviceADD.setCode(Integer.parseInt(parser.getAttributeValue(null, "city_code")));
						serviceADD.setCity_lat(Float.parseFloat(parser.getAttributeValue(null, "city_lat")));
						serviceADD.setCity_lng(Float.parseFloat(parser.getAttributeValue(null, "city_lng")));
					};
					
				}
				break;

			}

			eventType = parser.next();

		}
		return serviceADD;
	}
	
	/**
	 * 车辆信息解析
	 * @param input
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<Bus> parserVehiclesInfo(InputStream input) throws IOException, XmlPullParserException{

		// Stays null until the START_DOCUMENT event creates it, and that event comes first after
		// setInput, so the list is empty rather than null when there are no items.
		List<Bus> list = null;
		Bus e = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Bus>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(parser.getName())){
						// One Bus per item; all six attributes vid, dist, idx, rat, cnt and sp
						// must be present and numeric or parsing stops with an exception.
						e = new Bus();

						int id = Integer.parseInt(parser.getAttributeValue(null,"vid"));
						e.setBus_id(id);
						
						int d = Integer.parseInt(parser.getAttributeValue(null,"dist"));
						e.setDistance(d);
						
						int curindex = Integer.parseInt(parser.getAttributeValue(null,"idx"));
						e.setIdx(curindex);
						
						float rat = Float.parseFloat(parser.getAttributeValue(null,"rat"));
						e.setRat(rat);
						
                        int remaincount = Integer.parseInt(parser.getAttributeValue(null,"cnt"));
						
						e.setCnt(remaincount);
						float speed = Float.parseFloat(parser.getAttributeValue(null,"sp"));
						e.setSpeed(speed);
					}
					break;
				case XmlPullParser.END_TAG:
					// The bus is added only when its item closes and is then cleared, so items are
					// expected to close before the next one opens.
					if("item".equals(parser.getName())){
							list.add(e);
						e = null;
					}
					break;

				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			// The rethrown exception carries a message prefixed with the method name, for example
			// "parserVehiclesInfo IOException:" followed by the original message.
			errorMsg = "parserVehiclesInfo IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		}catch (XmlPullParserException e1) {
			errorMsg = "parserVehiclesInfo XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return list;
	}

	/**
	 * 解析站点信息
	 * @param input
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<Station> parserStation(InputStream input) throws IOException, XmlPullParserException{
		List<Station> list = null;
		Station e = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Station>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(parser.getName())){
						// The coordinates are parsed before the Station exists, so a bad lat or
						// lng aborts before any bean is created.
						double lat = Double.parseDouble(parser.getAttributeValue(null,"lat"));
						double lng = Double.parseDouble(parser.getAttributeValue(null,"lng"));
						
						e = new Station();
						e.setStation_id(Integer.parseInt(parser.getAttributeValue(null,"id")));
						e.setStation_name(parser.getAttributeValue(null,"name"));
						e.setLat(lat);
						e.setLng(lng);
						// The station type is kept as raw attribute text.
						e.setType(parser.getAttributeValue(null,"type"));

					}
					break;
				case XmlPullParser.END_TAG:

					// Adds the station only if one was built by a matching start tag.
					if("item".equals(parser.getName()) && e != null){
							list.add(e);
						e = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			errorMsg = "parserStation IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		} catch (XmlPullParserException e1) {
			errorMsg = "parserStation XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return list;
	}
	/**
	 * 解析线路信息
	 * @param input
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<Line> parserLine(InputStream input) throws IOException, XmlPullParserException{
		List<Line> list = null;
		Line e = null;
		// Holds the last "sitem" read, as seven comma-joined attribute values; it is not reset
		// between items.
		String subLinesStr = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Line>();
					break;
				case XmlPullParser.START_TAG:
					if("item".equals(parser.getName())){
						e = new Line();
						e.setLine_id(Integer.parseInt(parser.getAttributeValue(null,"id")));
						e.setLine_name(parser.getAttributeValue(null,"name"));
						e.setStart_time(parser.getAttributeValue(null,"start_time"));
						e.setEnd_time(parser.getAttributeValue(null,"end_time"));
						e.setStart_time_xx(parser.getAttributeValue(null,"start_time_xx"));
						e.setEnd_time_xx(parser.getAttributeValue(null,"end_time_xx"));
						e.setTick_price(Float.parseFloat(parser.getAttributeValue(null,"tick_price")));
						// A line has air conditioning or takes IC cards only when the attribute is
						// exactly "是"; any other text gives false, and a missing attribute throws
						// because equals is called on null.
						e.setIsAir(parser.getAttributeValue(null,"air").equals("是"));
						e.setIsIc(parser.getAttributeValue(null,"ic_card").equals("是"));
						e.setFrom_station(parser.getAttributeValue(null,"fromstation"));
						e.setTo_station(parser.getAttributeValue(null,"tostation"));
						
						// The presence of station_count decides whether apart, distance and type
						// are read; when it is present, distance and type must also be present as
						// integers.
						if(parser.getAttributeValue(null,"station_count") != null){
							e.setApart(Integer.parseInt(parser.getAttributeValue(null,"station_count")));
							e.setDistance(Integer.parseInt(parser.getAttributeValue(null,"distance")));
							e.setType(Integer.parseInt(parser.getAttributeValue(null,"type")));
						}						
					}
					// Joins name, from station, to station, start and end times and the two _xx
					// times with commas in that order; a missing attribute shows up as the text
					// "null".
					if("sitem".equals(parser.getName())){
						subLinesStr = parser.getAttributeValue(null, Constant.NAME_C) + "," 
									+ parser.getAttributeValue(null, Constant.FROMSTATION_C) + "," 
									+ parser.getAttributeValue(null, Constant.TOSTATION_C) + ","
									+ parser.getAttributeValue(null, Constant.START_TIME) + ","
									+ parser.getAttributeValue(null, Constant.END_TIME) + ","
									+ parser.getAttributeValue(null, Constant.START_TIME_XX) + ","
									+ parser.getAttributeValue(null, Constant.END_TIME_XX);
					}
					break;
				case XmlPullParser.END_TAG:

					// Ends the current line and clears it, so every sitem must close inside its
					// parent item, before e is set to null.
					if("item".equals(parser.getName())){
						list.add(e);
						e = null;
					}
					if("sitem".equals(parser.getName())){
						// Sub-lines accumulate with "|" between them: two sitems giving "A,..."
						// and "B,..." produce "A,...|B,...".
						String temp = e.getSubLines();
						if(temp != null)
							e.setSubLines(temp + "|" + subLinesStr);
						else
							e.setSubLines(subLinesStr);
						
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			errorMsg = "parserLine IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		} catch (XmlPullParserException e1) {
			errorMsg = "parserLine XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return list;
	}
	
	/**
	 * 解析换乘路径信息
	 * @param input
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<Transfer> parserTransfer(InputStream input) throws IOException, XmlPullParserException{

		List<Transfer> list = null;
		Transfer e = null;
		// Route summary text made from the line names of the current root, reset whenever a new
		// root opens.
		String plan = "";

		Line item = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Transfer>();
					break;
				case XmlPullParser.START_TAG:
					// Each "root" starts a new Transfer, reading the change count and the station
					// count from its attributes.
					if("root".equals(parser.getName())){
						plan = "";
						e = new Transfer();
						e.setTimes(Integer.parseInt(parser.getAttributeValue(null,"change_times")));
						e.setStations(Integer.parseInt(parser.getAttributeValue(null,"stations")));
					}
					else if("item".equals(parser.getName())){
						// Each item is one ride leg, stored as a Line with its boarding and
						// alighting station names, stop count and ids.
						item = new Line();
						item.setFrom_station(parser.getAttributeValue(null,"from_station_name"));
						item.setLine_name(parser.getAttributeValue(null,"ride_line_name"));
						item.setTo_station(parser.getAttributeValue(null,"off_station_name"));
						item.setStations(Integer.parseInt(parser.getAttributeValue(null,"stationcount")));
						item.setLine_id(Integer.parseInt(parser.getAttributeValue(null,"lineid")));
						item.setStart_id(Integer.parseInt(parser.getAttributeValue(null,"fromid")));
						item.setEnd_id(Integer.parseInt(parser.getAttributeValue(null,"endid")));
						
						// The points attribute is split on ";" into one string per coordinate;
						// when it is absent the coordinate stays unset.
						String str = parser.getAttributeValue(null,"points");
						if(str != null){
							String[] ss = str.split(";");
							item.setCoordinate(ss);
						}
						// Builds the plan text: legs on lines "1" and then "5" give "★1—★5".
						if("".equals(plan))
						    plan = "★" +item.getLine_name();
						else
							plan = plan + "—★" + item.getLine_name();
					}
					break;
				case XmlPullParser.END_TAG:
					if("item".equals(parser.getName())){
						// The finished leg goes into the current transfer's item list, so items
						// must lie inside a root.
						e.getItems().add(item);
					}
					else if("root".equals(parser.getName())){
						// The plan text is only complete when root closes, so it is stored then
						// and the transfer added to the result.
						e.setPlan(plan);
						list.add(e);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			errorMsg = "parserTransfer IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		} catch (XmlPullParserException e1) {
			errorMsg = "parserTransfer XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return list;
	}

	/**
	 * 解析账户余额
	 * @param input
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Map<String,String> parserBalance(InputStream input) throws IOException, XmlPullParserException{

		// Created up front, so a document without a root tag yields an empty map rather than null.
		Map<String,String> map = new HashMap<String,String>();
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if("root".equals(parser.getName())){
						// Stores result, description, balance and last-balance attributes under
						// their Constant names; an absent attribute is stored as a null value.
						map.put(Constant.RESULT, parser.getAttributeValue(null,Constant.RESULT));
						map.put(Constant.DESCRIBE, parser.getAttributeValue(null,Constant.DESCRIBE));
						map.put(Constant.BALANCE_MONEY, parser.getAttributeValue(null,Constant.BALANCE_MONEY));
						map.put(Constant.BALANCE_LAST, parser.getAttributeValue(null,Constant.BALANCE_LAST));
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			errorMsg = "parserBalance IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		} catch (XmlPullParserException e1) {
			errorMsg = "parserBalance XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return map;
	}

	/**
	 * 解析乘车记录
	 * @param input
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Map<String,String> parserRecord(InputStream input) throws IOException, XmlPullParserException{

		// Created up front, so with no matching tags the result is an empty map.
		Map<String,String> map = new HashMap<String,String>();
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(input,null); //设置输入流
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if("root".equals(parser.getName())){
						// The root's result and description share this map with the record
						// entries.
						map.put(Constant.RESULT, parser.getAttributeValue(null,Constant.RESULT));
						map.put(Constant.DESCRIBE, parser.getAttributeValue(null,Constant.DESCRIBE));
					}
					else if("item".equals(parser.getName())){
						// Each item maps its date attribute to its count attribute; a repeated
						// date keeps only the last value read.
						map.put(parser.getAttributeValue(null,Constant.RECORD_DATE), parser.getAttributeValue(null,Constant.RECORD_TIMES));
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e1) {
			errorMsg = "parserRecord IOException:" + e1.getMessage();
			throw new IOException(errorMsg);
		} catch (XmlPullParserException e1) {
			errorMsg = "parserRecord XmlPullParserException:" + e1.getMessage();
			throw new XmlPullParserException(errorMsg);
		}

		return map;
	}

}
