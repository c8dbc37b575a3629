/*
 * One transfer plan: how many changes, stops passed, a plan label and the ordered rides.
 */
package com.cymeto.lygj.utils.bean;

import java.util.ArrayList;
import java.util.List;

public class Transfer {
	public int times; // 换乘次数
	public int stations; // 经过站数
	public String plan; // 方案，如 "★1—★2"
	/**
	 * Starts empty, so getItems returns a list that can be filled in place.
	 */
	public List<Line> items = new ArrayList<Line>(); // 每段乘车

	public void setTimes(int times) {
		this.times = times;
	}

	public void setStations(int stations) {
		this.stations = stations;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public List<Line> getItems() {
		return items;
	}

}
