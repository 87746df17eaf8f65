/*
 * Drives DataCentreActivity end to end. Each test starts HostServer, uploads use-time records
 * through ApiRquest, opens the screen from MainActivity's side menu, waits until the ViewPager
 * gets an adapter, then reads its views. Chart values are read by reflection from each
 * GraphicalView's dataset. The @After step restores MyConstant.Uid and stops any server, which the
 * test that changes Uid relies on. The last test starts no server and checks the failure toast
 * after ten seconds.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.manualflow.DataCentreActivity;
import com.prirefen.fitnesschair.data.MassageCount;
import com.prirefen.fitnesschair.data.MassageUseTime;
import com.prirefen.fitnesschair.manager.MassageCountManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The data centre from the side menu, fed by use-time records uploaded to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataCentreTest {
	/**
	 * Stays null in tests that start no server, hence the null check in stop.
	 */
	private HostServer server;
	/**
	 * Captured when the test object is built, before a test replaces Uid, so stop can put it back.
	 */
	private final String uid = MyConstant.Uid;

	@After
	public void stop() throws Exception {
		MyConstant.Uid = uid;
		if (server != null) {
			server.stop();
		}
	}

	/** Taps a side-menu entry of MainActivity; answers the screen's controller, set up. */
	static <T extends Activity> ActivityController<T> sideMenu(int entry, Class<T> type) {
		// setup runs the lifecycle through resume, so the fragment in R.id.container has its view
		// before the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(entry)
				.performClick();
		// The click's Intent is recorded by the shadow rather than started; the assert fails if
		// the entry opens another screen.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The screen is built from the recorded Intent so its extras carry across.
		return Robolectric.buildActivity(type, started).setup();
	}

	private static <T extends Activity> T fromSideMenu(int entry, Class<T> type) {
		return sideMenu(entry, type).get();
	}

	/** Uploads use records as the app does after a massage: {days before today, program id, minutes}. */
	private void upload(int[]... records) throws Exception {
		// Dates are today minus r[0] days as year-month-day, with Calendar.MONTH plus one for a
		// one-based month and no zero padding.
		List<MassageUseTime> list = new ArrayList<MassageUseTime>();
		for (int[] r : records) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -r[0]);
			MassageUseTime use = new MassageUseTime();
			use.setData(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
			use.setMassageId(String.valueOf(r[1]));
			// The name p plus the program id is what the pie legend later shows, such as p2.
			use.setName("p" + r[1]);
			use.setUseTime(r[2]);
			list.add(use);
		}
		// Runs before open, so the screen's own request finds these records.
		Wait.reply(l -> new ApiRquest(RuntimeEnvironment.getApplication()).setMassageUseTime(list, l));
	}

	private DataCentreActivity open() throws Exception {
		final DataCentreActivity a = fromSideMenu(R.id.left_data_centre_tv, DataCentreActivity.class);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// The adapter is set only once the data arrives; the last test shows it stays null on
		// failure, so this waits up to five seconds.
		Wait.until("use records", 5000, () -> pager.getAdapter() != null);
		return a;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The y values of the chart in a flipper child. */
	private static double[] chart(View child) throws Exception {
		// Each flipper page holds its chart as its first child; only the y values of series 0 are
		// returned.
		Field f = GraphicalView.class.getDeclaredField("dataset");
		f.setAccessible(true);
		XYSeries s = ((XYMultipleSeriesDataset) f.get(((ViewGroup) child).getChildAt(0))).getSeriesAt(0);
		double[] y = new double[s.getItemCount()];
		for (int i = 0; i < y.length; i++) {
			y[i] = s.getY(i);
		}
		return y;
	}

	private static void swipe(View v, float fromX, float toX) {
		// Down and up 100 ms apart at the same height; moving from x 300 to 100 pages forward,
		// from 100 to 300 back.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void totalsTodayPieLegendAndPeriodCharts() throws Exception {
		server = HostServer.start();
		// Today: program 2 for 30 min, programs 5 and 8 for 15 each; 10 days ago program 3 for
		// 120. The 180-minute total shows as 3 and 0, and today's 60 minutes as the padded 01 and
		// 00.
		upload(new int[] { 0, 2, 30 }, new int[] { 0, 5, 15 }, new int[] { 0, 8, 15 }, new int[] { 10, 3, 120 });
		DataCentreActivity a = open();
		assertEquals("3", text(a, R.id.tv_hour));
		assertEquals("0", text(a, R.id.tv_minute));
		assertEquals("01", text(a, R.id.use_hour_tv));
		assertEquals("00", text(a, R.id.use_min_tv));
		// Percentages are of today's 60 minutes: 30 gives 50, 15 gives 25; program 8's 15 minutes
		// land in the others row.
		ViewGroup legend = (ViewGroup) a.findViewById(R.id.llt_percent_count);
		String[] rows = new String[legend.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = legend.getChildAt(i);
			rows[i] = ((TextView) row.findViewById(R.id.tv_program_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_use_time)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_percent)).getText();
		}
		assertArrayEquals(new String[] { "p2 30m 50", "p5 15m 25", a.getString(R.string.others) + " 15m 25" }, rows);

		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.line_viewFlipper);
		// The week chart ends with today, in hours: today's 60 minutes are the 1 in the last slot.
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 1 }, chart(flipper.getCurrentView()), 1e-9);
		swipe(flipper, 300, 100); // next week: the future, refused
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 1 }, chart(flipper.getCurrentView()), 1e-9);
		swipe(flipper, 100, 300); // previous week: 13..7 days ago
		// The 120 minutes from 10 days ago fall at index 3 of that week (13, 12, 11, 10) as 2
		// hours.
		assertArrayEquals(new double[] { 0, 0, 0, 2, 0, 0, 0 }, chart(flipper.getCurrentView()), 1e-9);
		swipe(flipper, 300, 100); // back to this week
		assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 0, 1 }, chart(flipper.getCurrentView()), 1e-9);

		// old marks the day of the 120-minute record, to decide whether it shares the current
		// month.
		Calendar now = Calendar.getInstance();
		Calendar old = Calendar.getInstance();
		old.add(Calendar.DAY_OF_MONTH, -10);
		((RadioButton) a.findViewById(R.id.month_rb)).setChecked(true);
		// The month chart has one value per day of the month, today at index day minus one.
		assertEquals(a.getString(R.string.month_usetime), text(a, R.id.tv_usetime_by_time));
		double[] month = chart(flipper.getCurrentView());
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), month.length);
		assertEquals(1, month[now.get(Calendar.DAY_OF_MONTH) - 1], 1e-9);
		((RadioButton) a.findViewById(R.id.year_rb)).setChecked(true);
		double[] year = chart(flipper.getCurrentView());
		assertEquals(12, year.length);
		// Twelve months; the current one holds 1 hour, or 3 when the record 10 days back falls in
		// the same month, say on the 20th with the record on the 10th.
		assertEquals(old.get(Calendar.MONTH) == now.get(Calendar.MONTH) ? 3 : 1, year[now.get(Calendar.MONTH)], 1e-9);
	}

	@Test
	public void arrowsAndDotsPageToPowerRingsAndFavourites() throws Exception {
		MyConstant.Uid = "counts" + System.nanoTime(); // a user of its own: the counts file outlives a test
		server = HostServer.start();
		// Today 60 min, 3 days ago 120 min: 180 min overall.
		upload(new int[] { 0, 2, 60 }, new int[] { 3, 1, 120 });
		// Stored under this test's Uid; the favourites page shows them by count, highest first,
		// two per row.
		String[][] counts = { { "1", "舒筋活络", "3" }, { "2", "工作减压", "7" }, { "3", "运动恢复", "1" } };
		for (String[] c : counts) {
			MassageCount count = new MassageCount();
			count.setMassageId(c[0]);
			count.setMassageName(c[1]);
			count.setCount(Integer.parseInt(c[2]));
			MassageCountManager.getInstance(RuntimeEnvironment.getApplication()).addMassageCount(count);
		}
		DataCentreActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// From page 0 to page 1; idling a second lets the page change and its views fill in.
		a.findViewById(R.id.next_btn).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.page_rb1)).isChecked());
		assertEquals("耗电量", text(a, R.id.tv_useele_loveProgram));
		// Today's 60 minutes are a third of the 180 total, so 0.26 becomes 0.78 for all use.
		assertEquals("0.26", text(a, R.id.today_power_tv));
		assertEquals("0.16", text(a, R.id.today_yuan_tv));
		assertEquals("0.78", text(a, R.id.all_power_tv));
		assertEquals("0.47", text(a, R.id.all_yuan_tv));

		// From page 1 the first click goes to 0, the second wraps to 2.
		a.findViewById(R.id.front_btn).performClick();
		a.findViewById(R.id.front_btn).performClick(); // wraps round to the last page
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.page_rb2)).isChecked());
		assertEquals("爱用程序", text(a, R.id.tv_useele_loveProgram));
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.data_count_llt);
		// Three programs at two per row make two rows, ordered 7, 3, 1.
		assertEquals(2, rows.getChildCount());
		View row1 = rows.getChildAt(0), row2 = rows.getChildAt(1);
		assertEquals("工作减压 7 舒筋活络 3 运动恢复 1",
				text(row1, R.id.program_name_tv1) + " " + text(row1, R.id.count_tv1) + " "
						+ text(row1, R.id.program_name_tv2) + " " + text(row1, R.id.count_tv2) + " "
						+ text(row2, R.id.program_name_tv1) + " " + text(row2, R.id.count_tv1));
		// From the last page next wraps to 0, and getCurrentItem reads it without idling.
		a.findViewById(R.id.next_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.page_rb0)).isChecked());

		a.findViewById(R.id.next_btn).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		a.findViewById(R.id.front_btn).performClick(); // the favourites' view goes
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		a.findViewById(R.id.next_btn).performClick(); // and comes back, counting up
		// After 300 ms the count-up begun when the favourites' view came back is still running;
		// the two clicks then reach page 2 through page 0.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		a.findViewById(R.id.front_btn).performClick();
		a.findViewById(R.id.front_btn).performClick(); // to the favourites before that count-up has ended
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Fetched again because the earlier row views belong to a view that was removed; the
		// counts must end at 7 and 3, the final values.
		row1 = ((ViewGroup) a.findViewById(R.id.data_count_llt)).getChildAt(0);
		assertEquals("7 3", text(row1, R.id.count_tv1) + " " + text(row1, R.id.count_tv2));
	}

	@Test
	public void shareSavesTheScreenAndSharesIt() throws Exception {
		// No records are uploaded: sharing works with empty data.
		server = HostServer.start();
		DataCentreActivity a = open();
		a.findViewById(R.id.bt_right).performClick();
		// Exactly one file is expected, so the screenshot directory must start empty in each test.
		File[] shots = new File(MyConstant.FILE_SCREENSHOT_DIR).listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.weibo_btn).performClick();
		// Idling delivers the share result, which shows as a toast.
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noUseTodayShowsNotUsedYetAndHidesHoursUnderOne() throws Exception {
		server = HostServer.start();
		// Only yesterday's 40 minutes: the total is under an hour, so tv_hour is hidden, and
		// nothing today shows the not-used-yet text with an empty legend.
		upload(new int[] { 1, 2, 40 });
		DataCentreActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.tv_hour).getVisibility());
		assertEquals("40", text(a, R.id.tv_minute));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_yet_use).getVisibility());
		// INVISIBLE, not GONE, so the hidden block still keeps its space.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.llt_today_use_time).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.llt_percent_count)).getChildCount());
	}

	@Test
	public void noAnswerInTenSecondsGivesTheFailureToast() throws Exception {
		// No server is started, so the request never gets an answer.
		DataCentreActivity a = fromSideMenu(R.id.left_data_centre_tv, DataCentreActivity.class);
		// Nine seconds in there is still no toast; the failure toast comes at ten.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("读取数据失败，请检测网络", ShadowToast.getTextOfLatestToast());
		// The adapter stays null on failure, which is why open waits for it.
		assertEquals(null, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter());
	}
}
