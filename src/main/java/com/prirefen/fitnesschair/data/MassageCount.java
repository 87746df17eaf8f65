/*
 * Pairs a massage name and id with a count, ordered so that sorting puts higher counts first.
 */
package com.prirefen.fitnesschair.data;

public class MassageCount implements Comparable<MassageCount> {
	String massageName;
	String massageId;
	int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMassageName() {
		return massageName;
	}

	public void setMassageName(String massageName) {
		this.massageName = massageName;
	}

	public String getMassageId() {
		return massageId;
	}

	public void setMassageId(String massageId) {
		this.massageId = massageId;
	}

	@Override
	public int compareTo(MassageCount another) {
		// Subtracting in this order gives descending order: counts 5 and 2 return -3 for the 5,
		// which places it first.
		return another.count - this.count;

	}

}
