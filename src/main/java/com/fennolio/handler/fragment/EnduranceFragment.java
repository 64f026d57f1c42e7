/*
 * Shows three ranking tabs (national, group, family) in a tab host built in code. Every tab gets
 * the same arguments with "speed" false, so each ranking fragment works in its jump-count mode
 * rather than its speed mode.
 */
package com.fennolio.handler.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.android.ijumpapp.R;

public class EnduranceFragment extends FragmentBase {

	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTabHost = new FragmentTabHost(getActivity());
		// setup has to run before any addTab; R.id.fragment1 is the container that holds the
		// selected tab's fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fragment1);
		// One bundle is shared by all three tabs.
		Bundle bundle = new Bundle();
		bundle.putBoolean("speed", false);
		mTabHost.addTab(mTabHost.newTabSpec("country").setIndicator(
				getString(R.string.national_ranking)), CountryFragment.class,
				bundle);
		mTabHost.addTab(mTabHost.newTabSpec("team").setIndicator(
				getString(R.string.group_ranking)), TeamFragment.class, bundle);
		mTabHost.addTab(mTabHost.newTabSpec("family").setIndicator(
				getString(R.string.family_ranking)), FamilyFragment.class,
				bundle);
		// The tab host itself is the fragment's root view.
		return mTabHost;
	}
}
