/*
 * Shows one of seven fixed web pages in a WebView under a title label, choosing the page from an
 * int argument that onCreate reads before onCreateView uses it. A WebViewClient swaps a progress
 * bar and the WebView while pages load, reports load errors in a toast, steps back in history
 * after an error, and cancels loads that hit certificate errors. The argument key has the same
 * value as Constant.FLAG, and Tool.turnToFragment can deliver the int by merging a caller's Bundle
 * into the fragment's arguments.
 */
package com.cymeto.lygj.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeto.lygj.JHApplication;
import com.cymeto.lygj.R;

public class WebViewFragment extends BackHandledFragment {
	private static final String ARG_PARAM = "flag";

	/**
	 * Stays 0 when no arguments are set, as with newInstance(). A value of 0, or any value outside
	 * 1 to 7, matches no case, so no URL is loaded and the label keeps its layout text.
	 */
	private int show_flag;

	private TextView label;
	private WebView webView;
	private ProgressBar progressBar;

	private JHApplication application;

	public static WebViewFragment newInstance() {
		WebViewFragment fragment = new WebViewFragment();
		return fragment;
	}

	public WebViewFragment() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host activity's Application to be a JHApplication; it is kept so
		// onReceivedError can use it as the toast context.
		application = (JHApplication) getActivity().getApplication();
		if (getArguments() != null) {
			show_flag = getArguments().getInt(ARG_PARAM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view, container,
				false);
		label = (TextView) view.findViewById(R.id.fwv_tv_label);
		webView = (WebView) view.findViewById(R.id.fwv_wb_webView);
		webView.requestFocus();
		progressBar = (ProgressBar) view.findViewById(R.id.fresh);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		switch (show_flag) {
		case 1:
			label.setText("微官网");
			webView.loadUrl("http://m.citybus.example/");
			break;
		case 2:
			label.setText("机动车违章查询");
			webView.loadUrl("http://bsdt.jhga.gov.cn/egov/wechat/jdcwfcx.jsp");
			break;
		case 3:
			label.setText("出行车票");
			webView.loadUrl("http://m.ctrip.com/webapp/train");
			break;
		case 4:
			label.setText("公共自行车");
			webView.loadUrl("http://bike.example:8888/CourseCommunity/station.action?type=7&stationCode=3307020000000142");
			break;
		case 5:
			label.setText("公交IC卡介绍");
			webView.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNTA5Mjk0OA==&mid=449072122&idx=3&sn=8357351ac33b4a2cbf2e07e0902215a5#wechat_redirect");
			break;
		case 6:
			label.setText("开卡、补卡服务介绍");
			webView.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNTA5Mjk0OA==&mid=449072122&idx=2&sn=7de8b4c91f1599b1250fd83ef47abfc4#wechat_redirect");
			break;
		case 7:
			label.setText("IC卡公共自行车服务指南");
			webView.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNTA5Mjk0OA==&mid=449072122&idx=4&sn=a53c223440f58cb25fe93c06b8f3a33f#wechat_redirect");
			break;
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The application context is used here rather than the fragment's activity.
				Toast toast = Toast.makeText(application, "Oh no! "
						+ description, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

				try {
					webView.stopLoading();
				} catch (Exception e) {

				}

				try {
					webView.clearView();
				} catch (Exception e) {

				}

				// After a failed load the previous history entry is shown if there is one; on the
				// first page the cleared view stays.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
					// Any certificate error cancels the load rather than proceeding with it.
					handler.cancel() ; 
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the progress bar shows during a load, because the WebView is hidden here
				// and shown again only by onPageFinished.
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView open the link itself; the URL is logged.
				Log.e(getClass().getSimpleName(), "website= " + url);

				return false;
			}
		});
		return view;
	}
}
