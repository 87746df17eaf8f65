/*
 * Callbacks from ConnectionManager: a filter for new boxes, new finds, bond changes and raw
 * broadcast actions.
 */
package com.velrotro.dz.bt.listener;

import com.velrotro.dz.bt.vo.BlueBox;

/**
 *
 * 蓝牙的状态回调
 */
public interface BTStatusListener {
	public boolean deviceAddFilter(BlueBox blueBox);
	
	public void deviceDiscovery(BlueBox blueBox);
	
	public void stateChanged(BlueBox blueBox);
	
	public void discoveryStateChnage(String action);
}
