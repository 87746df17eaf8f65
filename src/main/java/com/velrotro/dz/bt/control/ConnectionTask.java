/*
 * Connects one BlueBox off the main thread. It reports stages 0 to 3 through connectionProcess,
 * runs ConnectionManager.connectionProcess between two short pauses, and then reports the outcome
 * through connectionResult.
 */
package com.velrotro.dz.bt.control;

import android.os.AsyncTask;

import com.velrotro.dz.bt.listener.BTConnectionListener;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

/**
 * 建立蓝牙连接的异步任务
 * */
public class ConnectionTask extends AsyncTask<BlueBox, Integer, BlueBox> {
	public static final int Connect_Process_READY = 0;
	public static final int Connect_Process_START = 1;
	public static final int Connect_Process_CONNECTING = 2;
	public static final int Connect_Process_OVER = 3;
	
	private BlueBox connectingBox;
	public BTConnectionListener connectionListener;
	
	public ConnectionTask(BTConnectionListener connectionListener){
		this.connectionListener = connectionListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// READY is reported with whatever connectingBox holds when the update runs, which may
		// still be null.
		this.publishProgress(Connect_Process_READY);
	}
	
	@Override
	protected BlueBox doInBackground(BlueBox... boxes) {
		connectingBox = null;
		
		// Null or empty input skips every stage after READY and returns null, which onPostExecute
		// reports as not connected.
		if((boxes!=null) && (boxes.length >0)){
			this.publishProgress(Connect_Process_START);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			this.publishProgress(Connect_Process_CONNECTING);
				connectingBox = boxes[0];
				ConnectionManager.getIntanse().connectionProcess(connectingBox);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.publishProgress(Connect_Process_OVER);
		}
		return connectingBox;
	}
	@Override
	protected void onPostExecute(BlueBox result) {
		// Success is read from the box's own state, not from connectionProcess's return value, so
		// a box that was already linked also counts as connected.
		boolean connected = (result!= null) && result.isConnection();
		connectionListener.connectionResult(connected, result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int process = values[0];
		
		// Progress updates are dropped when no listener is set.
		if((process!= -1) && (connectionListener != null)){
			connectionListener.connectionProcess(process, connectingBox);
		}
	}

}
