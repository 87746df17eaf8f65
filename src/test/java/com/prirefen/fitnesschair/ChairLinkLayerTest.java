/*
 * These tests cover the chair's byte protocol below the screens. DeviceRequest builds the request
 * frames and DeviceResponse sorts the replies by their length. The app console carries a key frame
 * out and a status frame in over two pipes. The demo adapter splits joined frames, and
 * SynchroSendEngine is driven directly. The pipe written through chairSays plays the chair's
 * output, and a ByteArrayOutputStream collects what the app writes. Callbacks on the engine's
 * threads fill the converted, reports and connection queues that the engine tests read.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.demo.DemoProtocolAdapter;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chair's byte frames (notes/2 §9.6) and the console that carries them over the link's two streams. */
@RunWith(RobolectricTestRunner.class)
public class ChairLinkLayerTest {
	private ConsoleCenter console;
	private PipedOutputStream chairSays;
	private SynchroSendEngine engine;
	/** What the stop-and-wait engine hands to convertForReceive, its send reports (statuses) and its connection reports. */
	private final BlockingQueue<byte[]> converted = new LinkedBlockingQueue<byte[]>();
	/**
	 * This is a copy-on-write list because engine callbacks add to it on another thread while the
	 * test thread reads and counts it.
	 */
	private final List<Integer> reports = new CopyOnWriteArrayList<Integer>();
	private final BlockingQueue<Integer> connection = new LinkedBlockingQueue<Integer>();

	@After
	public void stopSession() throws Exception {
		// Each test sets either the console or the engine, never both. In either case chairSays is
		// closed, which gives the reading side end of stream.
		if (console != null) {
			console.stopSession();
			chairSays.close();
		}
		if (engine != null) {
			engine.stopEngine();
			chairSays.close();
		}
	}

	/** A stop-and-wait engine on the link's two streams; a sent frame that reply answers gets it at once, before the engine waits. */
	private void startStopAndWait(final ByteArrayOutputStream chairHears, final byte[] reply) throws Exception {
		// convertForReceive always returns null, so no parsed message comes back; the tests only
		// check the raw reads it queues.
		engine = new SynchroSendEngine(new XProtocolConvert() {
			public XReceiveMessage convertForReceive(byte[] data) {
				converted.add(data);
				return null;
			}
		});
		engine.setDataReceiverListener(new DataReceiverListener() {
			public void dataSendReport(XSendMessage m) {
				reports.add(m.getSendStatus());
				try {
					// When a reply is given, every report of this status writes the reply from
					// inside the callback. The callback then waits up to 5 s for the engine to
					// pass that reply to convertForReceive; otherwise an AssertionError is thrown
					// on the engine's thread.
					if (reply != null && m.getSendStatus() == XSendMessage.SEND_STATUS_SENGED) {
						chairSays.write(reply);
						chairSays.flush();
						assertArrayEquals(reply, converted.poll(5, TimeUnit.SECONDS));
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void dataReceive(DeviceResponse rm) {
			}

			public void connectionReport(XConnectionMessage c) {
				connection.add(c.getConnectionStatus());
			}

			public void dataSend(byte[] rm) {
			}
		});
		chairSays = new PipedOutputStream();
		// The 8192-byte pipe buffer holds the 5000-byte burst written later, so the writing thread
		// does not block waiting for a reader.
		engine.startEngine(new PipedInputStream(chairSays, 8192), chairHears);
	}

	/**
	 * Turns space-separated hex pairs into bytes. For "F0 83", parseInt gives 240 and 131, and the
	 * byte casts make them -16 and -125. A double space leaves an empty part, which makes parseInt
	 * throw.
	 */
	static byte[] hex(String text) {
		String[] parts = text.split(" ");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		return bytes;
	}

	@Test
	public void requestFramesCarryTheirChecksums() {
		// A key frame is F0 83, the key, a checksum, then F1. For keys 01 and 71 the checksum is
		// 0x7C minus the key, giving 7B and 0B.
		assertArrayEquals(hex("F0 83 01 7B F1"), DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
		assertArrayEquals(hex("F0 83 71 0B F1"), DeviceRequest.setCommond(0x71));
		// 0x7C - key fails here; the complement of the signed sum gives 6C
		assertArrayEquals(hex("F0 83 90 6C F1"), DeviceRequest.setCommond(DeviceRequest.H10_KEY_WIDTH_INCREASE));
		// In every edit frame here, the checksum is 0x5A minus the sum of the bytes after A5.
		// startEditMode's single 10 gives 4A, and installMassage(3)'s 10 01 03 03 sum to 0x17,
		// which gives 43.
		assertArrayEquals(hex("F0 A5 10 00 00 00 4A F1"), DeviceRequest.startEditMode());
		assertArrayEquals(hex("F0 A5 11 00 00 00 49 F1"), DeviceRequest.endEditMode());
		assertArrayEquals(hex("F0 A5 10 01 01 01 47 F1"), DeviceRequest.installMassage(1));
		assertArrayEquals(hex("F0 A5 10 01 03 03 43 F1"), DeviceRequest.installMassage(3));
		assertArrayEquals(hex("F0 A5 10 02 02 02 44 F1"), DeviceRequest.deleteMassage(2));
		assertArrayEquals(hex("F0 A5 10 02 04 04 40 F1"), DeviceRequest.deleteMassage(4));
	}

	@Test
	public void responseKindComesFromTheFrameLength() {
		// A one-byte reply counts as an install reply and is kept whole as resData.
		DeviceResponse xmodem = new DeviceResponse();
		xmodem.setValue(hex("43"));
		assertTrue(xmodem.isInstall());
		assertEquals(0x43, xmodem.getResData()[0]);

		DeviceResponse ids = new DeviceResponse();
		// Twelve bytes make an id frame. Its four big-endian pairs starting at offset 2 (00 65, 00
		// 00, 01 2C and FF FF) are stored in the static MyConstant.netMassageIds as 101, 0, 300
		// and 65535.
		ids.setValue(hex("F0 85 00 65 00 00 01 2C FF FF 00 F1"));
		assertTrue(ids.isMassageId());
		assertFalse(ids.isEdit());
		assertArrayEquals(new int[] { 101, 0, 300, 65535 }, MyConstant.netMassageIds);
		DeviceResponse edit = new DeviceResponse();
		// Eleven bytes, with no closing F1, make an edit frame. Its 00 66 overwrites only the
		// first id, setting it to 102, and the later asserts in this test rely on that static
		// value staying put.
		edit.setValue(hex("F0 A5 00 66 00 00 00 00 00 00 00"));
		assertTrue(edit.isEdit());
		assertFalse(edit.isMassageId());
		assertEquals(102, MyConstant.netMassageIds[0]);
		assertFalse(edit.isInstall());

		DeviceResponse busy = new DeviceResponse();
		// Seventeen bytes make a status frame. Its fields are decoded one by one, and it leaves
		// the ids untouched, as the repeated 102 check shows.
		busy.setValue(hex("F0 68 6E 44 7F 7F 41 43 0C 45 60 00 47 1C 00 00 F1"));
		assertFalse(busy.isStandby());
		assertEquals(5, busy.getMassageType());
		assertEquals(2, busy.getRouNinTouWidth());
		assertEquals(3, busy.getModuleCenterSpeed());
		assertTrue(busy.isCycleStandby());
		assertFalse(busy.isHot());
		assertEquals(4, busy.getAirpressure());
		assertTrue(busy.isAnion());
		assertEquals(3, busy.getMassageLocation());
		assertEquals(4095, busy.getAllSecond());
		assertEquals(2, busy.getCycleSpeed());
		assertEquals(1, busy.getFootGasMotion());
		assertEquals(3, busy.getChairState());
		assertEquals(1, busy.getNeckGasMotion());
		assertEquals(12, busy.getModuleLocation());
		assertTrue(busy.isBodyTypeCheck());
		assertEquals(5, busy.getBodyTypeCheckLocation());
		assertEquals(2, busy.getGravity0orForWardEleModule());
		assertTrue(busy.isIs0g());
		assertEquals(3, busy.getPresetTime());
		assertEquals(1, busy.getFootGasProgram());
		assertEquals(1, busy.getBodyGasProgram());
		assertEquals(7, busy.getAutoMassageProgram());
		assertEquals(102, MyConstant.netMassageIds[0]);

		DeviceResponse idle = new DeviceResponse();
		// Every byte between F0 and F1 is zero except the 05. The frame still reports standby,
		// heat and leg function as true, and 5 as the total seconds.
		idle.setValue(hex("F0 00 00 00 00 05 00 00 00 00 00 00 00 00 00 00 F1"));
		assertTrue(idle.isStandby());
		assertTrue(idle.isHot());
		assertTrue(idle.isLegFunction());
		assertFalse(idle.isAnion());
		assertEquals(5, idle.getAllSecond());
		assertEquals(0, idle.getChairState());
	}

	@Test
	public void aCommandGoesOutAndAStatusFrameComesBack() throws Exception {
		// The test uses the application's own console and builder, so the key goes out by the same
		// path the screens use.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		console = app.getConsole();
		final BlockingQueue<DeviceResponse> received = new LinkedBlockingQueue<DeviceResponse>();
		console.setDataReceiverListener(new DataReceiverListener() {
			public void dataSendReport(XSendMessage xSendMessage) {
			}

			public void dataReceive(DeviceResponse rm) {
				received.add(rm);
			}

			public void connectionReport(XConnectionMessage xConnectionMessage) {
			}

			public void dataSend(byte[] rm) {
			}
		});
		chairSays = new PipedOutputStream();
		PipedInputStream appHears = new PipedInputStream(chairSays);
		final ByteArrayOutputStream chairHears = new ByteArrayOutputStream();
		// appHears is the chair's output as the console reads it, and chairHears collects
		// everything the app writes.
		console.startSession(appHears, chairHears);

		app.getBuilder().buildCMD(DeviceRequest.setCommond(0x10));
		Wait.until("the key frame", 5000, new Wait.Condition() {
			public boolean holds() {
				// Five bytes make one whole key frame.
				return chairHears.size() >= 5;
			}
		});
		// Key 0x10 gets checksum 6C, the same checksum that key 0x90 gets above.
		assertArrayEquals(hex("F0 83 10 6C F1"), chairHears.toByteArray());

		// a read of a length that is no frame is dropped
		chairSays.write(hex("F0 83 10 6C F1"));
		// The test waits until the console has drained the 5-byte write, so the status frame
		// arrives as a separate read and not appended to it.
		while (appHears.available() > 0)
			Thread.sleep(10);
		chairSays.write(hex("F0 49 40 00 07 04 00 03 05 00 00 00 02 04 00 00 F1"));
		DeviceResponse status = received.poll(5, TimeUnit.SECONDS);
		// The whole 17-byte frame is kept, from F0 through F1.
		assertEquals(17, status.getResData().length);
		assertEquals(3, status.getChairState());
		assertEquals(1, status.getAutoMassageProgram());
		assertEquals(900, status.getAllSecond());
		assertEquals(2, status.getPresetTime());
		// The dropped 5-byte read produced no response of its own.
		assertTrue(received.isEmpty());
	}

	@Test
	public void theDemoAdapterSplitsOnlyAtWholeDelimiterBytes() {
		// two 23-byte frames in one read; the first holds 1D 5A, whose hex text "1d5a" has "d5" inside
		byte[] one = hex("D5 01 1D 5A" + " 00".repeat(19)), two = hex("D5 02" + " 00".repeat(21));
		// Each frame is 23 bytes and starts with D5, so in the joined 46 bytes a whole D5 byte
		// sits only at offsets 0 and 23. Both frames must come back unchanged.
		byte[] both = Arrays.copyOf(one, 46);
		System.arraycopy(two, 0, both, 23, 23);
		List<byte[]> frames = new DemoProtocolAdapter().doReceiveDataSplit(both);
		assertEquals(2, frames.size());
		assertArrayEquals(one, frames.get(0));
		assertArrayEquals(two, frames.get(1));
	}

	@Test
	public void theStopAndWaitEngineTakesEveryByteTheChairSendsAndReportsItsEnd() throws Exception {
		// No reply is given, because this test only reads and never sends a frame.
		startStopAndWait(new ByteArrayOutputStream(), null);
		byte[] status = hex("F0 49 40 00 07 04 00 03 05 00 00 00 02 04 00 00 F1");
		chairSays.write(status); // before any message was sent
		chairSays.flush();
		// The engine reads and converts input even when it has no message outstanding.
		assertArrayEquals(status, converted.poll(5, TimeUnit.SECONDS));

		chairSays.write(new byte[5000]); // more than one read takes
		chairSays.flush();
		int got = 0;
		// The burst may arrive as several reads. The loop adds up their lengths and stops at 5000
		// bytes, or after 2 s with nothing new.
		for (byte[] part; got < 5000 && (part = converted.poll(2, TimeUnit.SECONDS)) != null;)
			got += part.length;
		assertEquals(5000, got);

		// Closing the chair's side gives the engine's reader end of stream, which the engine
		// reports as a disconnection.
		chairSays.close();
		assertEquals(Integer.valueOf(XConnectionMessage.CONNECTION_STATUS_DISCONNECTION), connection.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void theStopAndWaitEngineGoesOnAtAnEarlyReplyAndFailsAMessageWithoutBytes() throws Exception {
		ByteArrayOutputStream chairHears = new ByteArrayOutputStream();
		startStopAndWait(chairHears, hex("F0 00 00 00 00 05 00 00 00 00 00 00 00 00 00 00 F1"));
		// This message has no send data set.
		engine.send(new XSendMessage()); // nothing to write
		for (int key : new int[] { 0x10, 0x11 }) {
			XSendMessage m = new XSendMessage();
			m.setSendData(DeviceRequest.setCommond(key));
			engine.send(m);
		}
		// The test waits on the engine's own reports rather than a fixed delay.
		Wait.until("both keys", 5000, () -> Collections.frequency(reports, XSendMessage.SEND_STATUS_SENGED) == 2);
		// The message without bytes reports 1 then -1. Each key reports 1 then 2, in the order the
		// keys were sent.
		assertEquals(Arrays.asList(1, -1, 1, 2, 1, 2), reports); // none timed out (998)
		// The output holds two 5-byte key frames; the empty message wrote nothing.
		assertEquals(10, chairHears.size());
	}
}
