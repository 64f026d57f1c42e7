/*
 * Runs one BLE link to the jump rope handle and reports its events in two ways: as broadcasts and
 * as optional listener calls. connectDevice replaces any previous GATT, and the GATT callback then
 * carries out discovery and notification setup. handleConnected and handleDisconnected flip
 * isConnected, start or stop the one-second timer and report the change. Data arrives in
 * onCharacteristicChanged and leaves through sendData, which refuses to write until isConnected is
 * true.
 */
package com.fennolio.handler.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fennolio.handler.utils.PackageHandler;

import java.util.UUID;

/**
 * 跳绳手柄(edg_ijump)的BLE服务: 扫描, 连接, 收发数据包.
 * 连接成功的顺序: connectGatt -> 已连接 -> discoverServices -> 打开通知特征的通知(写0x2902描述符)
 * -> 描述符写成功后才算"已连接" (isConnected, 监听器, 广播), 这时写特征也已可用.
 * 监听器在GATT回调的线程(Binder线程)上调用, 调用方自己切到UI线程.
 */
@TargetApi(18)
public class BLEService extends Service {

	private static final String TAG = "BLEService";

	// 手柄的服务和特征
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * This is the standard Client Characteristic Configuration descriptor; writing its
	 * enable-notification value makes the handle start pushing data.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * These actions go out through Context.sendBroadcast, not through a local broadcast manager as
	 * StepCounter uses.
	 */
	public static final String ACTION_DEVICE_CONNECTED = "com.edg.device.connected";
	public static final String ACTION_DEVICE_DISCONNECTED = "com.edg.device.disconnected";
	public static final String ACTION_DATA_CHANGED = "com.edg.device.datachanged";
	public static final String EXTRA_DATA = "com.edg.extra.data";
	public static final String ACTION_TIME_COUNT = "com.edg.time_count";
	public static final String EXTRA_TIME = "com.edg.time_extra";

	// 离线数据回复(标签19)的第12字节是电量原始值(40..100)
	private static final byte TAG_SYNC_DATA_RSP = 19;
	/**
	 * Byte offset of the battery value inside a tag-19 reply; the reply must be longer than 13
	 * bytes before this byte is read.
	 */
	private static final int BATTERY_INDEX = 12;

	/**
	 * Static and volatile, so other classes can read the state without binding the service and see
	 * writes made on the GATT thread.
	 */
	public static volatile boolean isConnected = false;

	/**
	 * Static, so it survives rebinding; it is reset to 0 on disconnect and in onDestroy.
	 */
	private static int sBatteryPercent = 0;

	private final IBinder mBinder = new LocalBinder();

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothDevice mConnectedDevice;
	/**
	 * Tracks only this class's own calls: it is true when startLeScan accepted the callback and
	 * false after stopScan.
	 */
	private boolean mScanning = false;

	private OnBLEConnectionListener mConnectionListener;
	private OnDataReceivedListener mDataReceivedListener;

	// 连接时长, 每秒广播一次
	private int mConnectSeconds = 0;
	/**
	 * This handler is bound to the main looper, so the ticking runnable runs on the UI thread even
	 * though handleConnected is called from the GATT thread.
	 */
	private final Handler mTimeHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// The chain stops on disconnect even if a removeCallbacks call raced with a run that
			// was already queued.
			if (!isConnected) {
				return;
			}
			mConnectSeconds++;
			Intent intent = new Intent(ACTION_TIME_COUNT);
			intent.putExtra(EXTRA_TIME, mConnectSeconds);
			sendBroadcast(intent);
			// The runnable reschedules itself, so the extra counts 1, 2, 3 … seconds after the
			// link was reported as connected.
			mTimeHandler.postDelayed(this, 1000);
		}
	};

	public interface OnBLEConnectionListener {
		// 1: 已连接, 2: 已断开
		void onConnectionChanged(int state);
	}

	/**
	 * The listener receives the characteristic object itself; the same bytes also go out as an
	 * array in ACTION_DATA_CHANGED.
	 */
	public interface OnDataReceivedListener {
		void onReceived(BluetoothGattCharacteristic characteristic);
	}

	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
		Log.d(TAG, "onCreate adapter=" + mBluetoothAdapter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The timer is stopped first, so no tick is broadcast after destruction; isConnected is
		// then cleared directly, with no broadcast and no listener call.
		mTimeHandler.removeCallbacks(mTimeRunnable);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		isConnected = false;
		sBatteryPercent = 0;
		super.onDestroy();
	}

	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public BluetoothAdapter getBlueToothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean getIsScanning() {
		return mScanning;
	}

	// 开始扫描, 由调用方在自己的延时后停止
	public void scanLeDevice(BluetoothAdapter.LeScanCallback callback) {
		if (mBluetoothAdapter == null || callback == null) {
			return;
		}
		mScanning = mBluetoothAdapter.startLeScan(callback);
		Log.d(TAG, "scanLeDevice started=" + mScanning);
	}

	/**
	 * stopLeScan must get the same callback object that was passed to scanLeDevice, or the running
	 * scan is not stopped.
	 */
	public void stopScan(BluetoothAdapter.LeScanCallback callback) {
		if (mBluetoothAdapter != null && callback != null) {
			mBluetoothAdapter.stopLeScan(callback);
		}
		mScanning = false;
	}

	public void connectDevice(Context context, BluetoothDevice device) {
		if (device == null) {
			Log.e(TAG, "connectDevice: device is null");
			return;
		}
		// 旧连接先关掉, 关掉的连接不再回调, 所以这里自己报告断开
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			// A disconnect is reported only if the old link had finished setup; an old link that
			// was only half set up is closed without a report.
			handleDisconnected();
		}
		mConnectedDevice = device;
		Log.d(TAG, "connectDevice " + device.getAddress());
		// autoConnect is false, so this is a single direct attempt; all later events arrive in
		// mGattCallback.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
	}

	// 最后一次连接的设备, 断开后仍保留, 用于重连
	public BluetoothDevice getConnectedDevice() {
		return mConnectedDevice;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	// 写入手柄; 未连接或写入失败返回false
	public boolean sendData(byte[] data) {
		// The isConnected check blocks writes in the window after discovery, when
		// mWriteCharacteristic is already set but notifications are not yet on.
		if (!isConnected || mBluetoothGatt == null || mWriteCharacteristic == null || data == null) {
			Log.e(TAG, "sendData: not connected");
			return false;
		}
		mWriteCharacteristic.setValue(data);
		// true means the stack queued the write, not that the handle acknowledged it; no
		// write-completion callback is handled here.
		boolean ret = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		Log.d(TAG, "sendData " + PackageHandler.convertToHexString(data) + " ret=" + ret);
		return ret;
	}

	public void setConnectionListener(OnBLEConnectionListener listener) {
		mConnectionListener = listener;
	}

	public void setDataReceivedListener(OnDataReceivedListener listener) {
		mDataReceivedListener = listener;
	}

	// 电量原始值 40..100, 0表示未知
	public static int getBatteryPercent() {
		return sBatteryPercent;
	}

	private void handleConnected() {
		isConnected = true;
		mConnectSeconds = 0;
		mTimeHandler.removeCallbacks(mTimeRunnable);
		mTimeHandler.postDelayed(mTimeRunnable, 1000);
		sendBroadcast(new Intent(ACTION_DEVICE_CONNECTED));
		OnBLEConnectionListener listener = mConnectionListener;
		if (listener != null) {
			listener.onConnectionChanged(1);
		}
	}

	// 只有从已连接变为断开时才报告; 连接失败只关掉gatt
	private void handleDisconnected() {
		// The characteristic is cleared even after a failed connection, so a stale characteristic
		// from the old GATT is never written.
		mWriteCharacteristic = null;
		// The early return keeps repeated disconnects, and disconnects during setup, silent; only
		// a change from connected to disconnected is broadcast.
		if (!isConnected) {
			return;
		}
		isConnected = false;
		sBatteryPercent = 0;
		mTimeHandler.removeCallbacks(mTimeRunnable);
		sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED));
		OnBLEConnectionListener listener = mConnectionListener;
		if (listener != null) {
			listener.onConnectionChanged(2);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Being connected is not enough: discovery starts the setup chain, and isConnected
				// stays false until the descriptor write succeeds.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.close();
				// 被替换掉的旧连接不影响当前状态
				if (gatt == mBluetoothGatt) {
					mBluetoothGatt = null;
					handleDisconnected();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery leaves service null, which leads to the same disconnect as a
			// device that lacks the expected service.
			BluetoothGattService service = null;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				service = gatt.getService(SERVICE_UUID);
			}
			BluetoothGattCharacteristic notifyCharacteristic = null;
			BluetoothGattCharacteristic writeCharacteristic = null;
			if (service != null) {
				notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
				writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
			}
			BluetoothGattDescriptor descriptor = null;
			if (notifyCharacteristic != null) {
				descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			}
			// Any missing piece, or a refused request to enable notifications, ends the attempt;
			// the later STATE_DISCONNECTED event then closes the GATT without a report, because
			// isConnected is still false.
			if (writeCharacteristic == null || descriptor == null
					|| !gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
				Log.e(TAG, "not a jump rope, status=" + status);
				gatt.disconnect();
				return;
			}
			// The write characteristic is saved before notifications are on, but sendData still
			// refuses to write until onDescriptorWrite marks the link connected.
			mWriteCharacteristic = writeCharacteristic;
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!gatt.writeDescriptor(descriptor)) {
				Log.e(TAG, "writeDescriptor failed");
				gatt.disconnect();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 通知已打开, 可以收发
				handleConnected();
			} else {
				Log.e(TAG, "enable notification failed, status=" + status);
				gatt.disconnect();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			if (data == null) {
				return;
			}
			Log.d(TAG, "received " + PackageHandler.convertToHexString(data));
			// Reading the battery needs at least 14 bytes and tag 19 at index 2; shorter packets
			// and other tags leave the stored battery value unchanged.
			if (data.length > BATTERY_INDEX + 1 && data[2] == TAG_SYNC_DATA_RSP) {
				// The mask turns the byte into an unsigned value from 0 to 255, so a byte that
				// Java reads as -1 becomes 255 rather than a negative percent.
				sBatteryPercent = data[BATTERY_INDEX] & 0xff;
			}
			// Every packet is broadcast with its full byte array, whether or not a data listener
			// is set.
			Intent intent = new Intent(ACTION_DATA_CHANGED);
			intent.putExtra(EXTRA_DATA, data);
			sendBroadcast(intent);
			OnDataReceivedListener listener = mDataReceivedListener;
			if (listener != null) {
				listener.onReceived(characteristic);
			}
		}
	};
}
