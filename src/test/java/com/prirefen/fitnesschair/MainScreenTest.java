package com.prirefen.fitnesschair;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.MassageCheckActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.manager.UserDataManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.ShareUtil;
import com.velrotro.dz.bt.manager.ConnectionManager;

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
import org.robolectric.shadows.ShadowLooper;

import standin.Chair;
import standin.HostServer;

/** The main screen's jobs, from a login, with the stand-in servers and the chair stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private HostServer server;
	private Chair chair;
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// a fresh process: the app's singletons hold the previous test's context
		for (Class<?> c : new Class<?>[] { UserManager.class, UserDataManager.class, MassageCountManager.class,
				ShareUtil.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
		MyConstant.toast = null;
		MyConstant.isBleConnect = false;
		MyConstant.netMassageIds = new int[4];
		ConnectionManager.getIntanse().clearDeviceList();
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
		chair = Chair.attach(101, 0, 103, 0);
		login();
		connect();
		ListView list = main.findViewById(R.id.main_massage_lv);
		assertEquals(8, list.getCount());
		View first = row(list, 0), installed = row(list, 6), other = row(list, 7);
		assertEquals("运动恢复", text(first, R.id.main_small_name_tv));
		assertEquals(R.drawable.mode_3, resId(first.findViewById(R.id.main_small_massage_iv).getBackground()));
		assertEquals("晨起唤醒 轻柔揉捏", text(installed, R.id.main_small_name_tv) + " " + text(installed, R.id.massage_description_tv));
		assertEquals("足底放松 足部滚轮", text(other, R.id.main_small_name_tv) + " " + text(other, R.id.massage_description_tv));
		ImageView picture = installed.findViewById(R.id.main_small_massage_iv);
		Wait.until("the program's picture", 10000, () -> picture.getDrawable() != null);
	}

	@Test
	public void aTappedProgramPowersTheStandbyChairStartsItOpensTheBodyCheckAndCounts() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		login();
		connect();
		status();
		ListView list = main.findViewById(R.id.main_massage_lv);
		list.performItemClick(row(list, 6), 6, 0);
		clock(500);
		next(main, MassageCheckActivity.class);
		assertEquals(chair.heard().toString(), asList(key(0x01), key(0x71)), chair.heard());
		assertEquals(1, MassageCountManager.getInstance(app).getMassageCount("101"));

		list.performItemClick(row(list, 0), 0, 0); // another program while this one runs
		clock(500);
		next(main, AutoMassageActivity.class);
		assertEquals(asList(key(0x01), key(0x71), key(0x10)), chair.heard());
		assertEquals(1, MassageCountManager.getInstance(app).getMassageCount("1"));
	}

	@Test
	public void aProgramTappedBeforeTheChairsFirstStatusStillStarts() throws Exception {
		chair = Chair.attach(101, 0, 0, 0);
		login();
		scanAndTapTheChair();
		chair.fallSilent(); // the main screen has the chair's ids and no status yet
		Thread.sleep(200);
		controller.resume();
		ListView list = main.findViewById(R.id.main_massage_lv);
		list.performItemClick(row(list, 6), 6, 0);
		clock(500);
		next(main, AutoMassageActivity.class);
		assertEquals(asList(key(0x71)), chair.heard());
	}

	// --- helpers ---

	/** The chair's status as the main screen last had it (waits for the first). */
	private DeviceResponse status() throws Exception {
		Field f = MainActivity.class.getDeclaredField("deviceResponse");
		f.setAccessible(true);
		Wait.until("the chair's status", 10000, () -> f.get(main) != null && ((DeviceResponse) f.get(main)).isReturnChairStatus());
		return (DeviceResponse) f.get(main);
	}

	/** A key frame as the chair hears it. */
	private static String key(int code) {
		return String.format("F0 83 %02X %02X F1", code, (0x7C - code) & 0x7F);
	}

	/** A phone account with one member, signed in through the login screen; the main screen it opens. */
	private void login() throws Exception {
		ApiRquest api = new ApiRquest(app);
		call(l -> api.getCode("13900000001", l));
		MyConstant.Uid = new JSONObject(call(l -> api.register("13900000001", "secret", server.smsCode("13900000001"), l)))
				.getString("uid");
		HomeMemeber member = new HomeMemeber();
		member.setName("爸爸");
		member.setHeight("170");
		member.setHeightUnit("cm");
		member.setBirthdayTime("1970/01/01");
		member.setImageUrl("");
		call(l -> api.addMemeber(member, l));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText("13900000001");
		((EditText) login.findViewById(R.id.et_password)).setText("secret");
		login.findViewById(R.id.bt_login).performClick();
		controller = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
		main = controller.get();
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
		controller.pause();
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class, open).setup().get();
		idle(1000);
		ListView list = scan.findViewById(R.id.bluetooth_listview);
		list.performItemClick(row(list, 0), 0, 0);
		Wait.until("the scan screen to close on the chair's ids", 10000, scan::isFinishing);
	}

	/** The next screen the activity starts (waits for it), which must be of this class. */
	private static Intent next(Activity activity, Class<?> type) throws Exception {
		Intent[] next = new Intent[1];
		Wait.until(type.getSimpleName(), 15000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets this much time pass for the main looper and the chair alike, in 100 ms steps. */
	private static void clock(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			idle(100);
			Thread.sleep(100);
		}
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	interface Request {
		void send(RequestListener l);
	}

	/** Sends a request through the app's ApiRquest and waits for its reply. */
	private static String call(Request request) throws Exception {
		String[] reply = new String[1];
		request.send(new RequestListener() {
			public void onComplete(String response) {
				reply[0] = response;
			}

			public void onError(String msg) {
				reply[0] = "error " + msg;
			}

			public void onException(HttpException e) {
				reply[0] = "exception " + e;
			}
		});
		Wait.until("a reply", 10000, () -> reply[0] != null);
		return reply[0];
	}
}
