/*
 * Holds app-wide state that activities reach by casting getApplication(): the preferences file
 * opened in onCreate, line and station lists, a ServiceADD, a Transfer, and a handler that toasts
 * message text. JHGJActivity reads the ServiceADD in its own onCreate, which runs after this
 * onCreate.
 */
package com.cymeto.lygj;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.bean.Line;
import com.cymeto.lygj.utils.bean.ServiceADD;
import com.cymeto.lygj.utils.bean.Station;
import com.cymeto.lygj.utils.bean.Transfer;

import java.util.ArrayList;
import java.util.List;

public class JHApplication extends Application {

    private SharedPreferences preferences;
    /**
     * Both lists start empty, so their getters return an empty list and not null until a setter
     * swaps in another list object.
     */
    private List<Line> lines = new ArrayList<>();
    private List<Station> stations = new ArrayList<>();
    private ServiceADD serviceADD;
    /**
     * Stays null until setTransfer is called.
     */
    private Transfer transfer;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Constant.FILE, MODE_PRIVATE);
        // Created here so getServiceADD is non-null before any activity compares its version.
        serviceADD = new ServiceADD();
    }

    public void setServiceADD(ServiceADD serviceADD) {
        this.serviceADD = serviceADD;
    }

    public ServiceADD getServiceADD() {
        return serviceADD;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    public List<Station> getStations() {
        return stations;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    public void setTransfer(Transfer transfer) {
        this.transfer = transfer;
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the Application, the main
     * thread, so any thread can send a message and the toast still shows on the main thread.
     */
    public Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The ellipsis is appended to msg.obj, so a null obj shows as "null……".
            Toast.makeText(getApplicationContext(), msg.obj + "……", Toast.LENGTH_SHORT).show();
        }
    };
}
