/*
 * Debug screen for a device link: buttons send edit-mode, delete and install commands for the id
 * typed in et_massageId through builder, and received and sent frames are echoed into two text
 * boxes. It also pushes a file to the device block by block. read() loads the file, a response
 * starting with 0x43 makes startInstall cut it into 128-byte blocks, each 0x06 reply advances to
 * the next block and 0x15 repeats the current one. Each block goes out as a 133-byte packet from
 * makeInstallCommond, written in three parts by installCommandSend and sendHandler. installCount,
 * installAllCount, installEachData and isStartInstall hold the transfer state these methods share.
 */
package com.prirefen.fitnesschair.activity;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
	/**
	 * Accumulated text of received frames shown in et_receive; the clear button resets it, and so
	 * does dataReceive after 20 lines.
	 */
	String receiveDataStr ="";
	String sendDataStr = "";
	/**
	 * Number of lines currently in receiveDataStr; it only grows while the receive toggle is
	 * checked.
	 */
	int count=0;
	Button btn_send,btn_connect,btn_clear,btn_read,btn_delete,btn_install,btn_edit;
	EditText et_receive,et_send,et_massageId;
	ToggleButton cb_receice;
	/**
	 * Whole file contents from read(); dataReceive starts a transfer only when this is non-null.
	 */
	byte[] fileData;
	//发送升级数据标志
	boolean isStartInstall;
	//每次传输128字节
	int installAllCount;
	/**
	 * 1-based index of the block being sent; packets use it as the block number and take
	 * installEachData.get(installCount-1) as the payload.
	 */
	int installCount;
	/**
	 * The 128-byte blocks of fileData, filled by startInstall and emptied by installNext after the
	 * last block.
	 */
	List<byte[]> installEachData =new ArrayList<byte[]>();
	/**
	 * Message codes for the second and third parts of a packet, posted by installCommandSend.
	 */
	static final int MSG_SEND1=1;
	static final int MSG_SEND2=2;
	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.test_layout);
		btn_send = (Button) findViewById(R.id.send_btn);
		et_receive = (EditText) findViewById(R.id.receive_data_et);
		cb_receice = (ToggleButton) findViewById(R.id.cb_receive);
		btn_connect = (Button) findViewById(R.id.connect_btn);
		btn_clear = (Button) findViewById(R.id.clear_btn);
		btn_read = (Button) findViewById(R.id.btn_read);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		et_send = (EditText) findViewById(R.id.send_et);
		btn_install = (Button) findViewById(R.id.btn_install);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		et_massageId = (EditText) findViewById(R.id.et_massageid);
	}

	@Override
	protected void initData() {
		super.initData();
		isRegistCallBack = true;
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.buildCMD(DeviceRequest.startEditMode());
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent when the field is empty or not a decimal integer.
				try {
					builder.buildCMD(DeviceRequest.deleteMassage(Integer.valueOf(et_massageId.getText().toString())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		btn_install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					builder.buildCMD(DeviceRequest.installMassage(Integer.valueOf(et_massageId.getText().toString())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		btn_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				read();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same command as btn_edit, but this button also sets the global
				// MyConstant.isEditStatus flag.
				builder.buildCMD(DeviceRequest.startEditMode());
				MyConstant.isEditStatus = true;
			}
		});
		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				intent.setClass(TestActivity.this, Ble3ScanActivity.class);
				startActivity(intent);
			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				et_receive.setText("");
				et_send.setText("");
				receiveDataStr = "";
				sendDataStr = "";
			}
		});
	}


	@Override
	public void dataReceive(DeviceResponse recevieData) {
		super.dataReceive(recevieData);
		// Only the first response byte is checked: NAK (0x15) resends the current block, ACK
		// (0x06) moves on, both only while a transfer runs, and 'C' (0x43) starts a transfer
		// unless one is already running or no file has been read.
		switch (recevieData.getResData()[0]) {
		case 0x15:
			//接收到否定应答，重新发送当前数据包
			if (isStartInstall) {
				installCommandSend();
			}
			break;
		case 0x06:
			if (isStartInstall) {
				installNext();
			}
			break;
		case 0x43:
			if (!isStartInstall && fileData != null) {
				startInstall();
			}
			break;
		default:
			break;
		}
		// The text box is updated on the UI thread and only while the toggle is checked; after 20
		// lines the next response clears it first, so the 21st response leaves exactly one line.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (cb_receice.isChecked()) {
					if (count==20) {
						et_receive.setText("");
						count=0;
						receiveDataStr = "";
					}
					count++;
					receiveDataStr += "\n"+Utils.byte2ArrayList(recevieData.getResData());
					et_receive.setText(receiveDataStr);
				}
				
			}
		});
	}
	/**
	 * Loads the whole file into fileData. This must happen before the device sends 0x43, since
	 * startInstall reads fileData; a 0x43 that comes before it is ignored.
	 */
	private void read() { 
        try {  
            // Fixed path under the external storage root; a missing file only prints the
            // FileNotFoundException and leaves fileData as it was.
            File txt = new File(Environment.getExternalStorageDirectory()
                    +"/PrireFen/bin/2.bin");  

            FileInputStream fis =new FileInputStream(txt);  
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            //读字节流  
            byte [] buffer =new byte[8192];
            int len = 0;
            try {
            	// Copies in 8 KB chunks until read returns -1, so the whole file ends up in
            	// memory.
            	while(true){
					len = fis.read(buffer);
					if (len==-1) {
						break;
					}
					outStream.write(buffer, 0, len);
            	}
	            fis.close();
	            outStream.close();
	            fileData = outStream.toByteArray();
	            // Shows the file bytes in the send box; the next dataSend replaces this with the
	            // sent-frame log.
	            et_send.setText(Utils.byte2ArrayList(fileData));
	            Log.e("size", fileData.length+"");
            } catch (IOException e) {
				e.printStackTrace();
			}
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }  
          
    }

	@Override
	public void dataSend(final byte[] data) {
		super.dataSend(data);
		// Every frame passed to dataSend is appended to sendDataStr, which only the clear button
		// resets.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				sendDataStr += "\n"+Utils.byte2ArrayList(data);
				et_send.setText(sendDataStr);
			}
		});
		
	}
	/**
	 * installAllCount is length/128+1: a 300-byte file gives 3 blocks, with positions 300 to 383
	 * of the last block set to 0x1a, while a 256-byte file also gives 3 blocks, the last made only
	 * of 0x1a. Blocks are appended to installEachData and the first is sent at once.
	 */
	public void startInstall(){
		installCount=1;
		isStartInstall = true;
		installAllCount = (fileData.length/128+1);
		for (int i = 0; i < installAllCount; i++) {
			byte[] newdata = new byte[128];
			for (int j = 0; j < 128; j++) {
				if (i*128+j > fileData.length-1) {
					newdata[j] = 0x1a;
				}else{
					newdata[j]	= fileData[i*128+j];
				}
			}
			installEachData.add(newdata);
		}
		installCommandSend();
	}
	/**
	 * Runs on each 0x06. While installCount is at most installAllCount it sends that block. After
	 * the last one it sends the single byte 0x04 and resets the state, so a later 0x43 can start a
	 * new transfer.
	 */
	public void installNext(){
		installCount++;
		if (installCount<=installAllCount) {
			installCommandSend();
		}else{
			builder.buildCMD(new byte[]{0x04});
			isStartInstall = false;
			installEachData.clear();
		}
	}
	/**
	 * Sends the current block's packet in three pieces, split at offsets 50 and 100 of the 133
	 * bytes. A 0x15 calls this again without changing installCount, so the same block is resent.
	 */
	public void installCommandSend(){
		// Only the first piece goes now; the other two follow 10 and 20 ms later through
		// sendHandler.
		builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount-1)),0,50));
		sendHandler.sendEmptyMessageDelayed(MSG_SEND1, 10);
		sendHandler.sendEmptyMessageDelayed(MSG_SEND2, 20);
	}
	
	/**
	 * Each delayed message rebuilds the packet from installCount as it is when the message runs.
	 * Both later pieces therefore carry whichever block is current at that moment.
	 */
	Handler sendHandler= new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what==MSG_SEND1){
				Log.e("send", "seng1");
				builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount-1)),50,100));
			}
			if (msg.what==MSG_SEND2){
				Log.e("send", "seng1");
				builder.buildCMD(Utils.copyByte(makeInstallCommond(installEachData.get(installCount-1)),100,133));
			}
		};
	};
	/**
	 * 组包
	 * SOH		01H
     * BLK		序号
     * ~BLK		255-序号
	 * 串口数据		128 字节
	 * CRC	校验码
	 * @param data 128字节数据
	 */
	public byte[] makeInstallCommond(byte[] data){
		byte[] commond=new byte[133];
		commond[0]=0x01;
		// installCount is cast to a byte, so block numbers wrap every 256: block 1 gives 0x01 and
		// 0xFE, block 256 gives 0x00 and 0xFF.
		commond[1]=(byte) (installCount);
		commond[2]=(byte) (255-installCount);
		for (int i = 0; i < 128; i++) {
			commond[i+3]=data[i];
		}
		// The CRC covers only the 128 data bytes, not the header, and is stored high byte first.
		commond[131]=(byte)((Utils.CRC_CCITT(1, data)& 0xFF00)>>8);//校验码
		commond[132]=(byte)(Utils.CRC_CCITT(1, data) & 0x00FF);//校验码
		return commond;
	}
}
