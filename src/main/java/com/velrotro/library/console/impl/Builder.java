/*
 * Contract for objects that create an XSendMessage on each builtMessage call.
 */
package com.velrotro.library.console.impl;

import com.velrotro.library.console.bean.XSendMessage;

public interface Builder {

	public XSendMessage builtMessage();
	
}
