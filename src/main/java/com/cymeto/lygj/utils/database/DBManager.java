/*
 * Wraps one SQLite database taken from SQLHelper to create the station, line, history and transfer
 * tables, replace all line and station rows in bulk, add history rows, and read lines and stations
 * back as bean lists. The constructor opens the writable handle once and every method shares it.
 * handleLine, handleStation and insertHistory close that handle when they finish, so each should
 * be the last call on its instance, and a new DBManager is needed after it. Column names all come
 * from Constant, so writers and readers must use the same keys.
 */
package com.cymeto.lygj.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.Station;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private SQLHelper helper;
	private SQLiteDatabase db;

	/**
	 * Because of IF NOT EXISTS, calling this or any other create method again on an existing table
	 * does nothing and keeps its rows.
	 */
	public void createStationTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS station (");
		sb.append(Constant.STATION_ID + " integer primary key,");
		sb.append(Constant.STATION_NAME + " varchar,");
		sb.append(Constant.LAT + " float,");
		sb.append(Constant.LNG + " float");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	public void createLineTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS line (");
		sb.append(Constant.LINE_ID + " integer primary key,");
		sb.append(Constant.LINE_NAME + " varchar,");
		sb.append(Constant.START_TIME + " varchar,");
		sb.append(Constant.END_TIME + " varchar,");
		sb.append(Constant.START_TIME_XX + " varchar,");
		sb.append(Constant.END_TIME_XX + " varchar,");
		sb.append(Constant.ISAIR + " integer,");
		sb.append(Constant.ISIC + " integer,");
		sb.append(Constant.TICK_PRICE + " integer,");
		sb.append(Constant.FROM_STATION + " varchar,");
		sb.append(Constant.TO_STATION + " varchar,");
		sb.append(Constant.SUB_LINES + " varchar");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	/**
	 * The table name is joined into the SQL as given, so it must be a valid identifier. ITEM_ID is
	 * an integer primary key, so SQLite assigns it when an insert leaves it out.
	 */
	public void createHistoryTable(String table) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS " + table + "(");
		sb.append(Constant.ITEM_ID + " integer primary key,");
		sb.append(Constant.ITEM_LABEL + " varchar");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	
	public void createTransferTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS " + Constant.TRANSFER_HISTORY + " (");
		sb.append("id integer primary key,");
		sb.append(Constant.START_ID + " integer,");
		sb.append(Constant.START_NAME + " varchar,");
		sb.append(Constant.END_ID + " integer,");
		sb.append(Constant.END_NAME + " varchar");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	public DBManager(Context context) {
		helper = SQLHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Replaces the whole line table in one transaction: clear, then insert each Line. Returns true
	 * if at least one insert succeeded. An empty list clears the table and returns false. A row
	 * whose LINE_ID repeats an earlier one makes insert return -1 and is skipped while the rest go
	 * on, so three lines with two sharing an id leave two rows and return true.
	 */
	public boolean handleLine(List<Line> list) {
		boolean b = false;
		db.beginTransaction();
		clear("line");
		// One ContentValues object is reused for every row; each loop pass puts every key again,
		// so no value is left over from the previous line.
		ContentValues values = new ContentValues();
		for (Line line : list) {
			values.put(Constant.LINE_ID, line.getLine_id());
			values.put(Constant.LINE_NAME, line.getLine_name());
			values.put(Constant.START_TIME, line.getStart_time());
			values.put(Constant.END_TIME, line.getEnd_time());
			values.put(Constant.START_TIME_XX, line.getStart_time_xx());
			values.put(Constant.END_TIME_XX, line.getEnd_time_xx());
			values.put(Constant.TICK_PRICE, line.getTick_price());
			// SQLite has no boolean type, so the flag is stored as 1 or 0; queryLine turns any
			// nonzero value back into true.
			if (line.isAir()) {
				values.put(Constant.ISAIR, 1);
			} else {
				values.put(Constant.ISAIR, 0);
			}
			if (line.isIc()) {
				values.put(Constant.ISIC, 1);
			} else {
				values.put(Constant.ISIC, 0);
			}
			values.put(Constant.FROM_STATION, line.getFrom_station());
			values.put(Constant.TO_STATION, line.getTo_station());
			values.put(Constant.SUB_LINES, line.getSubLines());
			if (db.insert("line", null, values) > -1) {
				b = true;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return b;
	}

	/**
	 * Same replace-all pattern as handleLine: clear and insert in one transaction, true if any row
	 * went in, false for an empty list.
	 */
	public boolean handleStation(List<Station> list) {
		boolean b = false;
		db.beginTransaction();
		clear("station");
		ContentValues values = new ContentValues();
		for (Station station : list) {
			values.put(Constant.STATION_ID, station.getStation_id());
			values.put(Constant.STATION_NAME, station.getStation_name());
			values.put(Constant.LAT, Double.valueOf(station.getLat()));
			values.put(Constant.LNG, Double.valueOf(station.getLng()));
			if (db.insert("station", null, values) > -1) {
				b = true;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return b;
	}

	/**
	 * The finally block ends the transaction and closes the database even if insert throws; a row
	 * that only conflicts makes insert return -1 without throwing, and it is dropped silently.
	 */
	public void insertHistory(ContentValues values, String table) {
		db.beginTransaction();
		try {
			db.insert(table, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 查询历史记录
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public Cursor queryHistory(String sql, String[] args) {
		// The returned cursor stays bound to the open database; the caller must close it, and must
		// not call this after a method that closed the handle.
		return db.rawQuery(sql, args);
	}

	/**
	 * 清空表
	 * 
	 * @param tableName
	 */
	public void clear(String tableName) {
		// With no WHERE clause every row is deleted. Called inside handleLine and handleStation,
		// the delete commits together with the inserts.
		db.execSQL("delete from " + tableName);
	}

	/**
	 * 获取线路列表
	 * 
	 * @return
	 */
	public List<Line> queryLine() {
		String sql = "select * from line";
		List<Line> lineList = new ArrayList<>();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Line line = new Line();
				int line_id = cursor.getInt(cursor
						.getColumnIndex(Constant.LINE_ID));
				String line_name = cursor.getString(cursor
						.getColumnIndex(Constant.LINE_NAME));
				String start_time = cursor.getString(cursor
						.getColumnIndex(Constant.START_TIME));
				String end_time = cursor.getString(cursor
						.getColumnIndex(Constant.END_TIME));
				String start_time_xx = cursor.getString(cursor
						.getColumnIndex(Constant.START_TIME_XX));
				String end_time_xx = cursor.getString(cursor
						.getColumnIndex(Constant.END_TIME_XX));
				// The price column is declared integer but is read with getFloat, so it comes back
				// as a float whatever numeric value was stored.
				float price = cursor.getFloat(cursor
						.getColumnIndex(Constant.TICK_PRICE));
				int is_air = cursor.getInt(cursor
						.getColumnIndex(Constant.ISAIR));
				boolean isAir = false;
				if (is_air == 0) {
					isAir = false;
				} else {
					isAir = true;
				}
				int is_ic = cursor.getInt(cursor.getColumnIndex(Constant.ISIC));
				boolean isIc = false;
				if (is_ic == 0) {
					isIc = false;
				} else {
					isIc = true;
				}
				String from_station = cursor.getString(cursor
						.getColumnIndex(Constant.FROM_STATION));
				String to_station = cursor.getString(cursor
						.getColumnIndex(Constant.TO_STATION));
				String subline = cursor.getString(cursor
						.getColumnIndex(Constant.SUB_LINES));
				line.setLine_id(line_id);
				line.setLine_name(line_name);
				line.setStart_time(start_time);
				line.setEnd_time(end_time);
				line.setStart_time_xx(start_time_xx);
				line.setEnd_time_xx(end_time_xx);
				line.setTick_price(price);
				line.setIsAir(isAir);
				line.setIsIc(isIc);
				line.setFrom_station(from_station);
				line.setTo_station(to_station);
				line.setSubLines(subline);
				lineList.add(line);
			}
			// On SQLiteException control jumps to the catch, and the rows gathered before the
			// error are returned, so callers get an empty or partial list rather than an
			// exception.
			cursor.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		}
		return lineList;
	}

	/**
	 * 获取站台列表
	 * 
	 * @return
	 */
	public List<Station> queryStation() {
		String sql = "select * from station";
		List<Station> stationList = new ArrayList<>();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Station station = new Station();
				int station_id = cursor.getInt(cursor
						.getColumnIndex(Constant.STATION_ID));
				String station_name = cursor.getString(cursor
						.getColumnIndex(Constant.STATION_NAME));
				// Coordinates sit in float columns and come back through getFloat, so they have
				// float precision however handleStation wrote them.
				float lat = cursor.getFloat(cursor.getColumnIndex(Constant.LAT));
				float lng = cursor.getFloat(cursor.getColumnIndex(Constant.LNG));
				station.setStation_id(station_id);
				station.setStation_name(station_name);
				station.setLat(lat);
				station.setLng(lng);
				stationList.add(station);
			}
			cursor.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		}
		return stationList;
	}

}
