/*
 * Carries one session as plain fields; every field starts null or 0.
 */
package com.prirefen.fitnesschair.data;

/**
 * One finished session for the use-time upload: program number, minutes, name and date.
 */
public class MassageUseTime {
	/**
	 * Held as text here, while DataCenter holds the same program number as an int.
	 */
	private String massageId;
	private int useTime;
	private String name;
	private String data;

	public String getMassageId() {
		return massageId;
	}

	public void setMassageId(String massageId) {
		this.massageId = massageId;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The date of use, "yyyy-MM-dd". */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
