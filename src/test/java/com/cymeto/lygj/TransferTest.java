/*
 * Exercises the transfer search on the search tab. The start and end fields complete station
 * names, choosing both opens the plan list, and each pair is kept in transfer_history, which ids()
 * reads back as start:end station ids. The plans test then swaps the ends, opens a plan's detail
 * rows and follows a ride to its line overview. transfer() must run first, because it sets the
 * activity field that the helpers and wait callbacks read.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymeto.lygj.fragment.LineConspectusFragment;
import com.cymeto.lygj.fragment.TransferDetailFragment;
import com.cymeto.lygj.fragment.TransferPlanFragment;
import com.cymeto.lygj.utils.bean.Transfer;
import com.cymeto.lygj.utils.database.DBManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TransferTest extends AppTest {

	private JHGJActivity activity;

	/**
	 * Waits until the start field exists, then returns its window's root view. Calls to
	 * page.findViewById then reach every view on the screen.
	 */
	private View transfer() {
		activity = startApp();
		click(activity, R.id.fm_rb_search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.ft_et_start) != null;
			}
		});
		return activity.findViewById(R.id.ft_et_start).getRootView();
	}

	/** Types a name into the field and picks the first completion, as a user would. */
	private void choose(View page, int id, String typed) {
		AutoCompleteTextView field = (AutoCompleteTextView) page.findViewById(id);
		field.setText(typed);
		// idle() lets the filtering run, so the adapter holds the completions before item 0 is
		// read.
		idle();
		ListAdapter adapter = field.getAdapter();
		field.setText((String) adapter.getItem(0));
		// The field already holds the completion text. The listener is then called directly with
		// null views and position 0, in place of a click on the dropdown.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shown(activity);
	}

	/**
	 * Waits until the shown plan page has at least one transfer, then returns that page. Tests
	 * call it again after each swap to get the page shown at that time.
	 */
	private TransferPlanFragment plans() {
		final TransferPlanFragment plans = (TransferPlanFragment) shown(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plans.transfers.size() > 0;
			}
		});
		return plans;
	}

	/**
	 * Reads the start and end ids of each history row as "start:end"; 汽车站 to 石窟景区 gives "101:109".
	 */
	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		Cursor c = new DBManager(activity).queryHistory("select start_id, end_id from transfer_history", null);
		while (c.moveToNext()) {
			ids.add(c.getInt(0) + ":" + c.getInt(1));
		}
		c.close();
		return ids;
	}

	/** Names complete as typed; two picks open the plans and are kept; swap; history; clear. */
	@Test
	public void transferSearchCompletesKeepsHistoryAndSwaps() {
		View page = transfer();
		AutoCompleteTextView start = (AutoCompleteTextView) page.findViewById(R.id.ft_et_start);
		start.setText("站");
		idle();
		// 站 matches two names, in the order 汽车站, 火车站.
		assertEquals(2, start.getAdapter().getCount());
		assertEquals("汽车站", start.getAdapter().getItem(0));
		assertEquals("火车站", start.getAdapter().getItem(1));

		choose(page, R.id.ft_et_start, "汽车");
		choose(page, R.id.ft_et_end, "石窟");
		// Choosing the end after the start opens the plan page. Back on the search page, this pair
		// is the only history row before the footer.
		assertTrue(shown(activity) instanceof TransferPlanFragment);
		activity.onBackPressed();
		shown(activity);
		ListView history = (ListView) page.findViewById(R.id.ft_lv_history);
		assertEquals("[汽车站 —— 石窟景区, footer]", rows(history, R.id.ti_iv_label).toString());

		// The swap button on the search page opens plans for 石窟景区 to 汽车站. It also adds that pair
		// as a second history row and leaves the swapped names in the fields.
		page.findViewById(R.id.ft_ib_qiehuan).performClick();
		idle();
		assertEquals("石窟景区", ((TransferPlanFragment) shown(activity)).start.getText().toString());
		activity.onBackPressed();
		shown(activity);
		idle();
		history = (ListView) page.findViewById(R.id.ft_lv_history);
		assertEquals("[汽车站 —— 石窟景区, 石窟景区 —— 汽车站, footer]", rows(history, R.id.ti_iv_label).toString());
		assertEquals("[101:109, 109:101]", ids().toString());
		assertEquals("石窟景区", text(page, R.id.ft_et_start));

		// Row 0 reopens the first pair. After returning, position 2 is the footer, and clicking it
		// empties the history list.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("汽车站", ((TransferPlanFragment) shown(activity)).start.getText().toString());
		activity.onBackPressed();
		shown(activity);
		history = (ListView) page.findViewById(R.id.ft_lv_history);
		history.performItemClick(history.getAdapter().getView(2, null, history), 2, 0);
		assertEquals(0, history.getAdapter().getCount());
	}

	/** Plans with their lines, swap asks again, a plan opens its detail and a ride its line. */
	@Test
	public void plansOpenTheirDetailAndRides() {
		View page = transfer();
		choose(page, R.id.ft_et_start, "汽车");
		choose(page, R.id.ft_et_end, "石窟");
		TransferPlanFragment plans = plans();
		// Each plan label joins its rides' line names, each marked with ★. Swapping the ends lists
		// the reversed plans.
		assertEquals("[★1—★2, ★5—★2]", rows(plans.listView, R.id.tpi_iv_label).toString());
		plans.qiehuan.performClick();
		plans = plans();
		assertEquals("石窟景区", plans.start.getText().toString());
		assertEquals("[★2—★1, ★2—★5]", rows(plans.listView, R.id.tpi_iv_label).toString());
		// A second swap returns to 汽车站 to 石窟景区 before a plan is picked.
		plans.qiehuan.performClick();
		plans = plans();

		// Picking plan 1, ★5—★2, stores it as the app's current transfer and opens the detail
		// page.
		plans.listView.performItemClick(null, 1, 0);
		Transfer chosen = app().getTransfer();
		assertEquals("★5—★2", chosen.getPlan());
		View detail = shown(activity).getView();
		assertTrue(shown(activity) instanceof TransferDetailFragment);
		assertEquals("5—2", text(detail, R.id.ftd_tv_label));
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ftd_lv_item);
		assertEquals(5, rows.getChildCount());
		assertEquals("起点：汽车站", text(rows.getChildAt(0), R.id.tdi_tv_label));
		assertEquals("5路", text(rows.getChildAt(1), R.id.tdi_tv_name));
		assertEquals("汽车站 上车", text(rows.getChildAt(1), R.id.tdi_tv_start));
		assertEquals("经过 1 站", text(rows.getChildAt(1), R.id.tdi_tv_num));
		assertEquals("商贸城 下车", text(rows.getChildAt(1), R.id.tdi_tv_end));
		assertEquals("步行换乘", text(rows.getChildAt(2), R.id.tdi_tv_label));
		assertEquals("经过 4 站", text(rows.getChildAt(3), R.id.tdi_tv_num));
		assertEquals("终点：石窟景区", text(rows.getChildAt(4), R.id.tdi_tv_label));

		rows.getChildAt(3).performClick();
		LineConspectusFragment line = (LineConspectusFragment) shown(activity);
		assertEquals(2, line.line_id);
		assertEquals(106, line.station_id);
	}
}
