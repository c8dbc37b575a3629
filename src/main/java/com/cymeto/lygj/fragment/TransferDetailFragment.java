/*
 * Shows one transfer plan read from the application: a title from the plan text and a vertical
 * list that alternates stop rows and ride rows. onCreate takes the plan and its rides, and
 * onCreateView builds 2n+1 rows for n rides. Tapping a ride row opens that line's overview at the
 * boarding stop. Back returns to the previous page rather than asking to exit.
 */
package com.cymeto.lygj.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.Transfer;

import java.util.List;

/**
 * 换乘详情
 */
public class TransferDetailFragment extends BackHandledFragment {

    /**
     * Set in onCreate; lines is the plan's own ride list, which addLineView also reaches through
     * transfer.getItems().
     */
    public JHApplication application;
    public Transfer transfer;
    public TextView label;
    public LinearLayout content;
    public int count;
    public List<Line> lines;
    /**
     * One params object is reused for all rows: full width, height fitted to content.
     */
    public LinearLayout.LayoutParams layoutParams;

    public static TransferDetailFragment newInstance() {
        TransferDetailFragment fragment = new TransferDetailFragment();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be JHApplication.
        application = (JHApplication) getActivity().getApplication();
        // Reads the plan the application holds, which must be set before this fragment is opened.
        transfer = application.getTransfer();
        lines = transfer.getItems();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transfer_detial, container, false);
        label = (TextView) view.findViewById(R.id.ftd_tv_label);
        // The star characters in the plan text are dropped from the title.
        label.setText(transfer.getPlan().replace("★", ""));
        content = (LinearLayout) view.findViewById(R.id.ftd_lv_item);
        // n rides need n+1 stops around them, so rows alternate stop, ride, stop; for 2 rides
        // count is 5, with rows 0, 2 and 4 as stops and rows 1 and 3 as rides.
        count = lines.size() * 2 + 1;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                content.addView(addSiteView(i));
            } else {
                content.addView(addLineView(i));
            }
        }
        return view;
    }


    private View addSiteView(final int position) {
        // Inflated without a parent, so the layout params have to be set explicitly for full-width
        // rows.
        View view = LayoutInflater.from(application).inflate(R.layout.transfer_detail1_item, null);
        view.setLayoutParams(layoutParams);
        ImageView icon = (ImageView) view.findViewById(R.id.tdi_tv_icon);
        TextView info = (TextView) view.findViewById(R.id.tdi_tv_label);
        // Row 0 takes the first ride's boarding stop as the start of the trip.
        if (position == 0) {
            icon.setImageResource(R.drawable.start_site);
            info.setTextColor(Color.parseColor("#57B84F"));
            info.setText("起点：" + lines.get(0).getFrom_station());
        } else if (position == count - 1) {
            icon.setImageResource(R.drawable.end_site);
            info.setTextColor(Color.parseColor("#fa2517"));
            // The last row is 2n, so position / 2 - 1 gives n - 1, the final ride. Example: 2
            // lines give row 4 and index 1.
            info.setText("终点：" + lines.get(position / 2 - 1).getTo_station());
        } else {
            // An inner even row sits between two rides, so it is shown as a walking transfer with
            // no station name.
            icon.setImageResource(R.drawable.walk);
            info.setTextColor(Color.parseColor("#3598dc"));
            info.setText("步行换乘");
        }
        return view;
    }

    private View addLineView(int position) {
        View view = LayoutInflater.from(application).inflate(R.layout.transfer_detail2_item, null);
        view.setLayoutParams(layoutParams);
        // position / 2 maps odd rows to rides: row 1 gives ride 0 and row 3 gives ride 1; the line
        // is final so the click handler below opens the ride this row shows.
        final Line line = transfer.getItems().get(position / 2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constant.LINE_ID, line.getLine_id());
                bundle.putString(Constant.LINE_NAME, line.getLine_name());
                bundle.putString(Constant.FRAGMENT_FLAG, Constant.FRAGMENT_TRANSFER_DETAIL);
                // The ride's boarding stop is sent as the station, so the line view opens at that
                // stop.
                bundle.putInt(Constant.STATION_ID, line.getStart_id());
                Tool.turnToFragment(getActivity().getSupportFragmentManager(), LineConspectusFragment.class
                        , Constant.FRAGMENT_LINECONSPECTUS, bundle);
            }
        });
        TextView start = (TextView) view.findViewById(R.id.tdi_tv_start);
        TextView info = (TextView) view.findViewById(R.id.tdi_tv_num);
        TextView end = (TextView) view.findViewById(R.id.tdi_tv_end);
        TextView name = (TextView) view.findViewById(R.id.tdi_tv_name);
        // Row texts: boarding stop, number of stops ridden, alighting stop and the line name with
        // a route suffix.
        start.setText(line.getFrom_station() + " 上车");
        info.setText("经过 " + line.getStations() + " 站");
        end.setText(line.getTo_station() + " 下车");
        name.setText(line.getLine_name() + "路");
        return view;
    }
}
