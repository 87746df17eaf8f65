/*
 * Demo Builder for send messages; both getInstance and builtMessage return null here.
 */
package com.velrotro.library.console.demo;

import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.Builder;

public class DemoMessageBuilder implements Builder {

	public static DemoMessageBuilder getInstance() {
		return null;
	}

	@Override
	public XSendMessage builtMessage() {
		return null;
	}

}
