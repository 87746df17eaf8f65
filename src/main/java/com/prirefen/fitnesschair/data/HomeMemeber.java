/*
 * Holds one family member's profile and sync state as plain fields. There is no constructor, so a
 * new object starts with 0, null and false everywhere.
 */
package com.prirefen.fitnesschair.data;

import java.io.Serializable;

/**
 * A family member of the account. id is the local row id, memberId the server's id. status: 0
 * synced, 1 edited, 2 deleted, 3 added.
 */
public class HomeMemeber implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int memberId;
	private String name;
	/**
	 * A new object defaults to index 0.
	 */
	private int sex;
	/**
	 * Kept as text whose meaning depends on heightUnit, so the two must change together.
	 */
	private String height;
	private String heightUnit;
	private String birthdayTime;
	private String imageUrl;
	/**
	 * Defaults to 0, so a new member reads as synced until set.
	 */
	private int status;
	/**
	 * Defaults to false; nothing here keeps a single member marked.
	 */
	private boolean using;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 0 or 1, the index of the radio button. */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/** "cm" or "inch". */
	public String getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}

	public String getBirthdayTime() {
		return birthdayTime;
	}

	public void setBirthdayTime(String birthdayTime) {
		this.birthdayTime = birthdayTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** True for the member currently using the chair. */
	public boolean isUsing() {
		return using;
	}

	public void setUsing(boolean using) {
		this.using = using;
	}
}
