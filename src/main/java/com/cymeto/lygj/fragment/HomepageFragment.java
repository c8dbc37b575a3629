/*
 * Top-level home page that only inflates its layout and returns true from onBackPressed, so back
 * here starts the press-again-to-exit behaviour instead of leaving the page.
 */
package com.cymeto.lygj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeto.lygj.R;

/**
 * 首页。按钮由JHGJActivity.onClickHomepage处理。
 */
public class HomepageFragment extends BackHandledFragment {

	public static HomepageFragment newInstance() {
		return new HomepageFragment();
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_homepage, container, false);
	}
}
