/*
 * Front object for the console library: initConsole builds a protocol converter and a send engine
 * from a CenterAttribute, startSession and stopSession start and stop that engine on the given
 * streams, and post hands messages to it. initConsole must run first, because the methods that use
 * sendEngine have no null check, except setDataReceiverListener and
 * getConnectionClosedBroadcastAction. The isSessionStarted flag keeps a repeated start or stop
 * from reaching the engine twice.
 */
package com.velrotro.library.console.impl;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.protocol.XProtocolReader;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;
import com.velrotro.library.console.sendEngine.SendEngine;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;
import com.velrotro.library.console.util.CLog;

import java.io.InputStream;
import java.io.OutputStream;

public class ConsoleCenter {
	
	private static final String DZ_SEND_LIB = "DZ-SEND-LIB";

	private XProtocolConvert xProtocolConvert;
	
	private SendEngine sendEngine;
	
	private boolean isSessionStarted;
	
	private String sessionFlag;
	
	private Application application;
	
	public void initConsole(CenterAttribute centerAttribute){
		
		// The context is cast to Application, so a context of any other kind throws
		// ClassCastException here.
		application =  (Application) centerAttribute.getContext();
		
		// Unless data passes analysis, the command list is read from the raw protocol resource
		// named by getProtocolRes; in pass-analysis mode the converter is built with no command
		// list.
		if(!centerAttribute.isSendPassAnalysis()){
			Resources resources = application.getResources();
			InputStream openRawResource = resources.openRawResource(centerAttribute.getProtocolRes());
			XProtocolReader xProtocolReader = new XProtocolReader(openRawResource, Command.class, Unit.class);
			xProtocolConvert = new XProtocolConvert(xProtocolReader.getCommandList());
		}else {
			xProtocolConvert = new XProtocolConvert();
		}
		
		// 0: async send engine, otherwise synchronous
		int sendEngineType = centerAttribute.getSendEngineType();
		if(sendEngineType == CSettingConstant.SENDENGINE_TYPE_ASYNC){
			sendEngine = new AsyncSendEngine(xProtocolConvert);
		}else {
			sendEngine = new SynchroSendEngine(xProtocolConvert);
		}
		// The engine gets the same context object that was cast to Application above.
		sendEngine.setContext(centerAttribute.getContext());
	}
	
	public void startSession(InputStream mInputStream, OutputStream mOutputStream) {
		// Uses "DZ-SEND-LIB" as the session flag.
		startSession(DZ_SEND_LIB, mInputStream, mOutputStream);
	}

	public void startSession(String sessionFlag, InputStream mInputStream, OutputStream mOutputStream) {
		// must be stop session before start session again
		if (!isSessionStarted) {
			// The flag is saved only on a real start; on a repeat call the else branch logs the
			// flag that was passed in, and the stored one stays unchanged.
			this.sessionFlag = sessionFlag;
			isSessionStarted = true;
			sendEngine.startEngine(mInputStream, mOutputStream);
			CLog.otherLog("SendEngine", " console is start ");
		} else {
			CLog.errorLog(sessionFlag + " Console is already start !!!");
		}

	}

	/**
	 * stop console center
	 */
	public void stopSession() {
		// if session is started, stop it
		if (isSessionStarted) {
			// The started flag is cleared before stopEngine, and sessionFlag is not reset by
			// stopping.
			isSessionStarted = false;
			sendEngine.stopEngine();
			CLog.otherLog("SendEngine", " console is stop ");
		} else {
			CLog.errorLog("Console is already stop !!!");
		}
	}
	
	/**
	 * There is no check that a session has started; what happens next is up to the engine chosen
	 * in initConsole.
	 */
	public void post(XSendMessage message){
		sendEngine.send(message);
	}
	
	public void setDataReceiverListener(DataReceiverListener datalistener){
		if (sendEngine != null) {
			sendEngine.setDataReceiverListener(datalistener);
		} else {
			// Without an engine the listener is dropped and only a warning is logged, so call this
			// after initConsole.
			Log.w(CSettingConstant.CONSOLE_CENTER_ERROR_LOG, CSettingConstant.CODE_ERROR_NO_INIT_SENDENGINE);
		}
	}

	public XProtocolConvert getxProtocolConvert() {
		return xProtocolConvert;
	}

	public void setxProtocolConvert(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
	}

	public SendEngine getSendEngine() {
		return sendEngine;
	}

	/**
	 * Replacing the engine does not stop or start either engine, and isSessionStarted keeps its
	 * current value.
	 */
	public void setSendEngine(SendEngine sendEngine) {
		this.sendEngine = sendEngine;
	}

	public boolean isSessionStarted() {
		return isSessionStarted;
	}

	/**
	 * Changes only the flag and does not start or stop the engine, which decides whether the next
	 * startSession or stopSession reaches the engine.
	 */
	public void setSessionStarted(boolean isSessionStarted) {
		this.isSessionStarted = isSessionStarted;
	}
	
	public Command findCommand(String type, String commandName) {
		
		// Looks up through the converter built in initConsole; before that the field is null and
		// this throws NullPointerException.
		return xProtocolConvert.findTargetCommandByName (type, commandName);
		
	}

	/**
	 * 连接断开广播
	 * @return
	 */
	public String getConnectionClosedBroadcastAction() {
		// Returns null when no engine exists yet, instead of failing.
		String action = null;
		if (sendEngine != null) {
			action = sendEngine.getConnection_Closed_Action();
		} 
		return action;
	}
	
	public void setConnectionClosedBradcastAction(String action) {
		// Unlike the getter, this has no null check, so it needs initConsole to have run first.
		sendEngine.setConnection_Closed_Action(action);
	}
	public String getSessionFlag() {
		return sessionFlag;
	}
	public void setSessionFlag(String sessionFlag) {
		this.sessionFlag = sessionFlag;
	}

}
