/*
 * Shows the current Bluetooth LE connection and a list of devices connected before, which is
 * loaded from and saved back to storage through AppUtils. Connection changes arrive two ways: the
 * connected and disconnected broadcasts, registered in onResume and removed in onPause, and a
 * BTScanListener registered with the host activity, whose results are posted to a handler. Both
 * routes end in updateConnectStatus, which swaps the connected panel for the empty state and, on
 * connect, adds the device to the list or looks up its nickname. Tapping a listed device stores
 * its address and connects, asking first to turn Bluetooth on when it is off (request 11). The
 * connect button hands control to the parent DevicesFragment, which swaps in DeviceFragment, and
 * an edit mode lets the user rename or remove list entries.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.bean.Record;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class DeviceStatusFragment extends FragmentBase {

    /**
     * mHandler calls cdActivity.stopScan when it handles a message with this what value.
     */
    private static final int      MSG_WHAT_STOP_SCAN  = 1;          // stop scan message
    private Button                mBtnConnect;
    private TextView              editDeviceText;
    private ImageView             deviceConnectHint;

    /**
     * 是否已建立连接
     */
    private boolean               isDeviceConnected;

    private DevicesFragment       mDevicesFragment;
    private String                mTabName;

    /**
     * Set when a list entry is tapped and read by connectSelectDevice; updateRecords clears it
     * and, while it is set, neither adds a record nor updates deviceNickName.
     */
    private String                selectDeviceAdress;
    /**
     * Newest first, because new records go in at index 0; the adapter reads this list directly,
     * and each change is followed by notifyDataSetChanged and AppUtils.saveRecords.
     */
    private List<Record>          readRecords;

    private MyConnectRecordAdapter mConnectRecordAdapter;
    private BTScanListener        mListener;
    private ProgressDialog        mProgressDialog;
    /**
     * Set by updateRecords and shown in mDeviceName only when not empty.
     */
    private String                deviceNickName;

    /**
     * Set in onAttach by a cast, so the host activity has to be a ConnectDevicesActivity or
     * attaching throws ClassCastException.
     */
    private ConnectDevicesActivity cdActivity;

    private View                  mDeviceInfo;
    private TextView              mDeviceName;
    private ToggleButton          mTbDeviceStatus;
    private TextView              mTvConnectTime;
    private TextView              mTvElectry;
    private TextView              mTvDeviceEmpty;

    public DeviceStatusFragment() {
    }

    /**
     * An instance the system recreates with the no-argument constructor takes mDevicesFragment
     * from its parent fragment in onAttach.
     */
    public DeviceStatusFragment(DevicesFragment devicesFragment) {
        mDevicesFragment = devicesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional here; without them mTabName stays null, and mBR then finishes the
        // activity on connect.
        Bundle data = getArguments();
        if(data != null)
            mTabName = data.getString("TAB_NAME");
        return inflater.inflate(R.layout.fragment_device_status, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cdActivity = (ConnectDevicesActivity) activity;
        // When this fragment is not nested in another fragment this is null, and the connect
        // button needs it to swap pages.
        mDevicesFragment = (DevicesFragment) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DeviceStatusFragment");
        // 连接状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.edg.device.connected");
        intentFilter.addAction("com.edg.device.disconnected");
        // The receivers are registered here and unregistered in onPause, so status broadcasts are
        // missed while the fragment is paused. The current state is read once below to catch up:
        // a status page that DeviceFragment swaps in after connecting missed that connected
        // broadcast, so an existing connection is handled like the broadcast.
        cdActivity.registerReceiver(mBR, intentFilter);

        // Calling mBR directly runs all of its connect handling, so resuming while connected also
        // sends the jump mode broadcast and, unless mTabName is "TAB_ME", finishes the activity.
        if (BLEService.isConnected) {
            mBR.onReceive(cdActivity, new Intent("com.edg.device.connected"));
        } else {
            // This hides the device panel, shows the empty text and connect button, and unchecks
            // and disables the toggle, without changing isDeviceConnected.
            updateConnectStatus(false);
        }

        // Each broadcast carries a running count that the receiver formats into the connect time
        // text.
        IntentFilter mIntentFilter = new IntentFilter("com.edg.time_count");
        cdActivity.registerReceiver(timeCountReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeviceStatusFragment");
        // Each receiver removed here is registered again on every onResume, so the pairs stay
        // balanced; unregistering a receiver that is not registered would throw.
        cdActivity.unregisterReceiver(mBR);
        cdActivity.unRegisterBleConnectionListener(mListener);
        cdActivity.unregisterReceiver(timeCountReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Edit device info
        editDeviceText = (TextView) findViewById(R.id.device_status_edit);

        // Edit Device Button
        editDeviceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every record is flagged so that getView shows the edit button on each row;
                // readRecords is already loaded because initRecord runs at the end of
                // onViewCreated, before any click can happen.
                for (Record record : readRecords) {
                    record.setIsEditable(true);
                }
                mConnectRecordAdapter.notifyDataSetChanged();
            }
        });

        // 连接状态改变回调
        mListener = new MyScanListener();
        // The listener changes no views itself; it sets isDeviceConnected and posts to
        // updateConnectHandler, which applies the change on that handler's thread.
        cdActivity.registerBleConnectionListener(mListener);

        // 初始化在连接设备与连接记录列表 'isDeviceConnected'
        isDeviceConnected = BLEService.isConnected;

        mTvDeviceEmpty = (TextView) findViewById(R.id.tv_cur_device_empty);

        // 点击可以断开连接设备
        mDeviceInfo = findViewById(R.id.layout_cur_device_info);
        mDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mTbDeviceStatus = (ToggleButton) findViewById(R.id.tb_device_status);
        mTbDeviceStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("crx", "isChecked=" + isChecked);
                // setChecked in updateConnectStatus also reaches this listener; the mBR and
                // MyScanListener paths clear isDeviceConnected before unchecking, so those
                // programmatic changes do not call disconnectDevice.
                if(isDeviceConnected && !isChecked){
                    Log.d("crx", "in here ,disconnectDevice happened");
                    cdActivity.disconnectDevice();
                }
            }
        });
        mTvConnectTime = (TextView) findViewById(R.id.tv_connect_time);
        mTvElectry = (TextView) findViewById(R.id.tv_electry);

        // 连接设备
        mBtnConnect = (Button) findViewById(R.id.btn_connect_action);
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断系统是否支持
                if (Build.VERSION.SDK_INT < 18) {
                    ToastUtils.show(getActivity(), getString(R.string.phone_not_support_bl));
                    return;
                }
                // 判断设备是否支持蓝牙
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(getActivity(), getString(R.string.phone_not_support_bt), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The enable request uses code 11; onActivityResult then calls
                // connectSelectDevice, which does nothing on this path unless a list entry was
                // tapped before.
                if (!cdActivity.isBluetoothEnabled()) {
                    Log.d("crx", "蓝牙未打开");
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 11);
                } else {
                    // replaceFragment ignores its boolean argument, and this page is replaced
                    // until DevicesFragment builds a new one.
                    mDevicesFragment.replaceFragment(new DeviceFragment(mDevicesFragment), false);
                }
            }
        });

        initRecord();
    }

    private void initRecord() {
        readRecords = AppUtils.readRecords(cdActivity);
        Log.i("yxl", "ConnectRecord size=" + readRecords.size());
        ListView mLvConnectRecord = (ListView) findViewById(R.id.lv_connnect_record);
        mConnectRecordAdapter = new MyConnectRecordAdapter();
        mLvConnectRecord.setAdapter(mConnectRecordAdapter);
        // The adapter also acts as the row click listener, so taps go to its onItemClick.
        mLvConnectRecord.setOnItemClickListener(mConnectRecordAdapter);
    }

    /**
     * Called with the new state by mBR, onResume and updateConnectHandler; the toggle ends both
     * checked and enabled only when connected, so the user can switch it off but never on.
     */
    public void updateConnectStatus(boolean isConnected) {

        if (isConnected) {
            mDeviceInfo.setVisibility(View.VISIBLE);

            // The battery reading runs after 1000 ms on mHandler, and onDestroyView removes it if
            // the view goes away first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int batteryLevel = BLEService.getBatteryPercent();
                    // Raw values 1 to 100 are mapped with integer maths: 70 gives (70-40)*10/6 =
                    // 50 and 100 gives 100, while 41 gives 1 and anything at 40 or below gives 1
                    // or less and is raised to 1.
                    if (batteryLevel > 0 && batteryLevel <= 100) {
                        batteryLevel = (batteryLevel - 40) * 10 / 6;
                        if (batteryLevel < 2){
                            batteryLevel = 1;
                        }
					mTvElectry.setText(batteryLevel + "%");
				}else if(isAdded()){
                    // getString needs an attached fragment, so the fallback text is set only while
                    // isAdded() is true; 0, negative or over 100 values count as unreadable.
                    mTvElectry.setText(getString(R.string.cannot_get_electric_info));
                }

                }
            }, 1000);
            mTvDeviceEmpty.setVisibility(View.GONE);
            mBtnConnect.setVisibility(View.GONE);

            // updateRecords runs before the name is set because it is what refreshes
            // deviceNickName; if that stays null or empty, mDeviceName keeps its old text.
            updateRecords();
            if (!TextUtils.isEmpty(deviceNickName)) {
                mDeviceName.setText(deviceNickName);
            }

        } else {
            mDeviceInfo.setVisibility(View.GONE);
            mTvDeviceEmpty.setVisibility(View.VISIBLE);
            mBtnConnect.setVisibility(View.VISIBLE);

        }

        // Both calls follow isConnected, so when disconnected the toggle is off and cannot be
        // pressed.
        mTbDeviceStatus.setChecked(isConnected);
        mTbDeviceStatus.setEnabled(isConnected);
    }
    // 更新记录列表
    private void updateRecords() {
        // A set address means the connection came from a tapped list entry, which is already in
        // the list; the address is cleared so the next connection runs the lookup below.
        if (selectDeviceAdress != null) {
            selectDeviceAdress = null;
        } else {
            Log.i("yxl", "DeviceStatus [updateRecords]");
            BluetoothDevice connetedDevice = cdActivity.getConnetedDevice();
            if (connetedDevice != null && connetedDevice.getAddress() != null) {

                // 记录数目超过20时废除最后一个
                if (readRecords.size() > 20) {
                    // The last entry is the oldest, since new ones are put at index 0.
                    readRecords.remove(readRecords.size() - 1);
                    mConnectRecordAdapter.notifyDataSetChanged();
                    AppUtils.saveRecords(cdActivity, readRecords);
                }

                // Matching is by hardware address; a known device keeps its place, date and
                // nickname, and the return skips the add and save below.
                for (Record theRecord : readRecords) {
                    if (theRecord.getAddress().equals(connetedDevice.getAddress())) {
                        deviceNickName = theRecord.getNickName();
                        return;
                    }
                }

                Record record = new Record();
                // Only the day is stored, as yyyy-MM-dd.
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                record.setDate(date);
                record.setAddress(connetedDevice.getAddress());
                record.setName(connetedDevice.getName());
                // A new record starts with the device name as its nickname, and the user can
                // change it later through showEditNameDialog.
                record.setNickName(connetedDevice.getName());
                record.setIsEditable(false);
                deviceNickName = connetedDevice.getName();
                readRecords.add(0, record);
                mConnectRecordAdapter.notifyDataSetChanged();
                AppUtils.saveRecords(cdActivity, readRecords);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 comes from both the connect button and a row tap; other codes are ignored.
        switch (requestCode) {
            case 11:
                Log.d("yxl", "resultCode=" + resultCode);
                // 如果蓝牙打开连接设备
                if (resultCode == Activity.RESULT_OK) {
                    connectSelectDevice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载选中的设备
     */
    private void connectSelectDevice() {
        // A device is looked up only when an address was stored by a row tap and the activity can
        // resolve it; otherwise nothing is connected.
        BluetoothDevice theDevice = null;
        if (selectDeviceAdress != null) {
            theDevice = cdActivity.getBTDeviceByAddress(selectDeviceAdress);
        }
        if (theDevice != null) {
            cdActivity.connectDevice(theDevice);
        }
    }

    // 连接状态变化消息
    private BroadcastReceiver         mBR                  = new BroadcastReceiver() {
                                                               @Override
                                                               public void onReceive(Context context, Intent intent) {
                                                                   // Only the connected and disconnected actions are
                                                                   // registered, so any other action is handled as a
                                                                   // disconnect.
                                                                   if (intent.getAction().equals("com.edg.device.connected")) {

                                                                       isDeviceConnected = true;
                                                                       updateConnectStatus(true);
                                                                       // 关闭连接设备的loading
                                                                       if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                                           // This closes the dialog that onItemClick opens
                                                                           // while connecting.
                                                                           mProgressDialog.dismiss();
                                                                       }

                                                                       // 如果连接上设备，通知切换跳绳模式
                                                                       Intent jump_mode_intent = new Intent("com.egergen.jump_mode");
                                                                       // mTabName may be null here, as it can be when no
                                                                       // arguments were given.
                                                                       jump_mode_intent.putExtra("TAB_NAME", mTabName);
                                                                       cdActivity.sendBroadcast(jump_mode_intent);
                                                                       // 如果在主界面则不自动关闭，如果在启动界面则自动关闭
                                                                       if(mTabName == null || !mTabName.equals("TAB_ME"))
                                                                           cdActivity.finish();
                                                                   } else {

                                                                       isDeviceConnected = false;
                                                                       updateConnectStatus(false);
                                                                   }

                                                               }
                                                           };

    /**
     * Message codes for updateConnectHandler, which calls updateConnectStatus with the matching
     * state.
     */
    private static final int                    UPDATE_CONNECT_TRUE  = 111;
    private static final int                    UPDATE_CONNECT_FALSE = 112;
    /**
     * Created with no Looper argument, this handler runs its messages on the thread that built the
     * fragment.
     */
    private Handler updateConnectHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CONNECT_TRUE:
                    updateConnectStatus(true);
                    break;
                case UPDATE_CONNECT_FALSE:
                    updateConnectStatus(false);
                    break;
            }
        }
    };
    /**
     * isDeviceConnected is read when the runnable runs, not when it was posted, so quick connect
     * and disconnect results all show the latest state.
     */
    private Runnable                            updateConnectRunnable = new Runnable() {

                                                                         @Override
                                                                         public void run() {
                                                                             if (isDeviceConnected) {
                                                                                 updateConnectHandler.obtainMessage(UPDATE_CONNECT_TRUE).sendToTarget();
                                                                             } else {
                                                                                 updateConnectHandler.obtainMessage(UPDATE_CONNECT_FALSE).sendToTarget();
                                                                             }
                                                                         }
                                                                     };

    /**
     * Any result other than 1 or 2 is ignored; the flag is set before posting so that
     * updateConnectRunnable reads the new value.
     */
    public class MyScanListener implements BTScanListener {
        @Override
        public void onResult(int result) {
            Log.i("yxl", "MyScanListener result=" + result);
            // 2: disconnected, 1: connected
            if (result == 2) {
                isDeviceConnected = false;
                updateConnectHandler.post(updateConnectRunnable);
            } else if (result == 1) {
                isDeviceConnected = true;
                updateConnectHandler.post(updateConnectRunnable);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending battery update and any stop-scan message, and pending connect
        // updates below, so nothing touches views after they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (updateConnectHandler != null) {
            updateConnectHandler.removeCallbacksAndMessages(null);
        }
    }

    private BroadcastReceiver timeCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra shows a count of 0.
            int mCounts = intent.getIntExtra("com.edg.time_extra", 0);
            Log.d("crx", "时间广播 mCounts=" + mCounts);

            String connectTime = AppUtils.formateJumpTime(mCounts);
            mTvConnectTime.setText(connectTime);
        }
    };

    /**
     * Also runs the delayed battery update posted by updateConnectStatus.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_STOP_SCAN == msg.what) {
                cdActivity.stopScan();
            }
        }
    };

    /**
     * getItem returns null and getItemId 0, so both getView and onItemClick index readRecords
     * directly.
     */
    class MyConnectRecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // The count is read live from readRecords, so every change to the list needs
            // notifyDataSetChanged before the ListView redraws.
            return readRecords.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder holder;
            View view = convertView;

            // Rows are recycled: a new view gets a Holder with its child views stored as its tag,
            // and a reused one gets its Holder back from that tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_connect_record, null);
                assert view != null;
                holder = new Holder();

                holder.ivIcon = (ImageView) view.findViewById(R.id.iv_record_device_icon);
                holder.tvName = (TextView) view.findViewById(R.id.tv_record_device_name);
                holder.tvRecord = (TextView) view.findViewById(R.id.tv_record_device_record);
                holder.editDevice = (TextView) view.findViewById(R.id.edit_device);

                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Record record = readRecords.get(position);

            // The edit button shows only while editable, which only the edit text above turns on
            // for all rows at once.
            if (record.getIsEditable()) {
                holder.editDevice.setVisibility(View.VISIBLE);
                // Function list for editing device
                holder.editDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is fixed when the row is bound; choice 0 renames and any other
                        // choice removes, and the choice dialog is handed on so the next dialog
                        // can close it.
                        AlertDialog.Builder the_dialog = new AlertDialog.Builder(getActivity());
                        final String items[] = { "修改设备名称", "移除设备" };
                        the_dialog.setTitle("编辑设备");
                        the_dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showEditNameDialog(dialog, position);
                                } else {
                                    showDeleteDeviceDialog(dialog, position);
                                }
                            }
                        });
                        the_dialog.show();
                        // 对changing状态进行恢复
                        for (Record record : readRecords) {
                            record.setIsEditable(false);
                        }
                        mConnectRecordAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.editDevice.setVisibility(View.GONE);
            }

            // The list shows the nickname, not the hardware name.
            holder.tvName.setText(record.getNickName());
            holder.tvRecord.setText(record.getDate());
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The address is stored before either branch, so both the Bluetooth-enable path in
            // onActivityResult and updateRecords on connect can see it.
            selectDeviceAdress = readRecords.get(position).getAddress();
            if (!cdActivity.isBluetoothEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 11);
            } else {
                connectSelectDevice();
                // The dialog can be cancelled so the user can back out; mBR closes it when the
                // connection succeeds. No dialog is shown on the Bluetooth-enable path.
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.connecting));
                mProgressDialog.setCancelable(true);
            }
        }

        private class Holder {
            private ImageView ivIcon;
            private TextView  tvName;
            private TextView  tvRecord;
            private TextView  editDevice;
        }

    }

    /*
     * Display an dialog to show the editable edit text. Change the specific device name using this dialog.
     * Use the positive button to save the new name, use the negative button to cancel.
     */
    private void showEditNameDialog(final DialogInterface parentDialog, final int position) {
        // Set configuration
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater dialog_inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflate dialog layout from xml
        View dialog_layout = dialog_inflater.inflate(R.layout.dialog_competition_name, null);
        final EditText edit_text = (EditText) dialog_layout.findViewById(R.id.competition_name_edittext);
        edit_text.setHint("输入新的设备名称");

        // Set last edit name, if empty, keep the hint
        String oldName = readRecords.get(position).getNickName().trim();
        // The old nickname is trimmed; if empty the hint stays, otherwise it is filled in with the
        // cursor at its end.
        if (!TextUtils.isEmpty(oldName)) {
            edit_text.setText(oldName);
            edit_text.setSelection(oldName.length());
        }

        // Set dialog title and view
        mBuilder.setTitle("编辑设备名称");
        mBuilder.setView(dialog_layout);

        // Set click event listener for both stored and cancel button
        mBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also closes the choice dialog that opened this one.
                parentDialog.dismiss();
            }
        });
        mBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = edit_text.getText().toString().trim();
                // A name that is empty after trimming is rejected with a toast, and nothing is
                // saved.
                if (TextUtils.isEmpty(name)) {
                    parentDialog.dismiss();
                    Toast.makeText(getActivity(), "设备名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 进行编辑后重新存储一次数据
                    readRecords.get(position).setNickName(name);
                    // The new name is trimmed, set on the record, shown at once and saved.
                    mConnectRecordAdapter.notifyDataSetChanged();
                    AppUtils.saveRecords(cdActivity, readRecords);
                    parentDialog.dismiss();
                }
            }
        });
        mBuilder.show();
    }

    private void showDeleteDeviceDialog(final DialogInterface parentDialog, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("移除设备");
        dialog.setMessage("是否移除此设备？");
        dialog.setPositiveButton("是", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Removes by the position bound in getView; later entries shift up one place and
                // the shorter list is saved.
                readRecords.remove(position);
                mConnectRecordAdapter.notifyDataSetChanged();
                AppUtils.saveRecords(cdActivity, readRecords);
                parentDialog.dismiss();
                Toast.makeText(getActivity(), "设备已被移除", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setNegativeButton("否", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Declining only closes the choice dialog, and the list is left as it was.
                parentDialog.dismiss();
            }
        });
        dialog.show();
    }

}
