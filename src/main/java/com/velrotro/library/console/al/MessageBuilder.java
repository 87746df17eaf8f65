/*
 * Turns raw command bytes into send messages with the checksum off and pass-through to analysis
 * on, and posts them to the console. Building one also registers its protocol adapter through the
 * static XDataMessage.setProtocolAdapter call.
 */
package com.velrotro.library.console.al;

import android.os.Handler;
import android.os.Message;

import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;

import java.util.Timer;

public class MessageBuilder {
	/**
	 * 接口的处理
	 */
	private ConsoleCenter console;
	private IA_ProtocolAdapter protocolAdapter;
	private Timer timer ;
	private long lastTime;
	
	public MessageBuilder(AlApplication app) {
		// The console is captured once from the application, so a later setConsole() changes only
		// this builder's copy, not the adapter's.
		this.console = app.getConsole();
		this.protocolAdapter = new IA_ProtocolAdapter(app);
		//设置消息的解析协议
		XDataMessage.setProtocolAdapter(protocolAdapter);
		
		this.timer = new Timer();
		
	}
	
	public void clearTempData() {
		this.protocolAdapter.clearTempData();
	}
	
	/**
	 * 创建并发送指令，不做校验，直接发送到解析层
	 * @param cmdBytes 指令数据
	 */
	public void buildCMD(byte[] cmdBytes){
		
		XSendMessage physicsProtocol = new XSendMessage();
		physicsProtocol.setCheckSum(false);
		physicsProtocol.setSendPassAnalysis(true);
		physicsProtocol.setSendData(cmdBytes);
		this.postRequest(physicsProtocol);
	}

	/**
	 * 统一发送请求
	 * 
	 * @param pRequest
	 */
	private void postRequest(XSendMessage pRequest) {
		long currentTime = System.currentTimeMillis();
		long span = currentTime - lastTime;
		this.lastTime = currentTime;
		// With no console the request is silently dropped, and lastTime is updated either way.
		if (console != null) {
			console.post(pRequest);
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};
	

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

}
