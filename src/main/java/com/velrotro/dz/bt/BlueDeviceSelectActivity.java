/*
 * Gives Bluetooth selection screens ready-made controls that drive the shared ConnectionManager:
 * toggle buttons for discovery and for the radio, and dialog builders that bond, unbond or
 * disconnect a given BlueBox. Each button keeps its own on/off state in its listener, so it does
 * not follow changes made elsewhere, such as in system settings. The dialog methods only build the
 * dialog, so callers must call show() on the returned builder. Subclasses still supply the
 * BTStatusListener callbacks and the BTConnectionListener ones passed down from
 * BlueFrameBaseActivity.
 */
package com.velrotro.dz.bt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.velrotro.dz.bt.listener.BTStatusListener;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

/**
 * 实现了部分数据管理的基础类
 * */
public abstract class BlueDeviceSelectActivity extends BlueFrameBaseActivity
		implements BTStatusListener {
	
	/**
	 * 刷新设备列表
	 */
	protected Button creatRefreashBtn(String btnStr){
		Button btn = new Button(this);
		btn.setText(btnStr);
		btn.setOnClickListener(new View.OnClickListener() {
			// Starts as false, so the first click starts discovery and later clicks alternate
			// cancel and start.
			private boolean discovering;
			@Override
			public void onClick(View v) {
				discovering = !discovering;
				ConnectionManager.getIntanse().discoveryDevice(discovering);
				
			}
		});
		return btn;
	}
	
	protected Button createOpenBTBtn(String btnStr){
		Button btn = new Button(this);
		btn.setText(btnStr);
		btn.setOnClickListener(new View.OnClickListener() {
			// Starts as false, so the first click asks to turn Bluetooth on whatever the radio's
			// real state is, and each later click flips the request.
			private boolean enabled ;
			@Override
			public void onClick(View v) {
				enabled = !enabled;
				ConnectionManager.getIntanse().openOrCloseBlueTooth(enabled);
			}
		});
		return btn;
	}
	/**
	 * 显示绑定对话框
	 * */
	protected AlertDialog.Builder showBondDialog(String message,String bt1Str,String bt2Str,final BlueBox device){
		
		// The neutral button only starts bonding. Its outcome comes later, when the manager's
		// receiver gets a bond-state broadcast and calls stateChanged.
		return new AlertDialog.Builder(this)
			.setMessage(message)
			  .setNeutralButton(bt1Str,
		              new DialogInterface.OnClickListener() {

		                  @Override
		                  public void onClick(DialogInterface arg0, int arg1) {
		                      ConnectionManager.getIntanse().deviceBond(device);
		                  }
		          })
			 .setNegativeButton(bt2Str, 
	          new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  dialog.dismiss();
	                  }
	          });
	}
	
	
	/**
	 * 显示删除绑定对话框
	 * */
	protected AlertDialog.Builder showRemoveBondDialog(String message,String bt1Str,String bt2Str,final BlueBox device){
		
		// Built the same way as showBondDialog, but the neutral button removes the bond for the
		// given box.
		return new AlertDialog.Builder(this)
			.setMessage(message)
			  .setNeutralButton(bt1Str,
		              new DialogInterface.OnClickListener() {

		                  @Override
		                  public void onClick(DialogInterface arg0, int arg1) {
		                      ConnectionManager.getIntanse().deviceRemoveBond(device);
		                  }
		          })
			 .setNegativeButton(bt2Str, 
	          new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  dialog.dismiss();
	                  }
	          });
	}
	
	/**
	 * The neutral button goes through disConnection, which also turns auto-reconnect off. Any
	 * exception from it is printed here and not thrown out of the click.
	 */
	protected AlertDialog.Builder showDisconnectDialog(String message,String bt1Str,String bt2Str,final BlueBox device){
		
		return new AlertDialog.Builder(this)
			.setMessage(message)
			  .setNeutralButton(bt1Str,
		              new DialogInterface.OnClickListener() {

		                  @Override
		                  public void onClick(DialogInterface arg0, int arg1) {
		                      try {
								ConnectionManager.getIntanse().disConnection(device);
							} catch (Exception e) {
								e.printStackTrace();
							}
		                  }
		          })
			 .setNegativeButton(bt2Str, 
	          new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  dialog.dismiss();
	                  }
	          });
	}
	
}
