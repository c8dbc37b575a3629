/*
 * Plain data holder for one bus entry: six public fields, each with a getter and setter that read
 * or write it directly, so callers may use either form.
 */
package com.cymeto.lygj.utils.bean;

public class Bus {
	public int bus_id; // 气泡车的ID
	public int distance; // 气泡车距离用户的距离
	public int idx; // 气泡距离的索引
	/**
	 * No setter checks its argument, so nothing keeps rat, or any other field, inside a range.
	 */
	public float rat; // 气泡车与用户的距离 占设定的气泡车可显示距离的比例
	public int cnt; // 提示点的数目
	public float speed; // 气泡车的速度

	public int getBus_id() {
		return bus_id;
	}

	public void setBus_id(int bus_id) {
		this.bus_id = bus_id;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public float getRat() {
		return rat;
	}

	public void setRat(float rat) {
		this.rat = rat;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

}
