/*
 * Hosts the device screen: on API 18 and later it starts and binds BLEService, then adds a
 * DevicesFragment carrying the TAB_NAME extra and gives fragments methods to scan, connect and
 * disconnect through the bound service. Scan results arrive in MyLEScanCallback and are collected
 * on the UI thread in mDevices, one entry per address. Connection changes from the service reach
 * mConnectionListener, which sends a request to a newly connected device, clears device state on
 * disconnect and forwards every state to the registered BTScanListeners. An AsynDataReceiver for
 * the datachanged broadcast is registered when the service connects and on each resume after the
 * first, and unregistered on pause.
 */
package com.fennolio.handler.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.fragment.DevicesFragment;
import com.fennolio.handler.fragment.FragmentBase;
import com.fennolio.handler.receiver.AsynDataReceiver;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.utils.PackageHandler;
import com.fennolio.handler.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectDevicesActivity extends AppCompatActivity {
    private String mTabName;

    private BluetoothDevice connectedDevice;

    private FragmentBase.BTScanListener mListener;
    /**
     * Filled through registerBleConnectionListener, which scanDevice also calls; duplicates are
     * ignored, and each listener receives every connection state.
     */
    private List<FragmentBase.BTScanListener> mDeviceConnectedListners;

    /**
     * Devices found by the current scan; cleared when a scan starts and when the service reports a
     * disconnect. getCurDevice hands out this same live list.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    public static int sdkVersion;
    private String selectDeviceAddress;
    private static final int MSG_WHAT_STOP_SCAN = 1;
    private MyLEScanCallback mLeScanCallback;

    private BLEService mService;
    /**
     * Becomes true only when onServiceConnected runs, not when bindService is called, so the
     * guarded methods refuse to act until the connection arrives.
     */
    private boolean mIsServiceBound;
    private boolean isDeviceConnected;

    private AsynDataReceiver mAsynDataReceiver;

    public ConnectDevicesActivity() {
        // Created in the constructor so the list exists before any lifecycle callback or fragment
        // registers a listener.
        mDeviceConnectedListners = new ArrayList<FragmentBase.BTScanListener>();
    }

    private String isFromNewHome = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_devices);
        mTabName = getIntent().getStringExtra("TAB_NAME");
        sdkVersion = Build.VERSION.SDK_INT;
        // The scan callback and the service binding exist only on API 18 and later; on lower
        // versions mService stays null, and the guarded methods only log or show a toast.
        if (sdkVersion >= 18) {
            mLeScanCallback = new MyLEScanCallback();
            if (!mIsServiceBound) {
                bindBLEService();
            }
        }
        initHeaderViews();
        initDeviceStatusFragment();
    }

    private void initHeaderViews() {
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.head_view_title)).setText("设备");
        findViewById(R.id.connect_device_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectDevicesActivity.this, HelpConnectDeviceActivity.class));
            }
        });
    }

    /**
     * Counts resumes. The first resume skips registration, so on first launch the receiver is
     * registered only by onServiceConnected, where mService is already set.
     */
    private int resumeTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeTime > 0) {
            IntentFilter mIntentFilter = new IntentFilter("com.edg.device.datachanged");
            // one the service registered while this screen was paused is replaced, not kept
            if (mAsynDataReceiver != null) {
                unregisterReceiver(mAsynDataReceiver);
            }
            // Receives mService as it is at this moment, which is null if the service has not
            // connected yet.
            mAsynDataReceiver = new AsynDataReceiver(this, mService);
            registerReceiver(mAsynDataReceiver, mIntentFilter);
        }
        resumeTime++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set back to null once unregistered, so only a registered receiver is ever unregistered.
        if (mAsynDataReceiver != null) {
            unregisterReceiver(mAsynDataReceiver);
            mAsynDataReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unbinds; because bindBLEService also called startService, the service keeps running
        // after this activity is destroyed unless it is stopped elsewhere.
        if (mIsServiceBound) {
            unbindService(mConnection);
            mIsServiceBound = false;
        }
    }

    private void initDeviceStatusFragment() {
        Log.d("crx", "startInitDevicesStatusFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DevicesFragment devicesFragment = new DevicesFragment();
        Bundle data = new Bundle();
        data.putString("TAB_NAME", mTabName);
        devicesFragment.setArguments(data);
        transaction.add(R.id.layout_frames, devicesFragment);
        transaction.commit();
    }

    /**
     * Reports false while the service is not bound, instead of touching a null mService.
     */
    public boolean isBluetoothEnabled() {
        boolean ret = false;
        if (mIsServiceBound) {
            ret = mService.isBluetoothEnabled();
        } else {
            Log.e("yxl", "service not bound!");
            ret = false;
        }
        return ret;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The LocalBinder cast holds only because BLEService runs in this same process and
            // returns its local binder.
            mService = ((BLEService.LocalBinder) service).getService();
            mIsServiceBound = true;
            Log.d("crx", "mService=" + mService);
            // Set before anything else uses the service, so connection state changes are forwarded
            // to this activity.
            mService.setConnectionListener(mConnectionListener);

            // This registration runs whenever the service connects. A receiver that an earlier
            // onResume or connection registered is unregistered first, so only one stays.
            if (mAsynDataReceiver != null) {
                unregisterReceiver(mAsynDataReceiver);
            }
            IntentFilter mIntentFilter = new IntentFilter("com.edg.device.datachanged");
            mAsynDataReceiver = new AsynDataReceiver(ConnectDevicesActivity.this, mService);
            registerReceiver(mAsynDataReceiver, mIntentFilter);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mService still holds the old reference, and methods that
            // check mService rather than the flag do not see the loss.
            mIsServiceBound = false;
        }
    };

    private void bindBLEService() {
        Intent ble_service = new Intent(this, BLEService.class);
        // Starting the service as well as binding it keeps it alive independently of this
        // activity's binding.
        startService(ble_service);
        bindService(ble_service, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void registerBleConnectionListener(FragmentBase.BTScanListener callback) {
        // Null and repeated callbacks are ignored, so calling scanDevice again with the same
        // fragment callback still leaves one entry.
        if (callback != null && !mDeviceConnectedListners.contains(callback)) {
            mDeviceConnectedListners.add(callback);
        }
    }

    public void unRegisterBleConnectionListener(FragmentBase.BTScanListener callback) {
        if (callback != null && mDeviceConnectedListners.contains(callback)) {
            mDeviceConnectedListners.remove(callback);
        }
    }

    /**
     * Checks the service first and then the device. It stops any running scan before connecting
     * and records the device as connected right away, before the service reports state 1.
     */
    public void connectDevice(BluetoothDevice device) {
        if (mService == null) {
            ToastUtils.show(this, getString(R.string.bt_service_not_bound));
        } else {
            if (device == null) {
                ToastUtils.show(this, getString(R.string.bt_null));
            } else {
                if (mService.getIsScanning()) {
                    mService.stopScan(mLeScanCallback);
                }
                mService.connectDevice(this, device);
                connectedDevice = device;
            }
        }
    }

    /**
     * Returns null while the service is not connected; otherwise the service's adapter builds a
     * device object for the given address.
     */
    public BluetoothDevice getBTDeviceByAddress(String address) {
        BluetoothDevice theDevice = null;
        BluetoothAdapter btAdapter = null;
        if (mService != null) {
            btAdapter = mService.getBlueToothAdapter();
            theDevice = btAdapter.getRemoteDevice(address);
        }
        return theDevice;
    }

    /**
     * connectedDevice and mDevices are cleared only when the service later reports state 2 through
     * mConnectionListener, not here.
     */
    public void disconnectDevice() {
        Log.i("crx", "MainActivity 手动断开连接");
        mService.disconnect();

    }

    public BluetoothDevice getConnetedDevice() {
        return connectedDevice;
    }

    private BLEService.OnBLEConnectionListener mConnectionListener = new BLEService.OnBLEConnectionListener() {

        @Override
        public void onConnectionChanged(final int state) {
            Log.d("crx", "BELService.OnBLEConnectionListener");
            // 1: connected, 2: disconnected
            if (state == 1) {
                if (mService != null) {
                    Log.d("crx", "MainActivity 设备已连接,发送数据");
                    // Right after connecting, sends a package that composeData builds from command
                    // byte 18 with no payload.
                    mService.sendData(PackageHandler.composeData((byte) 18, null));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ConnectDevicesActivity.this, getString(R.string.bt_device_connected));
                    }
                });

            } else if (state == 2) {
                mDevices.clear();
                connectedDevice = null;
            }

            // Runs for every state, so listeners also receive values other than 1 and 2 unchanged.
            if (mDeviceConnectedListners != null && mDeviceConnectedListners.size() > 0) {
                for (FragmentBase.BTScanListener listener : mDeviceConnectedListners) {
                    listener.onResult(state);
                }
            }
        }
    };

    public void scanDevice(FragmentBase.BTScanListener callback) {
        if (mIsServiceBound) {
            mDevices.clear();
            registerBleConnectionListener(callback);
            // 开始扫描
            mService.scanLeDevice(mLeScanCallback);
        } else {
            Log.e("yxl", "scanDevice service not bound!");
        }
    }

    /**
     * Same as the single-argument scan, but it also stores the given address in
     * selectDeviceAddress before scanning.
     */
    public void scanDevice(FragmentBase.BTScanListener callback, String address) {
        Log.d("yxl", "mainActivity, scanDevice address = " + address);
        if (mIsServiceBound) {
            mDevices.clear();

            selectDeviceAddress = address;
            registerBleConnectionListener(callback);
            // 开始扫描
            mService.scanLeDevice(mLeScanCallback);
        } else {
            Log.e("yxl", "scanDevice service not bound!");
        }
    }

    public void stopScan() {
        if (mIsServiceBound) {
            mService.stopScan(mLeScanCallback);
        } else {
            Log.e("yxl", "stopScan service not bound!");
        }
    }

    @TargetApi(18)
    class MyLEScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Deduplication happens on the UI thread, the same thread where scanDevice clears the
            // list; for example, a device advertising three times is added once, matched by its
            // address.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String addr = device.getAddress();
                    for (BluetoothDevice knownDevice : mDevices) {
                        if (addr.equals(knownDevice.getAddress())) {
                            return;
                        }
                    }
                    mDevices.add(device);
                }
            });

        }

    }

    /**
     * Returns the live list, so callers see devices added by later scan results and the clearing
     * done by later scans.
     */
    public List<BluetoothDevice> getCurDevice() {
        return mDevices;
    }
}
