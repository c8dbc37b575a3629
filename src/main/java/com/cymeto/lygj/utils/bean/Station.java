/*
 * Bus stop with id, name, latitude and longitude in double precision, and a direction kept as a
 * string code, unlike the int type field of Line.
 */
package com.cymeto.lygj.utils.bean;

public class Station {
	public int station_id; // 站点ID
	public String station_name; // 站点名称
	public double lat; // 纬度
	public double lng; // 经度
	public String type; // 上下行，"1" 上行，"2" 下行

	public int getStation_id() {
		return station_id;
	}

	public void setStation_id(int station_id) {
		this.station_id = station_id;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Compare as text, for example "1".equals(getType()), since the code is a String.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
