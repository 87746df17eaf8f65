package com.prirefen.fitnesschair.bean;

/**
 * One device of the buy list. deviceIdInLocal (0..3) picks its picture.
 */
public class BuyDeviceMessage {
	private int deviceIdInLocal;
	private String deviceBleID;
	private String deviceName;
	private String deviceExplain;

	public int getDeviceIdInLocal() {
		return deviceIdInLocal;
	}

	public void setDeviceIdInLocal(int deviceIdInLocal) {
		this.deviceIdInLocal = deviceIdInLocal;
	}

	public String getDeviceBleID() {
		return deviceBleID;
	}

	public void setDeviceBleID(String deviceBleID) {
		this.deviceBleID = deviceBleID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceExplain() {
		return deviceExplain;
	}

	public void setDeviceExplain(String deviceExplain) {
		this.deviceExplain = deviceExplain;
	}
}
