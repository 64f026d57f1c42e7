/*
 * Hosts a ViewPager with one HomeFragment page per stored user plus a trailing add-user page.
 * setupPager counts the users, restores the saved "index" selection and registers a local
 * broadcast receiver, which onDestroyView unregisters. A "refresh_data" broadcast moves the pager
 * to the saved index; an "ACTION_USERS_NUM_CHANGE" broadcast counts the users again and rebuilds
 * the pages.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;

import java.util.List;

public class MainFragment extends FragmentBase implements ViewPager.OnPageChangeListener {

	private LocalBroadcastManager mLBM;
	private ViewPager mViewPager;
	private MyMainPagerAdapter mPagerAdapter;
	/**
	 * Number of user pages; it stays 1 when no users are stored, and an empty or null list later
	 * leaves the previous value in place.
	 */
	private int pagerNumber = 1;

	private BroadcastReceiver mBroacastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh_data".equals(action)) {
				// The user is read only to be logged.
				User user = AppUtils.getLoginUser(context);
				Log.i("yxl", "mainFragment user= " + user);
				// 刷新数据
				int checkPosition = PreferencesUtils.getInt(getActivity(),
						"index", 0);
				if (mViewPager != null) {
					mViewPager.setCurrentItem(checkPosition);
				}
			} else {
				List<User> users = AppUtils.readUsers(getActivity());
				if (users != null && !users.isEmpty()) {
					pagerNumber = users.size();
				}
				// Since getItemPosition returns POSITION_NONE, this makes the pager rebuild its
				// pages for the new count.
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * setupPager runs here because it needs the inflated view from onCreateView for findViewById.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPager();
	}

	//初始化adapter添加用户页（viewpager）
	private void setupPager() {
		List<User> users = AppUtils.readUsers(getActivity());
		if (users != null && !users.isEmpty()) {
			pagerNumber = users.size();
		}
		int checkPosition = PreferencesUtils.getInt(getActivity(), "index", 0);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(this);
		mPagerAdapter = new MyMainPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// Set after setAdapter so the saved index is applied against the real page count;
		// ViewPager clamps an index past the last page.
		mViewPager.setCurrentItem(checkPosition);

		mLBM = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_USERS_NUM_CHANGE");
		filter.addAction("refresh_data");
		mLBM.registerReceiver(mBroacastReceiver, filter);
	}
	
	class MyMainPagerAdapter extends FragmentPagerAdapter {
		public MyMainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * With pagerNumber 2, positions 0 and 1 give HomeFragment pages and position 2 gives the
		 * add-user page, matching getCount of 3.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Log.i("yxl", "position=" + position);
			if (position == pagerNumber) {
				fragment = new AddUserPageFragment();
			} else {
				fragment = new HomeFragment(position);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return (pagerNumber + 1);
		}

		@Override
		public long getItemId(int position) {
			// The add-user page has its own id, so a cached page is not reused in another role when
			// the user count changes.
			return position == pagerNumber ? -1 : position;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are looked up again after notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
	
	
	/**
	 * Undoes the registration made in setupPager, so the receiver does not touch this view after
	 * it is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLBM.unregisterReceiver(mBroacastReceiver);
	}
}
