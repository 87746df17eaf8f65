/*
 * Puts process-wide state back between tests. It clears each listed class's static fields of its
 * own type by reflection, so the next getInstance builds a new object for the current application.
 * It then resets MyConstant's statics, ends leftover receive threads by clearing their running
 * flag, and drops every Bluetooth connection and known device through ConnectionManager.
 */
package com.prirefen.fitnesschair;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.manager.MassageTimeManager;
import com.prirefen.fitnesschair.manager.UserDataManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.ShareUtil;
import com.velrotro.dz.bt.manager.ConnectionManager;

import java.lang.reflect.Field;

/** Each test starts like a fresh process: the app's singletons and statics outlive a test's application. */
public final class FreshProcess {
	private FreshProcess() {
	}

	public static void reset() throws Exception {
		// Only fields whose type is exactly the class itself are cleared; other statics keep their
		// values.
		for (Class<?> c : new Class<?>[] { UserManager.class, UserDataManager.class, MassageCountManager.class,
				MassageTimeManager.class, ShareUtil.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					// The receiver is null because the fields are static.
					f.set(null, null);
				}
		MyConstant.toast = null;
		MyConstant.isBleConnect = false;
		MyConstant.netMassageIds = new int[4];
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("AsyncSendEngine$ReceiveThread")) { // a link an earlier test left: it ends
				Field running = t.getClass().getDeclaredField("isThreadRunning");
				running.setAccessible(true);
				running.set(t, false);
			}
		// Disconnects first, then empties the device list.
		ConnectionManager.getIntanse().disConnectionAll();
		ConnectionManager.getIntanse().clearDeviceList();
	}
}
