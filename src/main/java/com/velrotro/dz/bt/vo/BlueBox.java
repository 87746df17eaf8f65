/*
 * Wraps one Bluetooth device together with the RFCOMM socket and streams used to talk to it.
 * connection() opens the socket and stores its streams, and disconnection() closes them and sets
 * them to null. The box counts as connected only while all three fields are non-null, which
 * getDeviceStatus() checks before it falls back to the device's bond state.
 */
package com.velrotro.dz.bt.vo;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.velrotro.dz.bt.content.BluetoothContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * <p>
 * 蓝牙盒子，所有蓝牙功能都基于这个盒子实现
 * </p>
 */
public class BlueBox {
	//@formatter:off
	
	/** 设备状态 已经连接 */
	public static final int DEVICE_STATUS_CONNECTED = 1;
	/** 设备状态 未绑定 */
	public static final int DEVICE_STATUS_UNBOND = 2;
	/** 设备状态 绑定中 */
	public static final int DEVICE_STATUS_BONDING = 3;
	/** 设备状态 已经绑定 */
	public static final int DEVICE_STATUS_BONDED = 4;
	
	/** 设备对象 */
	private BluetoothDevice device;
	/** MAC地址 */
	private String macAddress;
	/** 设备名称 */
	private String name;
	/** 设备对应的Socket */
	private BluetoothSocket socket;
	/** 设备类别 */
	private BluetoothClass bluetoothClass;
	/** 设备的输入流 */
	private InputStream inputStream;
	/** 设备的输出流 */
	private OutputStream outputStream;
	
	//@formatter:on
	
	public BlueBox() {
	}
	
	/**
	 * Name and address are read once and cached, so toString() and getName() show the values from
	 * construction time; a null device fails at the getName() call.
	 */
	public BlueBox(BluetoothDevice device) {
		this.device = device;
		this.name = device.getName();
		this.macAddress = device.getAddress();
	}
	
	public BlueBox(BluetoothDevice device, BluetoothClass btClass) {
		this(device);
		this.bluetoothClass = btClass;
	}
	
	/**
	 * 连接蓝牙设备
	 * @return true-连接成功，false-连接失败
	 */
	public boolean connection() {
		boolean success = false;
        try {
        	// Returns false without trying when device is null or the box already counts as
        	// connected, so calling connection() a second time on a live link reports false even
        	// though the link is up.
        	if (device != null && !isConnection()) {
        		UUID uuid = BluetoothContent.MY_UUID;
        		// Build.VERSION.SDK is a string, hence the parse. From API level 10 the insecure
        		// socket is used, which does not need the authenticated link key that the secure
        		// call requires.
        		if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
        			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
		        } else {
		        	socket = device.createRfcommSocketToServiceRecord(uuid);
		        }
				if (socket != null) {
					socket.connect(); // 创建连接
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					// If connect() throws, the socket is closed and dropped below, so
					// isConnection() stays false.
					success = true;
				}
        	}
		} catch (IOException e) {
			e.printStackTrace();
			disconnection(); // the socket that failed to connect is released
			Log.i("BluetoothLog", e.getMessage());
		}
        return success;
	}
	
	/**
	 * 断开连接
	 */
	public void disconnection() {
		// Output is flushed before it is closed so buffered bytes reach the device, and the
		// streams are closed before the socket. Each field is set to null so isConnection() turns
		// false.
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// If an earlier close threw, socket is still non-null here, so closing it is tried
			// once more.
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清除BlueBox的连接标识(InputStream、OutputStream)<br/>
	 * BlueBox的连接标识是通过BlueBox的成员是否为空来决定的
	 */
	public void clearConnectionFlag() {
		// Only the streams are set to null and the socket stays open, yet isConnection() now
		// reports false, so connection() will open a new socket and overwrite the old reference.
		inputStream = null;
		outputStream = null;
	}
	
	
	/**
	 * 返回蓝牙设备是否已经连接
	 * @return BlueBox是否已经连接的标志
	 */
	public boolean isConnection() {
		if (socket != null && inputStream != null &&  outputStream != null) {
			return true;
		}
		return false;
	}

	/**
	 * 返回蓝牙设备所在的状态.
	 * @return 蓝牙设备状态;(1)已经连接;(2)未绑定;(3)绑定中;(4)已绑定;(5)错误
	 */
	public int getDeviceStatus() {
		// Connection wins over bond state, so a connected, bonded device returns 1, not 4. If the
		// bond state matches none of the four checks, -1 is returned.
		int status = -1;
		if (isConnection()) {
			status = DEVICE_STATUS_CONNECTED;
		} else {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				status = DEVICE_STATUS_BONDED;
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
				status = DEVICE_STATUS_BONDING;
			} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				status = DEVICE_STATUS_UNBOND;
			} else if (device.getBondState() == BluetoothDevice.ERROR) {
				status = 5;
			}
		}
		return status;
	}

	@Override
	public String toString() {
		return name + " : " + macAddress;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
		setName(device.getName());
		setMacAddress(device.getAddress());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	public void setSocket(BluetoothSocket socket) {
		this.socket = socket;
	}

	public BluetoothClass getBluetoothClass() {
		return bluetoothClass;
	}

	public void setBluetoothClass(BluetoothClass bluetoothClass) {
		this.bluetoothClass = bluetoothClass;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
}
