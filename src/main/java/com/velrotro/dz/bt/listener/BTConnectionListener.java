/*
 * Callbacks from ConnectionTask and ConnectionManager: the result and the stages of a connect, and
 * a closed link.
 */
package com.velrotro.dz.bt.listener;

import com.velrotro.dz.bt.vo.BlueBox;

/**
 * 蓝牙连接时的回调
 *
 */
public interface BTConnectionListener {
	abstract public void connectionResult(boolean connected,BlueBox device);

	abstract public void connectionProcess(int process, BlueBox device);
	
	abstract public void connectionClosed(BlueBox device);
	
}
