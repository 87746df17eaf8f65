/*
 * Declares a console's lifecycle: initialise it with a context and protocol resource, then start
 * and stop sessions.
 */
package com.velrotro.library.console;

import android.content.Context;

public interface Console {
	/**开始Console*/
	public void startSession();
	/**结束Console*/
	public void stopSession();
	/**初始化Console*/
	public void initConsole(Context context, int protocolRes);
}
