/*
 * Lets the user choose a start and an end station, swap them or reuse a saved pair, and then opens
 * TransferPlanFragment with both ids and names in a Bundle. onCreate copies station names from the
 * application into the autocomplete list. It also loads every transfer_history row into historys,
 * and both happen before any view exists. The temp fields hold the pair while it is being chosen;
 * the suggestion listeners, the swap button and the handler all read or write them. getIdAndTurn
 * turns the names into ids, saves a pair not seen before to the table and the list, and then
 * navigates.
 */
package com.cymeto.lygj.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.bean.Station;
import com.cymeto.lygj.utils.database.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘规划页面
 */
public class TransferFragment extends BackHandledFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Footer row of the history list. It is attached only while historys has entries, and clicking
     * it (id fs_clear) empties both the table and the list.
     */
    private View clear;
    private AutoCompleteTextView start;
    private AutoCompleteTextView end;
    private ImageButton qiehuan;
    private ListView history;
    /**
     * In-memory copy of the transfer_history rows, in query order with new pairs appended.
     * HistoryAdapter and the row click both index it by list position.
     */
    private List<HistoryItem> historys = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private JHGJActivity activity;
    private JHApplication application;
    /**
     * Station names shared by both autocomplete fields through a single StationAdapter, which
     * filters this list directly rather than a copy of it.
     */
    private ArrayList<String> stations = new ArrayList<>();
    /**
     * Pair being chosen. An id of 0 means the name has not yet been resolved; getIdAndTurn fills
     * in the ids by matching names against the application's stations.
     */
    private HistoryItem temp = new HistoryItem();

    /**
     * Writes the swapped names from temp back into the two fields after onClick posts a message. A
     * null name leaves its field's current text as it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (temp.start_name != null) {
                start.setText(temp.start_name);
            }

            if (temp.end_name != null) {
                end.setText(temp.end_name);
            }
        }
    };

    public static TransferFragment newInstance() {
        TransferFragment transferFragment = new TransferFragment();
        return transferFragment;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (JHApplication) getActivity().getApplication();
        activity = (JHGJActivity) getActivity();
        //获取自动完成信息
        for (Station station : application.getStations()) {
            stations.add(station.getStation_name());
        }
        // The table is created before the select so the query has something to read. Columns are
        // looked up by the same Constant names that getIdAndTurn uses when inserting.
        DBManager db = new DBManager(activity);
        db.createTransferTable();
        String sql = "select * from transfer_history";
        Cursor cursor = db.queryHistory(sql, null);
        while (cursor.moveToNext()) {
            HistoryItem item = new HistoryItem();
            item.start_id = cursor.getInt(cursor.getColumnIndex(Constant.START_ID));
            item.end_id = cursor.getInt(cursor.getColumnIndex(Constant.END_ID));
            item.start_name = cursor.getString(cursor.getColumnIndex(Constant.START_NAME));
            item.end_name = cursor.getString(cursor.getColumnIndex(Constant.END_NAME));
            historys.add(item);
        }
        cursor.close();
        // The adapter is built here, before the view exists, so onCreateView can attach it and
        // decide on the footer from the rows already loaded.
        historyAdapter = new HistoryAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        qiehuan = (ImageButton) view.findViewById(R.id.ft_ib_qiehuan);
        qiehuan.setOnClickListener(this);
        StationAdapter stationAdapter = new StationAdapter(activity.getBaseContext(), stations);
        start = (AutoCompleteTextView) view.findViewById(R.id.ft_et_start);
        start.setAdapter(stationAdapter);
        start.setOnFocusChangeListener(TransferFragment.this);
        // Runs when a start suggestion is picked. It stores the name with id 0 so getIdAndTurn
        // looks it up again, and it goes on only once an end name is set and differs from the
        // start.
        start.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == start.getText() || "".equals(start.getText())) {
                    return;
                }
                temp.start_name = start.getText().toString();
                temp.start_id = 0;
                if (temp.end_name == null) {
                    return;
                }
                if (temp.start_name.equals(temp.end_name)) {
                    return;
                } else {
                    getIdAndTurn();
                }
            }
        });
        end = (AutoCompleteTextView) view.findViewById(R.id.ft_et_end);
        end.setAdapter(stationAdapter);
        end.setOnFocusChangeListener(TransferFragment.this);
        // Same flow for the end field: it stores the name with id 0, then waits for a start name
        // and returns early if both names are equal.
        end.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null == start.getText() || "".equals(start.getText())) {
                    return;
                }
                temp.end_name = end.getText().toString();
                temp.end_id = 0;
                if (temp.start_name == null) {
                    return;
                }
                if (temp.end_name.equals(temp.start_name)) {
                    return;
                } else {
                    getIdAndTurn();
                }
            }
        });
        history = (ListView) view.findViewById(R.id.ft_lv_history);
        // The footer is inflated every time the view is built but added only when rows already
        // exist; getIdAndTurn adds it when the first row appears later.
        clear = View.inflate(activity.getBaseContext(), R.layout.clear_button, null);
        if (historys.size() > 0) {
            history.addFooterView(clear);
        }
        history.setAdapter(historyAdapter);
        history.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {//显示软键盘
            imm.showSoftInput(v, 0);
        } else {                    //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Walks the station list once, setting each id whose station name matches. As soon as both ids
     * are non-zero, it checks the table for that exact pair, stores the pair if it is new, opens
     * the plan and stops. If a name matches no station, its id stays 0 and nothing happens. For
     * example, start matches the 3rd station and end the 7th, so saving and navigating happen
     * during the 7th pass.
     */
    public void getIdAndTurn() {
        for (Station station : application.getStations()) {
            if (station.getStation_name().equals(temp.start_name)) {
                temp.start_id = station.getStation_id();
            }
            if (station.getStation_name().equals(temp.end_name)) {
                temp.end_id = station.getStation_id();
            }
            // Keeps scanning until both names have resolved to ids.
            if (temp.start_id == 0 || temp.end_id == 0) {
                continue;
            } else {
                DBManager db = new DBManager(activity);
                String sql = "select * from transfer_history where start_id = " + temp.start_id
                        + " and end_id = " + temp.end_id;
                Cursor cursor = db.queryHistory(sql, null);
                // A count of 0 means the pair is new. An existing pair is not stored a second
                // time, but navigation still follows below.
                if (cursor != null && cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put(Constant.START_ID, temp.start_id);
                    values.put(Constant.END_ID, temp.end_id);
                    values.put(Constant.START_NAME, temp.start_name);
                    values.put(Constant.END_NAME, temp.end_name);
                    db.insertHistory(values, Constant.TRANSFER_HISTORY);
                    // 存入副本，避免之后修改temp时改变历史记录
                    HistoryItem item = new HistoryItem();
                    item.start_id = temp.start_id;
                    item.end_id = temp.end_id;
                    item.start_name = temp.start_name;
                    item.end_name = temp.end_name;
                    historys.add(item);
                    historyAdapter.notifyDataSetChanged();
                    // The footer was left off while the list was empty, so it is added together
                    // with the first entry.
                    if (historys.size() == 1) {
                        history.addFooterView(clear);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
                cursor.close();
                Bundle dat = new Bundle();
                dat.putInt(Constant.START_ID, temp.start_id);
                dat.putString(Constant.START_NAME, temp.start_name);
                dat.putInt(Constant.END_ID, temp.end_id);
                dat.putString(Constant.END_NAME, temp.end_name);
                Tool.turnToFragment(activity.getSupportFragmentManager(), TransferPlanFragment.class, Constant.FRAGMENT_TRANSFER_PLAN, dat);
                break;
            }
        }
    }
    //历史记录点击事件

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.fs_clear) {
            DBManager db = new DBManager(activity);
            db.clear(Constant.TRANSFER_HISTORY);
            historys.clear();
            history.removeFooterView(clear);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        if (parent.getId() == R.id.ft_lv_history) {
            HistoryItem item = historys.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt(Constant.START_ID, item.start_id);
            bundle.putString(Constant.START_NAME, item.start_name);
            bundle.putInt(Constant.END_ID, item.end_id);
            bundle.putString(Constant.END_NAME, item.end_name);
            Tool.turnToFragment(activity.getSupportFragmentManager(), TransferPlanFragment.class, Constant.FRAGMENT_TRANSFER_PLAN, bundle);
        }
    }
    //切换按钮点击事件

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ft_ib_qiehuan:
                // With neither side chosen there is nothing to swap. With only one side set, the
                // swap still moves it to the other side.
                if (temp.start_name == null && temp.end_name == null) {
                    return;
                }
                String site = temp.start_name;
                temp.start_name = temp.end_name;
                temp.end_name = site;
                int id = temp.start_id;
                temp.start_id = temp.end_id;
                temp.end_id = id;
                // The fields are updated when the handler processes this message on its looper.
                // That happens after this method returns, so possibly after navigation has already
                // started.
                Message msg = new Message();
                handler.sendMessage(msg);
                if (temp.start_name == null || temp.end_name == null || temp.start_name.equals(temp.end_name)) {
                    return;
                } else {
                    getIdAndTurn();
                }
                break;
            default:
                break;
        }
    }
    //历史记录的Adapter

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historys.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.transfer_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.ti_iv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistoryItem item = historys.get(position);
            holder.label.setText(item.start_name + " —— " + item.end_name);
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }
    //一条历史记录

    class HistoryItem {
        public String start_name;
        public String end_name;
        public int start_id;
        public int end_id;
    }
    //自动完成的适配器

    class StationAdapter extends BaseAdapter implements Filterable {
        private List<String> mObjects;
        private ArrayFilter mFilter;
        private final Object mLock = new Object();
        private ArrayList<String> mOriginalValues;
        private Context context;

        public StationAdapter(Context context, ArrayList<String> mOriginalValues) {
            this.context = context;
            this.mOriginalValues = mOriginalValues;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return mObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {//如果缓存convertView为空，则需要创建View
                holder = new ViewHolder();
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dropdown_item, null);
                holder.tv = (TextView) view.findViewById(R.id.di_label);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv.setText(mObjects.get(i));
            return view;
        }

        class ViewHolder {
            TextView tv;
        }

        private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (prefix == null || prefix.length() == 0) {
                    synchronized (mLock) {
                        ArrayList<String> list = new ArrayList<String>(mOriginalValues);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    String prefixString = prefix.toString().toLowerCase();
                    final int count = mOriginalValues.size();
                    final ArrayList<String> newValues = new ArrayList<String>(count);
                    for (int i = 0; i < count; i++) {
                        final String value = mOriginalValues.get(i);
                        final String valueText = value.toLowerCase();
                        if (valueText.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mObjects = (List<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
