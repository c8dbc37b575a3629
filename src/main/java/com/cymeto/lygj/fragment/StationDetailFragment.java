/*
 * Shows the bus lines that pass one station. onCreate reads the station id and name from the
 * fragment arguments and the service address from the application. onCreateView wires the list
 * and, when an id is present and nothing is loaded yet, starts GetLineTask. The task sends a SOAP
 * request in the background, then on the UI thread parses the XML reply into the shared lines
 * field and refreshes ItemAdapter, which reads that same field. The refresh icon spins and is
 * unclickable while a request runs, and tapping a row opens LineConspectusFragment for that line.
 */
package com.cymeto.lygj.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.KsoapUtil;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.XmlPull;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class StationDetailFragment extends BackHandledFragment implements View.OnClickListener {

    private JHGJActivity activity;
    private View view;
    /**
     * Bundle对象中获取该站点的名字信息
     */
    private String station_name;
    /**
     * Bundle对象中获取不到该站点的信息时为0
     */
    private int station_id;
    private ImageView fresh;
    private TextView label;
    private TextView hint;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Shared by the adapter and the row click handler and replaced as a whole after each
     * successful fetch. It outlives the view while the fragment instance lives, so an empty list
     * means nothing has loaded yet.
     */
    private List<Line> lines = new ArrayList<>();
    /**
     * Supplies the strsvr, id and ws values used to build and send each request.
     */
    private ServiceADD serviceADD;

    private JHApplication application;

    public static StationDetailFragment newInstance() {
        StationDetailFragment fragment = new StationDetailFragment();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (JHGJActivity) getActivity();
        application = (JHApplication) activity.getApplication();
        serviceADD = application.getServiceADD();
        // Arguments must be set before onCreate. With an empty bundle station_id stays 0 and
        // station_name stays null, so the label shows nothing and no automatic fetch starts.
        if (getArguments().size() > 0) {
            station_id = getArguments().getInt(Constant.STATION_ID);
            station_name = getArguments().getString(Constant.STATION_NAME);
        }
        adapter = new ItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_station_detail, container, false);
        label = (TextView) view.findViewById(R.id.fsd_tv_label);
        label.setText(station_name);
        fresh = (ImageView) view.findViewById(R.id.fsd_bt_fresh);
        fresh.setOnClickListener(this);
        hint = (TextView) view.findViewById(R.id.fsd_tv_hint);
        listView = (ListView) view.findViewById(R.id.fsd_lv_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Position i indexes lines directly because the list has no header views, so row i
                // is element i.
                bundle.putInt(Constant.LINE_ID, lines.get(i).getLine_id());
                bundle.putString(Constant.LINE_NAME, lines.get(i).getLine_name());
                bundle.putInt(Constant.STATION_ID, station_id);
                // Marks this fragment as the screen that opened the next one.
                bundle.putString(Constant.FRAGMENT_FLAG, Constant.FRAGMENT_STATION_DETAIL);
                Tool.turnToFragment(getActivity().getSupportFragmentManager(), LineConspectusFragment.class
                        , Constant.FRAGMENT_LINECONSPECTUS, bundle);
            }
        });
        // Skips the fetch when the view is rebuilt but lines still holds the results from an
        // earlier fetch, and skips it when no station id was passed.
        if (station_id != 0 && lines.size() == 0) {
            if (Tool.isNetworkConnected(application)) {
                new GetLineTask().execute();
            } else {
                Toast.makeText(activity, "没有网络！", Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Manual refresh; onPreExecute makes the icon unclickable, so taps during a running
        // request do nothing.
        if (Tool.isNetworkConnected(application)) {
            new GetLineTask().execute();
        } else {
            Toast.makeText(activity, "没有网络！", Toast.LENGTH_SHORT).show();
        }
    }

    class GetLineTask extends AsyncTask<String, Integer, String> {

        /**
         * Kept on the task so onPostExecute can parse it on the UI thread; doInBackground only
         * returns a status string.
         */
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spin starts only if none is running, and clicks stay blocked until onPostExecute
            // clears the animation.
            if (fresh.getAnimation() == null) {
                fresh.setClickable(false);
                Animation operatingAnim = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.rota);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                fresh.startAnimation(operatingAnim);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String input = KsoapUtil.getLinebyStationId(serviceADD.getStrsvr(), serviceADD.getId(), station_id);
            try {
                response = KsoapUtil.ksoap(activity, serviceADD.getWs(), input, Constant.GET_LINE_BY_STATIONID, true);
            } catch (Exception e) {
                Log.i(Constant.LOG_FLAG, Constant.GET_LINE_BY_STATIONID + e.getMessage());
                // Any exception from the call becomes FAILE; its message goes only to the log.
                return Constant.FAILE;
            }
            return Constant.SUCCESS;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Three cases end in the same failure toast: a FAILE status, a null response, and a
            // parse error.
            if (!Constant.FAILE.equals(s)) {
                if (response != null) {
                    try {
                        // getBytes uses the platform default charset to turn the reply into bytes
                        // for the pull parser.
                        ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                        // Reassigning the field is enough for the adapter, since getCount and
                        // getView read lines through the outer instance on every call.
                        lines = XmlPull.parserLine(is);
                        adapter.notifyDataSetChanged();
                        // For example, a reply with 3 lines sets the hint to say 3 lines pass this
                        // station.
                        hint.setText("共" + lines.size() + "条线路经过本站点");
                    } catch (Exception e) {
                        Log.i(Constant.LOG_FLAG, Constant.GET_LINE_BY_STATIONID + e.getMessage());
                        Toast.makeText(activity, "线路获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "线路获取失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "线路获取失败！", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, so the icon stops and becomes tappable again even after a
            // failure.
            fresh.clearAnimation();
            fresh.setClickable(true);
        }
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int i) {
            // Neither value is used here; the click handler reads lines by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.station_detail_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) view.findViewById(R.id.sdi_iv_label);
                viewHolder.info = (TextView) view.findViewById(R.id.sdi_iv_info);
                viewHolder.type = (TextView) view.findViewById(R.id.sdi_iv_type);
                viewHolder.distance = (TextView) view.findViewById(R.id.sdi_iv_distance);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Line line = lines.get(i);
            viewHolder.label.setText(" " + line.getLine_name() + "路");
            viewHolder.type.setText(line.getFrom_station() + " — " + line.getTo_station());
            // Apart 0 shows the arriving text, and a positive value shows the count of stops. A
            // negative apart or a non-positive distance leaves the TextView empty.
            viewHolder.info.setText("");
            // Clearing first matters for recycled rows, which still hold the text of the line they
            // last showed.
            viewHolder.distance.setText("");
            if (line.getApart() == 0) {
                viewHolder.info.setText("即将到站");
            }
            if (line.getApart() > 0) {
                viewHolder.info.setText(line.getApart() + " 站");
            }
            if (line.getDistance() > 0) {
                viewHolder.distance.setText(line.getDistance() + " 米");
            }
            return view;
        }

        private class ViewHolder {
            TextView label;
            TextView type;// 类型
            TextView info;//  消息
            TextView distance; //距离
        }
    }
}
