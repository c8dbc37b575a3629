/*
 * Startup screen that fetches the service settings over SOAP, then loads all lines and all
 * stations into the shared JHApplication before it opens JHGJActivity. GetServiceTask must finish
 * first, because the line and station tasks build their requests from the serviceADD it parses.
 * The two load tasks each set their own flag and then ping the handler, which moves on only once
 * both flags are set. Failures are reported as text messages posted to the application's
 * msgHandler.
 */
package com.cymeto.lygj;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.KsoapUtil;
import com.cymeto.lygj.utils.XmlPull;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;
import com.cymeto.lygj.utils.bean.Station;

import java.io.ByteArrayInputStream;
import java.util.List;

public class StartActivity extends Activity
{
    private JHApplication application;
    private ServiceADD serviceADD;
    /**
     * Written only in onPostExecute and read only in the handler, so both are touched on the main
     * thread alone. Each flag means its task has finished, not that its data loaded.
     */
    boolean lineIsOK,stationIsOK;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        application = (JHApplication)getApplicationContext();
        // This value is replaced by GetServiceTask's parsed result before either load task starts.
        this.serviceADD = application.getServiceADD();
        new GetServiceTask().execute();
    }

    /**
     * Each load task sends one empty message. The first message finds one flag still false and
     * does nothing, and the second opens the main screen. finish() keeps Back from returning to
     * this screen.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lineIsOK && stationIsOK) {
                Intent intent = new Intent(StartActivity.this, JHGJActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                StartActivity.this.finish();
            }
        }
    };

    //异步处理线路方法
    class HandleLineTask extends AsyncTask<String, Integer, String> {
        private String response;

        @Override
        protected String doInBackground(String... params) {
            try {
                // doInBackground only returns a status tag, so the raw XML is kept in this field
                // for onPostExecute to parse.
                response = KsoapUtil.ksoap(
                        StartActivity.this,
                        serviceADD.getWs(),
                        KsoapUtil.getAllLine(serviceADD.getStrsvr(), serviceADD.getId()),
                        Constant.GET_ALL_LINE, true);
            } catch (Exception ex) {
                Log.i(Constant.LOG_FLAG, Constant.GET_ALL_LINE + "——" + ex.getMessage());
                return Constant.FAILE;
            }
            return Constant.SUCCESS;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Message msg = application.msgHandler.obtainMessage();
            // If the request failed or returned null, nothing is parsed and no notice is posted,
            // but the flag below is still set.
            if (!Constant.FAILE.equals(s) && null != response) {
                try {
                    // getBytes uses the platform default charset to feed the XML parser.
                    ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                    List<Line> lines = XmlPull.parserLine(is);
                    application.setLines(lines);
                } catch (Exception ex) {
                    Log.i(Constant.LOG_FLAG, Constant.GET_ALL_LINE + "——" + ex.getMessage());
                    msg.obj = "线路数据请求出错";
                    application.msgHandler.sendMessage(msg);
                }
            }
            // Set even when parsing failed, so a bad line response cannot stop startup.
            lineIsOK = true;
            handler.sendEmptyMessage(0);
        }
    }

    //异步处理站点方法
    class HandleStationTask extends AsyncTask<String, Integer, String> {
        private String response;

        @Override
        protected String doInBackground(String... params) {
            try {
                response = KsoapUtil.ksoap(
                        StartActivity.this,
                        serviceADD.getWs(),
                        KsoapUtil.getAllStation(serviceADD.getStrsvr(), serviceADD.getId()),
                        Constant.GET_ALL_STATION, true);
            } catch (Exception ex) {
                Log.i(Constant.LOG_FLAG, Constant.GET_ALL_STATION + "——" + ex.getMessage());
                return Constant.FAILE;
            }
            return Constant.SUCCESS;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Message msg = application.msgHandler.obtainMessage();
            // Same flow as the line task, except parsed stations go to the application and this
            // task's flag is set.
            if (!Constant.FAILE.equals(s) && null != response) {
                try {
                    ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                    List<Station> stations = XmlPull.parserStation(is);
                    application.setStations(stations);
                } catch (Exception ex) {
                    Log.i(Constant.LOG_FLAG, Constant.GET_ALL_STATION + "——" + ex.getMessage());
                    msg.obj = "站点数据请求出错";
                    application.msgHandler.sendMessage(msg);
                }
            }
            stationIsOK = true;
            handler.sendEmptyMessage(0);
        }
    }

    private class GetServiceTask extends AsyncTask<String , Integer , String> {

        String response = null;
        @Override
        protected String doInBackground(String... params) {
            try {
                // Uses the fixed service address and no request body, since no settings exist yet.
                response =KsoapUtil.ksoap(
                        StartActivity.this,
                        Constant.SERVICE_WS,
                        null,
                        Constant.GET_SERVICE, true);

            }catch (Exception e) {
                Log.i(Constant.LOG_FLAG, "城市请求出错：" + e.getMessage());
                return Constant.FAILE;
            }
            return Constant.SUCCESS;
        }

        @Override
        protected void onPostExecute(String tag) {
            super.onPostExecute(tag);
            // If this request or its parsing fails, neither load task is started and the notice
            // below is shown.
            if (tag.equals(Constant.SUCCESS) && response != null) {
                try {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
                    // The activity field and the application both receive the parsed settings, so
                    // the load tasks read from the new value.
                    StartActivity.this.serviceADD = XmlPull.parseServiceADD(inputStream);
                    application.setServiceADD(serviceADD);
                    //获取线路和站点数据
                    new HandleLineTask().execute();
                    new HandleStationTask().execute();
                    // Returning here skips the failure notice below.
                    return;
                } catch (Exception e) {
                    Log.i(Constant.LOG_FLAG, "城市请求解析出错：" + e.getMessage());
                }
            }
            // Reached on a failed request, a null response or a parsing exception.
            Message msg = application.msgHandler.obtainMessage();
            msg.obj = "城市请求出错";
            application.msgHandler.sendMessage(msg);

        }
    }
}
