/*
 * Shows the stations of one bus line in one direction as a numbered list, where the user can pick
 * a station to see the nearest bus's speed and distance, see car icons where buses are, and switch
 * between the two directions. onCreate finds the Line by the id in the arguments, and onCreateView
 * starts GetStation. GetStation's onPostExecute splits the stations into ups and downs, builds
 * items for the shown direction, then starts RoadThread and, when a station is given,
 * VehicleThread. The threads write into the shared items maps and post arg1 codes to mHandler,
 * which redraws the list (0), starts the refresh spin (1) or stops it (2).
 */
package com.cymeto.lygj.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.cymeto.lygj.utils.bean.Bus;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;
import com.cymeto.lygj.utils.bean.Station;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineConspectusFragment extends BackHandledFragment implements
		View.OnClickListener {

	/**
	 * Returns a fragment without arguments. onCreate reads getArguments() for LINE_ID, LINE_NAME
	 * and STATION_ID, so the caller must set that Bundle before the fragment is created.
	 */
	public static LineConspectusFragment newInstance() {

		LineConspectusFragment fragment = new LineConspectusFragment();
		return fragment;
	}

	public JHGJActivity activity;
	public JHApplication application;

	public Line line;
	public ServiceADD serviceADD;
	// 上行 下行
	public List<Station> ups = new ArrayList<Station>();
	public List<Station> downs = new ArrayList<Station>();

	// 本路所有站集合
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	public ItemAdapter adapter;

	// 当前定位站
	public int station_id;
	public int line_id;
	public String line_name;

	/**
	 * true shows downs and false shows ups. It starts false and is set by GetStation from the
	 * direction holding station_id.
	 */
	public boolean flag;// 上下行标识

	public TextView label;
	public View time, refresh, qiehuan;
	public ImageView icon;
	public ListView road;

	/**
	 * Index in items of the highlighted row, or -1 when none is highlighted.
	 */
	public int NO = -1;

	/**
	 * Set by mHandler when the spin starts. RoadThread measures from it to keep the icon turning
	 * for at least 5000 ms.
	 */
	public long time_flag;// 刷新 运动的时间标识

	/**
	 * Returning false leaves the back press unhandled by this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (JHGJActivity) getActivity();
		application = (JHApplication) getActivity().getApplication();
		serviceADD = application.getServiceADD();
		adapter = new ItemAdapter();

		Bundle bundle = getArguments();
		// 通过ID找到线路
		line_id = bundle.getInt(Constant.LINE_ID);

		// The loop keeps the last Line with a matching id. If none matches, line stays null, and
		// the time popup reads it.
		for (Line line : application.getLines()) {
			if (line_id == line.getLine_id()) {
				this.line = line;
			}
		}

		line_name = bundle.getString(Constant.LINE_NAME);
		station_id = bundle.getInt(Constant.STATION_ID);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_line_conspectus,
				container, false);
		label = (TextView) view.findViewById(R.id.flc_tv_label);// 标题
		label.setText(line_name);

		time = view.findViewById(R.id.flc_bt_time);// 首末班车时间弹出框
		time.setOnClickListener(this);

		refresh = view.findViewById(R.id.flc_bt_refresh);// 刷新按钮
		// 刷新按钮
		icon = (ImageView) refresh.findViewById(R.id.flc_iv_refresh);
		refresh.setOnClickListener(this);

		qiehuan = view.findViewById(R.id.flc_bt_qiehuan);// 上行下行切换
		qiehuan.setOnClickListener(this);

		road = (ListView) view.findViewById(R.id.flc_lv_road);

		road.setAdapter(adapter);
		// Moves the highlight to the tapped row, takes station_id from the list of the shown
		// direction, and asks for the nearest bus. Tapping the row that is already highlighted
		// only redraws.
		road.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// When a row is already highlighted, its FLAG is reset to circle_bg before the new
				// row gets circle, so at most one row shows the info panel.
				if (NO > -1) {
					if (NO != position) {
						items.get(NO).put(Constant.FLAG,
								R.drawable.circle_bg);
						NO = position;
						items.get(position).put(Constant.FLAG,
								R.drawable.circle);
						if (flag) {
							station_id = downs.get(position).getStation_id();
						} else {
							station_id = ups.get(position).getStation_id();
						}
						new VehicleThread().start();
					}
				} else {
					NO = position;
					items.get(position).put(Constant.FLAG,
							R.drawable.circle);
					if (flag) {
						station_id = downs.get(position).getStation_id();
					} else {
						station_id = ups.get(position).getStation_id();
					}
					new VehicleThread().start();
				}
				adapter.notifyDataSetChanged();
			}
		});

		// 是否有网
		if (Tool.isNetworkConnected(application)) {
			// 加载站点
			new GetStation().execute();
		} else {
			Toast.makeText(application.getBaseContext(), "没有网络！",
					Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flc_bt_refresh:
			// KSOAP请求在线车辆数据
			if (station_id > 0) {
				// The nearest-bus figures need a chosen station. RoadThread always runs, and it
				// starts and stops the spin itself through messages 1 and 2.
				new VehicleThread().start();
			}
			new RoadThread().start();
			break;
		case R.id.flc_bt_qiehuan:
			// Switching direction rebuilds the rows with no selection and no ICON keys. The
			// highlight, nearest-bus figures and car icons are gone until a row is tapped or
			// refresh is pressed.
			items.clear();
			NO = -1;
			station_id=0;
			// 上下行切换
			if (flag) {
				flag = false;
				for (int i = 0; i < ups.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(Constant.STATION_NO, i + 1);
					map.put(Constant.STATION_NAME, Tool.replace(ups.get(i).getStation_name()));
					map.put(Constant.FLAG, R.drawable.circle_bg);
					items.add(map);
				}

			} else {
				flag = true;
				for (int i = 0; i < downs.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(Constant.STATION_NO, i + 1);
					map.put(Constant.STATION_NAME, Tool.replace(downs.get(i).getStation_name()));
					map.put(Constant.FLAG, R.drawable.circle_bg);
					items.add(map);
				}
			}

			// Code 0 makes mHandler redraw the list.
			Message msg = new Message();
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			break;

		case R.id.flc_bt_time:

			// 获取首末班车时间
			LayoutInflater li = getActivity().getLayoutInflater();
			// 引入窗口配置文件
			View popu = li.inflate(R.layout.time_popu, null, false);
			ListView show = (ListView) popu.findViewById(R.id.shows);
			// Builds two rows for the popup. The first runs from→to with start_time~end_time, and
			// the second runs to→from with the _xx times.
			List<Map<String, String>> times = new ArrayList<Map<String,String>>();
			Map<String, String> go = new HashMap<String, String>();
			go.put(Constant.TREND, line.getFrom_station()+"-"+line.getTo_station());
			go.put(Constant.TIME, "【"+line.getStart_time()+"~"+line.getEnd_time()+"】");
			times.add(go);

			Map<String,String> back = new HashMap<String, String>();
			back.put(Constant.TREND, line.getTo_station()+"-"+line.getFrom_station());
			back.put(Constant.TIME, "【"+line.getStart_time_xx()+"~"+line.getEnd_time_xx()+"】");
			times.add(back);

			SimpleAdapter adapter=new SimpleAdapter(getActivity(), times,R.layout.time_item,
					new String[]{Constant.TREND,Constant.TIME},new int[]{R.id.label,R.id.time});
			show.setAdapter(adapter);
			// 创建PopupWindow对象
			PopupWindow table = new PopupWindow(popu,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			// Undoes the 0.6 window dimming set below once the popup closes.
			table.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			        lp.alpha = 1f;
			        getActivity().getWindow().setAttributes(lp);
					
				}
			});
			table.setFocusable(true);
			// Together with the background drawable, this lets a touch outside the popup close it.
			table.setOutsideTouchable(true);
			table.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bg));
			table.showAsDropDown(time, 0, 0);
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	        lp.alpha = 0.6f;
	        getActivity().getWindow().setAttributes(lp);
			break;
		}

	}

	/**
	 * Reads rows straight from items by position. getItem returns null and getItemId returns 0.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the lookups run only when a row
			// is first inflated.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.conspectus_item, parent, false);
				holder = new ViewHolder();
				holder.info = view.findViewById(R.id.ci_ll_info);

				holder.num = (TextView) view.findViewById(R.id.ci_tv_num);
				holder.name = (TextView) view.findViewById(R.id.ci_tv_site);
				holder.speed = (TextView) view.findViewById(R.id.ci_tv_speed);
				holder.distance = (TextView) view
						.findViewById(R.id.ci_tv_distance);
				holder.icon = (ImageView) view.findViewById(R.id.ci_iv_car);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Map<String, Object> item = items.get(position);
			// FLAG is a drawable resource id. It serves as the number's background and also as the
			// selected test below.
			holder.num.setBackgroundResource((Integer) item.get(Constant.FLAG));

			// The selected row shows the info panel and an orange name. With speed 30, distance
			// 500 and count 2 it reads "30 km/h" and "500 米(2 站)".
			if ((Integer) item.get(Constant.FLAG) == R.drawable.circle) {
				holder.info.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.parseColor("#ff5601"));
				if (item.containsKey(Constant.SPEED)
						&& item.containsKey(Constant.DISTANCE)
						&& item.containsKey(Constant.COUNT)) {
					holder.speed.setText(item.get(Constant.SPEED) + " km/h");
					holder.distance.setText(item.get(Constant.DISTANCE) + " 米("
							+ item.get(Constant.COUNT) + " 站)");
				} else {
					// A recycled row keeps no figures of another station.
					holder.speed.setText("");
					holder.distance.setText("");
				}
			} else {
				holder.info.setVisibility(View.GONE);
				holder.name.setTextColor(Color.parseColor("#222222"));
			}

			holder.num.setText(item.get(Constant.STATION_NO).toString());
			holder.name.setText(item.get(Constant.STATION_NAME).toString());

			// ICON holds a Drawable put there by RoadThread, and rows without it hide the car
			// image.
			if(item.containsKey(Constant.ICON)){
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageDrawable((Drawable) item.get(Constant.ICON));
			}else{
				holder.icon.setVisibility(View.GONE);
			}

			return view;
		}

		class ViewHolder {
			View info;// 信息显示
			TextView num;// 站点号
			TextView name;// 站点名称
			TextView speed;
			TextView distance;
			ImageView icon;// 路线站点image
		}

	}

	// 加载本线路的所有站点
	class GetStation extends AsyncTask<String, Integer, String> {

		/**
		 * The SOAP reply, left null when the request throws.
		 */
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Code 1 starts the refresh spin. RoadThread's finally later sends 2 to stop it.
			Message msg = new Message();
			msg.arg1 = 1;
			mHandler.sendMessage(msg);

		}

		@Override
		protected String doInBackground(String... params) {
			// KSOAP
			try {
				String xml = KsoapUtil.getStationsbyLineId(
						serviceADD.getStrsvr(), line_id, serviceADD.getId());
				response = KsoapUtil.ksoap(activity, serviceADD.getWs(), xml,
						Constant.GET_STATION_BY_LINEID, true);
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, Constant.GET_STATION_BY_LINEID
						+ e.getMessage());
				// Returns FAILE on any exception, and onPostExecute then shows a toast instead of
				// parsing.
				return Constant.FAILE;
			}
			return Constant.SUCCESS;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Constant.FAILE.equals(result) && response!=null) {
				try {
					ByteArrayInputStream is = new ByteArrayInputStream(
							response.getBytes());
					List<Station> stations = XmlPull.parserStation(is);
					// A view made again loads the stations again, so both lists start empty.
					ups.clear();
					downs.clear();
					// When station_id is non-zero and found, flag follows the list holding it.
					// Otherwise flag keeps its value.
					for (Station station : stations) {

						if ("2".equals(station.getType())) {
							downs.add(station);
							if (station_id != 0
									&& station.getStation_id() == station_id) {
								flag = true;
							}
						} else {
							ups.add(station);
							if (station_id != 0
									&& station.getStation_id() == station_id) {
								flag = false;
							}
						}
					}

					items.clear();
					

					// The row whose station equals station_id gets circle, and NO becomes its
					// index. For example, station_id 57 at downs index 3 gives NO = 3 and a row
					// labelled "4".
					if (flag) {
						for (int i = 0; i < downs.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							if (station_id == downs.get(i).getStation_id()) {
								NO = i;
								map.put(Constant.FLAG, R.drawable.circle);
							} else {
								map.put(Constant.FLAG, R.drawable.circle_bg);
							}

							map.put(Constant.STATION_NO, i + 1);
							map.put(Constant.STATION_NAME, Tool.replace(downs
									.get(i).getStation_name()));
							items.add(map);
						}

					} else {
						for (int i = 0; i < ups.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							if (station_id == ups.get(i).getStation_id()) {
								NO = i;
								map.put(Constant.FLAG, R.drawable.circle);
							} else {
								map.put(Constant.FLAG, R.drawable.circle_bg);
							}
							map.put(Constant.STATION_NO, i + 1);
							map.put(Constant.STATION_NAME,
									Tool.replace(ups.get(i).getStation_name()));
							items.add(map);
						}
					}

					// When either direction has no stations, the switch button stops responding,
					// so the list is not swapped to an empty one.
					if (ups.size() == 0 || downs.size() == 0) {
						qiehuan.setClickable(false);
					}
					adapter.notifyDataSetChanged();

					// With a station given, the list scrolls to its row before the nearest bus is
					// asked for.
					if (station_id > 0) {
						road.setSelection(NO);
						new VehicleThread().start();
					}
					new RoadThread().start();
				} catch (Exception e) {
					String log = Constant.GET_STATION_BY_LINEID + e.getMessage();
					Log.i(Constant.LOG_FLAG, log);
					// No RoadThread starts, so the spin stops here.
					icon.clearAnimation();
					refresh.setClickable(true);
				}
			} else {
				Toast.makeText(application.getBaseContext(), "本线路站点请求失败！",
						Toast.LENGTH_SHORT).show();
				icon.clearAnimation();
				refresh.setClickable(true);
			}
		}

	}

	// 就近在线车辆
	public class VehicleThread extends Thread {
		/**
		 * Records station_id when the request is sent, so a reply is compared against the station
		 * still chosen.
		 */
		public int old_id;

		@Override
		public void run() {

			// KSOAP请求在线车辆数据
			String xml = null;
			// Sends the first station of the shown direction and the chosen station_id.
			if (flag) {
				xml = KsoapUtil
						.getClosestBus(serviceADD.getStrsvr(),
								serviceADD.getId(), line_id, downs.get(0)
										.getStation_id(), station_id);
			} else {
				xml = KsoapUtil.getClosestBus(serviceADD.getStrsvr(),
						serviceADD.getId(), line_id, ups.get(0)
								.getStation_id(), station_id);
			}

			old_id = station_id;
			try {
				// WebService车辆定位
				String result = KsoapUtil.ksoap(activity, serviceADD.getWs(),
						xml, Constant.GET_CLOSEST_CAR, false);
				// 解析结果
				ByteArrayInputStream is = new ByteArrayInputStream(
						result.getBytes());
				List<Bus> buses = XmlPull.parserVehiclesInfo(is);

				// 就近的线路数据数据整理（只取最近的一条车辆数据）
				// A reply for a station no longer picked is dropped.
				if (buses.size() > 0 && old_id == station_id) {
					Bus bus = buses.get(0);
					// Writes the first bus's figures into the highlighted row's map from this
					// background thread. Code 0 then redraws on the UI thread.
					Map<String, Object> item = items.get(NO);
					
					item.put(Constant.SPEED, bus.getSpeed());
					item.put(Constant.DISTANCE, bus.getDistance());
					item.put(Constant.COUNT, bus.getCnt());
					Message msg = new Message();
					msg.arg1 = 0;
					mHandler.sendMessage(msg);

				}
			} catch (Exception e) {
				String log =  "VehicleThread"+e.getMessage();
				Log.i(Constant.LOG_FLAG, log);
			}
		}
	}

	// 更新线路运行状况
	public class RoadThread extends Thread {
		@Override
		public void run() {

			try {
				// 开始转动刷新图标
				Message msg = new Message();
				// Code 1 starts the spin unless it is already turning.
				msg.arg1 = 1;
				mHandler.sendMessage(msg);

				// KSOAP请求在线车辆数据
				String xml = null;
				if (flag) {
					xml = KsoapUtil.getAllBusOnLine(serviceADD.getStrsvr(),
							downs.get(0).getStation_id(), line_id);
				} else {
					xml = KsoapUtil.getAllBusOnLine(serviceADD.getStrsvr(),
							ups.get(0).getStation_id(), line_id);
				}

				// WebService车辆定位
				String result = KsoapUtil.ksoap(activity, serviceADD.getWs(),
						xml, Constant.GET_LINE_VEHICLE, false);

				// 解析结果
				ByteArrayInputStream is = new ByteArrayInputStream(
						result.getBytes());

				List<Bus> buses = XmlPull.parserVehiclesInfo(is);

				// 在整理后的数据中加上车辆图标
				for (Map<String, Object> item : items) {
					boolean has=false;
					for (Bus bus : buses) {
						if (bus.getIdx() + 1 == (Integer) item.get(Constant.STATION_NO)) {
							has=true;
							Log.i(Constant.LOG_FLAG, bus.getIdx()+item.get(Constant.STATION_NAME).toString());
						}
					}
					// Rows no longer matched by any bus lose their icon, so stale cars disappear
					// after each refresh.
					if (!has) {
						item.remove(Constant.ICON);
					}else{
						item.put(Constant.ICON,getResources().getDrawable(R.drawable.car));
					}
				}

				// 更新线路运行状态
				Message msg1 = new Message();
				msg1.arg1 = 0;
				mHandler.sendMessage(msg1);

			} catch (Exception e) {
				String log = "RoadThread" + e.getMessage();
				Log.i(Constant.LOG_FLAG, log);
			}finally {
				// 刷新图标至少转动5s后再停止
				long differ=System.currentTimeMillis()-time_flag;
				if (differ < 5000) {
					try {
						Thread.sleep(5000-differ);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				// Redraws rows from items after a background thread has changed them.
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Only the first start message takes effect while the icon is spinning. GetStation
				// and RoadThread both send 1, so time_flag keeps the earlier start time and the 5
				// s minimum counts from there.
				if (icon.getAnimation() == null) {
					time_flag=System.currentTimeMillis();
					refresh.setClickable(false);
					Animation operatingAnim = AnimationUtils.loadAnimation(
							activity.getBaseContext(), R.anim.rota);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					icon.startAnimation(operatingAnim);
				}
				break;

			case 2:
				// Stops the spin and lets the refresh button take clicks again.
				icon.clearAnimation();
				refresh.setClickable(true);
				break;
			}
		}
	};

}
