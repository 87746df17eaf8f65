/*
 * Runs a stop-and-wait link. The sender writes one queued message, then waits until incoming data
 * is analysed or a one-second timer fires before it takes the next. The receiver gathers reads
 * into blocks of receiveBufferSize bytes and passes each complete block to the protocol converter,
 * releasing the sender at the same time. A Timer made in startEngine schedules the timeout, and
 * the last written message is kept so the timeout can report it. send must only be called between
 * startEngine and stopEngine, because it uses the sender thread directly.
 */
package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SynchroSendEngine extends SendEngine {

	private ReceiveThread receiveThread;
	private SendThread sendThread;

	private static final String SYNC_SEND = "SYNC_SEND";
	private static final String SYNC_RECEIVER = "SYNC_RECEIVER";
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The message whose reply the sender is waiting for; the timeout reports on it.
	 */
	private XSendMessage lastSendMessage;
	/**
	 * Milliseconds the sender waits for a reply before moving on.
	 */
	private int Over_Time = 1000;

	/**
	 * Bytes of an incomplete block, carried over between reads.
	 */
	private byte[] tempData;

	public SynchroSendEngine(XProtocolConvert xProtocolConvert) {
		super(xProtocolConvert);
	}

	private void builtThread() {
		sendThread = new SendThread(SYNC_SEND);
		receiveThread = new ReceiveThread(SYNC_RECEIVER);
	}

	@Override
	public void send(XSendMessage sendMessage) {
		sendThread.send(sendMessage);
	}


	@Override
	public void startEngine(InputStream inputStream, OutputStream outputStream) {
		builtThread();
		timer = new Timer();
		setStream(inputStream, outputStream);
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}

	@Override
	public void stopEngine() {
		// stopSend wakes a waiting sender so it can exit. The timer and any pending timeout are
		// cancelled, and the streams are released without being closed.
		isEngineRunning = false;
		sendThread.stopSend();
		receiveThread.stopReceive();
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer.cancel();
		timer = null;
		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	private class ReceiveThread extends Thread {

		public ReceiveThread(String tName) {
			super(tName);
		}

		private boolean isThreadRunning = true;

		public void stopReceive() {
			isThreadRunning = false;
		}

		@Override
		public void run() {
			while (isThreadRunning) {
				try {

					byte[] data = new byte[RECEIVE_TEMP_SIZE];

					// Read straight from the stream: a buffer made anew each pass would drop what it
					// had read ahead.
					int length = inputStream.read(data);
					if (length < 0)
						throw new IOException("connection closed by the peer");
					byte[] dataToAnalysis = null;
					boolean isAnalysis = false;
					data = ProtocolUtils.copyBytes(data, length);
					// Example with receiveBufferSize 20: a 12-byte read is kept in tempData. A
					// following 8-byte read merges to 20, which divides evenly, so those 20 bytes
					// are analysed and tempData is cleared. A first read of 40 bytes is analysed
					// at once.
					boolean isFullyBlock = length % receiveBufferSize == 0;
					if (!(tempData == null || tempData.length == 0)) {
						tempData = ProtocolUtils.mergerByteArrays(tempData,
								data);
						if (tempData.length % receiveBufferSize == 0) {
							isAnalysis = true;
							dataToAnalysis = tempData;
							tempData = null;

						}

					} else {
						if (isFullyBlock) {
							// 接收数据一次过接收完整
							isAnalysis = true;
							dataToAnalysis = data;

						} else {
							// 需要做缓存数据分析
							tempData = data;
						}
					}

					if (isAnalysis) {
						// A complete block counts as the reply: the timeout is cancelled and the
						// waiting sender is released before the block is decoded.
						stopOverTimer();
						sendThread.countineSend();

						try {
							xProtocolConvert
									.convertForReceive(dataToAnalysis);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (IOException e) {
					// A read failure or end of stream ends the link: a disconnection is reported
					// and broadcast with position 89, and both threads are told to stop.
					e.printStackTrace();
					if (dataReceiverListener != null)
						dataReceiverListener
								.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));
					sendConnectionClosedMessage(Receive_Thread_Broadcase);
					stopReceive();
					if (sendThread != null)
						sendThread.stopSend();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	private class SendThread extends Thread {

		public SendThread(String tName) {
			super(tName);
		}

		private boolean isThreadRunning = true;
		private volatile boolean isSendingData;
		/** A reply or the timeout has released the message last written (guarded by this thread). */
		private boolean isReleased;

		public void send(XSendMessage sendMessage) {
			// This uses the same capacity rule and wake-up as the asynchronous engine. Over
			// CSettingConstant.SENDENGINE_QUEUE_SIZE, the message is reported with the overflow
			// status instead of being queued.
			if (messageQueue.size() < CSettingConstant.SENDENGINE_QUEUE_SIZE) {
				messageQueue.offer(sendMessage);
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

		public void pauseSending() {
			// When called from run, this thread already holds its own lock, so the wait releases
			// it and lets countineSend or stopSend get in.
			synchronized (this) {

				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void countineSend() {
			// Called from the receiver or the timer thread. Setting isReleased under the lock
			// means a release that lands before the sender starts waiting is not lost.
			synchronized (this) {
				isReleased = true;
				this.notify();
			}
		}

		public void stopSend() {
			isThreadRunning = false;
			synchronized (this) {
				this.notify();
			}
		}

		@Override
		public void run() {
			while (isThreadRunning) {

				if (messageQueue.size() > 0) {
					isSendingData = true;
					XSendMessage tempSM = null;
					try {//为防止意外异常捕获处理
						tempSM = messageQueue.poll(); // 返回并移除队列的首部；如果此队列为空，则返回 null
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (tempSM != null) {
						tempSM.changeSendStatus();
						if (dataReceiverListener != null)
							dataReceiverListener.dataSendReport(tempSM);
						lastSendMessage = tempSM;
						// Cleared before writing, so a release that belonged to the previous
						// message cannot let this one skip its wait.
						isReleased = false;
						byte[] tempData = null;
						try {
							tempData = xProtocolConvert
									.convertForSend(tempSM);
						} catch (ConsoleException ce) {
							ce.printStackTrace();
						}
						try {
							outputStream.write(tempData);
							tempSM.changeSendStatus();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
							// The timer starts before the thread pauses, so a missing reply still
							// resumes sending after Over_Time. A reply that came before the timer has
							// released the message already: its timer is not needed.
							startOverTime();
							synchronized (this) {
								if (isReleased)
									stopOverTimer();
								else
									pauseSending();
							}
						} catch (IOException e) {
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
							if (dataReceiverListener != null) {

								dataReceiverListener
										.connectionReport(new XConnectionMessage(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION));

							}
							isSendingData = false;

							// The broadcast with position 88 tells listeners that the sender lost
							// the link.
							sendConnectionClosedMessage(Send_Thread_Broadcast);
							stopSend();
							if (receiveThread != null)
								receiveThread.stopReceive();
						} catch (Exception ex) {
							// A message that the converter rejected (no bytes to write) fails.
							ex.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null) {
								dataReceiverListener.dataSendReport(tempSM);
							}
						}
					}
				} else {
					isSendingData = false;
					synchronized (this) {
						// A message offered since the check above has been notified already.
						if (messageQueue.isEmpty())
							pauseSending();
					}
				}
			}
		}

	}

	/**
	 * Synchronized on the engine, as is stopOverTimer, so scheduling and cancelling timerTask do
	 * not interleave.
	 */
	public synchronized void startOverTime() {
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// The timeout status is set and reported only when a listener exists, but the
				// sender is released in either case.
				if (dataReceiverListener != null) {
					lastSendMessage
							.setSendStatus(XSendMessage.SEND_STATUS_SEND_OVER_TIME);
					dataReceiverListener.dataSendReport(lastSendMessage);
				}
				sendThread.countineSend();
			}

		};
		// Schedules a single run Over_Time ms from now on the shared Timer. The timer exists only
		// between startEngine and stopEngine.
		timer.schedule(timerTask, Over_Time);
	}

	/**
	 * Cancels the pending timerTask, if any (data can come with no message waiting for it).
	 */
	public synchronized void stopOverTimer() {
		if (timerTask != null)
			timerTask.cancel();

		timerTask = null;
	}

}
