/*
 * Data holder for a bus line that also serves as one ride of a transfer plan: timetable, price and
 * nearest-vehicle fields describe a line, while stations, start_id, end_id and coordinate, with
 * from_station and to_station, describe a ride. TransferDetailFragment reads the ride fields to
 * build its rows.
 */
package com.cymeto.lygj.utils.bean;

public class Line {
	public int line_id; // 线路ID
	public String line_name; // 线路名称
	public String start_time; // 上行首班
	public String end_time; // 上行末班
	public String start_time_xx; // 下行首班
	public String end_time_xx; // 下行末班
	public float tick_price; // 票价
	/**
	 * isAir and isIc keep the field names for their getters, while their setters are setIsAir and
	 * setIsIc.
	 */
	public boolean isAir; // 空调车
	public boolean isIc; // 可刷IC卡
	public String from_station; // 起点站(换乘中为上车站)
	public String to_station; // 终点站(换乘中为下车站)
	public String subLines; // 子线路，"|" 分隔
	public int apart; // 最近车辆距本站的站数
	public int distance; // 最近车辆距本站的米数
	public int type; // 上下行
	public int stations; // 换乘中乘坐的站数
	public int start_id; // 换乘中上车站ID
	public int end_id; // 换乘中下车站ID
	public String[] coordinate; // 换乘中的坐标点

	public int getLine_id() {
		return line_id;
	}

	public void setLine_id(int line_id) {
		this.line_id = line_id;
	}

	public String getLine_name() {
		return line_name;
	}

	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStart_time_xx() {
		return start_time_xx;
	}

	public void setStart_time_xx(String start_time_xx) {
		this.start_time_xx = start_time_xx;
	}

	public String getEnd_time_xx() {
		return end_time_xx;
	}

	public void setEnd_time_xx(String end_time_xx) {
		this.end_time_xx = end_time_xx;
	}

	public float getTick_price() {
		return tick_price;
	}

	public void setTick_price(float tick_price) {
		this.tick_price = tick_price;
	}

	public boolean isAir() {
		return isAir;
	}

	public void setIsAir(boolean isAir) {
		this.isAir = isAir;
	}

	public boolean isIc() {
		return isIc;
	}

	public void setIsIc(boolean isIc) {
		this.isIc = isIc;
	}

	/**
	 * In a transfer this is the boarding stop, shown in the start row and in each ride row.
	 */
	public String getFrom_station() {
		return from_station;
	}

	public void setFrom_station(String from_station) {
		this.from_station = from_station;
	}

	/**
	 * TransferDetailFragment takes the last ride's value as the end of the trip.
	 */
	public String getTo_station() {
		return to_station;
	}

	public void setTo_station(String to_station) {
		this.to_station = to_station;
	}

	public String getSubLines() {
		return subLines;
	}

	public void setSubLines(String subLines) {
		this.subLines = subLines;
	}

	public int getApart() {
		return apart;
	}

	public void setApart(int apart) {
		this.apart = apart;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * type, end_id and coordinate have setters but no getters, so they can be read only through
	 * the public fields.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Shown in a ride row as the number of stops passed.
	 */
	public int getStations() {
		return stations;
	}

	public void setStations(int stations) {
		this.stations = stations;
	}

	/**
	 * Sent as the station id when a ride row opens the line overview.
	 */
	public int getStart_id() {
		return start_id;
	}

	public void setStart_id(int start_id) {
		this.start_id = start_id;
	}

	public void setEnd_id(int end_id) {
		this.end_id = end_id;
	}

	public void setCoordinate(String[] coordinate) {
		this.coordinate = coordinate;
	}

}
