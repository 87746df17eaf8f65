package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ViewFlipper;

import com.prirefen.fitnesschair.activity.manualflow.ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ManualActivity from the side menu: the arrows flip its pages, tv_time opens the time picker, a close hides it. */
@RunWith(RobolectricTestRunner.class)
public class ManualScreenTest {

	@Test
	public void arrowsFlipThePagesAndTheTimeOpensThePickerWhichTheCloseButtonsHide() {
		ManualActivity a = DataCentreTest.sideMenu(R.id.left_manual_tv, ManualActivity.class).get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.viewFlipper);
		a.findViewById(R.id.im_right_arrow).performClick();
		assertEquals(1, pages.getDisplayedChild());
		a.findViewById(R.id.im_left_arrow).performClick();
		a.findViewById(R.id.im_left_arrow).performClick();
		assertEquals(pages.getChildCount() - 1, pages.getDisplayedChild());

		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
		a.findViewById(R.id.tv_time).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_pick_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_picker_rlt).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.model_picker_rlt).getVisibility());
		a.findViewById(R.id.btn_close_timerlt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
		a.findViewById(R.id.tv_time).performClick();
		a.findViewById(R.id.btn_close_modelrlt).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.time_pick_layout).getVisibility());
	}
}
