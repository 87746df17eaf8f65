/*
 * Drives the plan feature under Robolectric, from the side-menu plan list to the plan screen it
 * starts, and checks each change in two places: the list's rows and the plans the HostServer
 * returns through ApiRquest.getPlan. The alarms field reads the shadow AlarmManager, so tests can
 * inspect the weekly RTC_WAKEUP alarms the list sets for open plans. The status and frames helpers
 * back a piped console session, so the effect of firing an alarm shows as the bytes the app writes
 * to the chair. Only some tests create server, console and chair. stop() tears down whichever
 * exist and clears the static MyConstant.isBleConnect, which one test sets by hand.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.manualflow.TimmingListActivity;
import com.prirefen.fitnesschair.activity.manualflow.TimmingPlanActivity;
import com.prirefen.fitnesschair.data.Plan;
import com.prirefen.fitnesschair.manager.PlanCommitManager;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.view.FancyCoverFlow;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Chair;
import standin.HostServer;

/** The plan list from the side menu, the plan screen, the server sync and the weekly alarms. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
	/**
	 * Stays null in tests that run with no server, such as the weekday toast test, so stop()
	 * checks it before stopping.
	 */
	private HostServer server;
	private ShadowAlarmManager alarms;
	private ConsoleCenter console;
	private Chair chair;

	@Before
	public void setUp() {
		// Taken before each test from the same application the app uses, so later assertions see
		// the alarms the plan list sets through that AlarmManager service.
		alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void stop() throws Exception {
		// A static flag that the alarm test sets true by hand; clearing it keeps a later test from
		// starting as if a chair were linked.
		MyConstant.isBleConnect = false;
		// Each of these is created only by the tests that need it, so each is stopped only when
		// present.
		if (console != null) {
			console.stopSession();
		}
		if (chair != null) {
			chair.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Builds a new ApiRquest per call on the application context, with nothing shared between
	 * calls.
	 */
	private static ApiRquest api() {
		return new ApiRquest(RuntimeEnvironment.getApplication());
	}

	/**
	 * Parses the reply string of getPlan as JSON and returns its "result" array, one object per
	 * plan with fields such as massageName, massageProgramId, ptime, days, isOpen and planId.
	 */
	private static JSONArray serverPlans() throws Exception {
		return new JSONObject(Wait.reply(l -> api().getPlan(l))).getJSONArray("result");
	}

	/**
	 * Builds a Plan in the form the API's addPlan takes. days is a comma-led list of weekday
	 * numbers, e.g. ",2,4", and isOpen is set to 1, the switched-on state the alarm tests rely on.
	 */
	static Plan plan(String name, String programId, String time, String days) {
		Plan p = new Plan();
		p.setMassageName(name);
		p.setMassageProgramId(programId);
		p.setTime(time);
		p.setRepeat(days);
		p.setIsOpen(1);
		return p;
	}

	/** Opens the plan list from the side menu and waits for its first sync with the server. */
	static ActivityController<TimmingListActivity> openList() throws Exception {
		// Opens the list through DataCentreTest.sideMenu, the same path as tapping left_plan_tv in
		// the side menu.
		final ActivityController<TimmingListActivity> list = DataCentreTest.sideMenu(R.id.left_plan_tv,
				TimmingListActivity.class);
		// The list shows loadingDialog during its first request. The dialog closing is taken as
		// the sync having ended, with a limit of 5000 ms.
		Wait.until("plan sync", 5000, () -> !list.get().loadingDialog.isShow());
		return list;
	}

	/** Comes back to the list (as after the plan screen): it lists, syncs and reloads. */
	private static void back(final ActivityController<TimmingListActivity> list) throws Exception {
		// Pausing and resuming replays what the list does when the user comes back from the plan
		// screen.
		list.pause().resume();
		// The adapter object is kept so the wait below can tell a reload: the list counts as
		// reloaded only when the ListView holds a different adapter instance. A refresh in place
		// would not end the wait, which would time out after 5000 ms.
		final ListAdapter shown = lv(list).getAdapter();
		Wait.until("plan sync", 5000, () -> lv(list).getAdapter() != shown);
	}

	private static ListView lv(ActivityController<TimmingListActivity> list) {
		return (ListView) list.get().findViewById(R.id.plan_lv);
	}

	/**
	 * Builds a fresh row view (null convertView) for the given position and joins its time, name
	 * and repeat texts with single spaces, e.g. "09:05 工作减压 周一 周三". The repeat text is trimmed so
	 * spaces around it stay out of the comparison.
	 */
	private static String row(ListView lv, int position) {
		View v = lv.getAdapter().getView(position, null, lv);
		return ((TextView) v.findViewById(R.id.plan_time_tv)).getText() + " "
				+ ((TextView) v.findViewById(R.id.plan_name_tv)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_repeat)).getText().toString().trim();
	}

	/** The plan screen that the list started last, set up. */
	private static TimmingPlanActivity planScreen(ActivityController<TimmingListActivity> list) {
		// Uses the intent the list started last. getNextStartedActivity takes that intent off the
		// shadow's queue, so each call needs a new start from the list first.
		return Robolectric.buildActivity(TimmingPlanActivity.class, shadowOf(list.get()).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * program is the cover flow position, and hour and minute are wheel indexes. days are 1-based
	 * in the order of boxes, so 1 is Sunday and 7 is Saturday.
	 */
	private static void pick(TimmingPlanActivity screen, int program, int hour, int minute, int... days) {
		((FancyCoverFlow) screen.findViewById(R.id.fancyCoverFlow)).setSelection(program);
		// Runs what the selection posted to the main looper before the wheels are set.
		ShadowLooper.idleMainLooper();
		((WheelView) screen.findViewById(R.id.rly_hourpicker)).setCurrentItem(hour);
		((WheelView) screen.findViewById(R.id.rly_minpicker)).setCurrentItem(minute);
		// Day d maps to boxes[d - 1]. For example, pick(..., 2, 4) checks Mon and Wed, which the
		// server then holds as ",2,4".
		int[] boxes = { R.id.cb_weeken_Sun, R.id.cb_weeken_Mon, R.id.cb_weeken_Tues, R.id.cb_weeken_Wed,
				R.id.cb_weeken_Thur, R.id.cb_weeken_Fli, R.id.cb_weeken_Sat };
		// Clears every box first, so the days an edit screen opens with don't add to the ones
		// picked.
		for (int i = 0; i < 7; i++) {
			((CheckBox) screen.findViewById(boxes[i])).setChecked(false);
		}
		for (int d : days) {
			// performClick toggles each box, which starts unchecked, and runs its click handling;
			// setChecked above does not click.
			screen.findViewById(boxes[d - 1]).performClick();
		}
	}

	@Test
	public void addEditDeletePlanReachTheServerAndTheList() throws Exception {
		// The server is started before the list opens, so the list's first sync gets an answer.
		server = HostServer.start();
		ActivityController<TimmingListActivity> list = openList();
		// A freshly started server holds no plans, so the list starts empty.
		assertEquals(0, lv(list).getCount());

		list.get().findViewById(R.id.bt_right).performClick();
		TimmingPlanActivity add = planScreen(list);
		// Picks program position 1 at 09:05 on Mon and Wed.
		pick(add, 1, 9, 5, 2, 4);
		assertEquals("工作减压", ((TextView) add.findViewById(R.id.tv_mode)).getText().toString());
		add.findViewById(R.id.plan_save_btn).performClick();
		assertTrue(add.isFinishing());
		back(list);
		JSONObject onServer = serverPlans().getJSONObject(0);
		// The saved plan reached the server with program id 1, time "09:05", days ",2,4" and
		// isOpen 1.
		assertEquals("工作减压 1 09:05 ,2,4 1", onServer.getString("massageName") + " "
				+ onServer.getString("massageProgramId") + " " + onServer.getString("ptime") + " "
				+ onServer.getString("days") + " " + onServer.getInt("isOpen"));
		assertEquals("09:05 工作减压 周一 周三", row(lv(list), 0));

		// A tap on row 0 starts the plan screen in edit mode, filled from that plan as the next
		// two asserts check.
		lv(list).performItemClick(null, 0, 0);
		TimmingPlanActivity edit = planScreen(list);
		assertEquals(9, ((WheelView) edit.findViewById(R.id.rly_hourpicker)).getCurrentItem());
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_weeken_Wed)).isChecked());
		// Moves the plan to position 2 at 21:30 on Saturday only (day 7).
		pick(edit, 2, 21, 30, 7);
		edit.findViewById(R.id.plan_save_btn).performClick();
		back(list);
		// The count is still one, so the edit updated the server's plan rather than adding a
		// second one.
		assertEquals(1, serverPlans().length());
		assertEquals("21:30", serverPlans().getJSONObject(0).getString("ptime"));
		assertEquals("21:30 运动恢复 周六", row(lv(list), 0));

		lv(list).performItemClick(null, 0, 0);
		TimmingPlanActivity delete = planScreen(list);
		// On a plan opened for edit, bt_right deletes it and closes the screen.
		delete.findViewById(R.id.bt_right).performClick();
		assertTrue(delete.isFinishing());
		back(list);
		assertEquals(0, serverPlans().length());
		assertEquals(0, lv(list).getCount());
		back(list); // a round after the delete
		// Uses the planId kept from the first server read; after the extra round,
		// PlanCommitManager no longer holds it.
		assertFalse(PlanCommitManager.getInstance(list.get()).isHavePlan(onServer.getString("planId")));
	}

	@Test
	public void aPlanOnTheThirdInstalledProgramTakesItsName() throws Exception {
		// Chair.attach puts ids 101, 102 and 103 in the first three slots and leaves the fourth
		// empty.
		FreshProcess.reset();
		server = HostServer.start();
		chair = Chair.attach(101, 102, 103, 0);
		ProgramsTest.connect();
		console = ((MyApplication) RuntimeEnvironment.getApplication()).getConsole();
		ProgramsTest.openMore(); // the catalogue in the local store, as after signing in
		ActivityController<TimmingListActivity> list = openList(); // from a main screen that lists the installed programs
		list.get().findViewById(R.id.bt_right).performClick();
		TimmingPlanActivity add = planScreen(list);
		// Picks cover flow position 8. The asserts show the plan then carries program id 8 and the
		// name of the third installed program.
		pick(add, 8, 9, 5, 2);
		assertEquals("足底放松", ((TextView) add.findViewById(R.id.tv_mode)).getText().toString());
		add.findViewById(R.id.plan_save_btn).performClick();
		back(list);
		JSONObject onServer = serverPlans().getJSONObject(0);
		assertEquals("足底放松 8", onServer.getString("massageName") + " " + onServer.getString("massageProgramId"));
		assertEquals("09:05 足底放松 周一", row(lv(list), 0));
	}

	@Test
	public void noWeekdayGivesItsToastAndKeepsTheScreen() throws Exception {
		// No server is started; the missing weekday is caught on save before any request.
		ActivityController<TimmingListActivity> list = DataCentreTest.sideMenu(R.id.left_plan_tv,
				TimmingListActivity.class);
		list.get().findViewById(R.id.bt_right).performClick();
		TimmingPlanActivity add = planScreen(list);
		// No days are passed, so all seven boxes stay unchecked after pick clears them.
		pick(add, 0, 8, 0);
		add.findViewById(R.id.plan_save_btn).performClick();
		assertEquals("请选择循环日期", ShadowToast.getTextOfLatestToast());
		// The screen stays open, so the user can still pick a day.
		assertFalse(add.isFinishing());
	}

	@Test
	public void theSwitchSetsAndCancelsTheWeeklyAlarms() throws Exception {
		server = HostServer.start();
		// The plan is added through the API before the list opens, so the list first meets it on a
		// sync. Its planId is kept to derive the alarm request codes.
		String planId = new JSONObject(Wait.reply(l -> api().addPlan(plan("工作减压", "1", "09:05", ",2,4"), l)))
				.getJSONObject("result").getString("planId");
		ActivityController<TimmingListActivity> list = openList();
		back(list); // the list now holds the server's open plan and sets its alarms
		// Expects one alarm per weekday in days: ",2,4" gives two.
		Wait.until("alarms", 5000, () -> alarms.getScheduledAlarms().size() == 2);
		List<String> seen = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(a.getTriggerAtMs());
			// Each alarm repeats every seven days.
			assertEquals(7 * AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
			// Summarises each alarm as request code, weekday, hour:minute and the PendingIntent's
			// "mode" extra. Sorting them then gives a fixed order to compare.
			seen.add(shadowOf(a.operation).getRequestCode() + " " + at.get(Calendar.DAY_OF_WEEK) + " "
					+ at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " "
					+ shadowOf(a.operation).getSavedIntent().getStringExtra("mode"));
		}
		// The request codes are planId + 100 for the first day and one more for the next. For
		// example, planId 7 gives 107 on weekday 2 and 108 on weekday 4.
		int code = Integer.parseInt(planId) + 100;
		Collections.sort(seen);
		// Minutes print as 5, not 05, because Calendar fields are joined as plain ints. The mode
		// extra is the plan's name followed by ":0".
		assertEquals("[" + code + " 2 9:5 工作减压:0, " + (code + 1) + " 4 9:5 工作减压:0]", seen.toString());

		ListView lv = lv(list);
		// The switch goes off, on, then off; each step expects 0, then 2, then 0 alarms.
		for (int open : new int[] { 0, 1, 0 }) { // each update reaches the server before the next switch
			// A fresh row view is bound to the current data, so its switch acts on the plan's
			// latest state.
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.plan_open_btn).performClick();
			// The alarms are set or cancelled within the click itself, before the server has
			// answered.
			assertEquals(open * 2, alarms.getScheduledAlarms().size());
			Wait.until("switch on the server", 5000, () -> serverPlans().getJSONObject(0).getInt("isOpen") == open);
		}
	}

	@Test
	public void aPlanNotYetOnTheServerStaysInTheListUntilSynced() throws Exception {
		// No server is running, so the list's sync cannot get an answer.
		ActivityController<TimmingListActivity> list = DataCentreTest.sideMenu(R.id.left_plan_tv,
				TimmingListActivity.class);
		// Advances the main looper by 20 s so the list's request timeout runs and shows its toast.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("获取超时", ShadowToast.getTextOfLatestToast());
		list.get().findViewById(R.id.bt_right).performClick();
		TimmingPlanActivity add = planScreen(list);
		pick(add, 0, 7, 30, 1);
		add.findViewById(R.id.plan_save_btn).performClick();
		// The list reloads with no server, so the new row can only come from the app's local
		// store.
		list.pause().resume();
		ListView lv = lv(list);
		assertEquals("07:30 舒筋活络 周日", row(lv, 0));
		Wait.until("alarm", 5000, () -> alarms.getScheduledAlarms().size() == 1);
		// Switching the plan off cancels its only alarm at once, even with no server.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.plan_open_btn).performClick(); // off
		assertEquals(0, alarms.getScheduledAlarms().size());

		// The server is only now started, so the next back() is the first sync that can send the
		// local plan.
		server = HostServer.start();
		back(list);
		assertEquals("07:30 舒筋活络 周日", row(lv(list), 0));
		// The switched-off state reached the server along with the plan.
		assertEquals(0, serverPlans().getJSONObject(0).getInt("isOpen"));
	}

	/** A 17-byte status frame of the chair, in standby or on. */
	private static byte[] status(boolean standby) {
		// Builds the frame with 0xF0 first, 0xF1 last, and byte 1 set to 0 for standby or 0x40
		// otherwise; every other byte is zero.
		byte[] f = new byte[17];
		f[0] = (byte) 0xF0;
		f[1] = (byte) (standby ? 0 : 0x40);
		f[16] = (byte) 0xF1;
		return f;
	}

	/**
	 * Waits until at least n bytes are waiting, then reads all that are available. It formats them
	 * as space-separated two-digit upper-case hex, e.g. "F0 83 11 6B F1".
	 */
	private static String frames(PipedInputStream chair, int n) throws Exception {
		Wait.until("key frames", 5000, () -> chair.available() >= n);
		// Everything available is read, so any byte beyond the expected frames shows in the string
		// and fails the exact comparison.
		byte[] b = new byte[chair.available()];
		chair.read(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X ", x));
		}
		return s.toString().trim();
	}

	@Test
	public void thePlansAlarmStartsItsProgramOnTheChairPoweringItOnlyFromStandby() throws Exception {
		server = HostServer.start();
		// The plan repeats on weekday 2 only, so the list sets a single alarm.
		Wait.reply(l -> api().addPlan(plan("工作减压", "1", "09:05", ",2"), l));
		ActivityController<TimmingListActivity> list = openList();
		back(list);
		Wait.until("alarm", 5000, () -> alarms.getScheduledAlarms().size() == 1);
		PendingIntent alarm = alarms.getScheduledAlarms().get(0).operation;
		// Sends the alarm's PendingIntent directly. With no console session yet, the app only
		// shows its not-connected toast naming the plan.
		alarm.send();
		ShadowLooper.idleMainLooper();
		assertEquals("按摩椅未连接，定时按摩“工作减压”未能启动", ShadowToast.getTextOfLatestToast());

		// The app reads from toApp's paired input as the chair's output and writes into chair,
		// which the test reads back through frames().
		PipedOutputStream toApp = new PipedOutputStream();
		PipedInputStream chair = new PipedInputStream();
		console = ((MyApplication) RuntimeEnvironment.getApplication()).getConsole();
		console.startSession(new PipedInputStream(toApp), new PipedOutputStream(chair));
		// Set by hand because this session is started directly rather than through a scan; stop()
		// clears it.
		MyConstant.isBleConnect = true;
		final AsyncSendEngine engine = (AsyncSendEngine) console.getSendEngine();
		toApp.write(status(true));
		// Waits until the send engine has parsed the standby frame, so the alarm below sees the
		// chair's state.
		Wait.until("status", 5000, () -> engine.getDeviceResponse() != null);
		alarm.send();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// From standby the alarm makes the app send two five-byte frames, ten bytes in all.
		assertEquals("F0 83 01 7B F1 F0 83 11 6B F1", frames(chair, 10));

		toApp.write(status(false));
		// Waits until the parsed state has left standby before the next alarm.
		Wait.until("status", 5000, () -> !engine.getDeviceResponse().isStandby());
		alarm.send();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// With the chair already on, only the second frame of the pair goes out.
		assertEquals("F0 83 11 6B F1", frames(chair, 5));
	}
}
