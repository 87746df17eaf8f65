/*
 * Keeps one BluetoothGatt link at a time. connect closes any previous link and opens a new one,
 * and the GATT callback drives the rest. On connect it discovers services, picks the first
 * writable characteristic and turns on its notifications when possible; only then can sendData
 * write. The flags connected and closing are shared between the public methods and the callback:
 * closing marks a drop the app asked for, so the callback reports it instead of reconnecting.
 * Notifications from the chair are rebroadcast with their raw bytes as EXTRA_DATA.
 */
package com.prirefen.fitnesschair.bleServer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * The link to a Bluetooth LE (4.0) chair over GATT. It writes to the first writable
 * characteristic of the device's services and reports the link through the ACTION_* broadcasts
 * that the screens listen for. A link that drops by itself is connected again once
 * (ACTION_DEVICE_RECONNECT).
 */
public class BluetoothLeService {
	private static final String ACTION_GATT_CONNECTED = "com.prirefen.fitnesschair.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.prirefen.fitnesschair.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.prirefen.fitnesschair.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_DATA_AVAILABLE = "com.prirefen.fitnesschair.ACTION_DATA_AVAILABLE";
	private static final String ACTION_DEVICE_DISCOVERED = "com.prirefen.fitnesschair.ACTION_DEVICE_DISCOVERED";
	private static final String ACTION_DEVICE_RECONNECT = "com.prirefen.fitnesschair.ACTION_DEVICE_RECONNECT";
	/** Extra of ACTION_DATA_AVAILABLE: the bytes received. */
	private static final String EXTRA_DATA = "com.prirefen.fitnesschair.EXTRA_DATA";
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the device push changes.
	 */
	private static final UUID CLIENT_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private boolean connected;
	private boolean closing;

	public BluetoothLeService(Context context) {
		this.context = context;
	}

	/** Connects to the device with this address; the result comes as a broadcast. */
	public boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null) {
			return false;
		}
		// The old link is closed before the fields are reset, and no disconnect broadcast is sent
		// for it.
		if (gatt != null) {
			gatt.close();
		}
		connected = false;
		closing = false;
		characteristic = null;
		// Sent before the link exists, so it tells listeners that an attempt has begun, not that
		// it succeeded.
		Intent found = new Intent(ACTION_DEVICE_DISCOVERED);
		found.putExtra("address", address);
		context.sendBroadcast(found);
		gatt = adapter.getRemoteDevice(address).connectGatt(context, false,
				gattCallback);
		return gatt != null;
	}

	/** Writes the bytes to the device; false when there is no link to write to. */
	public boolean sendData(byte[] data) {
		// characteristic stays null until onServicesDiscovered finds a writable one, so writes
		// before ACTION_GATT_SERVICES_DISCOVERED return false.
		if (gatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue(data);
		return gatt.writeCharacteristic(characteristic);
	}

	public void disconnect() {
		if (gatt != null) {
			// Set before disconnect so that the STATE_DISCONNECTED callback takes the plain
			// disconnect branch instead of reconnecting.
			closing = true;
			gatt.disconnect();
		}
	}

	/** Releases the link; call it after disconnect. */
	public void disconnectServer() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
			characteristic = null;
			// Broadcasts only if the callback has not already reported the drop, so
			// ACTION_GATT_DISCONNECTED is not sent twice.
			if (connected) {
				connected = false;
				context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				context.sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// onServicesDiscovered then picks the characteristic; until it does, sendData
				// fails.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				characteristic = null;
				// connected is cleared before g.connect(), so if that attempt drops too, this test
				// fails and the else branch reports a disconnect.
				if (connected && !closing) {
					// Lost without being asked to: one attempt to get it back.
					connected = false;
					context.sendBroadcast(new Intent(ACTION_DEVICE_RECONNECT));
					g.connect();
				} else {
					connected = false;
					context.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			for (BluetoothGattService service : g.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					// The null test keeps the first match in service order, although the loops go
					// on over the rest.
					if (characteristic == null
							&& (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						characteristic = c;
					}
				}
			}
			if (characteristic != null
					&& (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				// The chair answers on the same characteristic.
				g.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
				if (config != null) {
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					g.writeDescriptor(config);
				}
			}
			// Sent even when no writable characteristic was found; sendData then keeps returning
			// false.
			context.sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g,
				BluetoothGattCharacteristic c) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The bytes go out undecoded; receivers interpret them.
			intent.putExtra(EXTRA_DATA, c.getValue());
			context.sendBroadcast(intent);
		}
	};
}
