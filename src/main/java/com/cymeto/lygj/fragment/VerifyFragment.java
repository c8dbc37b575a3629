/*
 * Lets the user enter two card numbers and verify them against a remote service before moving on
 * to the record screen. onCreate caches the activity, application, service addresses and shared
 * preferences that the background VerifyTask needs later. Pressing verify copies both field texts
 * into fields and starts VerifyTask, which sends a SOAP request off the UI thread and parses the
 * XML reply in onPostExecute. A TRUE result stores both numbers and two balance values in
 * preferences and switches to RecordFragment. A FALSE result shows a toast, and cancel only clears
 * the two fields.
 */
package com.cymeto.lygj.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.JHGJActivity;
import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.KsoapUtil;
import com.cymeto.lygj.utils.Tool;
import com.cymeto.lygj.utils.XmlPull;
import com.cymeto.lygj.utils.bean.ServiceADD;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * 入账功能页
 */
public class VerifyFragment extends BackHandledFragment implements View.OnClickListener{

	/**
	 * Set once in onCreate and read by VerifyTask: serviceADD gives the server string and
	 * web-service address, and preferences receives the verified values.
	 */
	private JHGJActivity activity;
	private JHApplication application;
	private ServiceADD serviceADD;
	private SharedPreferences preferences;
	
	private EditText icCard,idCard;
	private Button verify,cancel;
	private Message errorMsg;
	/**
	 * Copies of the field text taken when verify is clicked; VerifyTask reads these, so a second
	 * click overwrites them even if an earlier task is still running.
	 */
	private String ic_card,id_card;
	
	/**
	 * 构造函数
	 */
	public static VerifyFragment newInstance(){
		VerifyFragment fragment = new VerifyFragment();
		return fragment;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a JHGJActivity and its application context a JHApplication, otherwise
		// these casts throw ClassCastException.
		activity = (JHGJActivity)getActivity();
		application = (JHApplication)activity.getApplicationContext();
		serviceADD = application.getServiceADD();
		preferences = application.getPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify, container, false);
		icCard = (EditText) view.findViewById(R.id.fv_et_iccard);
		idCard = (EditText) view.findViewById(R.id.fv_et_idcard);
		verify = (Button) view.findViewById(R.id.fv_bt_veriy);
		cancel = (Button) view.findViewById(R.id.fv_bt_cancel);
		verify.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fv_bt_veriy:
			// Reads both numbers and checks them with the service in VerifyTask.
			ic_card = icCard.getText().toString();
			id_card = idCard.getText().toString();
			new VerifyTask().execute();
			break;
		case R.id.fv_bt_cancel:
			// Cancel only clears the inputs; a VerifyTask that has already started keeps running
			// and can still navigate away.
			icCard.setText("");
			idCard.setText("");
			break;

		default:
			break;
		}
	}
	/**
	 * 卡入账验证
	 */
	class VerifyTask extends AsyncTask<String, Integer, String>{

		/**
		 * Written on the background thread and read in onPostExecute; it stays null when the SOAP
		 * call throws.
		 */
		String response;
		
		@Override
		protected String doInBackground(String... params) {
			
			// getIcInfo runs outside the try block, so only exceptions from the ksoap call below
			// are turned into FAILE.
			String xmlMsg = KsoapUtil.getIcInfo(serviceADD.getStrsvr(), ic_card, id_card);
			try {
				response = KsoapUtil.ksoap(activity, serviceADD.getWs(), xmlMsg,Constant.GET_IC_BALANCE,false);
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, Constant.GET_IC_BALANCE+e.getMessage());
				// FAILE makes onPostExecute return without any message to the user; the cause
				// appears only in the log.
				return Constant.FAILE;
			}
			
			return Constant.SUCCESS;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both a failed call and a null reply end here silently, before any parsing.
			if(Constant.FAILE.equals(result) || response == null){
				return ;
			}
			try {
				//解析IC卡信息
				Map<String, String> map = XmlPull.parserBalance(new ByteArrayInputStream(response.getBytes()));
				// Only a RESULT equal to TRUE saves data and navigates; a value that is neither
				// TRUE nor FALSE, or a missing key, does nothing.
				if( Constant.TRUE.equals(map.get(Constant.RESULT)))
				{
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString(Constant.IC_CARD, ic_card);
					edit.putString(Constant.ID_CARD, id_card);
					edit.putString(Constant.BALANCE_MONEY, map.get(Constant.BALANCE_MONEY) );
					edit.putString(Constant.BALANCE_LAST, map.get(Constant.BALANCE_LAST) );
					// commit writes all four values synchronously, so they are stored before the
					// fragment switch below.
					edit.commit();
					// Uses getActivity() instead of the cached activity; if the fragment is
					// detached it returns null, and the resulting exception falls into the catch
					// below and shows the failure toast.
					Tool.turnToFragment(getActivity().getSupportFragmentManager(), RecordFragment.class, Constant.FRAGMENT_RECORD, null);
				}
				if(Constant.FALSE.equals(map.get(Constant.RESULT)))
					Toast.makeText(application, "验证失败！", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.i(Constant.LOG_FLAG, Constant.GET_IC_BALANCE+e.getMessage());
				// Any parse error or runtime exception in this block gets the same toast as an
				// explicit FALSE result.
				Toast.makeText(application, "验证失败！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
