/*
 * Holds one plan's schedule and sync state as plain fields: the chosen program, time, repeat days
 * and on/off flag.
 */
package com.prirefen.fitnesschair.data;

import java.io.Serializable;

/**
 * A timed massage plan. id is the local row id. planId is the server's id, empty until the server
 * has given one. repeat holds the week days as ",1,3" (1 = Sunday); time is "HH:mm". status: 0
 * synced, 1 edited, 2 deleted, 3 added.
 */
public class Plan implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Starts as "" so that a new plan never returns null, and an empty value marks a plan the
	 * server has not numbered.
	 */
	private String planId = "";
	private String massageName;
	private String massageProgramId;
	private String time;
	/**
	 * Each day follows a comma, so splitting ",1,3" on "," gives "", "1", "3": the first item is
	 * empty.
	 */
	private String repeat;
	/**
	 * Public, and also reached through getIsOpen and setIsOpen; both touch the same field.
	 */
	public int isOpen;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getMassageName() {
		return massageName;
	}

	public void setMassageName(String massageName) {
		this.massageName = massageName;
	}

	public String getMassageProgramId() {
		return massageProgramId;
	}

	public void setMassageProgramId(String massageProgramId) {
		this.massageProgramId = massageProgramId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
