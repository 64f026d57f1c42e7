/*
 * Stand-in for the jump-rope device (the "edg_ijump" BLE handle), for tests only: not the real
 * device. It lives on Robolectric's Bluetooth shadows: a remote device named edg_ijump_01 that a
 * running LE scan finds (advertise()), that accepts a GATT connection, offers one service with a
 * notify and a write characteristic, answers the app's commands and, while counting, sends live
 * packets when the test calls jump().
 *
 * Packets both ways: [0]=0xA5, [1]=total length, [2]=cmd/tag, [3]=payload length, [4..]=payload
 * (little-endian), last byte = sum of the preceding bytes & 0xFF.
 *   cmd 18 -> tag 19: stored count, stored seconds, 0, 0 (values at sync start), battery (raw 40..100)
 *   cmd 20 -> tag 21: stored data cleared
 *   cmd 22 {0x01} starts counting, {0x00} stops (no reply)
 *   while counting, jump() -> tag 0x11: session count (bytes 4-5), session seconds (6-7)
 * Replies and live packets are posted to the main looper, like radio latency: idle it to deliver.
 */
package com.fennolio.handler.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class JumpRope {

	public static final String NAME = "edg_ijump_01";
	public static final String ADDRESS = "A4:C1:38:0E:17:01";

	// the rope's GATT table
	static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	/**
	 * Every reply and connection event goes through this handler, so nothing reaches the app until
	 * the test idles the main looper.
	 */
	private final Handler radio = new Handler(Looper.getMainLooper());

	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private boolean connected;
	private boolean notifying;

	private boolean counting;
	private int sessionCount;
	private int sessionSeconds;
	private int storedCount;
	private int storedSeconds;
	private int battery = 85;
	/**
	 * Every valid command byte, including those with no reply. Packets that fail the checks in
	 * received() are not recorded.
	 */
	private final List<Integer> commands = new ArrayList<Integer>();

	public JumpRope() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName(NAME);
		// Each connectGatt to this device gets a fresh GATT table and a rope-side callback.
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Delivers one advertisement to every LE scan running on the default adapter. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback callback
				: new HashSet<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -55, new byte[0]);
		}
	}

	/** Adds jumps; while counting and connected, sends a live 0x11 packet with the session totals. */
	public void jump(int count, int seconds) {
		// Stored totals grow whether or not a session runs; only command 20 clears them.
		storedCount += count;
		storedSeconds += seconds;
		if (counting) {
			sessionCount += count;
			sessionSeconds += seconds;
			// Delivery is checked in send(): nothing arrives unless the link is up with
			// notifications enabled at that moment.
			send(0x11, le16(sessionCount, sessionSeconds));
		}
	}

	/** The link drops from the rope's side (out of range, switched off). */
	public void dropConnection() {
		// Does nothing if never connected or already down.
		if (gatt != null && connected) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
		}
	}

	public void setBattery(int raw) {
		battery = raw;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isCounting() {
		return counting;
	}

	public int getStoredCount() {
		return storedCount;
	}

	public int getStoredSeconds() {
		return storedSeconds;
	}

	/** Command bytes received so far, in order. */
	public List<Integer> getCommands() {
		// The live list, not a copy; it keeps growing across connections.
		return commands;
	}

	private void accept(BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(notify);
		service.addCharacteristic(write);

		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(notify);
		// the rope sits between the shadow and the app's callback, so it sees the app's writes
		appCallback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new RopeSide(appCallback));
		gatt = newGatt;
		notifyCharacteristic = notify;
		// Every new connection starts with notifications off, so the app has to write the CCCD
		// again.
		notifying = false;
		// Posted, so connectGatt returns before the app hears of the connection.
		radio.post(new Runnable() {
			@Override
			public void run() {
				shadowGatt.notifyConnection(ADDRESS);
			}
		});
	}

	private class RopeSide extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		RopeSide(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Any state other than connected also turns notifications off, so packets posted
			// before a reconnect are dropped.
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			if (!connected) {
				notifying = false;
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (CCCD_UUID.equals(descriptor.getUuid())) {
				// Any other CCCD value, disable included, turns notifications off.
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (WRITE_UUID.equals(characteristic.getUuid())) {
				received(characteristic.getValue());
			}
			app.onCharacteristicWrite(g, characteristic, status);
		}
	}

	private void received(byte[] data) {
		// Short, mis-headed or mis-sized packets and bad checksums are dropped without a reply.
		// The length byte must equal the array length, so nothing over 255 bytes passes.
		if (data == null || data.length < 5 || (data[0] & 0xff) != 0xA5 || (data[1] & 0xff) != data.length
				|| (data[3] & 0xff) != data.length - 5 || checksum(data, data.length - 1) != data[data.length - 1]) {
			return;
		}
		int cmd = data[2] & 0xff;
		commands.add(cmd);
		switch (cmd) {
		case 18:
			byte[] counts = le16(storedCount, storedSeconds);
			// Count and seconds little-endian, four zero bytes, then battery: a 9-byte payload, 14
			// bytes with the header and checksum.
			send(19, new byte[] { counts[0], counts[1], counts[2], counts[3], 0, 0, 0, 0, (byte) battery });
			break;
		case 20:
			storedCount = 0;
			storedSeconds = 0;
			send(21, new byte[0]);
			break;
		case 22:
			// Only a one-byte payload of 1 or 0 acts. Starting resets the session totals; stopping
			// keeps them.
			if (data[3] == 1 && data[4] == 1) {
				counting = true;
				sessionCount = 0;
				sessionSeconds = 0;
			} else if (data[3] == 1 && data[4] == 0) {
				counting = false;
			}
			break;
		}
	}

	private void send(int tag, byte[] payload) {
		final byte[] packet = new byte[payload.length + 5];
		packet[0] = (byte) 0xA5;
		packet[1] = (byte) packet.length;
		packet[2] = (byte) tag;
		packet[3] = (byte) payload.length;
		System.arraycopy(payload, 0, packet, 4, payload.length);
		packet[packet.length - 1] = checksum(packet, packet.length - 1);
		// The connection at send time. A packet whose connection was replaced before delivery is
		// dropped.
		final BluetoothGatt toGatt = gatt;
		radio.post(new Runnable() {
			@Override
			public void run() {
				if (!connected || !notifying || toGatt != gatt) {
					return;
				}
				// what BluetoothGatt does with an incoming notification
				notifyCharacteristic.setValue(packet);
				appCallback.onCharacteristicChanged(toGatt, notifyCharacteristic, packet);
			}
		});
	}

	/**
	 * Sum of the unsigned bytes, low 8 bits kept. For the empty tag-21 reply, 165 + 5 + 21 + 0 =
	 * 191, so it ends in 0xBF.
	 */
	private static byte checksum(byte[] data, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += data[i] & 0xff;
		}
		return (byte) sum;
	}

	/**
	 * Low 16 bits of each value, low byte first: 300 → 0x2C, 0x01. Values above 65535 wrap.
	 */
	private static byte[] le16(int a, int b) {
		return new byte[] { (byte) a, (byte) (a >> 8), (byte) b, (byte) (b >> 8) };
	}
}
