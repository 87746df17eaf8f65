/*
 * Holds what both engine variants share: the streams, the protocol converter, the listener that
 * receives reports, and an outgoing queue. Caller threads fill the queue while a sender thread
 * drains it. Subclasses call setStream in startEngine before starting their threads.
 * sendConnectionClosedMessage lets whichever thread lost the link announce it by broadcast, tagged
 * with which thread it was.
 */
package com.velrotro.library.console.sendEngine;

import android.content.Context;
import android.content.Intent;

import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class SendEngine {


	/**
	 * 数据接收监听器
	 */
	protected DataReceiverListener dataReceiverListener;
	/**
	 * 输入流
	 */
	protected InputStream inputStream;
	/**
	 * 输出流
	 */
	protected OutputStream outputStream;

	protected XProtocolConvert xProtocolConvert;
	/**
	 * Block size that the synchronous receiver groups incoming bytes by. At -1, every read length
	 * divides evenly (7 % -1 is 0), so each read counts as one complete block.
	 */
	protected int receiveBufferSize = -1;

	/**
	 * Values put under SEND_LIB_CONNECTION_CLOSED_POSITION; they tell whether the sender (88) or
	 * the receiver (89) saw the link close.
	 */
	public static final int Send_Thread_Broadcast = 88;
	public static final int Receive_Thread_Broadcase = 89;

	private int queueSize = 30;
	/**
	 * 接收缓冲区大小
	 */
	protected static final int RECEIVE_TEMP_SIZE = 4000;

	/**
	 * 发送队列,可以缓存30个
	 */
	protected Queue<XSendMessage> messageQueue;

	public void clearQueue() {
		if(messageQueue != null)
		messageQueue.clear();
	}

	public SendEngine(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
		// A concurrent queue, because callers offer from their own threads while the sender thread
		// polls.
		messageQueue = new ConcurrentLinkedQueue<XSendMessage>();
	}

	/**
	 * 对象销毁，不在继续接收和发送
	 */
	public abstract void stopEngine();

	public abstract void send(XSendMessage sendMessage);

	public abstract void startEngine(InputStream inputStream,
			OutputStream outputStream);
	public static final String SEND_LIB_CONNECTION_CLOSED_POSITION = "SendLibConnectionClosedPosition";

	protected void setStream(InputStream inputStream, OutputStream outputStream) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	/**
	 * Null streams are skipped. An IOException from the input stops the method before the output
	 * is closed.
	 */
	protected void closeStream() {
		try {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDataReceiverListener(DataReceiverListener dataReceiverListener) {
		this.dataReceiverListener = dataReceiverListener;
	}


	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	protected boolean isEngineRunning;
	
	private Context context;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private String Connection_Closed_Action = "com.dz.lib.ConnectionClosed";
	
	public String getConnection_Closed_Action() {
		return Connection_Closed_Action;
	}

	public void setConnection_Closed_Action(String connection_Closed_Action) {
		Connection_Closed_Action = connection_Closed_Action;
	}
	
	/**
	 * The broadcast goes only to the context set through setContext; with none set, nothing is
	 * sent.
	 */
	protected void sendConnectionClosedMessage(int position){
		Intent i  = new Intent();
		i.setAction(Connection_Closed_Action);
		i.putExtra(SEND_LIB_CONNECTION_CLOSED_POSITION, position);
		if(context != null)
			context.sendBroadcast(i);
	}
	
	
}
