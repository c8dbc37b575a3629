/*
 * Static helpers that share no state: connectivity checks, a popup shown over an anchor's window,
 * a bracket substitution for display text, and fragment navigation into R.id.aj_content.
 * turnToFragment reuses a fragment found by its tag or creates a new one, merges the caller's
 * arguments, and commits a replace that it adds to the back stack.
 */
package com.cymeto.lygj.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cymeto.lygj.R;

public class Tool {
	//WIFI网络
	public static final int WIFI=1;
	//移动网络
	public static final int MOBILE=2;

	/**
	 * A network that is still connecting counts as connected.
	 */
	public static boolean isNetworkConnected(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ni = cm.getActiveNetworkInfo();  
        return ni != null && ni.isConnectedOrConnecting();  
    }  
  
    /**
     * Returns 0 when there is no active network, and also for active types other than mobile and
     * Wi-Fi.
     */
    public static int getNetworkType(Context context) {  
        // 0表示无网络
        int netType = 0;  
        ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
        if (networkInfo != null) {  
            int nType = networkInfo.getType();  
            if (nType == ConnectivityManager.TYPE_MOBILE) {  
                netType = MOBILE;  
            } else if (nType == ConnectivityManager.TYPE_WIFI) {  
                netType = WIFI;  
            }  
        }  
        return netType;  
    }
    
    /**
     * The popup takes the anchor's width and height but is centred in the anchor's window, not
     * placed over the anchor itself. It takes no focus, and the background drawable lets touches
     * outside it dismiss it.
     */
    public static PopupWindow showCache(View popView,View anchor){  
        PopupWindow cacheWindow =  
              new PopupWindow(popView, anchor.getWidth(),  
                anchor.getHeight(), false);  
        cacheWindow.setFocusable(false);  
        cacheWindow.setBackgroundDrawable(new BitmapDrawable());  
        cacheWindow.setOutsideTouchable(true);   
        cacheWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);  
        return cacheWindow;  
    }
    
    public static void closeCache(PopupWindow popupWindow){  
        popupWindow.dismiss();  
    }
    
    /**
     * Maps ASCII and full-width brackets to the vertical forms ︵ and ︶, so K1(A) becomes K1︵A︶; a
     * null arg throws NullPointerException.
     */
    public static String replace(String arg){
    	if(arg.contains("(")){
			arg = arg.replace('(', '︵');
		}
		if(arg.contains("（")){
			arg = arg.replace('（', '︵');
		}
		if(arg.contains(")")){
			arg = arg.replace(')', '︶');
		}
		if(arg.contains("）")){
			arg = arg.replace('）', '︶');
		}
    	return arg;
    }

    /** 
     * 用fragment管理器跳转到另一个fragment 
     * @param fm Fragment管理器对象 
     * @param fragmentClass 要转向的Fragment类 
     * @param tag 该Fragment的标识 
     * @param args 附加参数[可选] 
     */  
    public static void turnToFragment(FragmentManager fm,  
            Class<? extends Fragment> fragmentClass, String tag, Bundle args)  
    {  
        //先从当前栈查找maintag为该标识的Fragment是否存在  
        Fragment fragment = fm.findFragmentByTag(tag);  
        boolean isFragmentExist = true;  
        if (fragment == null)  
        {  
            isFragmentExist = false;  
            try// 创建该Class的一个新对象  
            {  
                // The class needs a public no-argument constructor; if creation fails, the error
                // is logged and no navigation happens.
                fragment = fragmentClass.newInstance();  
                fragment.setArguments(new Bundle());  
            } catch (InstantiationException e)  
            {  
                String log = fragmentClass.getCanonicalName() + " " + e.getMessage();  
                Log.i(Constant.LOG_FLAG, log);  
                return;  
            } catch (IllegalAccessException e)  
            {  
                String log = fragmentClass.getCanonicalName() + " " + e.getMessage();  
                Log.i(Constant.LOG_FLAG, log);  
                return;  
            }  
        }  
  
        // Caller values are merged over the existing arguments, so a reused fragment keeps keys
        // that args lacks and takes the new values for keys it shares.
        if (args != null && !args.isEmpty())  
        {  
        	fragment.getArguments().putAll(args);  
        }  
  
        // A fragment that is already added still gets the merged arguments, but no transaction
        // runs and the back stack is unchanged.
        if (!fragment.isAdded())  
        {  
            FragmentTransaction ft = fm.beginTransaction();  
            if (isFragmentExist)  
            {  
                ft.replace(R.id.aj_content, fragment);  
            } else  
            {  
                ft.replace(R.id.aj_content, fragment, tag);  
            }  
            ft.addToBackStack(tag);  
            // Unlike commit, this does not throw after the activity has saved its state, but the
            // transaction can then be lost when the activity is restored.
            ft.commitAllowingStateLoss();//解決commit異常
        }  
    }
}
