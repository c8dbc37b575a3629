/*
 * Searches bus lines by name and keeps a local history of the lines the user opened. onCreate
 * loads the stored history rows into historys; onCreateView then shows the history list if it has
 * entries, otherwise the results list. Each edit of the key field swaps to the results list, and
 * the non-empty text filters the application's lines into shows. Clicking a result saves it to
 * history once per id and opens LineConspectusFragment, while clicking the clear footer wipes the
 * table and the list. Both ListViews use ItemAdapter over these shared lists, so every change to a
 * list is followed by notifyDataSetChanged.
 */
package com.cymeto.lygj.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.database.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线查询页面
 */
public class LineFragment extends BackHandledFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * 路线查询输入框
	 */
	private EditText keyEdit;
	/**
	 * 查询结果显示
	 */
	private ListView show;
	/**
	 * 查询历史纪录显示
	 */
	private ListView history;
	/**
	 * 搜索项适配器
	 */
	private ItemAdapter adapter;
	/**
	 * 查询历史纪录适配器
	 */
	private ItemAdapter historyAdapter;
	/**
	 * Set in onCreate, before onCreateView uses them, and read later by the listeners and the
	 * adapter.
	 */
	private JHGJActivity activity;
	private JHApplication application;
	/**
	 * Footer under the history list: attached while history has entries and detached when it is
	 * cleared.
	 */
	private View clear;

	public static LineFragment newInstance() {
		LineFragment contentFragment = new LineFragment();

		return contentFragment;
	}

	/**
	 * 查询结果项
	 */
	private List<Item> shows = new ArrayList<Item>();
	/**
	 * 查询历史纪录项
	 */
	private List<Item> historys = new ArrayList<Item>();

	@Override
	public boolean onBackPressed() {
		// Returning true makes this page report the back press as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (JHApplication) getActivity().getApplication();
		activity = (JHGJActivity) getActivity();
		DBManager dbManager = new DBManager(activity);
		// Makes sure the history table exists before it is queried just below.
		dbManager.createHistoryTable(Constant.LINE_HISTORY);
		Cursor cursor = dbManager.queryHistory("select * from line_history",
				null);
		// Each row becomes an Item built from its ITEM_ID and ITEM_LABEL columns, in cursor order.
		while (cursor.moveToNext()) {
			Item item = new Item();
			item.id = cursor.getInt(cursor.getColumnIndex(Constant.ITEM_ID));
			item.label = cursor.getString(cursor
					.getColumnIndex(Constant.ITEM_LABEL));
			historys.add(item);
		}
		cursor.close();

		// Each adapter holds the list object itself, so clearing or adding to historys and shows
		// changes what the lists show.
		historyAdapter = new ItemAdapter(historys);
		adapter = new ItemAdapter(shows);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_line, container, false);

		keyEdit = (EditText) view.findViewById(R.id.fl_et_key);
		// The soft keyboard follows focus: shown when the field gains it, hidden when it loses it.
		keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(keyEdit, 0);
				} else {
					imm.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
				}
			}
		});
		keyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit, even deleting the last character, first brings the results list
				// forward; afterTextChanged switches back to history if the text ends up empty.
				if (show.getVisibility() != View.VISIBLE) {
					show.setVisibility(View.VISIBLE);
					history.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text brings the history list back and returns early, leaving the previous
				// results in shows untouched.
				if ("".equals(s.toString()) || s == null) {
					show.setVisibility(View.GONE);
					history.setVisibility(View.VISIBLE);
					return;
				}

				shows.clear();
				for (Line line : application.getLines()) {
					// Plain case-sensitive substring match, so typing "1" keeps every line whose
					// name contains "1" anywhere.
					if (line.getLine_name().contains(s.toString())) {
						Item item = new Item();
						item.id = line.getLine_id();
						item.label = line.getLine_name();
						shows.add(item);
					}

				}

				adapter.notifyDataSetChanged();
			}
		});

		history = (ListView) view.findViewById(R.id.fl_lv_history);
		show = (ListView) view.findViewById(R.id.fl_lv_value);

		clear = View.inflate(activity.getBaseContext(), R.layout.clear_button,
				null);

		// The footer is attached only when there is history; otherwise the empty history list is
		// hidden.
		if (historys.size() > 0) {
			history.setVisibility(View.VISIBLE);
			history.addFooterView(clear);
			show.setVisibility(View.GONE);
		} else {
			show.setVisibility(View.VISIBLE);
			history.setVisibility(View.GONE);
		}

		history.setAdapter(historyAdapter);
		history.setOnItemClickListener(this);

		show.setAdapter(adapter);
		show.setOnItemClickListener(this);
		return view;
	}

	/**
	 * 查询历史纪录项和查询结果项的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click whose view id is fs_clear is the clear footer and is handled apart from the item
		// positions.
		if (view.getId() == R.id.fs_clear) {
			history.removeFooterView(clear);
			DBManager dbManager = new DBManager(activity);
			dbManager.clear(Constant.LINE_HISTORY);
			historys.clear();
			historyAdapter.notifyDataSetChanged();
			history.setVisibility(View.GONE);
		} else {
			Item item = null;
			if (parent.getId() == R.id.fl_lv_value) {
				item = shows.get(position);
				if (item != null) {
					DBManager dbManager = new DBManager(activity);
					// Looks up the clicked line's id in history, so the same line is stored only
					// once.
					String sql = "select * from line_history where id = "
							+ item.id;
					Cursor cursor = dbManager.queryHistory(sql, null);
					if (cursor != null && cursor.getCount() <= 0) {
						ContentValues values = new ContentValues();
						values.put(Constant.ITEM_ID, item.id);
						values.put(Constant.ITEM_LABEL, item.label);
						dbManager.insertHistory(values, Constant.LINE_HISTORY);

						historys.add(item);
						// The first entry after an empty history also re-attaches the clear footer
						// that a clear had removed.
						if (historys.size() == 1) {
							history.addFooterView(clear);
						}
						historyAdapter.notifyDataSetChanged();
					}
					cursor.close();
				}
			}

			if (parent.getId() == R.id.fl_lv_history) {
				// History rows are read by position; the footer never reaches here because it is
				// handled by the first branch.
				item = historys.get(position);
			}

			if (item != null) {
				// 点击搜索项，跳转至路线概览界面(LineConspectusFragment)
				Bundle bundle = new Bundle();
				bundle.putInt(Constant.LINE_ID, item.id);
				bundle.putString(Constant.LINE_NAME, item.label);
				bundle.putString(Constant.FRAGMENT_FLAG, Constant.FRAGMENT_LINE);
				Tool.turnToFragment(activity.getSupportFragmentManager(),
						LineConspectusFragment.class,
						Constant.FRAGMENT_LINECONSPECTUS, bundle);
			}
		}
	}

	class ItemAdapter extends BaseAdapter {
		List<Item> items;

		public ItemAdapter(List<Item> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Item getItem(int position) {
			// The click handler reads from the lists directly, so these values go unused.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups run only when
			// the row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.line_station_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.lsi_iv_icon);
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.lsi_iv_label);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Item item = items.get(position);

			// Every row gets the same line icon; only the label differs.
			viewHolder.icon.setImageResource(R.drawable.line);
			viewHolder.label.setText(item.label);
			return convertView;

		}

		private class ViewHolder {
			ImageView icon;
			TextView label;// 线路名称
		}
	}

	/**
	 * 查询历史纪录项和查询结果项
	 */
	class Item {
		/**
		 * 线路ID、站点ID
		 */
		public int id;
		/**
		 * 线路名称、站点名称
		 */
		public String label;
	}
}
