package com.prirefen.fitnesschair.bean;

/**
 * A timed plan as TimmingListAdapter shows it: time "HH:mm", name and on/off.
 */
public class BTimmingPlan {
	private String time;
	private String planName;
	private boolean open;

	public String getTime() {
		return time;
	}

	public String getPlanName() {
		return planName;
	}

	public boolean isOpen() {
		return open;
	}
}
