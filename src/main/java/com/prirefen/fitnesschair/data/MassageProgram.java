/*
 * Describes one program as plain fields: display text, image and download addresses, chair
 * settings, and the state of its install.
 */
package com.prirefen.fitnesschair.data;

/**
 * A massage program: one of the six built into the chair or one downloadable from the server.
 * id is the local row id; programId is numeric text equal to the chair's slot id; commandId is the
 * chair key that runs it.
 */
public class MassageProgram {
	private int id;
	/**
	 * Text, not a number, so matching it against an int slot id needs parsing, e.g. "3".
	 */
	private String programId;
	private String name;
	private String description;
	private String imageUrl;
	private String binUrl;
	private String userId;
	/**
	 * These four default to 0 until set.
	 */
	private int pressure;
	private int speed;
	private int power;
	private int width;
	/**
	 * Defaults to 0, so a new object reads as not installed.
	 */
	private int isDownload;
	/**
	 * Defaults to 0 until set.
	 */
	private int commandId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBinUrl() {
		return binUrl;
	}

	public void setBinUrl(String binUrl) {
		this.binUrl = binUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getPressure() {
		return pressure;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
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

	/** 1 once the program is installed on the chair. */
	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}
}
