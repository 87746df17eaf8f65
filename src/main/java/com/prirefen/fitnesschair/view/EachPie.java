/*
 * Data for one pie slice, with its share stored as a percentage in angel and converted to degrees
 * by the getter.
 */
package com.prirefen.fitnesschair.view;

public class EachPie {
	public float angel;
	public String color;
	public String name;
	public int usePercent;
	public int useTime;

	public float getAngel() {
		// 3.6 degrees per percent, so 25 gives 90° and shares that sum to 100 fill 360°.
		return (float) (angel * 3.6);
	}

	public void setAngel(double angel) {
		this.angel = (float) angel;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUsePercent() {
		return usePercent;
	}

	public void setUsePercent(int usePercent) {
		this.usePercent = usePercent;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}
}
