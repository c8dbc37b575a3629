/*
 * Shows a weather page with the publish time, three daily forecasts and three life-index texts.
 * onCreateView binds every view and, only if a network is connected, starts the Weather task. That
 * task fetches a JSON string in the background; onPostExecute formats the f0 timestamp and reads
 * the first three entries of the f1 array. The publish hour picks between day and night fields,
 * and numeric codes go through getLabel, getDayIcon or getNightIcon, getWind and getPower to
 * become text and drawable ids. Entries of the i array are keyed by i1, and the cl, co and ct
 * entries fill the last three views.
 */
package com.cymeto.lygj.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.KsoapUtil;
import com.cymeto.lygj.utils.Tool;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气功能页
 */
public class WeatherFragment extends BackHandledFragment {

	/**
	 * Prefixes group the views per forecast day: t_ for index 0 of f1, m_ for index 1, a_ for
	 * index 2; time shows the formatted f0 value.
	 */
	private TextView time,t_date,t_label,t_temp,t_wind,t_num;
	private ImageView t_icon;
	private TextView m_date,m_label,m_temp,m_wind,m_num;
	private ImageView m_icon;
	private TextView a_date,a_label,a_temp,a_wind,a_num;
	private ImageView a_icon;
	/**
	 * Filled from the life-index map using the keys "cl", "co" and "ct".
	 */
	private TextView cl,co,ct;
	/**
	 * 构造函数
	 */
	public static WeatherFragment newInstance(){
		WeatherFragment fragment = new WeatherFragment();
		return fragment;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
		
		time = (TextView) view.findViewById(R.id.fw_tv_time);
		
		t_date=  (TextView) view.findViewById(R.id.fw_tv_today);
		t_icon=  (ImageView) view.findViewById(R.id.fw_iv_today_icon);
		t_label=  (TextView) view.findViewById(R.id.fw_tv_today_label);
		t_temp=  (TextView) view.findViewById(R.id.fw_tv_today_temp);
		t_wind=  (TextView) view.findViewById(R.id.fw_tv_today_wind);
		t_num=  (TextView) view.findViewById(R.id.fw_tv_today_num);
		
		m_date=  (TextView) view.findViewById(R.id.fw_tv_tomorrow);
		m_icon=  (ImageView) view.findViewById(R.id.fw_iv_tomorrow_icon);
		m_label=  (TextView) view.findViewById(R.id.fw_tv_tomorrow_label);
		m_temp=  (TextView) view.findViewById(R.id.fw_tv_tomorrow_temp);
		m_wind=  (TextView) view.findViewById(R.id.fw_tv_tomorrow_wind);
		m_num=  (TextView) view.findViewById(R.id.fw_tv_tomorrow_num);
		
		a_date=  (TextView) view.findViewById(R.id.fw_tv_after);
		a_icon=  (ImageView) view.findViewById(R.id.fw_iv_after_icon);
		a_label=  (TextView) view.findViewById(R.id.fw_tv_after_label);
		a_temp=  (TextView) view.findViewById(R.id.fw_tv_after_temp);
		a_wind=  (TextView) view.findViewById(R.id.fw_tv_after_wind);
		a_num=  (TextView) view.findViewById(R.id.fw_tv_after_num);
		
		cl= (TextView) view.findViewById(R.id.fw_tv_cl);
		co= (TextView) view.findViewById(R.id.fw_tv_co);
		ct= (TextView) view.findViewById(R.id.fw_tv_ct);
		
		// Connectivity is checked only when the view is created; with no network the page stays
		// empty until the view is created again, and each creation starts a new request.
		if(Tool.isNetworkConnected(getActivity()))
			new Weather().execute();
		else
			Toast.makeText(getActivity(), "没有网络！", Toast.LENGTH_SHORT).show();
		return view;
	}
	class Weather extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// The endpoint is Constant.WEATHER_WS and the location code is fixed here. The response
				// is the JSON parsed in onPostExecute.
				response = KsoapUtil.getWeather(Constant.WEATHER_WS, "101210901");
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, "获取APP最新版本号失败！");
			}
			// Null comes back on any exception, so onPostExecute shows a notice for both null and
			// empty responses.
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty string is treated the same as a failed request.
			if(result == null || "".equals(result)){
				Toast.makeText(getActivity(), "天气获取失败！", Toast.LENGTH_SHORT).show();
				return ;
			}
			try {
				// Any JSONException thrown from here on skips all later view updates, but views
				// already set keep their new text.
				JSONObject json=new JSONObject(result);
				//时间
				JSONObject fJson = json.getJSONObject("f");
				// f0 is read by character position: 0–3 year, 4–5 month, 6–7 day, 8–9 hour, and
				// the rest as minutes, so it needs at least 10 characters.
				String timeStr = fJson.getString("f0");
				String year = timeStr.substring(0, 4) +"年";
				String month = timeStr.substring(4, 6) +"月";
				String day = timeStr.substring(6, 8) +"日 ";
				String hour = timeStr.substring(8, 10) +":";
				// Everything after the hour is taken as minutes; a tail of "30" after hour "18"
				// displays as "18:30".
				String minute = timeStr.substring(10, timeStr.length());
				time.setText("发布时间："+year+month+day+hour+minute);
				JSONArray f1Array = fJson.getJSONArray("f1");
				// f1 needs at least three entries, because indexes 0, 1 and 2 are read; a shorter
				// array throws JSONException.
				JSONObject today = f1Array.getJSONObject(0);
				t_date.setText("今天");
				// An issue hour below 18 reads the fa/fc/fe/fg fields with day icons; 18 or later
				// reads fb/fd/ff/fh with night icons.
				if(Integer.parseInt(timeStr.substring(8, 10)) < 18){
					t_icon.setImageResource(getDayIcon(today.getInt("fa")));
					t_label.setText(getLabel(today.getInt("fa")));
					t_temp.setText(today.getString("fc")+"℃");
					t_wind.setText(getWind(today.getInt("fe")));
					t_num.setText(getPower(today.getInt("fg")));
				}else{//晚上
					t_icon.setImageResource(getNightIcon(today.getInt("fb")));
					t_label.setText(getLabel(today.getInt("fb")));
					t_temp.setText(today.getString("fd")+"℃");
					t_wind.setText(getWind(today.getInt("ff")));
					t_num.setText(getPower(today.getInt("fh")));
				}
				JSONObject tomorrow = f1Array.getJSONObject(1);
				// Weekday labels come from the device clock, not from f0: now plus one day here
				// and plus two days below.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				// getShortWeekdays is indexed by DAY_OF_WEEK (1 = Sunday to 7 = Saturday), in the
				// default locale.
				m_date.setText(new DateFormatSymbols().getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
				// The same hour test as for today, so all three days show either day or night data
				// together.
				if(Integer.parseInt(timeStr.substring(8, 10)) < 18){
					m_icon.setImageResource(getDayIcon(tomorrow.getInt("fa")));
					m_label.setText(getLabel(tomorrow.getInt("fa")));
					m_temp.setText(tomorrow.getString("fc")+"℃");
					m_wind.setText(getWind(tomorrow.getInt("fe")));
					m_num.setText(getPower(tomorrow.getInt("fg")));
				}else{//晚上
					m_icon.setImageResource(getNightIcon(tomorrow.getInt("fb")));
					m_label.setText(getLabel(tomorrow.getInt("fb")));
					m_temp.setText(tomorrow.getString("fd")+"℃");
					m_wind.setText(getWind(tomorrow.getInt("ff")));
					m_num.setText(getPower(tomorrow.getInt("fh")));
				}
				JSONObject after = f1Array.getJSONObject(2);
				// Adds to the already advanced calendar, giving two days after now.
				cal.add(Calendar.DATE, 1);
				a_date.setText(new DateFormatSymbols().getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
				if(Integer.parseInt(timeStr.substring(8, 10)) < 18){
					a_icon.setImageResource(getDayIcon(after.getInt("fa")));
					a_label.setText(getLabel(after.getInt("fa")));
					a_temp.setText(after.getString("fc")+"℃");
					a_wind.setText(getWind(after.getInt("fe")));
					a_num.setText(getPower(after.getInt("fg")));
				}else{//晚上
					a_icon.setImageResource(getNightIcon(after.getInt("fb")));
					a_label.setText(getLabel(after.getInt("fb")));
					a_temp.setText(after.getString("fd")+"℃");
					a_wind.setText(getWind(after.getInt("ff")));
					a_num.setText(getPower(after.getInt("fh")));
				}
				//生活指数
				JSONArray iArray=json.getJSONArray("i");
				Map<String, String> map=new HashMap<String, String>();
				for (int i = 0; i < iArray.length(); i++) {
					JSONObject object=iArray.getJSONObject(i);
					String key=object.getString("i1");
					String value="    "+object.getString("i4")+"！"+object.getString("i5");
					// A repeated i1 key keeps the last entry's text.
					map.put(key, value);
				}
				// A key missing from the array gives null from the map, which is passed straight
				// to setText.
				cl.setText(map.get("cl"));
				co.setText(map.get("co"));
				ct.setText(map.get("ct"));
			} catch (JSONException e) {
				// Only JSON errors are caught here; other runtime exceptions from substring or
				// parseInt are not caught by this block.
				Log.i(Constant.LOG_FLAG, "Json天气解析出错！"+e.getMessage());
			}
		}
		
	}
	
	//时段的天气描述
		public String getLabel(int label){
			// Turns a weather code into Chinese text: codes 0–31 and 53 have their own wording,
			// and every other code becomes "无". Both the label and the icon for a day use the same
			// code.
			String backW = null;
			switch (label) {
			case 0:
				backW = "晴";
				break;
			case 1:
				backW = "多云";
				break;
			case 2:
				backW = "阴";
				break;
			case 3:
				backW = "阵雨";
				break;
			case 4:
				backW = "雷阵雨";
				break;
			case 5:
				backW = "雷阵雨伴有冰雹";
				break;
			case 6:
				backW = "雨夹雪";
				break;
			case 7:
				backW = "小雨";
				break;
			case 8:
				backW = "中雨";
				break;
			case 9:
				backW = "大雨";
				break;
			case 10:
				backW = "暴雨";
				break;
			case 11:
				backW = "大暴雨";
				break;
			case 12:
				backW = "特大暴雨";
				break;
			case 13:
				backW = "阵雪";
				break;
			case 14:
				backW = "小雪";
				break;
			case 15:
				backW = "中雪";
				break;
			case 16:
				backW = "大雪";
				break;
			case 17:
				backW = "暴雪";
				break;
			case 18:
				backW = "雾";
				break;
			case 19:
				backW = "冻雨";
				break;
			case 20:
				backW = "沙尘暴";
				break;
			case 21:
				backW = "小到中雨";
				break;
			case 22:
				backW = "中到大雨";
				break;
			case 23:
				backW = "大到暴雨";
				break;
			case 24:
				backW = "暴雨到大暴雨";
				break;
			case 25:
				backW = "大暴雨到特大暴雨";
				break;
			case 26:
				backW = "小到中雪";
				break;
			case 27:
				backW = "中到大雪";
				break;
			case 28:
				backW = "大到暴雪";
				break;
			case 29:
				backW = "浮尘";
				break;
			case 30:
				backW = "扬沙";
				break;
			case 31:
				backW = "强沙尘暴";
				break;
			case 53:
				backW = "霾";
				break;
			default:
				backW = "无";
				break;
			}
			return backW;
		}
	//白天的天气变化
			public int getDayIcon(int icon){
				// Maps the same code set as getLabel to day drawables d_00 to d_31; code 53 goes
				// to d_32, and any other code to d_33.
				int iconResourceId = 0;
				switch (icon) {
				case 0:
					iconResourceId = R.drawable.d_00;
					break;
				case 1:
					iconResourceId = R.drawable.d_01;
					break;
				case 2:
					iconResourceId = R.drawable.d_02;
					break;
				case 3:
					iconResourceId = R.drawable.d_03;
					break;
				case 4:
					iconResourceId = R.drawable.d_04;
					break;
				case 5:
					iconResourceId = R.drawable.d_05;
					break;
				case 6:
					iconResourceId = R.drawable.d_06;
					break;
				case 7:
					iconResourceId = R.drawable.d_07;
					break;
				case 8:
					iconResourceId = R.drawable.d_08;
					break;
				case 9:
					iconResourceId = R.drawable.d_09;
					break;
				case 10:
					iconResourceId = R.drawable.d_10;
					break;
				case 11:
					iconResourceId = R.drawable.d_11;
					break;
				case 12:
					iconResourceId = R.drawable.d_12;
					break;
				case 13:
					iconResourceId = R.drawable.d_13;
					break;
				case 14:
					iconResourceId = R.drawable.d_14;
					break;
				case 15:
					iconResourceId = R.drawable.d_15;
					break;
				case 16:
					iconResourceId = R.drawable.d_16;
					break;
				case 17:
					iconResourceId = R.drawable.d_17;
					break;
				case 18:
					iconResourceId = R.drawable.d_18;
					break;
				case 19:
					iconResourceId = R.drawable.d_19;
					break;
				case 20:
					iconResourceId = R.drawable.d_20;
					break;
				case 21:
					iconResourceId = R.drawable.d_21;
					break;
				case 22:
					iconResourceId = R.drawable.d_22;
					break;
				case 23:
					iconResourceId = R.drawable.d_23;
					break;
				case 24:
					iconResourceId = R.drawable.d_24;
					break;
				case 25:
					iconResourceId = R.drawable.d_25;
					break;
				case 26:
					iconResourceId = R.drawable.d_26;
					break;
				case 27:
					iconResourceId = R.drawable.d_27;
					break;
				case 28:
					iconResourceId = R.drawable.d_28;
					break;
				case 29:
					iconResourceId = R.drawable.d_29;
					break;
				case 30:
					iconResourceId = R.drawable.d_30;
					break;
				case 31:
					iconResourceId = R.drawable.d_31;
					break;
				case 53:
					iconResourceId = R.drawable.d_32;
					break;
				default:
					iconResourceId = R.drawable.d_33;
					break;
				}
				return iconResourceId;
			}
			//晚上的天气变化
			public int getNightIcon(int icon){
				// Night counterpart of getDayIcon using n_ drawables; code 53 maps to n_53, and an
				// unlisted code returns d_33.
				int iconResourceId = 0;
				switch (icon) {
				case 0:
					iconResourceId = R.drawable.n_00;
					break;
				case 1:
					iconResourceId = R.drawable.n_01;
					break;
				case 2:
					iconResourceId = R.drawable.n_02;
					break;
				case 3:
					iconResourceId = R.drawable.n_03;
					break;
				case 4:
					iconResourceId = R.drawable.n_04;
					break;
				case 5:
					iconResourceId = R.drawable.n_05;
					break;
				case 6:
					iconResourceId = R.drawable.n_06;
					break;
				case 7:
					iconResourceId = R.drawable.n_07;
					break;
				case 8:
					iconResourceId = R.drawable.n_08;
					break;
				case 9:
					iconResourceId = R.drawable.n_09;
					break;
				case 10:
					iconResourceId = R.drawable.n_10;
					break;
				case 11:
					iconResourceId = R.drawable.n_11;
					break;
				case 12:
					iconResourceId = R.drawable.n_12;
					break;
				case 13:
					iconResourceId = R.drawable.n_13;
					break;
				case 14:
					iconResourceId = R.drawable.n_14;
					break;
				case 15:
					iconResourceId = R.drawable.n_15;
					break;
				case 16:
					iconResourceId = R.drawable.n_16;
					break;
				case 17:
					iconResourceId = R.drawable.n_17;
					break;
				case 18:
					iconResourceId = R.drawable.n_18;
					break;
				case 19:
					iconResourceId = R.drawable.n_19;
					break;
				case 20:
					iconResourceId = R.drawable.n_20;
					break;
				case 21:
					iconResourceId = R.drawable.n_21;
					break;
				case 22:
					iconResourceId = R.drawable.n_22;
					break;
				case 23:
					iconResourceId = R.drawable.n_23;
					break;
				case 24:
					iconResourceId = R.drawable.n_24;
					break;
				case 25:
					iconResourceId = R.drawable.n_25;
					break;
				case 26:
					iconResourceId = R.drawable.n_26;
					break;
				case 27:
					iconResourceId = R.drawable.n_27;
					break;
				case 28:
					iconResourceId = R.drawable.n_28;
					break;
				case 29:
					iconResourceId = R.drawable.n_29;
					break;
				case 30:
					iconResourceId = R.drawable.n_30;
					break;
				case 31:
					iconResourceId = R.drawable.n_31;
					break;
				case 53:
					iconResourceId = R.drawable.n_53;
					break;
				default:
					iconResourceId = R.drawable.d_33;
					break;
				}
				return iconResourceId;
			}
			//风向
			public String getWind(int wind){
				// Turns wind-direction codes 0–9 into text; any other code leaves backW null, and
				// that null is returned.
				String backW = null;
				switch (wind) {
				case 0:
					backW = "无持续风向";
					break;
				case 1:
					backW = "东北风";
					break;
				case 2:
					backW = "东风";
					break;
				case 3:
					backW = "东南风";
					break;
				case 4:
					backW = "南风";
					break;
				case 5:
					backW = "西南风";
					break;
				case 6:
					backW = "西风";
					break;
				case 7:
					backW = "西北风";
					break;
				case 8:
					backW = "北风";
					break;
				case 9:
					backW = "旋转风";
					break;
				default:
					break;
				}
				return backW;
			}
			//风力
			public String getPower(int power){
				// Turns wind-force codes 0–9 into text ranges, for example 2 gives "4-5 级"; an
				// unlisted code returns null.
				String p = null;
				switch (power) {
				case 0:
					p = "微风";
					break;
				case 1:
					p = "3-4 级";
					break;
				case 2:
					p = "4-5 级";
					break;
				case 3:
					p = "5-6 级";
					break;
				case 4:
					p = "6-7 级";
					break;
				case 5:
					p = "7-8 级";
					break;
				case 6:
					p = "8-9 级";
					break;
				case 7:
					p = "9-10 级";
					break;
				case 8:
					p = "10-11 级";
					break;
				case 9:
					p = "11-12 级";
					break;
				default:
					break;
				}
				return p;
			}
}
