/*
 * Static pairing entry points: createBond hands off to ClsUtils, and removeBond calls a
 * no-argument removeBond on btDevice through reflection on btClass.
 */
package com.velrotro.dz.bt.control;

import android.bluetooth.BluetoothDevice;

import com.velrotro.dz.bt.util.ClsUtils;

/**
 * 蓝牙配对、取消配对
 */
public class BluetoothBonder {

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		return ClsUtils.createBond(btClass, btDevice);
	}

	/**
	 * 取消配对（隐藏方法 removeBond）
	 */
	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		return (Boolean) btClass.getMethod("removeBond").invoke(btDevice);
	}
}
