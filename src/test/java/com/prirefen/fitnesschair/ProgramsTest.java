/*
 * Exercises the program features against a Chair attached with up to four installed ids and a
 * HostServer started fresh before each test. Shared helpers chain the UI steps the tests need:
 * connect() links the chair through the scan screen, openMore() opens the catalogue from the main
 * screen, icon() and picture() read a row's install or delete icon, and requestsEnd() waits out
 * the app's HTTP threads. Chair traffic is checked as the strings that chair.heard() records.
 * Installed ids are checked through the static MyConstant.netMassageIds, which the chair's answers
 * fill. MyConstant.Uid is static, so its value is captured at construction and written back in
 * tearDown, because several tests give it their own value from System.nanoTime.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.CustomProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.TestActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.CustomMassageActivity;
import com.prirefen.fitnesschair.activity.massage.CustomSelectMassageActivity;
import com.prirefen.fitnesschair.activity.more.BuyDeviceActivity;
import com.prirefen.fitnesschair.activity.more.MoreProgramActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Chair;
import standin.HostServer;

/** The program jobs: the downloadable list, install and delete on the chair, custom programs, the buy list, the test screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
	private HostServer server;
	private Chair chair;
	/**
	 * Captured when the test instance is built, before any test body changes the uid.
	 */
	private final String uid = MyConstant.Uid;

	@Before
	public void setUp() throws Exception {
		// FreshProcess.reset() runs before the server starts, so each test begins from the same
		// app state.
		FreshProcess.reset();
		server = HostServer.start();
	}

	@After
	public void tearDown() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).getConsole().stopSession();
		// Only tests that attach a chair have one to stop.
		if (chair != null) {
			chair.stop();
		}
		server.stop();
		MyConstant.Uid = uid;
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, including delayed posts
	 * such as timeouts.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Takes the intent that from started last, fails the test unless it targets type, and builds
	 * and sets up that activity from it. The intent is used up, so a second call needs a new
	 * start.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	/** Taps the chair on the scan screen; returns once the screen has closed on the chair's ids. */
	static void connect() throws Exception {
		final Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class).setup().get();
		// Gives the scan screen 1000 ms of looper time to list the chair before row 0 is tapped.
		idle(1000);
		ListView list = (ListView) scan.findViewById(R.id.bluetooth_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The scan screen finishing is the only sign used that the link is up and the chair's ids
		// have been read.
		Wait.until("the scan screen to close", 10000, () -> scan.isFinishing());
	}

	/** The main screen's more-programs button; returns once the server's catalogue (5 programs) is listed. */
	static ActivityController<MoreProgramActivity> openMore() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_more_massage).performClick();
		ActivityController<MoreProgramActivity> more = next(main, MoreProgramActivity.class);
		final ListView list = (ListView) more.get().findViewById(R.id.more_program_lv);
		// The adapter count includes the pull-to-refresh header, so five catalogue programs give
		// 6.
		Wait.until("the catalogue", 5000, () -> list.getAdapter().getCount() == 1 + 5); // the pull header, then the rows
		return more;
	}

	/** Row i's download/delete icon, as the list binds it now. */
	private static ImageView icon(ListView list, int i) {
		// Adds the header count so that i is a 0-based catalogue row. A null convertView gives a
		// view bound to the adapter's data at this moment.
		return (ImageView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.download_iv);
	}

	/**
	 * Returns the resource id the icon's drawable was created from, to compare with R.drawable
	 * ids.
	 */
	private static int picture(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String header(ListView list) {
		// Position 0 is the pull header, a plain TextView whose text shows the refresh state.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	/** A finger drags the list down from its top row and lets go. */
	private static void pull(ListView list) {
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. Ten moves go
		// from y 110 to 1010 in steps of 100, with eventTime y/10 (11 to 101 ms), so the drag
		// spans 900 px before the lift.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 110; y <= 1010; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(0, y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, 10, 1010, 0));
	}

	/** The chair's last status frame as the program screen holds it. */
	private static DeviceResponse status(MoreProgramActivity more) throws Exception {
		// Reads the private deviceResponse field by reflection. It is null until the screen parses
		// a first status frame, which several tests wait for.
		Field f = MoreProgramActivity.class.getDeclaredField("deviceResponse");
		f.setAccessible(true);
		return (DeviceResponse) f.get(more);
	}

	private static void confirm() {
		// Clicks btn_save inside the latest AlertDialog's window, the confirm button of the app's
		// delete and naming dialogs.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_save).performClick();
	}

	/**
	 * Waits until no request of the app is under way (the custom list's sync chains them; a request
	 * thread just started by the one before has no frames yet). Two snapshots in a row: one lists
	 * the threads before it reads their frames, so a request that starts the next and ends between
	 * the two steps is in neither.
	 */
	private static void requestsEnd() throws Exception {
		// Two passes are needed because of the snapshot gap the Javadoc describes. A thread counts
		// as busy if any of its frames mentions AsyncHttpController, or if it is a non-daemon
		// thread with no frames yet.
		for (int i = 0; i < 2; i++)
			Wait.until("the app's requests", 10000, () -> Thread.getAllStackTraces().entrySet().stream()
					.noneMatch(t -> Arrays.toString(t.getValue()).contains("AsyncHttpController")
							|| !t.getKey().isDaemon() && t.getValue().length == 0));
	}

	@Test
	public void theListShowsWhatIsInstalledAndAPullShowsWhatChangedWithWorkingIcons() throws Exception {
		// Only slot 1 holds a program (101); the other three are empty.
		chair = Chair.attach(101, 0, 0, 0);
		connect();
		final ListView list = (ListView) openMore().get().findViewById(R.id.more_program_lv);
		// Row 0 is 101, which is installed, so it shows the delete icon; row 1 is not installed
		// and shows download.
		assertEquals(R.drawable.program_icon_delete, picture(icon(list, 0)));
		assertEquals(R.drawable.program_icon_download, picture(icon(list, 1)));

		// Adds a sixth program to the server's catalogue; fields are separated by "|".
		server.publish("106|夜间助眠|舒缓揉捏/安然入睡|1|1|1|2|prog106.png|prog106.bin");
		// The drag switches the header to its refreshing text and starts a new catalogue request.
		pull(list);
		assertEquals("正在刷新...", header(list));
		Wait.until("the new program", 5000, () -> list.getAdapter().getCount() == 1 + 6);
		// Position 6 is the header plus five rows, so this is the new sixth program.
		assertEquals("夜间助眠", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.massage_name_tv)).getText());
		idle(300);
		assertEquals("下拉刷新", header(list)); // the pull has ended
		assertEquals(R.drawable.program_icon_delete, picture(icon(list, 0)));

		// Row 5 is the new program 106; a tap starts its install.
		icon(list, 5).performClick();
		// The install frame targets slot 2, the first free one, and the program's bin has been
		// downloaded as 106.bin.
		Wait.until("the install frame for slot 2", 5000, () -> chair.heard().contains("F0 A5 10 01 02 02 45 F1"));
		assertTrue(new File(MyConstant.FILE_BIN_DIR, "106.bin").exists());
	}

	@Test
	public void anInstallDownloadsTheBinAndSendsItByXmodemAndTheMainScreenListsIt() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		connect();
		// Per the counts below, block 2 is answered with a NAK once and then sent again.
		chair.noiseOnBlock(2);
		final MoreProgramActivity more = openMore().get();
		ListView list = (ListView) more.findViewById(R.id.more_program_lv);
		icon(list, 1).performClick();
		// Each poll advances the looper by 20 ms, since the install only moves on as looper time
		// passes.
		Wait.until("the install to end", 20000, () -> {
			idle(20); // the block's later pieces go out on the main looper's clock
			return more.getString(R.string.massage_install_success).equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(new File(MyConstant.FILE_BIN_DIR, "102.bin").exists());
		List<String> heard = chair.heard();
		assertTrue(heard.contains("F0 A5 10 01 02 02 45 F1"));
		assertEquals(2, Collections.frequency(heard, "01 02 ..")); // the NAK, then again
		assertEquals(1, Collections.frequency(heard, "01 04 ..")); // 448 bytes: four blocks
		// The install ends with the chair's ids read again, and slot 2 (index 1) now reports 102.
		Wait.until("the chair's ids", 5000, () -> MyConstant.netMassageIds[1] == 102);
		assertEquals(R.drawable.program_icon_delete, picture(icon(list, 1)));

		ListView main = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_massage_lv);
		// The main list has 8 rows: 6 plus the two installed programs.
		assertEquals(6 + 2, main.getCount());
		// The last row, index 7, names the program just installed.
		assertEquals("久坐舒背", ((MassageProgram) main.getAdapter().getItem(7)).getName());
	}

	/** Every answer that a download of a program's .bin gives, once its thread has ended. */
	private static List<String> download(String binUrl, String fileName) throws Exception {
		// Synchronized because the callbacks run on the request thread while the test thread reads
		// the list.
		final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		new ApiRquest(RuntimeEnvironment.getApplication()).downBin(binUrl, fileName, new RequestListener() {
			public void onComplete(String response) {
				answers.add(response);
			}

			public void onError(String e) {
				answers.add("error " + e);
			}

			public void onException(HttpException e) {
				answers.add("exception " + e);
			}
		});
		// Waits for the first answer, then for the request threads to end, so any second answer is
		// also in the list returned.
		Wait.until("an answer", 10000, () -> !answers.isEmpty());
		requestsEnd();
		return answers;
	}

	@Test
	public void aDownloadAnswersOnceAndOneBrokenOffLeavesNoFile() throws Exception {
		File bin = new File(MyConstant.FILE_BIN_DIR, "104.bin"), broken = new File(MyConstant.FILE_BIN_DIR, "105.bin");
		// Both files are removed first, so the first download starts with no file on disk.
		bin.delete();
		broken.delete();
		// A fresh download answers "200" and writes the file, 448 bytes here.
		assertEquals(Arrays.asList("200"), download("prog104.bin", "104.bin"));
		assertEquals(448, bin.length());
		assertEquals(Arrays.asList("401"), download("prog104.bin", "104.bin")); // it is there already

		// Makes the server break off this file, which the download reports as "error 404"; no
		// partial 105.bin is left behind.
		server.breakOff("/file/g/prog105.bin");
		assertEquals(Arrays.asList("error 404"), download("prog105.bin", "105.bin"));
		assertFalse(broken.exists());
	}

	@Test
	public void anInstallThatTimedOutCanBeTriedAgain() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		connect();
		ActivityController<MoreProgramActivity> controller = openMore();
		final MoreProgramActivity more = controller.get();
		ListView list = (ListView) more.findViewById(R.id.more_program_lv);
		// Row 1 is 102, which is not yet installed.
		icon(list, 1).performClick();
		Wait.until("the install frame", 5000, () -> chair.heard().contains("F0 A5 10 01 02 02 45 F1"));
		Thread.sleep(200); // the chair's C lands
		chair.fallSilent(); // block 1 gets no answer
		// Each poll idles 20 ms so block 1 goes out on the looper's clock.
		Wait.until("block 1", 5000, () -> {
			idle(20);
			return chair.heard().contains("01 01 ..");
		});
		// Advances 30 s of looper time so the unanswered install times out and shows its failure
		// toast.
		idle(30000);
		assertEquals(more.getString(R.string.massage_install_fail), ShadowToast.getTextOfLatestToast());

		// The program screen is paused while a new link is made on the scan screen, then resumed
		// so it sees the new link's status frames.
		controller.pause();
		connect();
		controller.resume();
		// The tap waits for a status frame, because the install checks the chair's standby state
		// and free slots from it, as the next test shows.
		Wait.until("a status frame", 5000, () -> status(more) != null);
		// Row 2 is 103. It lands in slot 2 (index 1) because the failed install left that slot
		// empty.
		icon(list, 2).performClick(); // another program
		Wait.until("the install to end", 20000, () -> {
			idle(20);
			return more.getString(R.string.massage_install_success).equals(ShadowToast.getTextOfLatestToast());
		});
		Wait.until("the chair's ids", 5000, () -> MyConstant.netMassageIds[1] != 0);
		assertEquals(103, MyConstant.netMassageIds[1]);
	}

	@Test
	public void anInstallNeedsTheLinkTheStandbyAndAFreeSlot() throws Exception {
		// All four slots are full, and no link has been made yet.
		chair = Chair.attach(101, 102, 103, 104);
		ActivityController<MoreProgramActivity> controller = openMore();
		final MoreProgramActivity more = controller.get();
		ListView list = (ListView) more.findViewById(R.id.more_program_lv);
		// With no link, the tap shows the reconnect dialog; cancelling it starts the scan screen.
		icon(list, 4).performClick();
		Dialog reconnect = ShadowDialog.getLatestDialog();
		assertTrue(reconnect.isShowing());
		reconnect.findViewById(R.id.reconnect_cancel_btn).performClick();
		assertEquals(Ble3ScanActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		controller.pause();
		connect();
		controller.resume();
		Wait.until("a status frame", 5000, () -> status(more) != null);
		icon(list, 4).performClick();
		// Once linked, with every slot full, the install stops at the install_too_more toast.
		assertEquals(more.getString(R.string.install_too_more), ShadowToast.getTextOfLatestToast());

		((MyApplication) RuntimeEnvironment.getApplication()).getBuilder().buildCMD(DeviceRequest.setCommond(1));
		Wait.until("the chair on", 5000, () -> !status(more).isStandby());
		icon(list, 4).performClick();
		// With the chair out of standby, the install stops at the turn_off_control toast.
		assertEquals(more.getString(R.string.turn_off_control), ShadowToast.getTextOfLatestToast());
		// None of the three refused taps sent an "F0 A5" frame.
		assertFalse(chair.heard().toString().contains("F0 A5"));
	}

	@Test
	public void aDeleteEndsOnTheChairsIdsOrFailsWithoutAnAnswer() throws Exception {
		// Slots 1 and 2 hold 101 and 102.
		chair = Chair.attach(101, 102, 0, 0);
		connect();
		final MoreProgramActivity more = openMore().get();
		ListView list = (ListView) more.findViewById(R.id.more_program_lv);
		// Row 0 is 101 in slot 1; after the confirm, the delete frame goes out.
		icon(list, 0).performClick();
		confirm();
		Wait.until("the delete to end", 5000,
				() -> more.getString(R.string.delete_massage_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(chair.heard().contains("F0 A5 10 02 01 01 46 F1"));
		// The chair's new ids show slot 1 empty, and the row's icon turns back to download.
		assertEquals(0, MyConstant.netMassageIds[0]);
		assertEquals(R.drawable.program_icon_download, picture(icon(list, 0)));

		// The chair stops answering, so the next delete gets no reply.
		chair.fallSilent();
		Thread.sleep(200); // a frame under way lands
		icon(list, 1).performClick();
		confirm();
		// Four steps of 2600 ms advance 10.4 s of looper time, enough for the unanswered delete to
		// report failure.
		for (int i = 0; i < 4; i++) {
			idle(2600);
		}
		assertEquals(more.getString(R.string.delete_massage_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCustomModeRunsAnInstalledProgramAndBackNamesAndKeepsTheCustomProgram() throws Exception {
		// A uid of its own, so this test's custom program is stored apart from any other test's.
		MyConstant.Uid = "prog" + System.nanoTime();
		chair = Chair.attach(101, 0, 0, 0);
		connect();
		openMore(); // the catalogue in the local store, as after signing in
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.custom_btn).performClick();
		// power_rb2 and width_rb1 are chosen; the saved program later reads power 2 and width 1.
		CustomMassageActivity form = next(main, CustomMassageActivity.class).get();
		((RadioButton) form.findViewById(R.id.power_rb2)).setChecked(true);
		((RadioButton) form.findViewById(R.id.width_rb1)).setChecked(true);
		form.findViewById(R.id.btn_start).performClick();

		final MoreProgramActivity more = next(form, MoreProgramActivity.class).get();
		Wait.until("a status frame", 5000, () -> status(more) != null);
		ListView custom = (ListView) more.findViewById(R.id.lv_custom_massage);
		ListView local = (ListView) more.findViewById(R.id.lv_local_massage);
		// Builds a view for the first catalogue row, then passes it back as convertView for
		// built-in row 0. This checks that the adapter rebinds the image and clears the second
		// description instead of keeping the catalogue row's values.
		View reused = custom.getAdapter().getView(MyConstant.MASSGES_PROGRAMS.size(), null, custom); // 轻柔揉捏/唤醒全身
		reused = custom.getAdapter().getView(0, reused, custom); // for the first built-in program
		assertEquals(R.drawable.mode_3, shadowOf(reused.findViewById(R.id.main_small_massage_iv).getBackground()).getCreatedFromResId());
		assertEquals("", ((TextView) reused.findViewById(R.id.massage_description2_tv)).getText().toString());
		// A built-in program's icon sends nothing to the chair.
		icon(custom, 0).performClick(); // a built-in program's icon
		assertFalse(chair.heard().toString().contains("F0 A5")); // no install, no delete
		int row = MyConstant.MASSGES_PROGRAMS.size(); // the built-in programs, then the catalogue (101 installed)
		// Row + 1 is 102, which installs into slot 2.
		icon(custom, row + 1).performClick();
		Wait.until("the install of 102", 20000, () -> {
			idle(20);
			return MyConstant.netMassageIds[1] == 102;
		});
		idle(100);
		assertEquals(R.drawable.arrow, picture(icon(custom, row + 1))); // the installed mark of this list
		// The local list now holds both installed programs, 101 and 102.
		assertEquals(2, local.getCount());
		// Row is 101; after the confirm, it is deleted from slot 1.
		icon(custom, row).performClick();
		confirm();
		Wait.until("the delete of 101", 5000,
				() -> more.getString(R.string.delete_massage_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.program_icon_download, picture(icon(custom, row)));
		assertEquals(1, local.getCount());
		// Only 102 is left among the installed programs.
		assertEquals("102", ((MassageProgram) local.getAdapter().getItem(0)).getProgramId());
		// A tap on 102's row runs it on the chair from the custom screen.
		custom.performItemClick(custom.getAdapter().getView(row + 1, null, custom), row + 1, row + 1);
		idle(200);
		Wait.until("the chair to run slot 2", 5000, () -> status(more).getAutoMassageProgram() == 9);
		idle(200);
		// Two frames were heard: the first frame as in the plan alarm test, then the key for the
		// installed program.
		assertTrue(chair.heard().containsAll(Arrays.asList("F0 83 01 7B F1", "F0 83 72 0A F1")));
		AutoMassageActivity auto = next(more, AutoMassageActivity.class).get();

		// btn_left on the run screen opens the custom list, which asks for a name for the run.
		auto.btn_left.performClick();
		CustomSelectMassageActivity saved = next(auto, CustomSelectMassageActivity.class).get();
		requestsEnd(); // the user types the name meanwhile
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.getWindow().findViewById(R.id.et_name)).setText("午后放松");
		name.getWindow().findViewById(R.id.btn_save).performClick();
		ListView list = (ListView) saved.findViewById(R.id.custom_select_lv);
		assertEquals(1, list.getCount());
		assertEquals("午后放松", ((CustomMassage) list.getAdapter().getItem(0)).getName());
		// The stored row keeps the form's choices and stays marked for sending, as the comment
		// below notes.
		CustomMassage kept = CustomProgramDao.getInstance().getAllCustomProgram().get(0);
		assertEquals("午后放松", kept.getName());
		assertEquals(2, kept.getPower());
		assertEquals(1, kept.getWidth());
		assertEquals(3, kept.getStatus()); // to be sent at the next sync
	}

	@Test
	public void theCustomModeRunsAnInstalledProgramTappedBeforeTheChairsFirstStatus() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		connect();
		// With the chair silent, deviceResponse on the program screen stays null.
		chair.fallSilent(); // no status frame reaches the program screen
		Thread.sleep(200); // a frame under way lands
		openMore();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.custom_btn).performClick();
		CustomMassageActivity form = next(main, CustomMassageActivity.class).get();
		form.findViewById(R.id.btn_start).performClick();
		MoreProgramActivity more = next(form, MoreProgramActivity.class).get();
		requestsEnd();
		idle(0); // the catalogue refills the lists
		ListView custom = (ListView) more.findViewById(R.id.lv_custom_massage);
		int row = MyConstant.MASSGES_PROGRAMS.size(); // 101, installed in slot 1
		// Row is 101's row, tapped with no status frame seen; the asserted key still goes out.
		custom.performItemClick(custom.getAdapter().getView(row, null, custom), row, row);
		idle(500);
		Wait.until("slot 1's program key", 5000, () -> chair.heard().contains("F0 83 71 0B F1"));
	}

	/** Opens the custom list; returns once its sync with the server has ended and it lists the rows stored anew. */
	private static CustomSelectMassageActivity customList(Intent intent) throws Exception {
		// A null intent opens the list plainly; the form's save passes its own intent.
		CustomSelectMassageActivity list = Robolectric.buildActivity(CustomSelectMassageActivity.class, intent).setup().get();
		requestsEnd();
		// Runs the posts queued as the sync ended, so the rows reflect the store as rebuilt.
		ShadowLooper.idleMainLooper();
		return list;
	}

	@Test
	public void customProgramsAreAddedEditedAndDeletedOnTheServerUnderTheUsersUid() throws Exception {
		MyConstant.Uid = "prog" + System.nanoTime();
		CustomProgramDao dao = CustomProgramDao.getInstance();
		// Stored locally before the list opens, so the list's first sync sends it to the server.
		dao.add(new CustomMassage("午后放松", 1, 2, 1, 0, 1, 1, 2, 2, 1, 3)); // named after a run
		CustomSelectMassageActivity list = customList(null); // its rows, then the sync that adds the program
		CustomMassage added = dao.getAllCustomProgram().get(0); // as the server holds it
		assertEquals(1, dao.getAllCustomProgram().size());
		// After the sync, the row carries a positive programId and status 0.
		assertTrue(added.getProgramId() > 0);
		assertEquals(0, added.getStatus());

		ListView rows = (ListView) list.findViewById(R.id.custom_select_lv);
		// A tap opens the form filled with the program's settings, as the radio buttons show.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		CustomMassageActivity form = next(list, CustomMassageActivity.class).get();
		assertTrue(((RadioButton) form.findViewById(R.id.power_rb2)).isChecked());
		assertTrue(((RadioButton) form.findViewById(R.id.width_rb1)).isChecked());
		((EditText) form.findViewById(R.id.custom_name_et)).setText("晚间放松");
		((RadioButton) form.findViewById(R.id.speed_rb2)).setChecked(true);
		// Saving starts the list again; its intent is used to open a new list, whose sync sends
		// the edit.
		form.findViewById(R.id.btn_save).performClick();
		list = customList(shadowOf(form).getNextStartedActivity());
		List<CustomMassage> all = dao.getAllCustomProgram();
		assertEquals(1, all.size());
		assertEquals("晚间放松 2", all.get(0).getName() + " " + all.get(0).getSpeed());
		// The programId is the same, so the edit updated the server's program rather than adding
		// one.
		assertEquals(added.getProgramId(), all.get(0).getProgramId());

		list.findViewById(R.id.bt_right).performClick(); // edit: a tap on a row deletes it
		rows = (ListView) list.findViewById(R.id.custom_select_lv);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		confirm();
		// The row leaves the list at once, while the store keeps it with status 2 until the next
		// sync.
		assertEquals(0, rows.getCount());
		assertEquals(2, dao.getAllCustomProgram().get(0).getStatus());
		list = customList(null);
		assertEquals(0, ((ListView) list.findViewById(R.id.custom_select_lv)).getCount());
		assertEquals(0, dao.getAllCustomProgram().size()); // the server's list, reloaded, has it no more
	}

	@Test
	public void aProgramNamedWhileTheListSyncsIsKeptAndSentByTheNextSync() throws Exception {
		MyConstant.Uid = "prog" + System.nanoTime();
		// The static customProgramForAdd holds the run to be named. The intent extra makes the
		// list open its naming dialog.
		MyConstant.customProgramForAdd = new CustomMassage("", 1, 2, 1, 0, 1, 1, 2, 2, 1, 3); // as the form starts it
		Intent add = new Intent().putExtra("isAddCustomProgram", true);
		CustomSelectMassageActivity[] list = new CustomSelectMassageActivity[1];
		// whileChairWebWaits keeps the server from answering while the block runs, so the name is
		// given with the list's sync still pending.
		server.whileChairWebWaits(() -> {
			list[0] = Robolectric.buildActivity(CustomSelectMassageActivity.class, add).setup().get(); // its sync waits
			AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) name.getWindow().findViewById(R.id.et_name)).setText("午后放松");
			name.getWindow().findViewById(R.id.btn_save).performClick();
		});
		// Lets the held sync finish before the list is read.
		requestsEnd();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) list[0].findViewById(R.id.custom_select_lv)).getCount());
		// The named program is kept with status 3, unsent by the sync that was under way.
		assertEquals(3, CustomProgramDao.getInstance().getAllCustomProgram().get(0).getStatus());
		// A new list's sync sends it, and the server's programId comes back.
		customList(null);
		CustomMassage sent = CustomProgramDao.getInstance().getAllCustomProgram().get(0);
		assertEquals("午后放松", sent.getName());
		assertTrue(sent.getProgramId() > 0);
	}

	@Test
	public void theBuyListShowsTheFourChairs() {
		BuyDeviceActivity buy = DataCentreTest.sideMenu(R.id.left_buy_device_tv, BuyDeviceActivity.class).get();
		ListView list = (ListView) buy.findViewById(R.id.list_device);
		assertEquals(4, list.getCount());
		// Four rows with their pictures and names; the fourth name is the same as the second.
		int[] pictures = { R.drawable.buy_device_1, R.drawable.buy_device_2, R.drawable.buy_device_3, R.drawable.buy_device_4 };
		String[] names = { "未来太空舱按摩椅", "金钻椅", "太空舱按摩椅(香槟色)", "金钻椅" };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(pictures[i], picture((ImageView) row.findViewById(R.id.device_icon_im)));
			assertEquals(names[i], ((TextView) row.findViewById(R.id.device_name_tv)).getText().toString());
			// Every row shows the same id text and explanation.
			assertEquals("RT8600S", ((TextView) row.findViewById(R.id.device_bleId_tv)).getText().toString());
			assertEquals(buy.getString(R.string.buy_device_explain_1),
					((TextView) row.findViewById(R.id.device_explain_tv)).getText().toString());
		}
	}

	/** The test screen, linked to a chair holding 101 and 102. */
	private TestActivity linkedTestScreen() throws Exception {
		chair = Chair.attach(101, 102, 0, 0);
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Links directly through ConnectionManager with the chair's device instead of the scan
		// screen, then waits for the static link flag.
		ConnectionManager.getIntanse().startConnectionTask(test, new BlueBox(chair.device()));
		Wait.until("the link", 10000, () -> MyConstant.isBleConnect);
		return test;
	}

	@Test
	public void theTestScreenSendsEditAndDeleteForItsSlotAndLogsTheBytes() throws Exception {
		TestActivity test = linkedTestScreen();
		final EditText rx = (EditText) test.findViewById(R.id.receive_data_et);
		final EditText tx = (EditText) test.findViewById(R.id.send_et);
		test.findViewById(R.id.btn_edit).performClick();
		// The edit's answer shows in the receive log.
		Wait.until("the chair's edit answer", 5000, () -> rx.getText().toString().contains("[F0, A5, 00, 65, 00, 66,"));
		test.findViewById(R.id.btn_delete).performClick(); // no slot given: nothing goes out
		test.findViewById(R.id.btn_install).performClick();
		((EditText) test.findViewById(R.id.et_massageid)).setText("2");
		test.findViewById(R.id.btn_delete).performClick();
		// The delete of slot 2 ends with index 1 of the ids at 0.
		Wait.until("slot 2 emptied", 5000, () -> MyConstant.netMassageIds[1] == 0);
		assertTrue(chair.heard().containsAll(Arrays.asList("F0 A5 10 00 00 00 4A F1", "F0 A5 10 02 02 02 44 F1")));
		// The send log lists both frames, one per line, in the order they went out.
		assertTrue(tx.getText().toString().contains("[F0, A5, 10, 00, 00, 00, 4A, F1]\n[F0, A5, 10, 02, 02, 02, 44, F1]"));
		// The chair's ids answer later shows in the receive log.
		Wait.until("the chair's ids", 5000, () -> rx.getText().toString().contains("[F0, 85, 00, 65, 00, 00,"));
	}

	@Test
	public void theTestScreenSendsItsFileToASlotAfterAnInstallTappedBeforeRead() throws Exception {
		TestActivity test = linkedTestScreen();
		((EditText) test.findViewById(R.id.et_massageid)).setText("3");
		test.findViewById(R.id.btn_install).performClick(); // no file read yet
		Wait.until("the install frame", 5000, () -> chair.heard().toString().contains("F0 A5 10 01 03"));
		Thread.sleep(300); // the chair's C lands
		idle(100);
		// The file goes under external storage at PrireFen/bin/2.bin, 300 bytes long, and is read
		// before the second install tap.
		File bin = new File(Environment.getExternalStorageDirectory(), "PrireFen/bin/2.bin");
		bin.getParentFile().mkdirs();
		byte[] data = new byte[300];
		data[1] = 106; // the program id
		Files.write(bin.toPath(), data);
		test.findViewById(R.id.btn_read).performClick();
		test.findViewById(R.id.btn_install).performClick();
		Wait.until("the program in slot 3", 10000, () -> {
			idle(20); // the block's later pieces go out on the main looper's clock
			// Slot 3 (index 2) reports the id written into the file.
			return MyConstant.netMassageIds[2] == 106;
		});
		// Block 3 went out exactly once.
		assertEquals(1, Collections.frequency(chair.heard(), "01 03 .."));
	}
}
