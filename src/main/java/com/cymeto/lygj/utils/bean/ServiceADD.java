/*
 * Per-city service settings: city id, names, latest app version, service addresses, city code and
 * coordinates.
 */
package com.cymeto.lygj.utils.bean;

public class ServiceADD {
	public int id; // 城市ID(cid)
	public String name; // 城市名称
	public String area; // 城市
	public String version; // 最新版本号
	public String ws; // 城市WebService地址
	public String strsvr; // 服务地址
	/**
	 * Only id, version, ws and strsvr have getters; name, area, busplay_addr, code and the
	 * coordinates have setters alone and can be read only as public fields.
	 */
	public String busplay_addr;
	public int code; // 城市编码
	public float city_lat;
	/**
	 * Coordinates are float here, while Station keeps its own as double.
	 */
	public float city_lng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWs() {
		return ws;
	}

	public void setWs(String ws) {
		this.ws = ws;
	}

	public String getStrsvr() {
		return strsvr;
	}

	public void setStrsvr(String strsvr) {
		this.strsvr = strsvr;
	}

	public void setBusplay_addr(String busplay_addr) {
		this.busplay_addr = busplay_addr;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCity_lat(float city_lat) {
		this.city_lat = city_lat;
	}

	public void setCity_lng(float city_lng) {
		this.city_lng = city_lng;
	}

}
