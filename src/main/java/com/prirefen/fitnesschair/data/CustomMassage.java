/*
 * Holds one user-built program as plain fields: a name, a duration, choice indices for each
 * setting, and ids plus a sync status for matching it with the server.
 */
package com.prirefen.fitnesschair.data;

import java.io.Serializable;

/**
 * A massage program the user composed. Each setting is the index of the chosen radio button. id
 * is the local row id, programId the server's id. status: 0 synced, 1 edited, 2 deleted, 3 added.
 */
public class CustomMassage implements Serializable {
	/**
	 * Fixed version for Java serialization; changing it makes copies written earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;
	private int programId;
	private String name;
	private int useTime;
	private int useAim;
	private int keyPart;
	private int massageType;
	private int massagePreference;
	private int speed;
	private int pressure;
	private int power;
	private int width;
	/**
	 * An object from the no-argument constructor has status 0 and reads as synced until it is set.
	 */
	private int status;

	public CustomMassage() {
	}

	/**
	 * Builds a program that is not stored yet: id and programId stay 0 until setId and
	 * setProgramId are called.
	 */
	public CustomMassage(String name, int useTime, int useAim, int keyPart,
			int massageType, int massagePreference, int speed, int pressure,
			int power, int width, int status) {
		this.name = name;
		this.useTime = useTime;
		this.useAim = useAim;
		this.keyPart = keyPart;
		this.massageType = massageType;
		this.massagePreference = massagePreference;
		this.speed = speed;
		this.pressure = pressure;
		this.power = power;
		this.width = width;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getUseAim() {
		return useAim;
	}

	public void setUseAim(int useAim) {
		this.useAim = useAim;
	}

	public int getKeyPart() {
		return keyPart;
	}

	public void setKeyPart(int keyPart) {
		this.keyPart = keyPart;
	}

	public int getMassageType() {
		return massageType;
	}

	public void setMassageType(int massageType) {
		this.massageType = massageType;
	}

	public int getMassagePreference() {
		return massagePreference;
	}

	public void setMassagePreference(int massagePreference) {
		this.massagePreference = massagePreference;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getPressure() {
		return pressure;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
