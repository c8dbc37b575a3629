/*
 * Shows the balance and per-day ride counts of the IC card saved in preferences. onCreateView
 * reads the card and ID numbers and, when a network is present, runs VerifyTask, whose SOAP reply
 * supplies the balance shown and written back to preferences. The two date fields share one
 * DatePickerDialog, and type says which field a picked date goes to. The query button runs
 * RecordTask only after both dates are picked. That task checks the range, fetches the records,
 * and fills items for the SimpleAdapter. Each task keeps its reply in a field during
 * doInBackground and parses it in onPostExecute on the main thread.
 */
package com.cymeto.lygj.fragment;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.KsoapUtil;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.XmlPull;
import com.cymeto.lygj.utils.bean.ServiceADD;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IC卡乘坐查询类，根据保存的IC卡号和用户身份证号后台验证身份，验证成功后可以后台查询历史记录
 */
public class RecordFragment extends BackHandledFragment implements
		View.OnClickListener {
	/**
	 * Built on the worker thread and sent through the application's handler to report a bad date
	 * range.
	 */
	public Message errorMsg;
	/**
	 * 1 means the start field opened the dialog and 2 means the end field did. onClick sets it
	 * before showing the dialog, and onDateSet reads it.
	 */
	private int type;

	public static RecordFragment newInstance() {
		RecordFragment contentFragment = new RecordFragment();
		return contentFragment;
	}

	/**
	 * Backing list of the SimpleAdapter; each map holds a RECORD_DATE and a RECORD_TIMES string,
	 * matching the from keys bound in onCreateView.
	 */
	public List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	public JHGJActivity activity;
	public JHApplication application;
	public ServiceADD serviceADD;
	public EditText start;
	public EditText end;
	public Button query;

	public ImageButton back;
	public TextView money;
	public TextView num;
	public ListView listView;
	public SimpleAdapter adapter;

	public String ic_card;
	public String id_card;
	public String start_date;
	public String end_date;

	public ProgressBar progressBar;

	public DatePickerDialog dateDialog;
	public SharedPreferences preferences;

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press to the default handling.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (JHGJActivity) getActivity();
		application = (JHApplication) activity.getApplicationContext();
		serviceADD = application.getServiceADD();
		preferences = application.getPreferences();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record, container, false);

		// Either number is null if it was never saved. Both are passed unchanged into the verify
		// and record requests.
		ic_card = preferences.getString(Constant.IC_CARD, null);
		id_card = preferences.getString(Constant.ID_CARD, null);

		back = (ImageButton) view.findViewById(R.id.fr_ib_back);
		back.setOnClickListener(this);

		num = (TextView) view.findViewById(R.id.fr_tv_iccard);
		num.setText(ic_card);
		money = (TextView) view.findViewById(R.id.fr_tv_money);

		// The dialog opens on today's date, and the same instance serves both date fields.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(new Date());

		dateDialog = new DatePickerDialog(getActivity(), datelistener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		start = (EditText) view.findViewById(R.id.fr_et_start);
		start.setOnClickListener(this);
		end = (EditText) view.findViewById(R.id.fr_et_end);
		end.setOnClickListener(this);

		query = (Button) view.findViewById(R.id.fr_bt_query);
		query.setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.fresh);

		listView = (ListView) view.findViewById(R.id.fr_lv_value);
		// RECORD_DATE fills ri_tv_date and RECORD_TIMES fills ri_tv_record in each record_item
		// row, paired by index.
		String[] from = { Constant.RECORD_DATE, Constant.RECORD_TIMES };

		adapter = new SimpleAdapter(getActivity(), items,
				R.layout.record_item, from, new int[] { R.id.ri_tv_date,
						R.id.ri_tv_record });
		listView.setAdapter(adapter);

		// The card is checked again every time the view is created, as long as a network is
		// present.
		if (Tool.isNetworkConnected(application)) {
			new VerifyTask().execute();
		} else {
			Toast.makeText(application.getBaseContext(), "没有网络！",
					Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_ib_back:
			// Pops every entry above the one named FRAGMENT_IC; with flags 0, that entry itself
			// stays.
			getActivity().getSupportFragmentManager().popBackStack(
					Constant.FRAGMENT_IC, 0);
			break;
		case R.id.fr_et_start:
			type = 1;
			dateDialog.show();
			break;
		case R.id.fr_et_end:
			type = 2;
			dateDialog.show();
			break;
		case R.id.fr_bt_query:
			if (Tool.isNetworkConnected(application)) {
				// Both dates must have been picked through the dialog; until then start_date or
				// end_date is still null.
				if (start_date != null && end_date != null) {
					new RecordTask().execute();
				} else {
					Toast.makeText(application, "请选择查询时间段！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(application.getBaseContext(), "没有网络！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	class RecordTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Old rows are cleared and the list hidden while the request runs; query is made
			// unclickable so a second task cannot start meanwhile.
			items.clear();
			query.setClickable(false);
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Picked dates have no zero padding, such as a one-digit month, and SimpleDateFormat's
			// default lenient parsing still accepts them here.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1;
			try {
				dt1 = df.parse(start_date);
				Date dt2 = df.parse(end_date);
				// Start must be strictly earlier than end, so choosing the same day for both is
				// rejected.
				if (dt1.getTime() >= dt2.getTime()) {
					// This runs off the main thread, so the notice goes through the
					// application's handler.
					errorMsg = application.msgHandler.obtainMessage();
					errorMsg.obj = "请选择查询时间段！";
					application.msgHandler.sendMessage(errorMsg);
					return Constant.FAILE;
				}
			} catch (Exception e) {
				// A parse failure ends the task without a message here; onPostExecute then shows
				// the generic failure toast.
				return Constant.FAILE;
			}

			// Builds the request from the card number, the ID number and both dates as picked.
			String xmlMsg = KsoapUtil.getIcRecord(serviceADD.getStrsvr(),
					ic_card, id_card, start_date, end_date);
			try {
				response = KsoapUtil.ksoap(activity, serviceADD.getWs(),
						xmlMsg, Constant.GET_IC_RECORD, false);
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, Constant.GET_IC_BALANCE
						+ e.getMessage());
				return Constant.FAILE;
			}
			return Constant.SUCCESS;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The background step must report success and have stored a reply before any parsing
			// is tried.
			if (!Constant.FAILE.equals(s) && response != null) {
				try {
					Map<String, String> recordMap = XmlPull
							.parserRecord(new ByteArrayInputStream(response
									.getBytes()));
					if (Constant.TRUE.equals(recordMap.get(Constant.RESULT))) {
						SharedPreferences.Editor editor = preferences.edit();
						// On a successful result the end date is stored as LAST_DATE.
						editor.putString(Constant.LAST_DATE, end_date);
						editor.commit();

						// Every key other than RESULT and DESCRIBE is taken as a date with a ride
						// count. A key K with value "3" becomes the row " K" / " 消费次数：3 次". Rows
						// follow the map's keySet order.
						for (String key : recordMap.keySet()) {
							if (!Constant.RESULT.equals(key)
									&& !Constant.DESCRIBE.equals(key)) {
								Map<String, String> index = new HashMap<String, String>();
								index.put(Constant.RECORD_DATE, " " + key);
								index.put(Constant.RECORD_TIMES, " 消费次数："
										+ recordMap.get(key) + " 次");
								items.add(index);
							}
						}

						adapter.notifyDataSetChanged();
					}

					if (Constant.FALSE.equals(recordMap.get(Constant.RESULT))) {
						Toast.makeText(application, "数据获取失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i(Constant.LOG_FLAG, Constant.GET_IC_RECORD
							+ e.getMessage());
					Toast.makeText(application, "数据获取失败！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(application, "数据获取失败！", Toast.LENGTH_SHORT)
						.show();
			}

			// Runs on every outcome, so the button and list always come back and the spinner
			// always goes.
			query.setClickable(true);
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	class VerifyTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Same card and ID numbers as the record query; a TRUE result means the backend
			// accepted them.
			String xmlMsg = KsoapUtil.getIcInfo(serviceADD.getStrsvr(),
					ic_card, id_card);

			try {
				response = KsoapUtil.ksoap(getActivity(), serviceADD.getWs(),
						xmlMsg, Constant.GET_IC_BALANCE, false);
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, Constant.GET_IC_BALANCE
						+ e.getMessage());
				return Constant.FAILE;
			}
			return Constant.SUCCESS;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			// If the call failed, the only trace is the log line written in doInBackground; no
			// toast is shown.
			if (!Constant.FAILE.equals(s) && response != null) {
				try {
					Map<String, String> balance = XmlPull
							.parserBalance(new ByteArrayInputStream(response
									.getBytes()));
					if (Constant.TRUE.equals(balance.get(Constant.RESULT))) {
						// Accepted credentials are saved again together with the current balance
						// and BALANCE_LAST from the reply.
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString(Constant.IC_CARD, ic_card);
						edit.putString(Constant.ID_CARD, id_card);
						edit.putString(Constant.BALANCE_MONEY,
								balance.get(Constant.BALANCE_MONEY));
						edit.putString(Constant.BALANCE_LAST,
								balance.get(Constant.BALANCE_LAST));
						edit.commit();
						money.setText(balance.get(Constant.BALANCE_MONEY));
						num.setText("卡号：" + ic_card);
					}

					if (Constant.FALSE.equals(balance.get(Constant.RESULT))) {
						Toast.makeText(application, "IC卡验证失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					String log = Constant.GET_IC_BALANCE + e.getMessage();
					Log.i(Constant.LOG_FLAG, log);
					Toast.makeText(application, "IC卡验证失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added: January, picked as 0, is written as 1. The
			// value appears as the field's hint, not its text.
			if (type == 1) {
				start_date = myyear + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				start.setHint(start_date);
			}

			if (type == 2) {
				end_date = myyear + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				end.setHint(end_date);
			}

		}
	};

}
