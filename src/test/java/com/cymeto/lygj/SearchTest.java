/*
 * Drives the search tab of the running app through Robolectric. Line and station searches filter
 * as text is typed. Each pick is written to a history table, which history() reads back through
 * DBManager, and opens either the line overview or the station detail page. Every test starts the
 * app afresh through search(), which also sets the activity field that history() and the waitFor
 * callbacks read, so search() must run first. Later tests follow the overview's station order,
 * nearest bus, station pick, direction switch and timetable popup, and its state after a failed
 * station request.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cymeto.lygj.fragment.LineConspectusFragment;
import com.cymeto.lygj.fragment.StationDetailFragment;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.database.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SearchTest extends AppTest {

	/**
	 * Set by search(), which stationDetail() also calls. history() and every anonymous waitFor
	 * callback read it, so none of them may run before search().
	 */
	private JHGJActivity activity;

	/**
	 * Waits until the fs_et_key field can be found, then returns the root view of whatever
	 * shown(activity) gives. The line search tests read their fl_* views from the activity instead
	 * of from this view.
	 */
	private View search() {
		activity = startApp();
		click(activity, R.id.fm_rb_search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.fs_et_key) != null;
			}
		});
		return shown(activity).getView();
	}

	/**
	 * Builds the row view from the adapter and passes it to performItemClick with id 0. The
	 * listener therefore gets the position the adapter drew, with no laid-out child of the list
	 * needed.
	 */
	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private List<String> history(String table) {
		List<String> labels = new ArrayList<String>();
		Cursor c = new DBManager(activity).queryHistory("select * from " + table, null);
		while (c.moveToNext()) {
			labels.add(c.getInt(0) + ":" + c.getString(1));
		}
		c.close();
		return labels;
	}

	/** Typing filters the lines; a pick is kept and opens the overview; history; clear. */
	@Test
	public void lineSearchFiltersKeepsHistoryAndClears() {
		search();
		((EditText) activity.findViewById(R.id.fl_et_key)).setText("1");
		ListView values = (ListView) activity.findViewById(R.id.fl_lv_value);
		assertEquals("[1, 11]", rows(values, R.id.lsi_iv_label).toString());
		pick(values, 1);
		assertEquals("[11:11]", history(Constant.LINE_HISTORY).toString());
		assertTrue(shown(activity) instanceof LineConspectusFragment);
		assertEquals(11, ((LineConspectusFragment) shown(activity)).line_id);

		activity.onBackPressed();
		shown(activity);
		((EditText) activity.findViewById(R.id.fl_et_key)).setText("");
		ListView history = (ListView) activity.findViewById(R.id.fl_lv_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("[11, footer]", rows(history, R.id.lsi_iv_label).toString());
		pick(history, 0);
		assertEquals("11", ((LineConspectusFragment) shown(activity)).line_name);
		activity.onBackPressed();
		shown(activity);
		history = (ListView) activity.findViewById(R.id.fl_lv_history);
		// Position 1 is now the footer. Clicking it empties the table and hides the list.
		pick(history, 1);
		assertEquals("[]", history(Constant.LINE_HISTORY).toString());
		assertEquals(View.GONE, history.getVisibility());
	}

	/** Typing filters the stations; a pick is kept and opens the station detail. */
	@Test
	public void stationSearchFiltersAndKeepsHistory() {
		View page = search();
		((EditText) page.findViewById(R.id.fs_et_key)).setText("人民");
		ListView values = (ListView) page.findViewById(R.id.fs_lv_value);
		// The key 人民 matches two stations. Position 0, 人民广场 with id 102, is stored as "102:人民广场"
		// and opens its detail page.
		assertEquals("[人民广场, 人民医院(东院)]", rows(values, R.id.lsi_iv_label).toString());
		pick(values, 0);
		assertEquals("[102:人民广场]", history(Constant.STATION_HISTORY).toString());
		assertTrue(shown(activity) instanceof StationDetailFragment);
		assertEquals("人民广场", text(shown(activity).getView(), R.id.fsd_tv_label));
	}

	/**
	 * Searches for the given name, picks the first match and waits until the detail page's hint
	 * text is non-empty. Callers read the list of lines only after this returns.
	 */
	private View stationDetail(String name) {
		View page = search();
		((EditText) page.findViewById(R.id.fs_et_key)).setText(name);
		pick((ListView) page.findViewById(R.id.fs_lv_value), 0);
		final View detail = shown(activity).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.fsd_tv_hint).length() > 0;
			}
		});
		return detail;
	}

	/** The lines through the station with the stops and metres of the nearest bus. */
	@Test
	public void stationDetailListsLinesWithNearestBus() {
		View detail = stationDetail("县政府");
		assertEquals("共2条线路经过本站点", text(detail, R.id.fsd_tv_hint));
		ListView lines = (ListView) detail.findViewById(R.id.fsd_lv_item);
		View first = lines.getAdapter().getView(0, null, lines);
		assertEquals(" 1路", text(first, R.id.sdi_iv_label));
		assertEquals("汽车站 — 火车站", text(first, R.id.sdi_iv_type));
		assertEquals("1 站", text(first, R.id.sdi_iv_info));
		assertEquals("734 米", text(first, R.id.sdi_iv_distance));
		// A row drawn again for a bus at the station shows no distance.
		View second = lines.getAdapter().getView(1, first, lines);
		assertEquals("即将到站", text(second, R.id.sdi_iv_info));
		assertEquals("", text(second, R.id.sdi_iv_distance));

		// The refresh button is unclickable while the refresh runs. The wait ends when it is
		// clickable again, so the refresh has finished before the pick below.
		detail.findViewById(R.id.fsd_bt_fresh).performClick();
		assertFalse(detail.findViewById(R.id.fsd_bt_fresh).isClickable());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.fsd_bt_fresh).isClickable();
			}
		});

		pick(lines, 1);
		LineConspectusFragment overview = (LineConspectusFragment) shown(activity);
		assertEquals(11, overview.line_id);
		assertEquals(103, overview.station_id);
	}

	/** The line's stations in the direction holding the station, nearest bus, buses, switch, times. */
	@Test
	public void lineOverviewShowsStationsAndBuses() {
		View detail = stationDetail("人民广场");
		pick((ListView) detail.findViewById(R.id.fsd_lv_item), 0);
		final LineConspectusFragment overview = (LineConspectusFragment) shown(activity);
		// Waits for the items list, the bus count on index 3 and the icon on row 0, because all
		// three are asserted below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return overview.items.size() > 0 && overview.items.get(3).containsKey(Constant.COUNT)
						&& overview.items.get(0).containsKey(Constant.ICON);
			}
		});
		// 人民广场 is on both lists of line 1; the down list, read last, is shown.
		assertTrue(overview.flag);
		// NO is the index of the chosen station in items: 人民广场 is index 3 of the five names below.
		assertEquals(3, overview.NO);
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> item : overview.items) {
			names.add((String) item.get(Constant.STATION_NAME));
		}
		assertEquals("[火车站, 龙游中学, 县政府, 人民广场, 汽车站]", names.toString());
		Map<String, Object> chosen = overview.items.get(3);
		// The chosen station's map holds speed 30, count 3 and the circle flag. Row 1 has no bus
		// icon yet.
		assertEquals(30f, chosen.get(Constant.SPEED));
		assertEquals(3, chosen.get(Constant.COUNT));
		assertEquals(R.drawable.circle, chosen.get(Constant.FLAG));
		assertFalse(overview.items.get(1).containsKey(Constant.ICON));

		ListView road = (ListView) overview.getView().findViewById(R.id.flc_lv_road);
		// Picking row 1, 龙游中学, moves the choice there. Row 1 gains a count of 1, and index 3 drops
		// back to the circle_bg flag.
		pick(road, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return overview.items.get(1).containsKey(Constant.COUNT);
			}
		});
		assertEquals(1, overview.items.get(1).get(Constant.COUNT));
		assertEquals(R.drawable.circle_bg, overview.items.get(3).get(Constant.FLAG));

		// The switch button clears flag, sets NO to -1 and lists the other direction, which starts
		// at 汽车站.
		overview.getView().findViewById(R.id.flc_bt_qiehuan).performClick();
		assertFalse(overview.flag);
		assertEquals(-1, overview.NO);
		assertEquals("汽车站", overview.items.get(0).get(Constant.STATION_NAME));

		overview.getView().findViewById(R.id.flc_bt_time).performClick();
		// The times button opens a popup. Its row 0 is the 汽车站-火车站 direction with its time range,
		// and row 1 has its own range.
		ListView times = (ListView) org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.shows);
		View go = times.getAdapter().getView(0, null, times);
		assertEquals("汽车站-火车站", text(go, R.id.label));
		assertEquals("【06:00~18:30】", text(go, R.id.time));
		assertEquals("【06:20~18:50】", text(times.getAdapter().getView(1, null, times), R.id.time));

		// Back from another page, the overview lists its stations once.
		click(activity, R.id.fm_rb_ic);
		activity.onClickBack(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return overview.items.size() > 0 && overview.items.get(1).containsKey(Constant.ICON);
			}
		});
		// Five items, the same count as before leaving, shows the list was refilled and not
		// appended to.
		assertEquals(5, overview.items.size());
	}

	/** A failed station request for the overview stops the refresh spin. */
	@Test
	public void overviewStopsSpinWhenStationsFail() {
		View page = search();
		((EditText) page.findViewById(R.id.fl_et_key)).setText("1");
		// Stopping the local service before the pick makes the overview's station request fail.
		service.stop();
		pick((ListView) page.findViewById(R.id.fl_lv_value), 0);
		final LineConspectusFragment overview = (LineConspectusFragment) shown(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("本线路站点请求失败！");
			}
		});
		// After the failure toast, the refresh button is clickable again and the spinning icon has
		// no animation left.
		assertTrue(overview.refresh.isClickable());
		assertNull(overview.icon.getAnimation());
	}
}
