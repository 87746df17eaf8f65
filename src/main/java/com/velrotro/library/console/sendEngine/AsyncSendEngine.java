/*
 * Runs a two-thread link to the chair over a pair of streams. A sender thread drains the shared
 * message queue, converts each message and writes it, and reports each status step to the
 * listener. A receiver thread reads frames, wraps the accepted sizes as DeviceResponse and passes
 * them to the listener. Each accepted frame restarts a watchdog handler that stops the engine
 * after about 4.5 s of silence, and also drives usage-time bookkeeping that stores one record per
 * finished run. startEngine must run before send, which does nothing until then.
 */
package com.velrotro.library.console.sendEngine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.data.MassageUseTime;
import com.prirefen.fitnesschair.manager.MassageTimeManager;
import com.prirefen.fitnesschair.utils.DateUtil;
import com.prirefen.fitnesschair.utils.Utils;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AsyncSendEngine extends SendEngine {
	/**
	 * Previous frame that was not an id frame; the next frame is compared with it to find the end
	 * of a run.
	 */
	DeviceResponse deviceResponse;
	/**
	 * cFirst marks when state 3 was first seen in a run, and cEnd marks when a state-1 frame
	 * followed it.
	 */
	Calendar cFirst, cEnd;
	public AsyncSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	/** The last frame received other than an id frame (null before the first). */
	public DeviceResponse getDeviceResponse() {
		return deviceResponse;
	}

	private ReceiveThread receiveThread;
	private SendThread sendThread;
	private static final String ASYNC_SEND = "ASYNC_SEND";
	private static final String ASYNC_RECEIVE = "ASYNC_RECEIVER";
	private byte[] tempData;

	private int reCount = 0;
	private void buildThread() {
		sendThread = new SendThread(ASYNC_SEND);
		receiveThread = new ReceiveThread(ASYNC_RECEIVE);
	}

	@Override
	public void stopEngine() {
		isEngineRunning = false;
		if (sendThread != null)
			sendThread.stopSend();
		if (receiveThread != null)
			receiveThread.stopReceive();
		sendThread = null;
		receiveThread = null;
		try {
			inputStream.close();
			outputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void send(XSendMessage sendMessage) {
		if (sendThread != null)
			sendThread.send(sendMessage);

	}

	@Override
	public void startEngine(InputStream inputStream, OutputStream outputStream) {
		buildThread();
		setStream(inputStream, outputStream);
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}

	private class ReceiveThread extends Thread {

		public ReceiveThread(String tName) {
			super(tName);
		}

		private boolean isThreadRunning = true;

		public void stopReceive() {
			isThreadRunning = false;
		}

		private long lastTime;

		@Override
		public void run() {
			// Errors while reading or handling a frame are printed or swallowed, and the loop
			// keeps reading; only stopReceive ends it.
			while (isThreadRunning) {
				try {
					// A new buffer is made on each pass, and copyBytes trims it to the count
					// actually read, so the length check below sees the frame size.
					byte[] data = new byte[RECEIVE_TEMP_SIZE];
					int hasRead = inputStream.read(data);
					data = ProtocolUtils.copyBytes(data, hasRead);
					// 只处理长度为1、11、12、17的数据帧
					if (data != null
							&& (data.length == 11 || data.length == 1 || data.length == 12 || data.length==17)) {
						Utils.printArrayList("readData", data);
						DeviceResponse receData = new DeviceResponse();
						receData.setValue(data);

						// Any accepted frame resets the watchdog: pending ticks are dropped, the
						// count goes back to zero and a tick is dispatched at once, which restarts
						// the 500 ms chain.
						disConnectHandler.removeMessages(0);
						disConnectCount = 0;
						disConnectHandler.sendEmptyMessage(0);
						updateTime(receData);
						if(dataReceiverListener != null)
							dataReceiverListener.dataReceive(receData);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
				}

			}
		}
	}
	/**
	 * Ticks since the last accepted frame; reaching 10 ends the connection.
	 */
	public int disConnectCount = 0;
	// 未收到数据时每500ms计数一次，累计10次视为连接断开
	Handler disConnectHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Traced: a frame sets the count to 0 and dispatches at once, which gives 1. Nine more
			// ticks 500 ms apart reach 10 after about 4.5 s, and the link drops then unless
			// another frame arrives. Ticks are not rescheduled at 10, so the disconnection fires
			// once.
			disConnectCount++;
			if (disConnectCount == 10) {
				MyConstant.netMassageIds = new int[4];
				stopEngine();
				if (dataReceiverListener != null)
					dataReceiverListener.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
				MyConstant.isBleConnect = false;
			}
			if (disConnectCount < 10) {
				this.sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	/**
	 * True while the latest non-id frame was in state 3, so that a state-1 frame right after it
	 * counts as the end of a run.
	 */
	boolean isJustRun = false;

	/**
	 * Only frames that are not id frames take part; id frames leave deviceResponse and the timing
	 * untouched.
	 */
	private void updateTime(DeviceResponse receData) {
		String[] autoMassages = MyConstant.modeNames;
		if (!receData.isMassageId()) {
			if (receData.getChairState() == 3) {
				isJustRun = true;
				if (cFirst == null) {
					cFirst = Calendar.getInstance();
				}
				MyConstant.nowAutoMasage = receData.getAutoMassageProgram();
			}
			if (deviceResponse != null) {
				Log.d("按摩椅状态前后状态",
						receData.getChairState() + "。"
								+ deviceResponse.getChairState());
				// A run ends when a state-1 frame directly follows state 3. Any other state in
				// between clears isJustRun below, so that run is not recorded.
				if (receData.getChairState() == 1 && isJustRun) {
					cEnd = Calendar.getInstance();
					MyConstant.USE_TIME = (int) ((cEnd.getTimeInMillis() - cFirst
							.getTimeInMillis()) / 1000);
					cFirst.clear();
					cFirst = null;
					MassageUseTime massageUseTime = new MassageUseTime();
					massageUseTime.setMassageId(MyConstant.nowAutoMasage + "");
					// Minutes are rounded up: 125 s gives 2 + 1 = 3, and 120 s gives exactly 2.
					massageUseTime
							.setUseTime(MyConstant.USE_TIME
									/ 60
									+ (MyConstant.USE_TIME % 60 == 0 ? 0 : 1));
					int n = MyConstant.nowAutoMasage; // 1..6 built in, 7 manual, 8..11 the chair's slots
					// Programs 8 to 11 map to massageProgramNet slots 0 to 3. The name falls back
					// to an empty string when that slot is null or n is outside 1 to 11.
					MassageProgram net = n >= 8 && n < 12 ? MyConstant.massageProgramNet[n - 8] : null;
					massageUseTime.setName(n >= 1 && n <= 6 ? autoMassages[n - 1]
							: n == 7 ? getContext().getString(R.string.title_hander) : net != null ? net.getName() : "");
					massageUseTime.setData(DateUtil.getTodayDate());
					List<MassageUseTime> massageUseTimes = new ArrayList<MassageUseTime>();
					massageUseTimes.add(massageUseTime);
					// A single-entry list dated today is stored through MassageTimeManager, which
					// is obtained with the engine's context.
					MassageTimeManager.getInstance(getContext()).updateTimes(
							massageUseTimes);

				}

			}
			// Stored after the comparison above, so the next frame is compared against this one.
			deviceResponse = receData;
			if (receData.getChairState() == 3) {
			} else {
				isJustRun = false;

			}
		}
	}


	private class SendThread extends Thread {
		/**
		 * 发送间隔时间
		 */
		private final static int SendingSleepTime = 10;
		/**
		 * 时刻监听是否有数据需要发送，此控制是否继续监听
		 */
		private boolean isThreadRunning = true;
		/**
		 * 查看是否正在发送
		 */
		private volatile boolean isSendingData;

		public SendThread(String tName) {
			super(tName);
		}

		public void send(XSendMessage sendMessage) {
			// The limit is CSettingConstant.SENDENGINE_QUEUE_SIZE. A message over it is not
			// queued; it is reported back with the overflow status instead.
			if (messageQueue.size() < CSettingConstant.SENDENGINE_QUEUE_SIZE) {
				messageQueue.offer(sendMessage);
				// Notify is needed only to wake an idle sender; while the sender is busy, its loop
				// finds the new message on the next pass.
				if (!isSendingData)
					synchronized (this) {
						notify();
					}
			} else {
				sendMessage
						.setSendStatus(XSendMessage.SEND_STATUS_STACK_OVER_FLOW);
				if (dataReceiverListener != null)
					dataReceiverListener.dataSendReport(sendMessage);

			}

		}

		public void stopSend() {
			// The notify wakes a sender that is waiting on an empty queue, so it sees the flag and
			// leaves its loop.
			isThreadRunning = false;
			synchronized (this) {
				this.notify();
			}
		}

		private long lastTime;

		@Override
		public void run() {
			while (isThreadRunning) {
				if (messageQueue.size() > 0) {
					isSendingData = true;
					XSendMessage tempSM = null;
					try { //捕获异常防止线程意外停止
						tempSM = messageQueue.poll(); // 返回并移除队列的首部；如果此队列为空，则返回 null
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (tempSM != null) {
						// The status advances twice, once when the message is taken from the queue
						// and again after writing. The listener is told of each step.
						tempSM.changeSendStatus();
						if (dataReceiverListener != null) {
							dataReceiverListener.dataSendReport(tempSM);
						}
						byte[] tempData = null;
						try {
							tempData = xProtocolConvert
									.convertForSend(tempSM);
						} catch (ConsoleException ce) {
							ce.printStackTrace();
						}

						// The listener sees the converted bytes before they are written, and gets
						// null when conversion failed.
						if (dataReceiverListener != null) {
							dataReceiverListener.dataSend(tempData);
						}
						try {
							// Bytes are written, and the 10 ms pause between messages is taken,
							// only when CSettingConstant.Debug_Send_Message is set. The status
							// still advances to its second step either way.
							if (CSettingConstant.Debug_Send_Message) {
								outputStream.write(tempData);
							
							if (CSettingConstant.Debug_ShowTimeRepeat) {
								long now = System.currentTimeMillis();
								CLog.otherLog("SendTime", "Send time: "
										+ (now - lastTime));
								lastTime = now;
							}
							try {
								Thread.sleep(SendingSleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}}
							tempSM.changeSendStatus();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
						} catch (IOException e) {
							// A write failure is treated as a lost link: the message fails, a
							// disconnection is reported and broadcast with position 88, and both
							// threads are told to stop.
							e.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}

							if (dataReceiverListener != null) {
								dataReceiverListener
										.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
							}
							isSendingData = false;
							MyConstant.isBleConnect = false;
							sendConnectionClosedMessage(Send_Thread_Broadcast);
							stopSend();
							if (receiveThread != null)
								receiveThread.stopReceive();
						} catch (Exception ex) {
							// Other failures, such as writing the null left by a failed
							// conversion, fail only this message, and the loop goes on.
							ex.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
						}
					}
				} else {
					try {
						isSendingData = false;
						synchronized (this) {
							// A message offered since the check above has been notified already.
							if (messageQueue.isEmpty())
								this.wait();
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
