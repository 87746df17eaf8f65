package com.prirefen.fitnesschair.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.utils.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices while in front and lists them by name and address. A tap opens
 * ControlActivity for that device.
 */
public class ScanActivity extends Activity {
	private BluetoothLeScanner scanner;
	private final List<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> deviceAdapter;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			if (!addresses.contains(device.getAddress())) {
				addresses.add(device.getAddress());
				deviceAdapter.add((device.getName() == null ? "未知设备" : device.getName()) + "\n" + device.getAddress());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_scan_layout);
		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv_device = (ListView) findViewById(R.id.ble_device_lv);
		lv_device.setAdapter(deviceAdapter);
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScanActivity.this, ControlActivity.class);
				intent.putExtra("address", addresses.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scanner exists only while Bluetooth is on.
		scanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
				.getBluetoothLeScanner();
		if (scanner == null) {
			Toast.makeText(this, "请先打开蓝牙", 0).show();
		} else {
			scanner.startScan(scanCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
	}
}
