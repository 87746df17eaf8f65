/*
 * Robolectric tests for the massage screens, each with a fresh process, a new HostServer and an
 * attached Chair that records every frame it hears. Most tests sign in by stored uid, connect
 * through the scan screen until MainActivity's status shows the chair answering, then tap a
 * program or the manual button and build the screen from the Intent that was started. clock
 * advances the main looper and real time together in 100 ms steps, so frames to and from the
 * chair, which run off the main looper, keep pace with the UI. Assertions cover the frames the
 * chair heard, what the screens show, private AbilityView levels read by reflection, and what the
 * server stored.
 */
package com.prirefen.fitnesschair;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.HandMassageActivity;
import com.prirefen.fitnesschair.activity.massage.MassageCheckActivity;
import com.prirefen.fitnesschair.activity.mp3.Mp3Activity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageCount;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.DateUtil;
import com.prirefen.fitnesschair.view.AbilityView;
import com.prirefen.fitnesschair.view.wheel.WheelVerticalView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Chair;
import standin.HostServer;

/** The massage screens (body check, auto, manual), the auto screen's music bar, use counts and use time. */
@RunWith(RobolectricTestRunner.class)
public class MassageScreensTest {
	/**
	 * The same uid is put as the current user by openMain and set in MyConstant.Uid by the count
	 * test.
	 */
	private static final String UID = "massage-user";
	private HostServer server;
	private Chair chair;
	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		app = RuntimeEnvironment.getApplication();
		server = HostServer.start();
		// A chair is attached in every test, so tearDown stops it without a null check.
		chair = Chair.attach();
	}

	@After
	public void tearDown() throws Exception {
		((MyApplication) app).getConsole().stopSession();
		chair.stop();
		server.stop();
		clearScreenshots(); // the folder's path outlives the test
	}

	@Test
	public void theAutoScreensMusicBarPlaysPausesAndGoesToTheNextAndThePrevious() throws Exception {
		// Tracks are added to MediaStore before the auto screen is built, so its music list finds
		// them.
		for (String title : new String[] { "春江花月夜", "茉莉花" }) { // music on the device
			ContentValues track = new ContentValues();
			track.put(MediaStore.Audio.Media.TITLE, title);
			track.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
		}
		// Every source reports 180000 ms duration and no preparation delay, so playback begins
		// without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Built directly, with no chair and no main screen behind it.
		AutoMassageActivity auto = Robolectric.buildActivity(AutoMassageActivity.class,
				new Intent(app, AutoMassageActivity.class)).setup().get(); // as MainActivity builds it
		Button play = auto.findViewById(R.id.play_btn);
		// The play button is enabled only once the music list has loaded.
		Wait.until("the music list", 10000, play::isEnabled);
		assertEquals("春江花月夜", text(auto, R.id.music_name_tv));
		play.performClick();
		// While playing, the button's label is the pause text.
		assertEquals("春江花月夜 暂停", text(auto, R.id.music_name_tv) + " " + play.getText());
		auto.findViewById(R.id.next_btn).performClick();
		assertEquals("茉莉花 暂停", text(auto, R.id.music_name_tv) + " " + play.getText());
		// Previous goes back from the second track to the first and keeps playing.
		auto.findViewById(R.id.up_btn).performClick();
		assertEquals("春江花月夜 暂停", text(auto, R.id.music_name_tv) + " " + play.getText());
		play.performClick();
		assertEquals("春江花月夜 播放", text(auto, R.id.music_name_tv) + " " + play.getText());
		auto.findViewById(R.id.music_llt).performClick();
		next(auto, Mp3Activity.class);
	}

	@Test
	public void theBodyCheckScansThenOpensTheAutoScreenWhenTheChairEndsIt() throws Exception {
		openMain();
		connect();
		MassageCheckActivity check = Robolectric.buildActivity(MassageCheckActivity.class, startTheFirstProgram()).setup().get();
		// Lets the scan line's animation start before its position is read.
		clock(400);
		View line = check.findViewById(R.id.iv_scan_line);
		List<Animation> sweeps = shadowOf(line).getAnimations();
		// The sweep lasts 2000 ms, so at 400 ms and 900 ms it is still moving.
		assertEquals(2000, sweeps.get(0).getDuration());
		float y = lineY(sweeps.get(0));
		clock(500);
		// Half a second later the line must have moved further down.
		assertTrue(lineY(sweeps.get(0)) > y);
		next(check, AutoMassageActivity.class); // the chair's 3 s body check is over
		assertTrue(check.isFinishing());
	}

	@Test
	public void theAutoScreenFollowsTheChairThenShowsTheTotalsTheRatingAndShares() throws Exception {
		ShareSDK.getPlatform(app, SinaWeibo.NAME).getDb().removeAccount(); // not yet authorised
		openMain();
		connect();
		MassageCheckActivity check = Robolectric.buildActivity(MassageCheckActivity.class, startTheFirstProgram()).setup().get();
		AutoMassageActivity auto = Robolectric.buildActivity(AutoMassageActivity.class, next(check, AutoMassageActivity.class))
				.setup().get();
		ImageView roller = auto.findViewById(R.id.im_backcycle_location), foot = auto.findViewById(R.id.im_foot);
		// The title changes to the program name only once the chair's status reaches the auto
		// screen.
		Wait.until("the program's status", 10000, () -> auto.tv_title.getText().toString().equals("运动恢复"));
		assertEquals(auto.getResources().getStringArray(R.array.local_massage_program_function)[0],
				text(auto, R.id.tv_mode_discrition));
		// Allows 20:00 down to 19:50, as the countdown may already have ticked.
		assertTrue(text(auto, R.id.left_time_tv), text(auto, R.id.left_time_tv).matches("20:00|19:[5][0-9]"));
		assertEquals("20", text(auto, R.id.tv_totaltime));
		assertEquals(R.drawable.piont, resId(foot.getDrawable())); // the program runs the foot roller
		int at = resId(roller.getDrawable());
		// The roller shows one of the sitting frames between sit_1 and sit_12.
		assertTrue(at >= R.drawable.sit_1 && at <= R.drawable.sit_12);
		Wait.until("the roller to move", 10000, () -> {
			// The clock runs inside the condition so the roller can advance while it is polled.
			clock(100);
			return resId(roller.getDrawable()) != at;
		});

		auto.findViewById(R.id.left_time_tv).performClick();
		AlertDialog timing = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelVerticalView) timing.findViewById(R.id.timming_wheel)).setCurrentItem(2);
		timing.findViewById(R.id.btn_save).performClick();
		// btn_right is a public field of the screen, clicked here to apply the new time.
		auto.btn_right.performClick();
		Wait.until("the new time", 10000, () -> text(auto, R.id.tv_totaltime).equals("30"));
		assertTrue(text(auto, R.id.left_time_tv).matches("30:00|29:[5][0-9]"));
		// Waits for four frames: power, the program, and the two sent for the new time.
		Wait.until("the time key at the chair", 5000, () -> chair.heard().size() == 4);
		// key(0x52) is "F0 83 52 2A F1", since 0x7C - 0x52 = 0x2A.
		assertEquals(asList(key(0x01), key(0x10), key(0x52), key(0x38)), chair.heard());

		auto.findViewById(R.id.bt_power).performClick();
		// A dialog other than the closed timing dialog must appear and be showing.
		Wait.until("the reset dialog", 10000, () -> ShadowDialog.getLatestDialog() != timing && ShadowDialog.getLatestDialog().isShowing());
		// After the power tap, the foot and roller show their reset images.
		assertEquals(R.drawable.sit_food_piont, resId(foot.getDrawable()));
		assertEquals(R.drawable.sit_13, resId(roller.getDrawable()));
		Wait.until("the end view", 10000, () -> auto.tv_title.getText().toString().equals("按摩完毕"));
		// The reset dialog is gone once the end view is up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, auto.findViewById(R.id.bt_power).getVisibility());
		assertEquals(View.VISIBLE, auto.findViewById(R.id.like_llt).getVisibility());
		assertEquals("运动恢复", text(auto, R.id.tv_timing));
		// The end view shows MyConstant.USE_TIME followed by the seconds unit.
		assertEquals(MyConstant.USE_TIME + "秒", text(auto, R.id.tv_totaltime) + text(auto, R.id.tv_time_unit));
		// A date as yyyy.MM.dd, then start and end times joined by "--".
		assertTrue(text(auto, R.id.tv_use_duration).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d--\\d\\d:\\d\\d:\\d\\d"));
		auto.findViewById(R.id.star_cb3).performClick();
		String stars = "";
		for (int id : new int[] { R.id.star_cb1, R.id.star_cb2, R.id.star_cb3, R.id.star_cb4, R.id.star_cb5 })
			stars += ((CheckBox) auto.findViewById(id)).isChecked() ? "*" : "-";
		// Tapping the third star checks stars one to three and shows the score 3.
		assertEquals("***-- 3", stars + " " + text(auto, R.id.start_point_tv));

		// Empties the folder so the one file found below is the share screenshot.
		clearScreenshots();
		// In the end view the same button saves a screenshot and opens the share popup.
		auto.btn_right.performClick();
		File[] shots = new File(MyConstant.FILE_SCREENSHOT_DIR).listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		PopupWindow share = shadowOf(app).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.weibo_btn).performClick();
		idle(0);
		assertTrue(ShadowToast.showedToast("授权成功"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theManualScreenSendsEachControlAndFollowsTheChair() throws Exception {
		HandMassageActivity hand = openHand(true);
		AbilityView abv = hand.findViewById(R.id.massage_abv);
		// Drawn once into a bitmap so the diamond has its size and corners before any drag.
		abv.draw(new Canvas(Bitmap.createBitmap(abv.getWidth(), abv.getHeight(), Bitmap.Config.ARGB_8888))); // shown
		CheckBox mode = hand.findViewById(R.id.cb_knock), heat = hand.findViewById(R.id.cb_backhot),
				foot = hand.findViewById(R.id.cb_cyclefoot);
		mode.performClick();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelVerticalView) modes.findViewById(R.id.mode_wheel)).setCurrentItem(1);
		modes.findViewById(R.id.btn_save).performClick();
		// Gives frames time to reach the chair and its answers to return.
		clock(700);
		assertEquals(asList(key(0x01), key(0x25), key(0x23)), chair.heard()); // power, manual, 叩击
		assertEquals("叩 击", mode.getText().toString());
		assertEquals(View.VISIBLE, hand.findViewById(R.id.stop_btn).getVisibility());

		// Parallel arrays: each part must send the code at the same index and show the name at
		// that index.
		int[] parts = { R.id.im_allbody, R.id.im_shoulder, R.id.im_loin, R.id.im_tunbu, R.id.im_tuizu };
		String[] names = { "全身", "臂肩", "背腰", "臀部", "腿足" };
		for (int i = 0; i < parts.length; i++) {
			hand.findViewById(parts[i]).performClick();
			clock(700);
			assertEquals(key(new int[] { 0x44, 0x41, 0x42, 0x43, 0x40 }[i]), last(chair.heard()));
			assertEquals(names[i], text(hand, R.id.tv_massage_part));
		}
		assertFalse(heat.isChecked()); // the chair's heat is off
		heat.performClick();
		foot.performClick();
		clock(700);
		assertTrue(chair.heard().containsAll(asList(key(0x27), key(0x36))));
		assertTrue(heat.isChecked() && foot.isChecked());
		// The foot roller on at its fast speed puts the bottom corner at 100.
		assertEquals(100, axis(abv, "abilityDown")); // the foot roller's fast speed

		int cx = abv.getWidth() / 2, cy = abv.getHeight() / 2;
		// Each drag runs from the centre to an edge 6 px in, or to the far edge for speed.
		drag(abv, cx, cy, cx, 6); // up: width
		drag(abv, cx, cy, 6, cy); // left: airbag strength
		drag(abv, cx, cy, 2 * cx, cy); // right: speed
		// The down drag starts 6 px above the bottom and ends 60% of the way from the centre; with
		// cy = 100 it goes from 194 to 156.
		drag(abv, cx, 2 * cy - 6, cx, cy + (cy - 6) * 6 / 10); // down: the roller to medium
		clock(700);
		assertTrue(chair.heard().containsAll(asList(key(0x2D), key(0x49), key(0x33), key(0x35))));
		for (String a : new String[] { "abilityUp", "abilityLeft", "abilityRight" })
			assertEquals(a, 100, axis(abv, a)); // each level as the chair reports it
		// After the chair's answer, the bottom corner sits at 66 for the medium roller.
		assertEquals(66, axis(abv, "abilityDown"));
		abv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * cx - 6, cy, 0));
		abv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + (cx - 6) / 2, cy, 0));
		// A cancel instead of an up, halfway between the centre and the right edge.
		abv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, cx + (cx - 6) / 2, cy, 0)); // a parent takes it
		clock(700);
		assertEquals(key(0x30), last(chair.heard())); // the speed that the corner shows

		hand.findViewById(R.id.rly_time).performClick();
		AlertDialog timing = (AlertDialog) ShadowDialog.getLatestDialog();
		// Saved without turning the wheel, its first item.
		timing.findViewById(R.id.btn_save).performClick(); // 10 minutes
		clock(700);
		assertEquals(key(0x50), last(chair.heard()));
		// Allows 10:00 down to 09:50 as the countdown runs.
		assertTrue(text(hand, R.id.tv_timming), text(hand, R.id.tv_timming).matches("10:00|09:5[0-9]"));

		ViewFlipper pages = hand.findViewById(R.id.viewFlipper_hand);
		// A right-to-left swipe shows the second page and moves the page dot; the reverse swipe
		// returns to the first.
		swipe(pages, 300, 100);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(R.drawable.page_piont_2, resId(((ImageView) hand.findViewById(R.id.im_pointleft)).getDrawable()));
		swipe(pages, 100, 300);
		assertEquals(0, pages.getDisplayedChild());

		hand.findViewById(R.id.stop_btn).performClick();
		// Polls with the clock running until the stop button hides and the tips show the part
		// prompt again.
		Wait.until("the chair to stop", 10000, () -> {
			clock(100);
			return hand.findViewById(R.id.stop_btn).getVisibility() != View.VISIBLE
					&& text(hand, R.id.tv_massage_tips).equals(hand.getString(R.string.massage_part_selecy));
		});
		// Stopping ends with key(0x01) then key(0x25) at the chair.
		assertEquals(asList(key(0x01), key(0x25)), chair.heard().subList(chair.heard().size() - 2, chair.heard().size()));
		assertFalse(heat.isChecked() || foot.isChecked());
		// The chair's status after the stop clears the toggles and resets the diamond.
		assertEquals(0, axis(abv, "abilityUp"));
	}

	@Test
	public void levelsThatReachTheManualScreenBeforeItsFirstDrawPlaceTheCornersForATouch() throws Exception {
		HandMassageActivity hand = openHand(true); // the chair's levels (0) reach the diamond before it is drawn
		AbilityView abv = hand.findViewById(R.id.massage_abv);
		abv.draw(new Canvas(Bitmap.createBitmap(abv.getWidth(), abv.getHeight(), Bitmap.Config.ARGB_8888)));
		int cx = abv.getWidth() / 2, cy = abv.getHeight() / 2;
		// Down, move and up all at the centre, so nothing moves and no level changes.
		drag(abv, cx, cy, cx, cy); // a tap on the centre, where those levels put every corner
		for (String a : new String[] { "abilityUp", "abilityDown", "abilityLeft", "abilityRight" })
			assertEquals(a, 0, axis(abv, a));
	}

	@Test
	public void beforeTheChairsFirstStatusTheManualScreenStillSendsItsCommands() throws Exception {
		HandMassageActivity hand = openHand(false); // the chair's status does not reach the new screen
		hand.findViewById(R.id.cb_cyclefoot).performClick();
		hand.findViewById(R.id.im_allbody).performClick();
		hand.findViewById(R.id.cb_backhot).performClick();
		clock(500);
		// With no status, each tap still sends its frame, in the order tapped.
		assertEquals(asList(key(0x36), key(0x44), key(0x27)), chair.heard());
	}

	@Test
	public void resumingMainSyncsTheUseCountsAndAProgramThatEndsUploadsItsNameAndDate() throws Exception {
		MyConstant.Uid = UID;
		// This phone counts 3 uses of program 1 while the server holds 1 for it.
		MassageCountManager.getInstance(app).addMassageCount(count("1", "运动恢复", 3)); // counted on this phone
		ApiRquest api = new ApiRquest(app);
		// Server counts from elsewhere: 1 for program 1, 5 for 2 and 2 for 3.
		Wait.reply(l -> api.setMassageCount(asList(count("1", "运动恢复", 1), count("2", "舒展活络", 5), count("3", "休憩,促眠", 2)), l)); // another phone
		openMain();
		// Resuming the main screen brings in the counts for programs 2 and 3.
		Wait.until("the server's counts here", 10000, () -> MassageCountManager.getInstance(app).getMassageCount("2") == 5
				&& MassageCountManager.getInstance(app).getMassageCount("3") == 2);
		// The server then receives this phone's 3, and the local 3 is kept.
		Wait.until("the counts on the server", 10000, () -> Wait.reply(api::getMassageCount).contains("\"count\":3"));
		assertEquals(3, MassageCountManager.getInstance(app).getMassageCount("1"));

		connect();
		MassageCheckActivity check = Robolectric.buildActivity(MassageCheckActivity.class, startTheFirstProgram()).setup().get();
		AutoMassageActivity auto = Robolectric.buildActivity(AutoMassageActivity.class, next(check, AutoMassageActivity.class))
				.setup().get();
		clock(500);
		auto.findViewById(R.id.bt_power).performClick(); // running, then resetting
		String[] uses = new String[1];
		// Polls the server's weekly use list with the clock running until an entry has useTime.
		Wait.until("the use time on the server", 10000, () -> {
			clock(100);
			return (uses[0] = Wait.reply(l -> api.getUseDuration(ApiRquest.DurationType.Week, l))).contains("useTime");
		});
		JSONObject use = new JSONObject(uses[0]).getJSONArray("result").getJSONObject(0);
		// Name, program id 1, use time 1 and today's date in one string.
		assertEquals("运动恢复 1 1 " + DateUtil.getTodayDate(),
				use.getString("name") + " " + use.get("massageId") + " " + use.get("useTime") + " " + use.getString("useDate"));
		String sent = ShadowLog.getLogsForTag("jsonArray").get(0).msg; // as uploaded (the server pads dates)
		// The last character of the logged text is dropped before it is parsed as a JSON array.
		assertEquals(DateUtil.getTodayDate(), new JSONArray(sent.substring(0, sent.length() - 1)).getJSONObject(0).get("useDate"));
	}

	// --- helpers ---

	/** The main screen as the app opens it for a signed-in user (the login screen forwards). */
	private void openMain() throws Exception {
		// With a current uid stored, the login screen forwards straight to the main screen.
		UserManager.getInstance(app).putCurrentUid(UID);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
	}

	/** The Bluetooth button, a tap on the chair, back to the main screen once the chair's status is in. */
	private void connect() throws Exception {
		main.get().findViewById(R.id.btn_ble3).performClick();
		Intent open = next(main.get(), Ble3ScanActivity.class);
		// The main screen is paused while the scan screen is built and used.
		main.pause();
		Ble3ScanActivity scan = Robolectric.buildActivity(Ble3ScanActivity.class, open).setup().get();
		idle(1000);
		ListView list = scan.findViewById(R.id.bluetooth_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Wait.until("the scan screen to close on the chair's ids", 10000, scan::isFinishing);
		main.resume();
		Field status = MainActivity.class.getDeclaredField("deviceResponse");
		status.setAccessible(true);
		// The field is null until the first status, so it is checked before the cast.
		Wait.until("the chair's status", 10000,
				() -> status.get(main.get()) != null && ((DeviceResponse) status.get(main.get())).isReturnChairStatus());
	}

	/** Taps the first program on the main screen; the body check it opens (main pauses). */
	private Intent startTheFirstProgram() throws Exception {
		ListView list = main.get().findViewById(R.id.main_massage_lv);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = next(main.get(), MassageCheckActivity.class);
		// Pausing leaves the chair's status to the screen about to be built.
		main.pause();
		return next;
	}

	/** The manual screen from the main screen's button, linked to the chair (silent from then on if not talking). */
	private HandMassageActivity openHand(boolean talking) throws Exception {
		openMain();
		connect();
		if (!talking) {
			chair.fallSilent();
			Thread.sleep(200); // a frame under way lands
		}
		main.get().findViewById(R.id.manunal_btn).performClick();
		Intent open = next(main.get(), HandMassageActivity.class);
		main.pause();
		HandMassageActivity hand = Robolectric.buildActivity(HandMassageActivity.class, open).setup().get();
		// Gives the new screen half a second to send and receive its first frames.
		clock(500);
		return hand;
	}

	/** The next screen the activity starts (waits for it while the clock runs), which must be of this class. */
	private static Intent next(Activity activity, Class<?> type) throws Exception {
		Intent[] next = new Intent[1];
		Wait.until(type.getSimpleName(), 15000, () -> {
			// The clock runs while polling, so starts that wait on a chair frame can happen.
			clock(100);
			return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
		});
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void clearScreenshots() {
		// Removes every file so a later count sees only new screenshots.
		for (File f : new File(MyConstant.FILE_SCREENSHOT_DIR).listFiles())
			f.delete();
	}

	/** Where the scan line is now, down from its start. */
	private static float lineY(Animation a) {
		Transformation t = new Transformation();
		// Samples the animation at the current animation time.
		a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// Index 5 of a 3x3 matrix's values is the Y translation (Matrix.MTRANS_Y).
		return m[5];
	}

	private static int axis(AbilityView v, String name) throws Exception {
		// The levels are private fields, so they are read by reflection by name.
		Field f = AbilityView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(v);
	}

	private static void drag(View v, int x0, int y0, int x1, int y1) throws InterruptedException {
		// One move straight to the end point, then the up there.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
		clock(700); // the chair's answer moves the corners
	}

	private static void swipe(View v, int x0, int x1) {
		// Down and up at y 50 with no moves in between, only x changing.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, 50, 0));
	}

	private static MassageCount count(String id, String name, int count) {
		MassageCount c = new MassageCount();
		c.setMassageId(id);
		c.setMassageName(name);
		c.setCount(count);
		return c;
	}

	/** A key frame as the chair hears it. */
	private static String key(int code) {
		// The same frame format as the main screen tests: key(0x36) is "F0 83 36 46 F1".
		return String.format("F0 83 %02X %02X F1", code, (0x7C - code) & 0x7F);
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets this much time pass for the main looper and the chair alike, in 100 ms steps. */
	private static void clock(long ms) throws InterruptedException {
		// Runs in whole 100 ms steps: 700 gives seven steps, 250 gives three, and 0 runs none.
		for (long t = 0; t < ms; t += 100) {
			idle(100);
			// Real sleep so the chair's side, which runs off the main looper, keeps up with the
			// looper clock.
			Thread.sleep(100);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}
}
