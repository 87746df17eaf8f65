/*
 * Robolectric tests that drive the main screen end to end, from a fresh process through a real
 * sign-in to MainActivity, with HostServer answering the app's network calls and, in some tests, a
 * Chair attached. signIn registers an account and a member through ApiRquest, types the
 * credentials into LoginActivity, and returns the Intent it starts; open builds MainActivity from
 * that Intent and keeps its controller. Connecting pauses the main screen while Ble3ScanActivity
 * is built and a chair row is tapped, then resumes it so the main screen works with the chair's
 * ids. Assertions read views, the next started Intent, toasts, logs and the frames the chair
 * heard, and MainActivity's private deviceResponse by reflection.
 */
package com.prirefen.fitnesschair;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.Ble3ControlActivity;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.NetworkTestActivity;
import com.prirefen.fitnesschair.activity.ScanActivity;
import com.prirefen.fitnesschair.activity.ShareTestActivity;
import com.prirefen.fitnesschair.activity.TestActivity;
import com.prirefen.fitnesschair.activity.WeatherActivity;
import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.manualflow.DataCentreActivity;
import com.prirefen.fitnesschair.activity.manualflow.ManualActivity;
import com.prirefen.fitnesschair.activity.manualflow.TimmingListActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.CustomMassageActivity;
import com.prirefen.fitnesschair.activity.massage.HandMassageActivity;
import com.prirefen.fitnesschair.activity.massage.HomeMemberActivity;
import com.prirefen.fitnesschair.activity.massage.MassageCheckActivity;
import com.prirefen.fitnesschair.activity.more.BuyDeviceActivity;
import com.prirefen.fitnesschair.activity.more.MemberChangeActivity;
import com.prirefen.fitnesschair.activity.more.MemberManagerActivity;
import com.prirefen.fitnesschair.activity.more.MoreProgramActivity;
import com.prirefen.fitnesschair.activity.mp3.Mp3Activity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.manager.UserDataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Chair;
import standin.HostServer;
import standin.MediaStoreOfFiles;

/** The main screen's jobs, from a login, with the stand-in servers and the chair stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Started per test in setUp; the weather-timeout test stops it and replaces it, so tearDown
	 * stops whichever instance is current.
	 */
	private HostServer server;
	/**
	 * Stays null in tests that never attach a chair, which is why tearDown checks it before
	 * stopping.
	 */
	private Chair chair;
	private Application app;
	/**
	 * Kept beside main so the connect helpers can pause and resume the same MainActivity around
	 * the scan screen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs first, before the application is fetched and the server started, so each test
		// begins from the same process state.
		FreshProcess.reset();
		app = RuntimeEnvironment.getApplication();
		server = HostServer.start();
	}

	@After
	public void tearDown() throws Exception {
		((MyApplication) app).getConsole().stopSession();
		UserDataManager.getInstance(app).stopCommitData();
		if (chair != null)
			chair.stop();
		server.stop();
	}

	@Test
	public void theListShowsTheBuiltInProgramsThenTheChairsInstalledOnesWithPictures() throws Exception {
		// With these attach arguments the list is expected to hold 8 rows, the last two coming
		// from the chair.
		chair = Chair.attach(101, 0, 103, 0);
		login();
		connect();
		ListView list = main.findViewById(R.id.main_massage_lv);
		// Six built-in rows at indexes 0 to 5, then the chair's programs at 6 and 7.
		assertEquals(8, list.getCount());
		View first = row(list, 0), installed = row(list, 6), other = row(list, 7);
		assertEquals("运动恢复", text(first, R.id.main_small_name_tv));
		// Compares the resource id the background was created from, not the Drawable object, which
		// differs on every inflation.
		assertEquals(R.drawable.mode_3, resId(first.findViewById(R.id.main_small_massage_iv).getBackground()));
		assertEquals("晨起唤醒 轻柔揉捏", text(installed, R.id.main_small_name_tv) + " " + text(installed, R.id.massage_description_tv));
		assertEquals("足底放松 足部滚轮", text(other, R.id.main_small_name_tv) + " " + text(other, R.id.massage_description_tv));
		ImageView picture = installed.findViewById(R.id.main_small_massage_iv);
		// The installed program's picture arrives asynchronously, so the background is polled for
		// up to 10 s instead of asserted at once.
		Wait.until("the program's picture", 10000, () -> picture.getBackground() != null);
	}

	@Test
	public void aTappedProgramPowersTheStandbyChairStartsItOpensTheBodyCheckAndCounts() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		login();
		connect();
		// Waiting for the first status means the tap below takes the path where the main screen
		// already knows the chair is on standby.
		Wait.until("the chair's status", 10000, () -> status().isReturnChairStatus());
		ListView list = main.findViewById(R.id.main_massage_lv);
		// Clicks with a freshly built row view; the position 6 and id 0 are what the list's item
		// listener receives.
		list.performItemClick(row(list, 6), 6, 0);
		idle(200); // the program's key goes out
		Wait.until("the body check", 10000, () -> status().isBodyTypeCheck());
		idle(300);
		next(main, MassageCheckActivity.class);
		// Exact order of frames heard: key(0x01) is "F0 83 01 7B F1", followed by the tapped
		// program's key(0x71).
		assertEquals(asList(key(0x01), key(0x71)), chair.heard());
		// The use count is stored under the program's id as a string, here "101".
		assertEquals(1, MassageCountManager.getInstance(app).getMassageCount("101"));

		list.performItemClick(row(list, 0), 0, 0); // another program while this one runs
		idle(200);
		Wait.until("the program", 10000, () -> status().getAutoMassageProgram() == 1);
		idle(300);
		next(main, AutoMassageActivity.class);
		// Only key(0x10) is added for the second program, with no further key(0x01) while the
		// chair is already running.
		assertEquals(asList(key(0x01), key(0x71), key(0x10)), chair.heard());
		// Each program keeps its own count, so the first program now has 1 under "1" and "101" is
		// unchanged.
		assertEquals(1, MassageCountManager.getInstance(app).getMassageCount("1"));
	}

	@Test
	public void aProgramTappedBeforeTheChairsFirstStatusStillStarts() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		login();
		scanAndTapTheChair();
		chair.fallSilent(); // the main screen has the chair's ids and no status yet
		// Gives a frame still in flight time to arrive before the main screen resumes.
		Thread.sleep(200);
		// Resuming here delivers the scan result while no status can reach the main screen.
		controller.resume();
		ListView list = main.findViewById(R.id.main_massage_lv);
		list.performItemClick(row(list, 6), 6, 0);
		idle(500);
		next(main, AutoMassageActivity.class);
		// The chair hears only the program's key, with no key(0x01) before it.
		Wait.until("the program's key", 10000, () -> chair.heard().equals(asList(key(0x71))));
	}

	@Test
	public void withoutTheChairProgramsAnionAndManualAskForItAndTheDialogOpensTheScan() throws Exception {
		login();
		ListView list = main.findViewById(R.id.main_massage_lv);
		// Program row, anion button and manual button must all react the same way when no chair is
		// connected.
		Runnable[] taps = { () -> list.performItemClick(row(list, 0), 0, 0),
				() -> main.findViewById(R.id.bt_fulizi).performClick(), () -> main.findViewById(R.id.manunal_btn).performClick() };
		for (Runnable tap : taps) {
			tap.run();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog shows its not-connected section.
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.noconnect_llt).getVisibility());
			dialog.findViewById(R.id.reconnect_cancel_btn).performClick();
			assertTrue(!dialog.isShowing());
			// Closing the dialog still leaves a Ble3ScanActivity start behind, which next consumes
			// so the following tap is checked on its own.
			next(main, Ble3ScanActivity.class);
		}
	}

	@Test
	public void anionAndManualLightFromTheChairsFramesAndEachButtonOpensItsScreen() throws Exception {
		// Attached with no arguments, for a chair that answers but installs no programs of its
		// own.
		chair = Chair.attach();
		login();
		connect();
		Button anion = main.findViewById(R.id.bt_fulizi), manual = main.findViewById(R.id.manunal_btn);
		anion.performClick();
		// The text colour changes only after the chair's frames report anion on, so it is polled.
		Wait.until("the anion button to light", 10000, () -> anion.getCurrentTextColor() == Color.parseColor("#0092D2"));
		// Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom).
		assertEquals(R.drawable.icon_set2, resId(anion.getCompoundDrawables()[1]));
		// 56 is 0x38, so the frame is "F0 83 38 44 F1".
		assertEquals(asList(key(56)), chair.heard());
		manual.performClick();
		next(main, HandMassageActivity.class);
		((MyApplication) app).getBuilder().buildCMD(DeviceRequest.setCommond(0x25)); // the chair goes to manual mode
		Wait.until("the manual button to light", 10000, () -> manual.getCurrentTextColor() == Color.parseColor("#0092D2"));
		assertEquals(R.drawable.icon_hand2, resId(manual.getCompoundDrawables()[1]));

		// Parallel arrays: the button at index i must start the screen at index i.
		int[] buttons = { R.id.custom_btn, R.id.btn_more_massage, R.id.btn_ble3, R.id.btn_ble, R.id.btn_share, R.id.network_btn };
		Class<?>[] screens = { CustomMassageActivity.class, MoreProgramActivity.class, Ble3ScanActivity.class,
				ScanActivity.class, ShareTestActivity.class, NetworkTestActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			next(main, screens[i]);
		}
	}

	@Test
	public void theAvatarOpensTheSideMenuWhoseEntriesOpenTheirScreensAndWhoseSwitchHidesTheWeather() throws Exception {
		login();
		View head = main.findViewById(R.id.iv_user_member), bar = main.findViewById(R.id.rlt_weather);
		assertEquals(R.drawable.user_info_head, resId(head.getBackground())); // the member has no picture
		// The side menu is the view of the fragment held in R.id.container.
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertTrue(!menu.isShown());
		head.performClick();
		// Lets the menu's opening run on the main looper before isShown is checked.
		idle(300);
		assertTrue(menu.isShown());
		int[] entries = { R.id.left_member_change_tv, R.id.left_member_manager_tv, R.id.left_home_member_tv,
				R.id.left_data_centre_tv, R.id.left_plan_tv, R.id.left_manual_tv, R.id.left_buy_device_tv, R.id.left_test_tv,
				R.id.left_ble3_control_tv };
		Class<?>[] screens = { MemberChangeActivity.class, MemberManagerActivity.class, HomeMemberActivity.class,
				DataCentreActivity.class, TimmingListActivity.class, ManualActivity.class, BuyDeviceActivity.class,
				TestActivity.class, Ble3ControlActivity.class };
		// The menu stays open while each entry is clicked; next takes each started Intent off the
		// queue so entries are checked one by one.
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			next(main, screens[i]);
		}

		// Waits until the weather is in, so turning it off has a shown bar to hide.
		Wait.until("the weather", 10000, () -> bar.getVisibility() == View.VISIBLE);
		menu.findViewById(R.id.cb_show_weather).performClick(); // weather off
		tapBesideTheMenu();
		assertTrue(!menu.isShown());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.weather_loading_tv).getVisibility());
		head.performClick();
		idle(300);
		menu.findViewById(R.id.cb_show_weather).performClick(); // weather on
		tapBesideTheMenu();
		// Turning the switch back on shows the bar again without another tap on it.
		assertEquals(View.VISIBLE, bar.getVisibility());

		head.performClick();
		idle(300);
		menu.findViewById(R.id.left_logout_tv).performClick();
		// Logout starts LoginActivity and finishes the main screen.
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		// A LoginActivity built afterwards forwards nowhere and shows its login button, so the
		// sign-out has outlived the main screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the next start
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertTrue(again.findViewById(R.id.bt_login).isShown());
	}

	@Test
	public void theWeatherBarShowsTheCitysWeatherAndOpensTheWeatherScreenWhichFetchesAgain() throws Exception {
		login();
		View bar = main.findViewById(R.id.rlt_weather);
		Wait.until("the weather", 10000, () -> bar.getVisibility() == View.VISIBLE);
		// City, wind and temperature are read from two views and joined with a space.
		assertEquals("杭州 东北风 18", text(main, R.id.address_tv) + " " + text(main, R.id.temp_tv));
		assertEquals(R.drawable.mini_clouds, resId(((ImageView) main.findViewById(R.id.temp_iv)).getDrawable()));
		assertEquals(View.GONE, main.findViewById(R.id.weather_loading_tv).getVisibility());
		bar.performClick();
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, next(main, WeatherActivity.class)).setup().get();
		// The weather screen shows the raw reply, so its JSON text is searched for the wind field.
		assertTrue(text(weather, R.id.tv_showWeahter).contains("\"wind\":\"东北风3-4级\""));
		weather.findViewById(R.id.btn_getWeahter).performClick();
		// The refetch is only visible in the log under the tag "Weather!!!", so the logs are
		// polled for an entry with the wind text.
		Wait.until("the weather fetched again", 10000, () -> ShadowLog.getLogsForTag("Weather!!!").stream()
				.anyMatch(l -> l.msg.startsWith("天气信息") && l.msg.contains("东北风3-4级")));
	}

	@Test
	public void aWeatherReplyWithoutTheCurrentTemperatureShowsTheRest() throws Exception {
		// Set before login and cleared in finally, so later tests never see this property even if
		// an assertion fails.
		System.setProperty("stub.city", "南京市"); // its date has no "实时：NN℃"
		try {
			login();
			Wait.until("the weather", 10000, () -> main.findViewById(R.id.rlt_weather).getVisibility() == View.VISIBLE);
			// With no current temperature in the reply, temp_tv is empty and the joined text ends
			// in the separator space.
			assertEquals("南京 西风 ", text(main, R.id.address_tv) + " " + text(main, R.id.temp_tv));
		} finally {
			System.clearProperty("stub.city");
		}
	}

	@Test
	public void withNoWeatherAnswerIn10sTheBarOffersAReloadAndATapFetchesAgain() throws Exception {
		// Signs in while the server still answers, so only the main screen's own weather request
		// finds no server.
		Intent mainScreen = signIn();
		server.stop(); // the weather service does not answer
		open(mainScreen);
		// Runs 10 s of looper time so the weather timeout fires.
		idle(10000);
		TextView loading = main.findViewById(R.id.weather_loading_tv);
		assertEquals(main.getString(R.string.weather_reload), loading.getText().toString());
		assertEquals("天气获取超时,请检查网络", ShadowToast.getTextOfLatestToast());
		// A new server must be running before the reload tap for the refetch to succeed.
		server = HostServer.start();
		loading.performClick();
		// The label switches to loading immediately on the tap, before any reply.
		assertEquals(main.getString(R.string.weather_loading), loading.getText().toString());
		Wait.until("the weather", 10000, () -> main.findViewById(R.id.rlt_weather).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theMusicScreenListsTheDevicesMusic() throws Exception {
		MediaStoreOfFiles.attach();
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// Empty files are enough; the music list only needs their names.
		new File(music, "春江花月夜.mp3").createNewFile();
		new File(music, "茉莉花.mp3").createNewFile();
		login();
		// Idles the looper before the button is clicked.
		idle(500); // the screen takes the player from the application
		main.findViewById(R.id.btn_mp3).performClick();
		Mp3Activity player = Robolectric.buildActivity(Mp3Activity.class, next(main, Mp3Activity.class)).setup().get();
		ListView list = player.findViewById(R.id.music_lv);
		// List items are the titles without their ".mp3" ending.
		assertEquals("春江花月夜 茉莉花", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1));
	}

	@Test
	public void theShareTestButtonsShareThroughTheStandIn() throws Exception {
		// With no stored accounts, the Weibo and QZone shares each show an authorisation toast
		// before the share toast.
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().removeAccount(); // not yet authorised
		ShareSDK.getPlatform(app, QZone.NAME).getDb().removeAccount();
		login();
		main.findViewById(R.id.btn_share).performClick();
		ShareTestActivity share = Robolectric.buildActivity(ShareTestActivity.class, next(main, ShareTestActivity.class))
				.setup().get();
		share.findViewById(R.id.btn_friend).performClick();
		idle(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Clears recorded toasts so showedToast below sees only the next button's toasts.
		ShadowToast.reset();
		share.findViewById(R.id.btn_weibo).performClick();
		idle(0);
		assertTrue(ShadowToast.showedToast("授权成功"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		share.findViewById(R.id.btn_zone).performClick();
		idle(0);
		assertTrue(ShadowToast.showedToast("授权成功"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	// --- helpers ---

	/** Closes the open side menu with a tap on the content still showing beside it. */
	private void tapBesideTheMenu() {
		// Touches land on the sliding menu view, not the menu fragment's view.
		View menu = main.getSlidingMenu();
		// A point 5 px inside the right edge, halfway down; a 480 x 800 view gives (475, 400).
		float x = menu.getWidth() - 5, y = menu.getHeight() / 2f;
		// A down and up at the same point with no move in between, so the view sees a tap, not a
		// drag.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	/** The chair's status as the main screen last had it. */
	private DeviceResponse status() throws Exception {
		// deviceResponse is private, so it is read by reflection each time; Wait conditions call
		// this repeatedly to see the latest status.
		Field f = MainActivity.class.getDeclaredField("deviceResponse");
		f.setAccessible(true);
		return (DeviceResponse) f.get(main);
	}

	/** A key frame as the chair hears it. */
	private static String key(int code) {
		// The fourth byte is (0x7C - code) & 0x7F: 0x71 gives 0x0B, and a code above 0x7C wraps,
		// so 0x7D gives 0x7F.
		return String.format("F0 83 %02X %02X F1", code, (0x7C - code) & 0x7F);
	}

	/** A phone account with one member signed in through the login screen; opens the main screen it starts. */
	private void login() throws Exception {
		// Signs in, then builds the main screen at once from the Intent the login screen started.
		open(signIn());
	}

	private void open(Intent mainScreen) {
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class, mainScreen).setup();
		main = controller.get();
	}

	/** A phone account with one member signed in through the login screen; answers the main screen it starts. */
	private Intent signIn() throws Exception {
		ApiRquest api = new ApiRquest(app);
		// The code request must come first; register takes the code HostServer issued for the same
		// number.
		Wait.reply(l -> api.getCode("13900000001", l));
		// The uid from the register reply is kept in MyConstant.Uid before the member is added.
		MyConstant.Uid = new JSONObject(Wait.reply(l -> api.register("13900000001", "secret", server.smsCode("13900000001"), l)))
				.getString("uid");
		HomeMemeber member = new HomeMemeber();
		member.setName("爸爸");
		member.setHeight("170");
		member.setHeightUnit("cm");
		member.setBirthdayTime("1970/01/01");
		// An empty image URL leaves the avatar on its default drawable, which the side-menu test
		// checks.
		member.setImageUrl("");
		Wait.reply(l -> api.addMemeber(member, l));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText("13900000001");
		((EditText) login.findViewById(R.id.et_password)).setText("secret");
		login.findViewById(R.id.bt_login).performClick();
		// Returns the Intent instead of an activity so a test can change conditions before the
		// main screen is built.
		return next(login, MainActivity.class);
	}

	/** Connects as the user does: the Bluetooth button, a tap on the chair, back to the main screen. */
	private void connect() throws Exception {
		scanAndTapTheChair();
		controller.resume();
	}

	/** The Bluetooth button, then a tap on the chair; returns once the scan screen closes on the chair's ids. */
	private void scanAndTapTheChair() throws Exception {
		main.findViewById(R.id.btn_ble3).performClick();
		Intent open = next(main, Ble3ScanActivity.class);
		// The main screen is paused while the scan screen runs, as when one activity covers
		// another.
		controller.pause();
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class, open).setup().get();
		// Gives the scan a second of looper time to list the chair before its first row is tapped.
		idle(1000);
		ListView list = scan.findViewById(R.id.bluetooth_listview);
		list.performItemClick(row(list, 0), 0, 0);
		// The scan screen finishes once it has the chair's ids; the caller decides when to resume
		// the main screen.
		Wait.until("the scan screen to close on the chair's ids", 10000, scan::isFinishing);
	}

	/** The next screen the activity starts (waits for it), which must be of this class. */
	private static Intent next(Activity activity, Class<?> type) throws Exception {
		// A one-element array because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each call sees only starts not
		// yet taken.
		Wait.until(type.getSimpleName(), 15000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Fails with both class names if the activity started a different screen.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row each call, separate from any row on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable d) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(d).getCreatedFromResId();
	}
}
