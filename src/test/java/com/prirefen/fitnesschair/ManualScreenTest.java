/*
 * Opens ManualActivity through the side menu and exercises its page arrows, time picker and speed
 * knob (a ControllUpDownView), needing no server or chair.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.prirefen.fitnesschair.activity.manualflow.ManualActivity;
import com.prirefen.fitnesschair.view.ControllUpDownView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ManualActivity from the side menu: the arrows flip its pages, tv_time opens the time picker, a close hides it; the speed knob. */
@RunWith(RobolectricTestRunner.class)
public class ManualScreenTest {

	@Test
	public void arrowsFlipThePagesAndTheTimeOpensThePickerWhichTheCloseButtonsHide() {
		// Reaches the screen through DataCentreTest.sideMenu, as a user would.
		ManualActivity a = DataCentreTest.sideMenu(R.id.left_manual_tv, ManualActivity.class).get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.viewFlipper);
		a.findViewById(R.id.im_right_arrow).performClick();
		// From page 0 the right arrow goes to 1; two left taps then go 1 to 0 and wrap from 0 to
		// the last page.
		assertEquals(1, pages.getDisplayedChild());
		a.findViewById(R.id.im_left_arrow).performClick();
		a.findViewById(R.id.im_left_arrow).performClick();
		assertEquals(pages.getChildCount() - 1, pages.getDisplayedChild());

		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
		a.findViewById(R.id.tv_time).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_pick_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_picker_rlt).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.model_picker_rlt).getVisibility());
		// Both close buttons hide the whole picker layout, whichever section is shown.
		a.findViewById(R.id.btn_close_timerlt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
		a.findViewById(R.id.tv_time).performClick();
		a.findViewById(R.id.btn_close_modelrlt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
	}

	@Test
	public void draggingTheSpeedKnobReportsEachNewLevel() {
		ManualActivity a = DataCentreTest.sideMenu(R.id.left_manual_tv, ManualActivity.class).get();
		ControllUpDownView speed = (ControllUpDownView) a.findViewById(R.id.conview_speed);
		List<Integer> levels = new ArrayList<Integer>();
		speed.setLevelChangeListener(levels::add);
		// Drawing once into a bitmap lets the view lay out its knob as if shown, before any touch.
		speed.draw(new Canvas(Bitmap.createBitmap(speed.getWidth(), speed.getHeight(), Bitmap.Config.ARGB_8888))); // shown
		// Seven levels fill the height minus 10 px at each end; a 200 px view gives a step of 30,
		// so levels 1 and 2 sit at y 40 and 70.
		int x = speed.getWidth() / 2, step = (speed.getHeight() - 20) / 6;
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0)); // the knob at level 0
		for (int level = 1; level <= 2; level++)
			speed.dispatchTouchEvent(MotionEvent.obtain(0, 10 * level, MotionEvent.ACTION_MOVE, x, 10 + step * level, 0));
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, 10 + step * 2, 0));
		// The down at level 0 reports nothing, and the up at level 2 does not report 2 again.
		assertEquals(Arrays.asList(1, 2), levels);
	}
}
