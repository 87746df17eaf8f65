/*
 * Each method looks up a public method by name on btClass with getMethod, invokes it on btDevice
 * and unboxes the Boolean result. Lookup and invocation failures pass straight to the caller as
 * exceptions.
 */
package com.velrotro.dz.bt.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的配对方法（部分为隐藏方法）
 */
public class ClsUtils {

	/**
	 * 设置配对密码
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// The pin becomes bytes in the platform default charset.
		return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
	}

	/**
	 * 发起配对
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	/**
	 * 取消用户输入（隐藏方法）
	 */
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelMethod.invoke(btDevice);
	}
}
