/*
 * Robolectric tests of the IC card centre against the bus service started by AppTest. They cover
 * asking for verification, the information pages, logging out, verifying a card and listing its
 * rides between two dates. The helpers share the activity field, so icCenter must run first.
 * verify fills the card and ID fields of whatever page is shown, which must be the verification
 * page.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cymeto.lygj.fragment.IcCenterFragment;
import com.cymeto.lygj.fragment.RecordFragment;
import com.cymeto.lygj.fragment.VerifyFragment;
import com.cymeto.lygj.fragment.WebViewFragment;
import com.cymeto.lygj.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class IcTest extends AppTest {

	private JHGJActivity activity;

	private View icCenter() {
		activity = startApp();
		click(activity, R.id.fm_rb_ic);
		return shown(activity).getView();
	}

	private View verify(String card, String id) {
		View page = shown(activity).getView();
		((EditText) page.findViewById(R.id.fv_et_iccard)).setText(card);
		((EditText) page.findViewById(R.id.fv_et_idcard)).setText(id);
		page.findViewById(R.id.fv_bt_veriy).performClick();
		return page;
	}

	private RecordFragment records() {
		final RecordFragment records = (RecordFragment) shown(activity);
		// The balance is filled later, so the looper runs until it is non-empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.money.getText().length() > 0;
			}
		});
		return records;
	}

	private static void date(EditText field, int year, int month, int day) {
		field.performClick();
		// The click opens a date picker, which is the newest dialog; updateDate takes a zero-based
		// month.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the picker's callback writes the date into the field.
		idle();
	}

	/** Records need a verified card; the pages open; a verified card logs out. */
	@Test
	public void icCenterAsksForVerificationOpensPagesAndLogsOut() {
		View page = icCenter();
		page.findViewById(R.id.fi_bt_record).performClick();
		// No card is stored yet, so the record button shows a notice and opens the verification
		// page instead.
		assertEquals("请先验证IC卡！", lastToast());
		assertTrue(shown(activity) instanceof VerifyFragment);
		// Back leaves verification and returns to the IC centre for the page checks below.
		activity.onBackPressed();

		int[] buttons = { R.id.fi_bt_intro, R.id.fi_bt_open, R.id.fi_bt_bike };
		String[] titles = { "公交IC卡介绍", "开卡、补卡服务介绍", "IC卡公共自行车服务指南" };
		for (int i = 0; i < 3; i++) {
			shown(activity).getView().findViewById(buttons[i]).performClick();
			assertTrue(shown(activity) instanceof WebViewFragment);
			assertEquals(titles[i], text(shown(activity).getView(), R.id.fwv_tv_label));
			activity.onClickBack(null);
		}

		// A card written straight into preferences counts as verified; leaving and reopening the
		// IC centre rebuilds it, so the verify button turns into logout.
		app().getPreferences().edit().putString(Constant.IC_CARD, "31000001").putString(Constant.ID_CARD, "x").commit();
		click(activity, R.id.fm_rb_homepage);
		click(activity, R.id.fm_rb_ic);
		Button verify = (Button) shown(activity).getView().findViewById(R.id.fi_bt_verify);
		assertEquals("注销", verify.getText().toString());
		verify.performClick();
		assertNull(app().getPreferences().getString(Constant.IC_CARD, null));
		assertTrue(shown(activity) instanceof VerifyFragment);
	}

	/** A matching card is stored and opens the records; a refusal and cancel. */
	@Test
	public void verifyStoresMatchingCardAndRefusesOthers() {
		icCenter().findViewById(R.id.fi_bt_verify).performClick();
		shown(activity);
		// This ID differs by a trailing x from the one recordsListRidesBetweenDates accepts for
		// the same card, so verification fails.
		View page = verify("31000001", "330825199001011234x");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("验证失败！");
			}
		});
		// Cancel clears both fields.
		page.findViewById(R.id.fv_bt_cancel).performClick();
		assertEquals("", text(page, R.id.fv_et_iccard));
		assertEquals("", text(page, R.id.fv_et_idcard));

		// A second card with its matching ID opens the records page and saves the card number and
		// two balance values as two-decimal strings.
		verify("31000002", "33082519851231002X");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity) instanceof RecordFragment;
			}
		});
		SharedPreferences prefs = app().getPreferences();
		assertEquals("31000002", prefs.getString(Constant.IC_CARD, null));
		assertEquals("8.00", prefs.getString(Constant.BALANCE_MONEY, null));
		assertEquals("1.00", prefs.getString(Constant.BALANCE_LAST, null));
	}

	/** Balance on open; rides per day between two dates; dates checked; back to the IC center. */
	@Test
	public void recordsListRidesBetweenDates() {
		icCenter().findViewById(R.id.fi_bt_verify).performClick();
		shown(activity);
		verify("31000001", "330825199001011234");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity) instanceof RecordFragment;
			}
		});
		final RecordFragment records = records();
		assertEquals("52.50", records.money.getText().toString());
		assertEquals("卡号：31000001", records.num.getText().toString());

		// Querying with no dates chosen shows the choose-a-range notice.
		records.query.performClick();
		assertEquals("请选择查询时间段！", lastToast());
		// Start later than end, month 11 with days 10 and 2, which must end in the longer notice.
		date(records.start, 2026, 11, 10);
		date(records.end, 2026, 11, 2);
		records.query.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("请选择查询时间段！……");
			}
		});

		date(records.start, 2026, 11, 2);
		date(records.end, 2026, 11, 10);
		// The hint shows the month plus one and an unpadded day.
		assertEquals("2026-12-2", records.start.getHint().toString());
		records.query.performClick();
		// Two days in the range have rides; the test does not rely on row order, so each day is
		// checked with contains.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return records.items.size() == 2;
			}
		});
		ListView list = records.listView;
		String rows = "";
		for (int i = 0; i < records.items.size(); i++) {
			rows += records.items.get(i).get(Constant.RECORD_DATE) + records.items.get(i).get(Constant.RECORD_TIMES) + ";";
		}
		assertTrue(rows, rows.contains(" 2026-12-3 消费次数：4 次;") && rows.contains(" 2026-12-10 消费次数：1 次;"));
		assertEquals(2, list.getAdapter().getCount());
		// The end date of the query is saved as LAST_DATE.
		assertEquals("2026-12-10", app().getPreferences().getString(Constant.LAST_DATE, null));

		records.back.performClick();
		assertTrue(shown(activity) instanceof IcCenterFragment);
	}
}
