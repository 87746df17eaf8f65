/*
 * At process start, builds the shared console, configured for the asynchronous send engine with
 * data passed straight to analysis, then builds the message builder. Both are exposed through
 * getters.
 */
package com.velrotro.library.console.al;

import android.app.Application;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.impl.ConsoleCenter;

public class AlApplication extends Application {
	
	private ConsoleCenter console;
	private MessageBuilder builder;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initConsole();
	}
	
	/**
	 * The console must be assigned before MessageBuilder is built, since its constructor and the
	 * adapter it creates each read getConsole() once. Built earlier, they would hold null and
	 * their posts would be dropped.
	 */
	public void initConsole() {
		console = new ConsoleCenter();
		CenterAttribute att = new CenterAttribute(getApplicationContext());
		att.setSendPassAnalysis(true);
		att.setSendEngineType(CSettingConstant.SENDENGINE_TYPE_ASYNC);
		console.initConsole(att);
		builder = new MessageBuilder(this);
		//添加连接断开的广播
		console.setConnectionClosedBradcastAction("com.velrotro.iAlcohol.connection_closed");
		//启动Console的日志以及发送数据
		CSettingConstant.showLogInfo(true);
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

	public MessageBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(MessageBuilder builder) {
		this.builder = builder;
	}
	
}
