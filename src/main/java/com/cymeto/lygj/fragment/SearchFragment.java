/*
 * Hosts the line, transfer and station search pages in a ViewPager whose pages are fragments of
 * this fragment's child manager. Radio tabs and pages stay in step both ways by index: checking a
 * tab moves the pager, and selecting a page checks the tab at that position. The inflated view is
 * kept in a field, so a later onCreateView returns the same hierarchy and its pages instead of
 * building new ones.
 */
package com.cymeto.lygj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cymeto.lygj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询界面，包含三个子查询页面(路线查询页面、换乘查询页面、站点查询页面)
 */
public class SearchFragment extends BackHandledFragment implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private List<Fragment> fragmentList;
	private FragmentAdapter pageAdapter;
	private FragmentManager fragmentManager;
	private View view;

	/**
	 * 换乘查询子界面
	 */
	private TransferFragment transferFragment;
	private LineFragment lineFragment;
	private StationFragment stationFragment;

	public static SearchFragment newInstance() {
		SearchFragment contentFragment = new SearchFragment();

		return contentFragment;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call builds the view; later calls return the cached one with its pager
		// and pages.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_search, container, false);
			radioGroup = (RadioGroup) view.findViewById(R.id.fs_rg_tab);
			radioGroup.setOnCheckedChangeListener(this);

			fragmentList = new ArrayList<Fragment>();

			transferFragment = TransferFragment.newInstance();
			lineFragment = LineFragment.newInstance();
			stationFragment = StationFragment.newInstance();

			fragmentList.add(lineFragment);
			fragmentList.add(transferFragment);
			fragmentList.add(stationFragment);

			// Pages are added through this fragment's child manager, so they go with the search view.
			fragmentManager = getChildFragmentManager();
			pageAdapter = new FragmentAdapter(fragmentManager);
			viewPager = (ViewPager) view.findViewById(R.id.fs_viewpager);
			// With three pages, a limit of 2 keeps every page attached whichever one is showing.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(pageAdapter);
			viewPager.setCurrentItem(0);

			viewPager.addOnPageChangeListener(new FragmentChangeListener());
		}
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fs_rb_line:
			((RadioButton) (group.getChildAt(0))).setChecked(true);
			// The second argument animates the scroll to the chosen page.
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.fs_rb_transfer:
			((RadioButton) (group.getChildAt(1))).setChecked(true);
			viewPager.setCurrentItem(1, true);
			break;

		case R.id.fs_rb_station:
			((RadioButton) (group.getChildAt(2))).setChecked(true);
			viewPager.setCurrentItem(2, true);
			break;
		default:
			break;
		}
	}

	class FragmentChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}
	}

	class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances made in onCreateView rather than new ones, so each page keeps
			// its fields.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
}
