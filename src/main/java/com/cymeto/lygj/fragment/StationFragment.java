/*
 * Station search screen. Typing filters the application's full station list by substring into
 * shows, and an empty query shows a history list loaded from the station_history table. Both lists
 * share one click handler: a chosen search result is saved to history if its id is new, then
 * either list opens StationDetailFragment with the station id and name. A footer row on the
 * history list clears both the table and the in-memory list. The root view is built once and
 * reused, so listeners and list contents persist when this fragment is shown again.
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
import com.cymeto.lygj.utils.bean.Station;
import com.cymeto.lygj.utils.database.DBManager;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends BackHandledFragment implements AdapterView.OnItemClickListener {

    private View view;
    private JHApplication application;
    private JHGJActivity activity;

    /**
     * Current search matches, rebuilt on each non-empty text change.
     */
    private List<Item> shows = new ArrayList<>();
    private ListView show;
    private ItemAdapter adapter;
    private EditText keyEdit;

    private ListView history;
    private ItemAdapter historyAdapter;
    /**
     * In-memory mirror of the station_history rows, appended when a new station is chosen from the
     * results.
     */
    private List<Item> historys = new ArrayList<>();
    /**
     * Footer that clears history; attached only while historys has entries.
     */
    private View clear;

    public static StationFragment newInstance() {
        StationFragment fragment = new StationFragment();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every back press; the host decides what that means.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (JHApplication) getActivity().getApplication();
        activity = (JHGJActivity) getActivity();
        DBManager db = new DBManager(activity);
        // Created before the query below, which reads from this table.
        db.createHistoryTable(Constant.STATION_HISTORY);
        Cursor c = db.queryHistory("select * from station_history", null);
        // Each row becomes an Item from its id and label columns.
        while (c.moveToNext()) {
            Item item = new Item();
            item.id = c.getInt(c.getColumnIndex(Constant.ITEM_ID));
            item.label = c.getString(c.getColumnIndex(Constant.ITEM_LABEL));
            historys.add(item);
        }
        c.close();
        // Each adapter keeps a reference to its list, so later clear and add calls on these lists
        // show after notifyDataSetChanged; assigning a new list to either field would break that
        // link.
        historyAdapter = new ItemAdapter(historys);
        adapter = new ItemAdapter(shows);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Because view is kept in a field, this setup runs only on the first call; later calls
            // return the same root with its lists intact.
            view = inflater.inflate(R.layout.fragment_station, container, false);
            keyEdit = (EditText) view.findViewById(R.id.fs_et_key);
            keyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focus gained opens the soft keyboard for the box; focus lost hides it.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (b) {
                        imm.showSoftInput(keyEdit, 0);
                    } else {
                        imm.hideSoftInputFromWindow(keyEdit.getWindowToken(), 0);
                    }
                }
            });
            keyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Before the first edit, the results list replaces the history list so matches
                    // appear while typing.
                    if (show.getVisibility() != View.VISIBLE) {
                        show.setVisibility(View.VISIBLE);
                        history.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty query returns to history. shows is not cleared here, so the old
                    // matches stay in the hidden list until the next search.
                    if ("".equals(editable.toString())) {
                        show.setVisibility(View.GONE);
                        history.setVisibility(View.VISIBLE);
                    } else {
                        shows.clear();
                        // Case-sensitive substring match over every station, rescanned on each
                        // change; typing "A" lists every station whose name contains "A".
                        for (Station s : application.getStations()) {
                            if (s.getStation_name().contains(editable.toString())) {
                                Item item = new Item();
                                item.id = s.getStation_id();
                                item.label = s.getStation_name();
                                shows.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            history = (ListView) view.findViewById(R.id.fs_lv_history);
            show = (ListView) view.findViewById(R.id.fs_lv_value);
            // Inflated once and reused; it is added here only if history already has entries,
            // otherwise when the first entry is saved.
            clear = View.inflate(activity.getBaseContext(), R.layout.clear_button, null);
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
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Footer clicks also arrive here and are told apart by the clicked view's id before any
        // indexing, since the footer's position is past the end of historys.
        if (view.getId() == R.id.fs_clear) {
            history.removeFooterView(clear);
            new DBManager(activity).clear(Constant.STATION_HISTORY);
            historys.clear();
            historyAdapter.notifyDataSetChanged();
            history.setVisibility(View.GONE);
        } else {
            Item item = null;
            if (adapterView.getId() == R.id.fs_lv_value) {
                item = shows.get(i);
                if (item != null) {
                    DBManager db = new DBManager(activity);
                    // item.id is an int, so concatenation yields a plain numeric literal in the
                    // query.
                    String sql = "select * from station_history where id = " + item.id;
                    Cursor c = db.queryHistory(sql, null);
                    // Zero matching rows means this station is not in history yet; existing ids
                    // are skipped, so neither the table nor historys gets duplicates.
                    if (c != null && c.getCount() <= 0) {
                        ContentValues values = new ContentValues();
                        values.put(Constant.ITEM_ID, item.id);
                        values.put(Constant.ITEM_LABEL, item.label);
                        db.insertHistory(values, Constant.STATION_HISTORY);
                        historys.add(item);
                        // A size of 1 means the list just went from empty to one entry, when the
                        // footer is absent, either never added or removed by a clear.
                        if (historys.size() == 1) {
                            history.addFooterView(clear);
                        }
                        historyAdapter.notifyDataSetChanged();
                    }
                    c.close();
                }
            }
            // History clicks open the stored entry without touching the database.
            if (adapterView.getId() == R.id.fs_lv_history) {
                item = historys.get(i);
            }
            if (item != null) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constant.STATION_ID, item.id);
                bundle.putString(Constant.STATION_NAME, item.label);
                Tool.turnToFragment(activity.getSupportFragmentManager(), StationDetailFragment.class
                        , Constant.FRAGMENT_STATION_DETAIL, bundle);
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
            // Reads the shared list, so the count follows clears and adds made by the fragment.
            return items.size();
        }

        @Override
        public Item getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.line_station_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.lsi_iv_icon);
                viewHolder.label = (TextView) view.findViewById(R.id.lsi_iv_label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Item item = items.get(i);
            // Every row shows the same station icon; only the label differs.
            viewHolder.icon.setImageResource(R.drawable.station);
            viewHolder.label.setText(item.label);
            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }

    /**
     * Holds a station id and name copied from a Station or from a history row.
     */
    class Item {
        public int id;
        public String label;
    }
}
