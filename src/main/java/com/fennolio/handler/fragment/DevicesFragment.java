/*
 * Hosts the device pages in one frame through its child fragment manager, starting with a
 * DeviceStatusFragment that gets this fragment and the TAB_NAME from its own arguments. Child
 * pages swap each other through replaceFragment.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.android.ijumpapp.R;
import com.umeng.analytics.MobclickAgent;

public class DevicesFragment extends FragmentBase {
    private FragmentManager cfm;
    private String mTabName;

    @Override
    public void onAttach(Activity activity) {
        Log.i("yxl", "[DevicesFragment] onAttach()");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("yxl", "[DevicesFragment] onCreateView()");
        // Unlike DeviceStatusFragment, arguments are required here; whoever creates this fragment
        // must set them, or this line throws NullPointerException.
        mTabName = getArguments().getString("TAB_NAME");
        return inflater.inflate(R.layout.fragment_devices, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("yxl", "[DevicesFragment] onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("yxl", "[DevicesFragment] onActivityCreated()");
        // On the first pass the status page is added; when cfm is already set and the view is
        // built again, a fresh status page replaces the old one so the frame holds only one.
        if (cfm == null) {
            cfm = getChildFragmentManager();
            FragmentTransaction ft = cfm.beginTransaction();
            DeviceStatusFragment deviceStatusFragment = new DeviceStatusFragment(this);
            Bundle data = new Bundle();
            data.putString("TAB_NAME", mTabName);
            deviceStatusFragment.setArguments(data);
            ft.add(R.id.layout_devices_frame, deviceStatusFragment);
            ft.commit();
        } else {
            FragmentTransaction ft = cfm.beginTransaction();
            DeviceStatusFragment deviceStatusFragment = new DeviceStatusFragment(this);
            Bundle data = new Bundle();
            data.putString("TAB_NAME", mTabName);
            deviceStatusFragment.setArguments(data);
			ft.replace(R.id.layout_devices_frame, deviceStatusFragment);
            ft.commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DevicesFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DevicesFragment");
    }


    /**
     * isConnected is not used, and no back stack entry is added, so Back does not return to the
     * page that was replaced; cfm is set in onActivityCreated, which has to run before this.
     */
    public void replaceFragment(Fragment fragment, boolean isConnected) {
        FragmentTransaction ft = cfm.beginTransaction();
        ft.replace(R.id.layout_devices_frame, fragment);
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
