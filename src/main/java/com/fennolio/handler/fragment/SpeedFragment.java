/*
 * Shows national, group and family speed rankings as three tabs in a tab host that is itself the
 * fragment's view. All tabs share one Bundle with "speed" set to true, which each child ranking
 * fragment receives as its arguments.
 */
package com.fennolio.handler.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.android.ijumpapp.R;

public class SpeedFragment extends FragmentBase {

    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabHost = new FragmentTabHost(getActivity());
        // The child fragment manager nests the tab fragments inside this fragment, and
        // R.id.fragment1 is the container for the selected tab's content.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.fragment1);
        Bundle bundle = new Bundle();
        bundle.putBoolean("speed", true);
        mTabHost.addTab(mTabHost.newTabSpec("country").setIndicator(getString(R.string.national_ranking)), CountryFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("team").setIndicator(getString(R.string.group_ranking)), TeamFragment.class, bundle);
        mTabHost.addTab(mTabHost.newTabSpec("family").setIndicator(getString(R.string.family_ranking)), FamilyFragment.class, bundle);
        return mTabHost;
    }
}
