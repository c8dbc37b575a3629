/*
 * IC card menu that decides from the saved card number whether its first button verifies a card or
 * logs it out. It then routes each button click to a verification screen, a record screen or a
 * numbered web page. The card number is read from preferences each time the view is built and kept
 * in ic_card, which the click handler checks. Logging out clears that field and the saved card
 * data before it shows the verification screen.
 */
package com.cymeto.lygj.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.Tool;

public class IcCenterFragment extends BackHandledFragment implements View.OnClickListener {

    public static IcCenterFragment newInstance() {
        IcCenterFragment fragment = new IcCenterFragment();
        return fragment;
    }

    public JHGJActivity activity;
    public JHApplication application;
    public Button verify, record, intro, open, bike;
    public String ic_card;
    public SharedPreferences preferences;

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts fail with ClassCastException unless the fragment is hosted in JHGJActivity
        // and the application is JHApplication.
        application = (JHApplication) getActivity().getApplicationContext();
        activity = (JHGJActivity) getActivity();
        preferences = application.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ic, container, false);

        // A null default means no saved card, and the button then shows the verify label and icon.
        ic_card = preferences.getString(Constant.IC_CARD, null);
        verify = (Button) view.findViewById(R.id.fi_bt_verify);
        if (ic_card == null) {//判断IC卡号是否为空，为空则为未激活
            Drawable verify_icon = getResources().getDrawable(R.drawable.verify);
            // setCompoundDrawables draws using the drawable's own bounds, so the icon would not
            // appear without setting them here.
            verify_icon.setBounds(0, 0, verify_icon.getMinimumWidth(), verify_icon.getMinimumHeight());
            verify.setCompoundDrawables(null, verify_icon, null, null);
            verify.setText("验证");
        } else {
            Drawable logout_icon = getResources().getDrawable(R.drawable.logout);
            logout_icon.setBounds(0, 0, logout_icon.getMinimumWidth(), logout_icon.getMinimumHeight());
            verify.setCompoundDrawables(null, logout_icon, null, null);
            verify.setText("注销");
        }
        verify.setOnClickListener(this);

        record = (Button) view.findViewById(R.id.fi_bt_record);
        record.setOnClickListener(this);

        intro = (Button) view.findViewById(R.id.fi_bt_intro);
        intro.setOnClickListener(this);

        open = (Button) view.findViewById(R.id.fi_bt_open);
        open.setOnClickListener(this);

        bike = (Button) view.findViewById(R.id.fi_bt_bike);
        bike.setOnClickListener(this);

        return view;
    }

    /**
     * Passes the page number under Constant.FLAG, and WebViewFragment reads it to pick what to
     * show.
     */
    private void openPage(int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.FLAG, flag);
        Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                WebViewFragment.class, Constant.FRAGMENT_WEBVIEW, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fi_bt_verify:
                if (ic_card == null) {
                    Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                        VerifyFragment.class,
                        Constant.FRAGMENT_VERIFY,
                        null
                    );
                }else {
                    // Putting null removes each key from SharedPreferences, and commit writes the
                    // change at once. The button's label and icon are not changed here, because
                    // they are set only in onCreateView.
                    ic_card = null;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Constant.IC_CARD,null);
                    editor.putString(Constant.ID_CARD,null);
                    editor.putString(Constant.BALANCE_MONEY, null);
                    editor.putString(Constant.BALANCE_LAST, null);
                    editor.commit();

                    Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                            VerifyFragment.class,
                            Constant.FRAGMENT_VERIFY,
                            null
                    );
                }
                break;
            case R.id.fi_bt_record:
                // Viewing records needs a verified card, so without one the user gets a toast and
                // is sent to verification instead.
                if (ic_card == null) {
                    Toast.makeText(application.getBaseContext(), "请先验证IC卡！", Toast.LENGTH_SHORT).show();
                    Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                            VerifyFragment.class,
                            Constant.FRAGMENT_VERIFY,
                            null
                    );
                }else {
                    Tool.turnToFragment(getActivity().getSupportFragmentManager(),
                            RecordFragment.class,
                            Constant.FRAGMENT_RECORD,
                            null
                    );
                }
                break;
            // The intro, open and bike buttons open WebViewFragment pages 5, 6 and 7.
            case R.id.fi_bt_intro:
                openPage(5);
                break;
            case R.id.fi_bt_open:
                openPage(6);
                break;
            case R.id.fi_bt_bike:
                openPage(7);
                break;
            default:
                // Any other clicked view that uses this listener posts a "stay tuned" notice
                // through the application's message handler.
                Message msg = application.msgHandler.obtainMessage();
                msg.obj = "敬请期待";
                application.msgHandler.sendMessage(msg);
                break;
        }
    }
}
