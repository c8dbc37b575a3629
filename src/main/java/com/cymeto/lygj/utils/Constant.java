/*
 * Holds shared string keys and values as public static fields: a log tag, web-service endpoints,
 * result markers, SOAP method names, fragment tags and key names. The fields are not final, so any
 * code can reassign one and every later reader sees the new value. The method names fit
 * KsoapUtil.ksoap, which appends its methodName to the service namespace to form the SOAP action.
 * The fragment tags fit Tool.turnToFragment, which uses a single tag both for lookup and for the
 * back-stack entry.
 */
package com.cymeto.lygj.utils;

public class Constant {

	
	/**
	 * Tag of every log line the app writes.
	 */
	public static String LOG_FLAG = "龙游行Message:";
	
	//调用Webservice地址
	public static String SERVICE_WS = "http://www.busdata.example/gpsapp/page/webservices/MobileWebService.asmx";
	//天气Webservice地址
	public static String WEATHER_WS = "http://203.0.113.10:8000/page/webservices/MobileWebService.asmx?";
	//版本更新地址
	public static String DOWNLOAD_URL = "http://www.appdownload.example/download/lygj.apk";
	//服务地址
	public static String STRSER = "203.0.113.10";
	//标志
	public static String FLAG = "flag";
	/**
	 * Result and boolean markers are kept as text, so text that arrives from elsewhere only
	 * matches them through equals.
	 */
	public static String SUCCESS = "success";
	public static String FAILE = "faile";
	public static String TRUE = "true";
	public static String FALSE = "false";
	//方法
	public static String GET_SERVICE = "get_service_address";
	/**
	 * These are method names for the bus service; for example, passing GET_VERSION to ksoap calls
	 * the action made of the namespace followed by getVersionName.
	 */
	public static String GET_LINE_VEHICLE = "mb_get_line_vehicle_pos";
	public static String GET_ALL_LINE = "mb_get_line_by_name";
	public static String GET_ALL_STATION = "mb_get_station_by_name";
	public static String GET_STATION_BY_LINEID = "mb_getstation_by_line";
	public static String GET_LINE_BY_STATIONID = "mb_get_line_by_stationid";
	public static String GET_TRANSFER_PLAN = "mb_get_change_line";
	public static String GET_CLOSEST_CAR = "mb_get_station_distance";
	public static String GET_VERSION = "getVersionName";
	public static String GET_IC_BALANCE = "mb_get_iccard_balance";
	public static String GET_IC_RECORD = "mb_get_iccard_times";
	//fragment
	public static String FRAGMENT_FLAG = "fragment_flag";
	/**
	 * When used with Tool.turnToFragment, a tag both finds an existing fragment and names its
	 * back-stack entry, so two screens given the same tag would share a single fragment.
	 */
	public static String FRAGMENT_LINE = "fragment_line";
	public static String FRAGMENT_STATION = "fragment_station";
	public static String FRAGMENT_HOMEPAGE = "homepage";
	public static String FRAGMENT_IC = "ic";
	public static String FRAGMENT_LINECONSPECTUS = "lineConspectus";
	public static String FRAGMENT_SEARCH = "search";
	public static String FRAGMENT_STATION_DETAIL = "stationDetail";
	public static String FRAGMENT_TRANSFER = "transfer";
	public static String FRAGMENT_TRANSFER_PLAN = "transferplan";
	public static String FRAGMENT_TRANSFER_DETAIL = "transferDetail";
	public static String FRAGMENT_WEATHER = "weather";
	public static String FRAGMENT_WEBVIEW = "webview";
	public static String FRAGMENT_VERIFY = "verify";
	public static String FRAGMENT_RECORD = "record";
	//键名
	public static String FILE = "LYGJ";
	public static String STATION_DATE = "station_date";
	public static String LINE_DATE = "line_date";
	public static String LAST_DATE = "last_date";
	public static String IC_CARD = "ic_card";
	public static String ID_CARD = "id_card";
	public static String LINE_HISTORY = "line_history";
	public static String STATION_HISTORY = "station_history";
	public static String ITEM_ID = "id";
	public static String ITEM_LABEL = "label";
	public static String TRANSFER_HISTORY = "transfer_history";
	public static String START_ID = "start_id";
	public static String START_NAME = "start_name";
	public static String END_ID = "end_id";
	public static String END_NAME = "end_name";
	public static String RESULT = "result";
	public static String DESCRIBE = "describe";
	public static String BALANCE_MONEY = "balance";
	public static String BALANCE_LAST = "last_consume";
	public static String RECORD_DATE = "date";
	public static String RECORD_TIMES = "times";
	public static String LINE_ID = "line_id";
	public static String LINE_NAME = "line_name";
	public static String START_TIME = "start_time";
	public static String END_TIME = "end_time";
	public static String START_TIME_XX = "start_time_xx";
	public static String END_TIME_XX = "end_time_xx";
	public static String TICK_PRICE = "tick_price";
	/**
	 * These values are mixed-case, and key lookups by text are case-sensitive, so they must be
	 * used exactly as written.
	 */
	public static String ISAIR = "isAir";
	public static String ISIC = "isIc";
	public static String FROM_STATION = "from_station";
	public static String TO_STATION = "to_station";
	public static String SUB_LINES = "sublines";
	public static String TREND = "trend";
	public static String TIME = "time";
	public static String STATION_NO = "station_no";
	public static String STATION_ID = "station_id";
	public static String STATION_NAME = "station_name";
	public static String LAT = "lat";
	public static String LNG = "lng";
	public static String ICON = "icon";
	public static String SPEED = "speed";
	public static String DISTANCE = "distance";
	public static String COUNT = "count";
	/**
	 * The _C variants differ from FROM_STATION and TO_STATION only by the missing underscore, so
	 * swapping them reads a different key.
	 */
	public static String NAME_C = "name";
	public static String FROMSTATION_C = "fromstation";
	public static String TOSTATION_C = "tostation";
	
}
