/*
 * Base for pages that answer the back key; on each start a page hands itself to its host activity,
 * so the activity can ask that page what back should do.
 */
package com.cymeto.lygj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 处理返回键的Fragment：显示时把自己交给宿主Activity，由Activity在返回键时询问onBackPressed。
 */
public abstract class BackHandledFragment extends Fragment {

	protected BackHandledInterface mBackHandledInterface;

	/**
	 * @return true 表示处于顶层页面（返回键走再按一次退出），false 表示返回上一页
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement BackHandledInterface.
		mBackHandledInterface = (BackHandledInterface) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		mBackHandledInterface.setSelectedFragment(this);
	}

	public interface BackHandledInterface {
		void setSelectedFragment(BackHandledFragment selectedFragment);
	}
}
