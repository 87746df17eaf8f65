/*
 * Drives the BluetoothLeService held by MyApplication for the device address passed in the
 * launching intent's "address" extra. The buttons connect, send one fixed five-byte frame, and
 * disconnect. The status text and the connect button follow the broadcasts caught by
 * mGattUpdateReceiver. That receiver is registered only between onResume and onPause, so
 * broadcasts sent while the screen is paused are missed.
 */
package com.prirefen.fitnesschair.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.bleServer.BluetoothLeService;

public class ControlActivity extends Activity {
	String address;
	TextView tv_status;
	Button btn_connect,btn_disconnect;
	private BluetoothLeService mBluetoothLeService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothLeService = ((MyApplication)getApplication()).getmBluetoothLeService();
		setContentView(R.layout.control_layout);
		btn_connect = (Button) findViewById(R.id.btn_connect);
		btn_disconnect = (Button) findViewById(R.id.btn_disconnect);
		tv_status = (TextView) findViewById(R.id.tv_status);
		address = getIntent().getStringExtra("address");
		Button sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The frame is f0, 01, 68, checksum, f1. The checksum is the low 7 bits of the
				// inverted sum of bytes 1 and 2: 1 + 0x68 = 0x69, ~0x69 ends in 0x96, and 0x96 &
				// 0x7F = 0x16. Byte 3 can be set after byte 4 because it reads only bytes 1 and 2.
				byte[] frame = new  byte[5];
				frame[0] = (byte) 0xf0;
				frame[1] = 1;
				frame[2] = (byte) 0x68;
				frame[4] = (byte) 0xf1;
				frame[3] = (byte) (~(frame[1]+frame[2]) & 127);
				mBluetoothLeService.sendData(frame);
			}
		});
		btn_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBluetoothLeService.connect(address);
				tv_status.setText("连接中...");
				// Stays disabled until a connected or disconnected broadcast re-enables it, so
				// repeated taps do not call connect again.
				btn_connect.setEnabled(false);
			}
		});
		btn_disconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBluetoothLeService.disconnect();
				// disconnectServer runs 500 ms after disconnect, which keeps the two calls in that
				// order.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mBluetoothLeService.disconnectServer();
					}
				}, 500);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	/**
	 * The services-discovered, data and device-discovered actions are filtered in but ignored. A
	 * reconnect action shows its status and disables connect until the next connected or
	 * disconnected broadcast.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.prirefen.fitnesschair.ACTION_GATT_CONNECTED".equals(action)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_status.setText("连接成功");
						btn_connect.setEnabled(true);
					}
				});
			} else if ("com.prirefen.fitnesschair.ACTION_GATT_DISCONNECTED".equals(action)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_status.setText("断开连接");
						btn_connect.setEnabled(true);
					}
				});
			} else if ("com.prirefen.fitnesschair.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			} else if ("com.prirefen.fitnesschair.ACTION_DATA_AVAILABLE".equals(action)) {
			} else if ("com.prirefen.fitnesschair.ACTION_DEVICE_DISCOVERED".equals(action)) {
			} else if ("com.prirefen.fitnesschair.ACTION_DEVICE_RECONNECT".equals(action)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_status.setText("重新连接");
						btn_connect.setEnabled(false);
					}
				});
				
			}
		}
	};

	/**
	 * Must list every action the receiver handles; an action missing here never reaches onReceive.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DEVICE_DISCOVERED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DEVICE_RECONNECT");
		return intentFilter;
	}

}
