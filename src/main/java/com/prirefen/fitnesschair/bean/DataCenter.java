/*
 * Holds one server record and exposes it through getters only, so nothing outside can change a
 * record after it is filled.
 */
package com.prirefen.fitnesschair.bean;

/**
 * One use-time record from the server (field names are the JSON keys): date "yyyy-MM-dd",
 * minutes, program number and program name. Sorted by program number.
 */
public class DataCenter implements Comparable<DataCenter> {
	private String useDate;
	private int useTime;
	private int massageId;
	private String name;

	public String getUseDate() {
		return useDate;
	}

	public int getUseTime() {
		return useTime;
	}

	public int getMassageId() {
		return massageId;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(DataCenter another) {
		return massageId - another.massageId;
	}
}
