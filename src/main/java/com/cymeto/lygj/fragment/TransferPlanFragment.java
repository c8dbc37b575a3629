/*
 * Shows the transfer plans for the start/end pair it receives as arguments. onCreate copies the
 * ids and names into args and, if the network is up, starts TransferTask. The task sends the two
 * names to the web service off the main thread, parses the XML reply into transfers and refreshes
 * PlanAdapter. The swap button reverses args, clears the list and fetches again; tapping a plan
 * stores it on the application and opens TransferDetailFragment. The task can finish before or
 * after onCreateView, so the progress bar is null-checked and its starting visibility depends on
 * transfers.
 */
package com.cymeto.lygj.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.cymeto.lygj.utils.bean.Transfer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:换乘规划列表
 */
public class TransferPlanFragment extends BackHandledFragment {
    public TextView start;
    public TextView end;
    public ImageButton qiehuan;
    public ListView listView;
    public PlanAdapter adapter;
    public JHApplication application;
    public JHGJActivity activity;
    public ProgressBar progressBar;
    /**
     * Replaced as a whole by each successful fetch. The adapter and the row click read this field,
     * so they always see the newest list.
     */
    public List<Transfer> transfers = new ArrayList<>();
    public ServiceADD serviceADD;
    /**
     * Current pair, keyed by the Constant names. The swap button rewrites it and TransferTask
     * reads the station names from it.
     */
    public Map<String, Object> args = new HashMap<String, Object>();

    public static TransferPlanFragment newInstance() {
        TransferPlanFragment fragment = new TransferPlanFragment();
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
        Bundle bundle = getArguments();
        // Copies the four values that TransferFragment puts into its Bundle; onCreateView later
        // reads the names back out of args.
        if (bundle.size() > 0) {
            args.put(Constant.START_ID, bundle.getInt(Constant.START_ID));
            args.put(Constant.START_NAME, bundle.getString(Constant.START_NAME));
            args.put(Constant.END_ID, bundle.getInt(Constant.END_ID));
            args.put(Constant.END_NAME, bundle.getString(Constant.END_NAME));
        }
        adapter = new PlanAdapter();
        if (Tool.isNetworkConnected(application)) {//检查网络
            new TransferTask().execute();
        } else {//提示没有网络
            Toast.makeText(application.getBaseContext(), "没有网络！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transfer_plan, container, false);
        //截点名
        start = (TextView) root.findViewById(R.id.ftp_tv_start);
        start.setText(args.get(Constant.START_NAME).toString());
        end = (TextView) root.findViewById(R.id.ftp_tv_end);
        end.setText(args.get(Constant.END_NAME).toString());
        qiehuan = (ImageButton) root.findViewById(R.id.ftp_ib_qiehuan);
        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are read before any is written, so no put overwrites a value
                // that is still needed. The ids come back as boxed Integers and are unboxed by the
                // casts.
                int startId = (int) args.get(Constant.END_ID);
                String startName = args.get(Constant.END_NAME).toString();
                int endId = (int) args.get(Constant.START_ID);
                String endName = args.get(Constant.START_NAME).toString();
                args.put(Constant.START_ID, startId);
                args.put(Constant.START_NAME, startName);
                args.put(Constant.END_ID, endId);
                args.put(Constant.END_NAME, endName);
                start.setText(args.get(Constant.START_NAME).toString());
                end.setText(args.get(Constant.END_NAME).toString());
                // Old plans are cleared right away so the list doesn't show the reverse
                // direction's results while the new fetch runs.
                transfers.clear();
                adapter.notifyDataSetChanged();
                new TransferTask().execute();
            }
        });
        progressBar = (ProgressBar) root.findViewById(R.id.fresh);
        // A fetch that finished before the view was built has already filled transfers, so the bar
        // is hidden at once.
        if (transfers.size() != 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        //线路列表
        listView = (ListView) root.findViewById(R.id.ftp_lv_valuse);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen plan reaches TransferDetailFragment through the application, since
                // this navigation passes no Bundle.
                application.setTransfer(transfers.get(position));
                Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                        TransferDetailFragment.class, Constant.FRAGMENT_TRANSFER_DETAIL, null);
            }
        });
        listView.setAdapter(adapter);
        return root;
    }

    //线路列表的Adapter
    class PlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return transfers.size();
        }

        @Override
        public Transfer getItem(int position) {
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
                convertView = LayoutInflater.from(application).inflate(R.layout.transfer_plan_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tpi_iv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //把★显示为线路图标
            String plan = transfers.get(position).getPlan();
            SpannableStringBuilder builder = new SpannableStringBuilder(plan);
            String regex = "★";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(plan);
            while (matcher.find()) {
                builder.setSpan(new ImageSpan(getContext(), R.drawable.line), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.label.setText(builder);
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    /**
     * 取换乘规划线路
     */
    class TransferTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds the request XML from the service's address and id and the two station names, then
         * calls the service. Any exception is logged and turned into Constant.FAILE, so
         * onPostExecute shows the failure toast.
         */
        @Override
        protected String doInBackground(String... params) {
            String xml = KsoapUtil.getTransferPlan(serviceADD.getStrsvr(), serviceADD.getId(),
                    args.get(Constant.START_NAME).toString(),
                    args.get(Constant.END_NAME).toString());
            String result;
            try {
                result = KsoapUtil.ksoap(activity, serviceADD.getWs(), xml, Constant.GET_TRANSFER_PLAN, true);
            } catch (Exception e) {
                Log.i(Constant.LOG_FLAG, Constant.GET_TRANSFER_PLAN + e.getMessage());
                result = Constant.FAILE;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // A null, empty or FAILE reply leaves transfers as it was. After a swap it is already
            // empty, so the list stays blank.
            if (Constant.FAILE.equals(res) || res == null || "".equals(res)) {
                Toast.makeText(application.getBaseContext(), "线路规划失败！", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The reply text is turned into bytes with the platform default charset before
                    // being handed to the pull parser.
                    ByteArrayInputStream in = new ByteArrayInputStream(res.getBytes());
                    transfers = XmlPull.parserTransfer(in);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    String message = Constant.GET_TRANSFER_PLAN + e.getMessage();
                    Log.i(Constant.LOG_FLAG, message);
                    Toast.makeText(application.getBaseContext(), "线路规划失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Hides the bar after both success and failure. It is null only if the task finishes
            // before onCreateView has run.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
