/*
 * Finds nearby Bluetooth devices through the host ConnectDevicesActivity and lets the user pick
 * one to connect. A scan starts when the activity is created or the action button is tapped. It
 * animates the search icon and is stopped by a delayed handler message after 3000 ms. Stopping the
 * scan keeps only devices whose names contain "edg_ijump" and lists them. Tapping one asks for
 * confirmation, asks the activity to connect and shows a progress dialog. A "connected" broadcast,
 * received only while the fragment is resumed, routes through the handler to swap this page for a
 * DeviceStatusFragment via the parent DevicesFragment.
 */
package com.fennolio.handler.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DeviceFragment extends FragmentBase {

    /**
     * Message codes for mHandler; broadcasts, the activity result and the scan timer all post
     * these so the UI work runs in handleMessage.
     */
    private static final int MSG_WHAT_BT_NOT_ENABLED = 1;
    private static final int MSG_WHAT_STOP_SCAN = 2;

    private static final int MSG_WHAT_DEVICE_CONNECTED = 3;
    private static final int MSG_WHAT_DEVICE_DISCONNECTED = 4;

    private ImageView mSearchIcon;
    private Button mAction;
    private TextView mStausText;

    /**
     * True from startScanDevice until handleScanFinished; checked before starting a scan so
     * onActivityCreated and the button do not start a second overlapping one.
     */
    private boolean mIsScanning;

    private BTScanListener mListener;

    ValueAnimator animator;

    private ProgressDialog mProgressDialog;

    private ListView mDeviceList;

    /**
     * Holds the fragment through a WeakReference; handleMessage does nothing once that reference
     * is cleared.
     */
    private AvoidLeakHandler mHandler = new AvoidLeakHandler(this);

    /**
     * Parent page whose replaceFragment swaps in the status page after a connection; onAttach sets
     * it from getParentFragment.
     */
    private DevicesFragment devicesFragment;

    /**
     * Host activity cached in onAttach; scanning, connecting, the found-device list and receiver
     * registration all go through it.
     */
    private ConnectDevicesActivity cdActivity;

    /**
     * Set true in onResume after the receiver is registered and false in onPause, so a connected
     * broadcast only dismisses the dialog and moves on while this page is showing.
     */
    private boolean isRightHere = false;

    /**
     * Only the two actions added in onResume reach here, so every action other than "connected" is
     * handled as a disconnect.
     */
    private BroadcastReceiver mBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.edg.device.connected")) {
                if (isRightHere) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Drops the pending 3-second stop so it cannot fire after the connection is
                    // being handled.
                    mHandler.removeMessages(MSG_WHAT_STOP_SCAN);
                    mHandler.sendEmptyMessage(MSG_WHAT_DEVICE_CONNECTED);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_WHAT_DEVICE_DISCONNECTED);
            }
        }
    };

    /**
     * Used when the system recreates the fragment; onAttach then takes devicesFragment from the
     * parent fragment.
     */
    public DeviceFragment() {

    }

    /**
     * onAttach later overwrites this value with getParentFragment().
     */
    public DeviceFragment(DevicesFragment devicesFragment) {
        this.devicesFragment = devicesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        mSearchIcon = (ImageView) view.findViewById(R.id.icon);
        mAction = (Button) view.findViewById(R.id.action);
        mStausText = (TextView) view.findViewById(R.id.tips);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDeviceList = (ListView) findViewById(R.id.listView_device_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is a ConnectDevicesActivity; any other host fails this cast.
        ConnectDevicesActivity activity = (ConnectDevicesActivity) getActivity();
        // check if bt is enabled. if not, enable it.
        if (!activity.isBluetoothEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The scan below starts at once whether or not Bluetooth is on; if the user enables
            // it, onActivityResult starts it again.
            startActivityForResult(enableBtIntent, 11); // BT enabled callback is in onActivityResult
        }

        // start scan devices
        if (!mIsScanning) {
            startScanDevice();
        }

        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same enable-then-scan steps as above, run again each time the user taps the
                // action button.
                if (!activity.isBluetoothEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 11);
                }
                if (!mIsScanning) {
                    startScanDevice();
                }

                // Hidden while scanning; handleScanFinished shows it again only when no matching
                // device is found.
                mAction.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the button and shows the connected device's name in the status text.
     */
    private void showConnectedStatus() {
        mAction.setVisibility(View.GONE);
        mSearchIcon.setImageResource(R.drawable.ic_bluetooth_device_not_found);
        mStausText.setText(String.format(getString(R.string.connected_to), cdActivity.getConnetedDevice().getName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11, the enable-Bluetooth request, is acted on; RESULT_OK rescans and
        // any other result shows the "need to open Bluetooth" text via the handler.
        switch (requestCode) {
            case 11:
                Log.d("yxl", "requestCode=" + requestCode);
                Log.d("yxl", "resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    startScanDevice();
                } else {
                    mHandler.sendEmptyMessage(MSG_WHAT_BT_NOT_ENABLED);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the scan as running before asking the activity to scan with mListener, then starts the
     * icon animation and the 3000 ms stop timer.
     */
    private void startScanDevice() {
        mIsScanning = true;
        ConnectDevicesActivity main = (ConnectDevicesActivity) getActivity();
        main.scanDevice(mListener);
        handleSanningStatus();
        // set 3 seconds  自动停止扫描蓝牙设备时间; a scan restarted once Bluetooth is on keeps one timer
        mHandler.removeMessages(MSG_WHAT_STOP_SCAN);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_STOP_SCAN, 3000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cdActivity = (ConnectDevicesActivity) activity;
        devicesFragment = (DevicesFragment) getParentFragment();
        // Placeholder listener passed to scanDevice; its onResult ignores the result, so the found
        // devices are read later from getCurDevice.
        mListener = new BTScanListener() {

            @Override
            public void onResult(int result) {
            }
        };
    }

    /**
     * Moves the search icon around a circle and disables the button for the length of the scan.
     */
    private void handleSanningStatus() {

        // a restarted scan ends the running animation before it replaces it
        if (animator != null) {
            animator.end();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Sine on X and cosine on Y put the icon on a circle of radius 50 px. For example,
                // value 0 gives (0, 50) and value 0.25 gives (50, 0). With REVERSE repeats, each
                // 1000 ms pass runs the circle one way and then back.
                mSearchIcon.setTranslationX((float) (Math.sin(value * 2 * Math.PI) * 50));
                mSearchIcon.setTranslationY((float) (Math.cos(value * 2 * Math.PI) * 50));
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        mStausText.setText(getString(R.string.searching));
        mAction.setEnabled(false);
    }

    /**
     * Runs after the 3-second stop and on a successful connection; it clears the running flag and
     * animation, then builds the visible list.
     */
    private void handleScanFinished() {
        mIsScanning = false;

        // stop animation..
        if (animator != null) {
            animator.end();
        }

        //清楚蓝牙图标动画
        if (mSearchIcon != null && mSearchIcon.getAnimation() != null) {
            mSearchIcon.clearAnimation();
        }

        //根据条件过滤扫描到的蓝牙设备
        List<BluetoothDevice> curDevice = cdActivity.getCurDevice();
        Log.d("crx", "curDevice.size()=" + curDevice.size());
        List<BluetoothDevice> ijumpList = new ArrayList<BluetoothDevice>();
        String name;
        // Devices with a null name are skipped, and only names containing "edg_ijump" are kept.
        if (curDevice != null && curDevice.size() > 0) {
            for (BluetoothDevice device : curDevice) {
                name = device.getName();
                //只有可用的的设备 才加入可用的设备列表中
                if (name != null && name.contains("edg_ijump")) {
                    ijumpList.add(device);
                }
            }
        }

        if (ijumpList.size() > 0) {
            // The count sits between the two strings; two matches show the find text, then "2",
            // then the device text.
            mStausText.setText(getString(R.string.find) + ijumpList.size() + getString(R.string.device));
            mAction.setVisibility(View.GONE);
            mDeviceList.setVisibility(View.VISIBLE);
            MyDevicesAdapter myDevicesAdapter = new MyDevicesAdapter(ijumpList);
            // The adapter also acts as the click listener, so both share the same filtered list.
            mDeviceList.setAdapter(myDevicesAdapter);
            mDeviceList.setOnItemClickListener(myDevicesAdapter);
        } else {
            // No matching device: the user is asked to search again and the button is shown and
            // enabled again.
            mStausText.setText(getString(R.string.search_again));
            mAction.setVisibility(View.VISIBLE);
            mAction.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // remove bluetooth scan listener if exist
        mListener = null;

        // stop scan if running
        stopScan();

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DeviceFragment");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.edg.device.connected");
        intentFilter.addAction("com.edg.device.disconnected");
        // Registered on each resume and paired with the unregister in onPause.
        cdActivity.registerReceiver(mBR, intentFilter);

        isRightHere = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeviceFragment");

        try {
            // unregisterReceiver throws if mBR is not registered; the exception is swallowed so
            // onPause always completes.
            cdActivity.unregisterReceiver(mBR);
        } catch (Exception e) {
        }
        isRightHere = false;
    }

    /**
     * When the fragment has no activity nothing happens, and mIsScanning keeps its value.
     */
    private void stopScan() {
        ConnectDevicesActivity main = (ConnectDevicesActivity) getActivity();
        if (main != null) {
            main.stopScan();
            handleScanFinished();
        }
    }

    class AvoidLeakHandler extends Handler {
        private final WeakReference<DeviceFragment> mFragment;

        AvoidLeakHandler(DeviceFragment fragment) {
            mFragment = new WeakReference<DeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFragment fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_WHAT_BT_NOT_ENABLED:
                        fragment.mStausText.setText(fragment.getString(R.string.need_open_bluetooth));
                        break;
                    case MSG_WHAT_STOP_SCAN:
                        fragment.stopScan();
                        break;
                    case MSG_WHAT_DEVICE_CONNECTED:
                        // Checks the outer fragment's resumed state, so the page swap only happens
                        // while the fragment is in the foreground; otherwise the message is
                        // dropped.
                        if (DeviceFragment.this.isResumed()) {
                            fragment.handleScanFinished();
                            DeviceStatusFragment statusFragment = new DeviceStatusFragment(devicesFragment);
                            // 状态页同样需要TAB_NAME, 否则之后的连接会关闭从"我"打开的页面
                            statusFragment.setArguments(devicesFragment.getArguments());
                            devicesFragment.replaceFragment(statusFragment, true);
                            // Clears any further queued connected messages so the status page is
                            // pushed only once.
                            removeMessages(MSG_WHAT_DEVICE_CONNECTED);
                        }
                        break;
                    case MSG_WHAT_DEVICE_DISCONNECTED:
                        // A disconnect can arrive after the fragment has left its activity;
                        // getString would then fail, so the text is only set while it is added.
                        if (fragment.isAdded()) {
                            fragment.mStausText.setText(fragment.getString(R.string.device_disconnected));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Lists the filtered devices and opens a confirm dialog for the tapped row.
     */
    class MyDevicesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<BluetoothDevice> devices;

        public MyDevicesAdapter(List<BluetoothDevice> curDevice) {
            this.devices = curDevice;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // A new row is inflated only when there is no view to recycle; recycled rows reuse the
            // Holder stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(cdActivity).inflate(R.layout.item_device_list, null);
                assert view != null;
                holder = new Holder();
                holder.deviceIcon = (ImageView) view.findViewById(R.id.iv_list_device_icon);
                holder.deviceName = (TextView) view.findViewById(R.id.tv_list_device_name);
                view.setTag(holder);
            } else
                holder = (Holder) view.getTag();

            BluetoothDevice device = devices.get(position);
            String name = device.getName();

            // Shows the raw device name; the filter in handleScanFinished keeps only devices whose
            // names are not null.
            holder.deviceName.setText(name);
            holder.deviceIcon.setImageResource(R.drawable.ic_device_jump);
            return view;

        }

        @Override
        public int getCount() {

            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Dialog dialog = new AlertDialog.Builder(cdActivity)
                    .setMessage(getString(R.string.if_connect_device))
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The device is taken by the captured row position from the
                                    // same list the adapter shows.
                                    cdActivity.connectDevice(devices.get(position));

                                    // The progress dialog needs a valid context and strings, so it
                                    // is shown only while the fragment is still added; the
                                    // receiver dismisses it when "connected" arrives.
                                    if (DeviceFragment.this.isAdded()) {
                                        mProgressDialog = ProgressDialog.show(cdActivity, null, getString(R.string.connecting));
                                        mProgressDialog.setCancelable(true);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }

        /**
         * Caches a row's icon and name views so recycled rows skip findViewById.
         */
        private class Holder {
            private ImageView deviceIcon;
            private TextView deviceName;
        }
    }

}
