/*
 * These tests drive the app's screens against the Chair object attached through Robolectric's
 * Bluetooth shadows. They cover listing, pairing, connecting and disconnecting on the classic scan
 * screen, and key presses from the massage screens. They also cover the watchdog that drops a
 * silent link, the reconnect dialog's retries, a BLE scan-and-control pair, and a program install
 * over XMODEM with one block sent twice. Two clocks are in play: idle advances the main looper for
 * timers and posted results, while Thread.sleep and Wait.until give the connection and reading
 * threads real time. The static MyConstant fields carry the link state and ids that the tests
 * check.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.Ble3ControlActivity;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.ControlActivity;
import com.prirefen.fitnesschair.activity.ScanActivity;
import com.prirefen.fitnesschair.activity.TestActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.HandMassageActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.view.CustomDialog;
import com.velrotro.dz.bt.BlueDeviceSelectActivity;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import standin.Chair;

/** The chair link jobs, each from its screen, with the chair stand-in on the other end. */
@RunWith(RobolectricTestRunner.class)
public class ChairLinkTest {
	private Chair chair;
	/**
	 * This is Robolectric's default adapter; the tests switch it on and off through its shadow.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		// The first value comes back as MyConstant.netMassageIds[0] once the chair's id frame is
		// read, which is the 101 checked below.
		chair = Chair.attach(101, 0, 0, 0);
	}

	@After
	public void tearDown() {
		((MyApplication) RuntimeEnvironment.getApplication()).getConsole().stopSession();
		chair.stop();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
		// only tasks that are already due.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter for position i, used both to read the row's
		// text and as the clicked view.
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the scan screen and taps the chair; returns once the screen has closed on the chair's ids. */
	private static Ble3ScanActivity connectFromScanScreen() throws Exception {
		final Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class).setup().get();
		// One second of looper time lets the scan screen fill its list before the first row is
		// tapped.
		idle(1000);
		ListView list = (ListView) scan.findViewById(R.id.bluetooth_listview);
		list.performItemClick(row(list, 0), 0, 0);
		// This polls in real time because the connection is made off the main thread.
		Wait.until("the scan screen to close", 10000, new Wait.Condition() {
			public boolean holds() {
				return scan.isFinishing();
			}
		});
		return scan;
	}

	/** Links a chair screen to the chair as its reconnect does: ConnectionTask, then the screen's connectionResult. */
	private void link(BaseActivity screen) throws Exception {
		// The library's singleton is used, so its device list and link state outlast the screen.
		ConnectionManager.getIntanse().startConnectionTask(screen, new BlueBox(chair.device()));
		Wait.until("the link", 10000, new Wait.Condition() {
			public boolean holds() {
				// This static flag is set once the link is up and is false again after the
				// watchdog drops a silent chair.
				return MyConstant.isBleConnect;
			}
		});
	}

	@Test
	public void scanScreenOpensBluetoothListsBondedAndFoundDevicesAndPairs() {
		// With Bluetooth off, the screen starts on its open-Bluetooth panel and hides the list.
		shadowOf(adapter).setEnabled(false);
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class).setup().get();
		ListView list = (ListView) scan.findViewById(R.id.bluetooth_listview);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.llt_open_ble).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		scan.findViewById(R.id.btn_ble_open).performClick();
		assertTrue(adapter.isEnabled());
		scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON)); // the system's answer to enable()
		// Running the looper delivers the state broadcast to the screen's receiver, which shows
		// the list.
		idle(0);
		assertEquals(View.VISIBLE, list.getVisibility());
		idle(1000);
		// After a second the list holds the one bonded device, the chair.
		assertEquals(1, list.getCount());
		assertEquals(Chair.NAME, ((TextView) row(list, 0).findViewById(R.id.device_name)).getText().toString());

		scan.findViewById(R.id.btn_refresh).performClick();
		assertTrue(adapter.isDiscovering());
		// This second device is not bonded and is reported through ACTION_FOUND while discovery
		// runs.
		BluetoothDevice found = adapter.getRemoteDevice("20:16:05:18:00:02");
		shadowOf(found).setName("CHAIR-02");
		shadowOf(found).setCreatedBond(true); // it accepts pairing
		scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		idle(0);
		// The found device is added as row 1 and is shown as unbonded.
		assertEquals(2, list.getCount());
		assertEquals(scan.getString(R.string.unbondedString),
				((TextView) row(list, 1).findViewById(R.id.connect_status)).getText().toString());

		list.performItemClick(row(list, 1), 1, 1);
		AlertDialog pair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("与CHAIR-02进行配对", shadowOf(pair).getMessage().toString());
		// The neutral button confirms pairing, and because setCreatedBond(true) was set, the bond
		// completes.
		pair.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
	}

	@Test
	public void theLibrarysRefreshButtonStartsDiscoveryAtItsFirstClick() throws Exception {
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class).setup().get();
		// Starting with no discovery running makes the first click a start and the second a stop.
		adapter.cancelDiscovery(); // Bluetooth is on and no scan runs
		// The button builder is private to the library's screen, so the test reaches it by
		// reflection. The invoke call needs the scan screen to be an instance of that class.
		Method build = BlueDeviceSelectActivity.class.getDeclaredMethod("creatRefreashBtn", String.class);
		build.setAccessible(true);
		Button refresh = (Button) build.invoke(scan, "刷新");
		refresh.performClick();
		assertTrue(adapter.isDiscovering());
		refresh.performClick();
		assertFalse(adapter.isDiscovering());
	}

	@Test
	public void tapOnTheChairConnectsAndTheScreenClosesOnItsIds() throws Exception {
		Ble3ScanActivity scan = connectFromScanScreen();
		ListView list = (ListView) scan.findViewById(R.id.bluetooth_listview);
		// The library's device list keeps the chair as entry 0 after connecting.
		BlueBox box = ConnectionManager.getIntanse().getDeviceList().get(0);
		assertEquals(101, MyConstant.netMassageIds[0]); // the chair's id frame
		assertTrue(MyConstant.isBleConnect);
		assertTrue(box.isConnection());

		list.performItemClick(row(list, 0), 0, 0);
		// A second tap on a connected row only shows this toast.
		assertEquals(",不要重复连接。", ShadowToast.getTextOfLatestToast());

		// A long press on a connected row offers to disconnect. The same press on that row once
		// disconnected offers to unpair, as the next press shows.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog cut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Chair.NAME + "取消连接", shadowOf(cut).getMessage().toString());
		cut.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(box.isConnection());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog unpair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Chair.NAME + "取消配对", shadowOf(unpair).getMessage().toString());
		unpair.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		// Unpairing removes the bond from the chair's device.
		assertEquals(BluetoothDevice.BOND_NONE, chair.device().getBondState());
	}

	@Test
	public void theScanScreenOpenedAgainShowsTheChairConnectedAndALongPressDisconnectsIt() throws Exception {
		connectFromScanScreen();
		// The socket is held before the screen is rebuilt, so the disconnect can be checked on
		// that same socket.
		BluetoothSocket socket = ConnectionManager.getIntanse().getDeviceList().get(0).getSocket();
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class).setup().get();
		idle(1000); // the list is built again
		ListView list = (ListView) scan.findViewById(R.id.bluetooth_listview);
		assertEquals(1, list.getCount());
		// The rebuilt list marks the chair as connected.
		assertEquals(scan.getString(R.string.connectedString),
				((TextView) row(list, 0).findViewById(R.id.connect_status)).getText().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog cut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Chair.NAME + "取消连接", shadowOf(cut).getMessage().toString());
		cut.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(socket.isConnected());
	}

	@Test
	public void drawerButtonsReachTheChairAndZeroGravityLightsFromItsFrames() throws Exception {
		final HandMassageActivity hand = Robolectric.buildActivity(HandMassageActivity.class).setup().get();
		link(hand);
		int[] buttons = { R.id.btn_bottom1, R.id.btn_bottom2, R.id.btn_bottom3, R.id.btn_bottom4, R.id.btn_bottom5,
				R.id.btn_bottom6, R.id.btn_bottom7, R.id.btn_bottom8 };
		// Bottom buttons 1 to 8 are driven by raw down and up touch events, as a finger would
		// press them, not by performClick.
		for (int id : buttons) {
			hand.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			hand.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		View up = hand.findViewById(R.id.btn_bottom1); // a press whose gesture the drawer takes
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// A cancelled gesture still restores the released background.
		assertEquals(R.drawable.set_button_up, shadowOf(up.getBackground()).getCreatedFromResId());
		// Button 9 is clicked, and its lamp btn_zero lights from the chair's frames, so the wait
		// below runs in real time.
		hand.findViewById(R.id.btn_bottom9).performClick();
		Wait.until("zero gravity to light", 10000, new Wait.Condition() {
			public boolean holds() {
				return shadowOf(hand.btn_zero.getBackground()).getCreatedFromResId() == R.drawable.bottom_btn9_on;
			}
		});
		List<String> heard = chair.heard();
		// Codes 96 to 112 are 0x60 to 0x70, and each frame's checksum is 0x7C minus the code. For
		// example, 100 (0x64) must appear as F0 83 64 18 F1.
		for (int code = 96; code <= 112; code++) {
			assertTrue(code + " " + heard, heard.contains(String.format("F0 83 %02X %02X F1", code, 0x7C - code)));
		}
		// Key 0x61 has checksum 0x7C minus 0x61, which is 0x1B.
		assertEquals(2, Collections.frequency(heard, "F0 83 61 1B F1")); // its stop too
	}

	@Test
	public void aSilentChairIsReconnectedAndCancelEndsTheSession() throws Exception {
		AutoMassageActivity auto = Robolectric.buildActivity(AutoMassageActivity.class).setup().get();
		link(auto);
		// From here on the chair sends no frames.
		chair.fallSilent();
		Thread.sleep(200); // a frame under way lands
		// Looper time is advanced past the watchdog so its timer fires, and the sleep above has
		// let any frame already under way arrive first.
		idle(5000); // the app's watchdog: 4.5 s without a frame
		assertTrue(auto.reConnectCustomDialog.isShowing());
		assertFalse(MyConstant.isBleConnect);

		shadowOf(adapter).setEnabled(false); // the first retry, 2 s on, fails
		idle(2000);
		// The sleep gives the retry's connection thread real time to fail, and idle(0) then
		// delivers its result to the screen.
		Thread.sleep(1000);
		idle(0);
		assertFalse(MyConstant.isBleConnect);
		assertTrue(auto.reConnectCustomDialog.isShowing());

		shadowOf(adapter).setEnabled(true); // the next, 5 s later, finds the chair
		// This advances to the next retry. The dialog then closes only after the chair's id frame
		// arrives, which takes real time.
		idle(5000);
		final CustomDialog dialog = auto.reConnectCustomDialog;
		Wait.until("the chair's ids to close the dialog", 10000, new Wait.Condition() {
			public boolean holds() {
				return !dialog.isShowing();
			}
		});
		assertTrue(MyConstant.isBleConnect);

		// A second drop, this time ended from the dialog.
		chair.fallSilent();
		Thread.sleep(200);
		idle(5000);
		assertTrue(dialog.isShowing());
		// Cancel stops the console session and finishes the screen.
		dialog.findViewById(R.id.reconnect_cancel_btn).performClick();
		assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).getConsole().isSessionStarted());
		assertTrue(auto.isFinishing());
		// This runs past every retry time, and the flag staying false shows that no retry
		// reconnected.
		idle(10000);
		Thread.sleep(1000);
		idle(0);
		assertFalse(MyConstant.isBleConnect); // no more retries
	}

	@Test
	public void aScreenClosedWhileItsReconnectIsPendingTriesNoMore() throws Exception {
		ActivityController<AutoMassageActivity> controller = Robolectric.buildActivity(AutoMassageActivity.class).setup();
		AutoMassageActivity auto = controller.get();
		link(auto);
		chair.fallSilent();
		Thread.sleep(200);
		idle(5000);
		assertTrue(auto.reConnectCustomDialog.isShowing());
		// The dialog is closed without its cancel button, so the screen is then closed by back and
		// destroyed.
		auto.reConnectCustomDialog.cancel(); // a tap beside the dialog
		auto.onBackPressed();
		controller.pause().stop().destroy();
		idle(7000); // past the first retry and the next
		// 2 s plus 5 s makes 7 s. The sleep and idle(0) let any retry that had already started
		// report its result.
		Thread.sleep(1000);
		idle(0);
		assertFalse(MyConstant.isBleConnect);
	}

	@Test
	public void afterADroppedLinkTheScanScreenConnectsAgain() throws Exception {
		connectFromScanScreen();
		chair.fallSilent();
		Thread.sleep(200);
		idle(5000);
		assertFalse(MyConstant.isBleConnect);
		assertEquals(0, MyConstant.netMassageIds[0]); // the watchdog forgets the ids
		// A fresh scan screen connects again and restores the id 101.
		connectFromScanScreen();
		assertEquals(101, MyConstant.netMassageIds[0]);
		assertTrue(MyConstant.isBleConnect);
	}

	@Test
	public void ble3ControlScreenSendsThePowerKey() throws Exception {
		connectFromScanScreen();
		// The link made from the scan screen is still up when this screen opens, so its power
		// button reaches the chair.
		Ble3ControlActivity control = Robolectric.buildActivity(Ble3ControlActivity.class).setup().get();
		control.findViewById(R.id.btn_open).performClick();
		Wait.until("the power key at the chair", 10000, new Wait.Condition() {
			public boolean holds() {
				// The power key is 01, with checksum 0x7C minus 1, which is 7B.
				return chair.heard().contains("F0 83 01 7B F1");
			}
		});
	}

	@Test
	public void bleScanOpensTheControlScreenWhichConnectsSendsAndDisconnects() {
		// A BLE device whose primary service has one writable characteristic.
		BluetoothDevice ble = adapter.getRemoteDevice("C8:FD:19:00:00:01");
		shadowOf(ble).setName("CHAIR-BLE");
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).create();
		// The scan result is queued after create and before start and resume. The list then shows
		// it as the name and address joined by a newline.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(ble, null, -60, 0));
		ScanActivity scan = controller.start().resume().get();
		ListView list = (ListView) scan.findViewById(R.id.ble_device_lv);
		assertEquals("CHAIR-BLE\nC8:FD:19:00:00:01", list.getAdapter().getItem(0));
		list.performItemClick(row(list, 0), 0, 0);
		// The tap opens the control screen, and that intent is reused below to build it.
		Intent open = shadowOf(scan).getNextStartedActivity();
		assertEquals("C8:FD:19:00:00:01", open.getStringExtra("address"));

		ControlActivity control = Robolectric.buildActivity(ControlActivity.class, open).setup().get();
		TextView status = (TextView) control.findViewById(R.id.tv_status);
		control.findViewById(R.id.btn_connect).performClick();
		assertEquals("连接中...", status.getText().toString());
		// connectGatt recorded the GATT object on the device's shadow.
		BluetoothGatt gatt = shadowOf(ble).getBluetoothGatts().get(0);
		// The service is added before the connection is reported, so a later service discovery
		// finds the writable characteristic.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(ble.getAddress()); // the device accepts
		idle(0);
		assertEquals("连接成功", status.getText().toString());

		control.findViewById(R.id.btn_send).performClick();
		// Send writes this single 5-byte frame through that characteristic.
		assertArrayEquals(new byte[] { (byte) 0xF0, 0x01, 0x68, 0x16, (byte) 0xF1 }, shadowOf(gatt).getLatestWrittenBytes());

		control.findViewById(R.id.btn_disconnect).performClick();
		// The looper time lets the disconnect callback reach the status text.
		idle(500);
		assertEquals("断开连接", status.getText().toString());
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void aNakDuringXmodemResendsTheBlockAndTheProgramLandsInItsSlot() throws Exception {
		// The asserts expect blocks 1 to 3, which is how many 128-byte blocks 300 bytes fill.
		// Bytes 0 and 1, 00 66, carry the id 102.
		File bin = new File(Environment.getExternalStorageDirectory(), "PrireFen/bin/2.bin");
		bin.getParentFile().mkdirs();
		byte[] program = new byte[300];
		program[1] = 102; // the program id, big-endian
		FileOutputStream out = new FileOutputStream(bin);
		out.write(program);
		out.close();
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		link(test);
		// The chair garbles block 2 once, so the app has to send that block twice.
		chair.noiseOnBlock(2);
		test.findViewById(R.id.btn_read).performClick();
		((EditText) test.findViewById(R.id.et_massageid)).setText("2");
		test.findViewById(R.id.btn_install).performClick();
		Wait.until("the program in slot 2", 20000, new Wait.Condition() {
			public boolean holds() {
				idle(20); // the block's later pieces go out on the main looper's clock
				// Slot 2 maps to index 1 of the ids, where the chair reports the installed
				// program's id.
				return MyConstant.netMassageIds[1] == 102;
			}
		});
		List<String> heard = chair.heard();
		// This is the install request for slot 2: 0x5A minus the sum of 10, 01, 02 and 02 gives
		// 45.
		assertEquals("F0 A5 10 01 02 02 45 F1", heard.get(0));
		// Blocks are recorded by their first two bytes, the start byte and the block number.
		assertEquals(1, Collections.frequency(heard, "01 01 .."));
		assertEquals(2, Collections.frequency(heard, "01 02 ..")); // the NAK, then again
		assertEquals(1, Collections.frequency(heard, "01 03 .."));
		// The transfer ends with 04, which is XMODEM's end-of-transmission byte.
		assertEquals("04", heard.get(heard.size() - 1));
	}
}
