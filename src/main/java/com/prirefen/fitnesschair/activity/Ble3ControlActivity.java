package com.prirefen.fitnesschair.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.velrotro.library.console.al.MessageBuilder;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

/**
 * Single-button screen that sends one fixed five-byte frame through the builder and logs
 * everything received. It installs itself as the console's data listener in onCreate and removes
 * itself when it finishes.
 */
public class Ble3ControlActivity extends Activity implements
		DataReceiverListener {

	private MessageBuilder builder;

	Button btn_open;
	private MyApplication application;
	protected ConsoleCenter console;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble3_control_layout);
		application = (MyApplication) getApplication();
		btn_open = (Button) findViewById(R.id.btn_open);
		console = application.getConsole();
		builder = application.getBuilder();
		console.setDataReceiverListener(this);
		btn_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				byte[] frame = new byte[5];
				frame[0] = (byte) 0xf0;
				frame[1] = (byte) 0x83;
				frame[2] = (byte) 1;
				// The check byte is the complement of frame[1]+frame[2], kept to 7 bits. With
				// frame[1]=(byte)0x83=-125 and frame[2]=1, the sum is -124, ~(-124)=123, and 123&0x7f
				// gives 0x7B.
				frame[3] = (byte) (~(frame[1]+frame[2])&0x7f);
				frame[4] = (byte) 0xf1;
				builder.buildCMD(frame);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before the screen shown next installs itself, so that screen keeps the console.
		if (isFinishing()) {
			console.setDataReceiverListener(null);
		}
	}

	@Override
	public void connectionReport(XConnectionMessage connectionReport) {
		
	}

	@Override
	public void dataSendReport(XSendMessage sendMessage) {
	}

	@Override
	public void dataReceive(DeviceResponse recevieData) {
		Log.e("recevieData", recevieData.toString()+"   recevie");
		
	}

	@Override
	public void dataSend(byte[] bytesLines        ) {
	}

}
