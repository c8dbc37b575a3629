/*
 * Bottom menu that switches the main content: the home button pops the back stack down to the home
 * entry, while search and IC centre open their pages through Tool.turnToFragment under fixed tags.
 */
package com.cymeto.lygj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymeto.lygj.R;
import com.cymeto.lygj.utils.Constant;
import com.cymeto.lygj.utils.Tool;

/**
 * 底部菜单：首页、查询、IC卡中心。
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		view.findViewById(R.id.fm_rb_homepage).setOnClickListener(this);
		view.findViewById(R.id.fm_rb_search).setOnClickListener(this);
		view.findViewById(R.id.fm_rb_ic).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fm_rb_homepage:
			// Flag 0 keeps the named home entry itself on top and pops only the entries above it.
			getFragmentManager().popBackStack(Constant.FRAGMENT_HOMEPAGE, 0);
			break;
		case R.id.fm_rb_search:
			Tool.turnToFragment(getFragmentManager(), SearchFragment.class, Constant.FRAGMENT_SEARCH, null);
			break;
		case R.id.fm_rb_ic:
			Tool.turnToFragment(getFragmentManager(), IcCenterFragment.class, Constant.FRAGMENT_IC, null);
			break;
		}
	}
}
