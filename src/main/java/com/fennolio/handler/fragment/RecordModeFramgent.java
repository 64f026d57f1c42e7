/*
 * Hosts three record pages (week, month and year) as child fragments stacked in one frame, and
 * switches between them by hiding the current page and showing the chosen one when one of three
 * tab views is clicked. onActivityCreated gets the child fragment manager, adds the pages hidden
 * or takes up the restored ones, wires the tabs, then clicks the remembered tab so that one page
 * is shown and its tab is marked selected. The selected tab index and the position value handed to
 * each page's constructor are saved in the state bundle and read back in onCreate.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.android.ijumpapp.R;
import com.umeng.analytics.MobclickAgent;

public class RecordModeFramgent extends FragmentBase implements View.OnClickListener{
	/**
	 * The page now shown. It is null until the first tab click, so that click's replaceFragment
	 * has nothing to hide.
	 */
	private Fragment mCurFragment;
	private RecordWeekFragment recordWeekFragment;
	private RecordMonthFragment recordMonthFragment;
	private RecordYearFragment recordYearFragment;
	private View[] mTabs;
	/**
	 * Index of the tab just clicked, set in onClick before it is copied into mCurTabIndex.
	 */
	private int mIndex;
	private FragmentManager cfm;
	/**
	 * Selected tab, where 0 is week, 1 is month and 2 is year; it also indexes mTabs, and its
	 * default of 0 makes a fresh page open on week.
	 */
	private int mCurTabIndex;
	/**
	 * Passed unchanged to the constructor of each of the three pages.
	 */
	private int position;
	
	@SuppressLint("ValidFragment")
	public RecordModeFramgent(int position) {
		this.position = position;
	}
	
	/**
	 * Leaves position at 0; onCreate replaces it with the saved value after recreation.
	 */
	public RecordModeFramgent() {
		super();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurTabIndex = savedInstanceState.getInt("mCurTabIndex", mCurTabIndex);
			position = savedInstanceState.getInt("position", position);
		} 
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecordModeFragment"); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecordModeFragment"); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record_mode, container, false);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before the super call so the index and position are restored in onCreate after
		// recreation.
		outState.putInt("mCurTabIndex", mCurTabIndex); 
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cfm = getChildFragmentManager();
		// Must run before the tab click below, because onClick reads the three page fields that
		// this sets.
		displayDefaultFragment();
		mTabs = new View[3];
		mTabs[0] = findViewById(R.id.btn_record_week);
		mTabs[1] = findViewById(R.id.btn_record_month);
		mTabs[2] = findViewById(R.id.btn_record_year);
		mTabs[0].setOnClickListener(this);
		mTabs[1].setOnClickListener(this);
		mTabs[2].setOnClickListener(this);
		// Goes through onClick, which shows the remembered tab's page and selects that tab; it
		// must come after the listeners are set.
		mTabs[mCurTabIndex].performClick();
	}

	private void displayDefaultFragment(){
		// After recreation the restored pages are taken up again instead of adding three more.
		recordWeekFragment = (RecordWeekFragment) cfm.findFragmentByTag("week");
		if (recordWeekFragment != null) {
			recordMonthFragment = (RecordMonthFragment) cfm.findFragmentByTag("month");
			recordYearFragment = (RecordYearFragment) cfm.findFragmentByTag("year");
			// Their hidden state is not restored, so they are hidden again as fresh pages are.
			cfm.beginTransaction().hide(recordWeekFragment).hide(recordMonthFragment)
					.hide(recordYearFragment).commit();
			return;
		}
		FragmentTransaction ft = cfm.beginTransaction();
		recordWeekFragment = new RecordWeekFragment(position);
		recordMonthFragment = new RecordMonthFragment(position);
		recordYearFragment = new RecordYearFragment(position);
		// All three share one container and are told apart by these tags, which
		// displayDefaultFragment looks up after recreation.
		ft.add(R.id.layout_record_frame, recordWeekFragment, "week");
		ft.add(R.id.layout_record_frame, recordMonthFragment, "month");
		ft.add(R.id.layout_record_frame, recordYearFragment, "year");
		ft.hide(recordWeekFragment);
		ft.hide(recordMonthFragment);
		ft.hide(recordYearFragment);
		ft.commit();
	}

	/**
	 * Hides the old page and shows the new one in a single transaction, then records the new page
	 * as current so the next call hides it.
	 */
	private void replaceFragment(Fragment oldFragment,Fragment newFragment){
		FragmentTransaction ft = cfm.beginTransaction();
		if (oldFragment != null) {
			ft.hide(oldFragment);
		}
		ft.show(newFragment);
		ft.commit();
		mCurFragment = newFragment;
	}
	
	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		switch (v.getId()) {
		case R.id.btn_record_week:
			fragment = recordWeekFragment;
			mIndex = 0;
			break;
		case R.id.btn_record_month:
			fragment = recordMonthFragment;
			mIndex = 1;
			break;
		case R.id.btn_record_year:
			fragment = recordYearFragment;
			mIndex = 2;
			break;
		default:
			break;
		}
		replaceFragment(mCurFragment, fragment);
		// On the first click from onActivityCreated both indices are equal, so the tab is
		// deselected and then selected again, ending selected.
		mTabs[mCurTabIndex].setSelected(false);  
		mTabs[mIndex].setSelected(true);   
		mCurTabIndex = mIndex; 
	}
}
