/*
 * Main activity that hosts fragments in aj_content, starting with the homepage. onCreate compares
 * the installed versionName with the ServiceADD version and, on a mismatch, sends a message whose
 * handler shows an upgrade dialog; choosing update starts DownloadAppService, which onDestroy
 * stops. Homepage buttons route through Tool.turnToFragment, passing a flag bundle to
 * WebViewFragment. Back presses go first to whichever BackHandledFragment last registered through
 * setSelectedFragment.
 */
package com.cymeto.lygj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cymeto.lygj.fragment.BackHandledFragment;
import com.cymeto.lygj.fragment.HomepageFragment;
import com.cymeto.lygj.fragment.WeatherFragment;
import com.cymeto.lygj.fragment.WebViewFragment;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.DownloadAppService;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.bean.ServiceADD;

public class JHGJActivity extends FragmentActivity implements
        BackHandledFragment.BackHandledInterface {

    private JHApplication application;
    private FragmentManager fragmentManager;
    private long exitTime;
    private ServiceADD serviceADD;
    private BackHandledFragment mBackHandledFragment;

    /**
     * The message content is ignored, so any message shows the dialog. Because it is sent from
     * onCreate, the dialog appears only after onCreate has returned.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder alert = new AlertDialog.Builder(JHGJActivity.this);
            alert.setTitle("软件升级")
                    .setMessage( "发现新版本,建议立即更新使用！")//设置显示的内容
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {//添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(JHGJActivity.this, DownloadAppService.class);
                            startService(intent);//下载
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhgj);
        application = (JHApplication) getApplication();
        serviceADD = application.getServiceADD();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.aj_content, HomepageFragment.newInstance());
        // The homepage transaction is put on the back stack too, so it counts as an entry just
        // like the fragments pushed later.
        transaction.addToBackStack(Constant.FRAGMENT_HOMEPAGE);
        transaction.commit();
        try{
            // If the package lookup throws, the catch only logs, and the version check is skipped.
            String localVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            // Any mismatch, including a null server version, offers the upgrade dialog.
            if(!localVersion.equals(serviceADD.getVersion())) {//判断当前安装程序的版本与serviceADD中的版本信息，不一致则更新
                // The message "what" value is never read by the handler.
                handler.sendEmptyMessage(0);
            }
        }catch (PackageManager.NameNotFoundException e) {
            Log.i(Constant.LOG_FLAG, "获取版本失败！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the download service if it is still running when the activity is destroyed.
        stopService(new Intent(JHGJActivity.this, DownloadAppService.class));
    }

    /**
     * The homepage buttons open their web pages or the weather; any other view gets the "coming
     * soon" toast.
     */
    public void onClickHomepage(View view){
        // A flag of 0 means no web page was chosen. Values 1 to 4 are put under Constant.FLAG so
        // WebViewFragment can tell the four buttons apart.
        int flag = 0;
        switch (view.getId()) {
            case R.id.fh_ib_weiguanwang:
                flag = 1;
                break;
            case R.id.fh_ib_weizhang:
                flag = 2;
                break;
            case R.id.fh_ib_train:
                flag = 3;
                break;
            case R.id.fh_ib_zixingche:
                flag = 4;
                break;
            case R.id.fh_ib_weather:
                // The weather page takes no bundle and returns early, so it never reaches the flag
                // check.
                Tool.turnToFragment(fragmentManager, WeatherFragment.class, Constant.FRAGMENT_WEATHER, null);
                return;
        }
        if (flag > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constant.FLAG, flag);
            Tool.turnToFragment(fragmentManager, WebViewFragment.class, Constant.FRAGMENT_WEBVIEW, bundle);
            return;
        }
        // Any unlisted view ends here, and the application handler shows "敬请期待……".
        Message msg = application.msgHandler.obtainMessage();
        msg.obj = "敬请期待";
        application.msgHandler.sendMessage(msg);
    }

    /**
     * 返回事件
     * @param view
     */
    public void onClickBack(View view){
        // Removes the top back stack entry. This is the same stack onCreate put the homepage on.
        fragmentManager.popBackStack();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Only the last registered fragment is kept. The reference stays until another call
        // replaces it.
        this.mBackHandledFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The two-press exit applies only when a registered fragment returns true. Otherwise the
        // default back handling runs.
        if(mBackHandledFragment != null && mBackHandledFragment.onBackPressed()){
            // exitTime starts at 0, so the first press always toasts. For example, a press at t
            // sets exitTime to t; a press at t+1500 exits, while a press at t+2500 toasts again
            // and resets the timer.
            if(System.currentTimeMillis() - exitTime > 2000){
                Toast.makeText(application, "再按一次退出程序……", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // After finish, the process is terminated outright.
                System.exit(0);
            }
        } else {
            super.onBackPressed();
        }
    }
}
