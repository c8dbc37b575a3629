/*
 * Checks DBManager against the Robolectric application context. The line and station cache tables
 * replace their rows on each load, and the history tables take rows with generated ids and can be
 * cleared. Almost every step opens a new DBManager, so what the asserts see was read back from the
 * database, not from one instance.
 */
package com.cymeto.lygj.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** The line and station cache keeps what it is given, replacing the last load. */
	@Test
	public void cacheReplacesLinesAndStations() {
		new DBManager(context).createLineTable();
		new DBManager(context).createStationTable();
		Line line = new Line();
		line.setLine_id(11);
		line.setLine_name("11");
		line.setTick_price(2);
		line.setIsAir(true);
		line.setFrom_station("工业园区");
		line.setSubLines("11A,a,b");
		Line old = new Line();
		old.setLine_id(1);
		assertTrue(new DBManager(context).handleLine(Collections.singletonList(old)));
		assertTrue(new DBManager(context).handleLine(Collections.singletonList(line)));
		List<Line> lines = new DBManager(context).queryLine();
		assertEquals(1, lines.size());
		assertEquals(11, lines.get(0).getLine_id());
		assertTrue(lines.get(0).isAir());
		// isIc was never set and reads back false.
		assertFalse(lines.get(0).isIc());
		assertEquals(2f, lines.get(0).getTick_price(), 0);
		assertEquals("11A,a,b", lines.get(0).getSubLines());

		Station a = new Station();
		a.setStation_id(101);
		a.setStation_name("汽车站");
		a.setLat(29.024);
		Station b = new Station();
		b.setStation_id(102);
		assertTrue(new DBManager(context).handleStation(Arrays.asList(a, b)));
		List<Station> stations = new DBManager(context).queryStation();
		assertEquals(2, stations.size());
		assertEquals("汽车站", stations.get(0).getStation_name());
		assertEquals(29.024, stations.get(0).getLat(), 1e-5);
		// An empty list returns false but still empties the table, as the next query finds no
		// stations.
		assertFalse(new DBManager(context).handleStation(Collections.<Station>emptyList()));
		assertEquals(0, new DBManager(context).queryStation().size());
	}

	@Test
	public void historyTablesTakeRowsAndClear() {
		DBManager db = new DBManager(context);
		db.createHistoryTable(Constant.LINE_HISTORY);
		// A second create on an existing table throws nothing.
		db.createHistoryTable(Constant.LINE_HISTORY);
		ContentValues values = new ContentValues();
		values.put(Constant.ITEM_LABEL, "2");
		new DBManager(context).insertHistory(values, Constant.LINE_HISTORY);
		Cursor c = new DBManager(context).queryHistory("select * from line_history where label = ?", new String[] { "2" });
		assertTrue(c.moveToFirst());
		// The first row inserted into the new table gets id 1.
		assertEquals(1, c.getInt(c.getColumnIndex(Constant.ITEM_ID)));
		c.close();
		new DBManager(context).clear(Constant.LINE_HISTORY);
		c = new DBManager(context).queryHistory("select * from line_history", null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
