/*
 * Builds the manual massage screen inside the base activity's frame. initUI fills the center area
 * with its layout and looks up the views, initData loads four slide animations, and initListener
 * wires the clicks. initListener must run after initUI, because it attaches listeners to views
 * that initUI assigns to fields. The two arrows page a ViewFlipper back and forth, each direction
 * setting its own animation pair first, while the time label and the close buttons show or hide a
 * picker panel.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.view.ControllUpDownView;

/**
 * 手动按摩界面
 *
 */
public class ManualActivity extends BaseActivity implements View.OnClickListener {
	ViewFlipper viewFlipper_center;
	TextView tv_time;
	RelativeLayout layout_time_model_picker;
	Button btn_close_timePick, btn_close_modelPick;
	/**
	 * The Next pair slides in from the left and out to the right, and the Pre pair uses the app's
	 * own slide resources for the opposite direction.
	 */
	Animation inAnimationNextIn, inAnimationPretIn, inAnimationNextOut,
			inAnimationPreOut;

	@Override
	protected void initData() {
		super.initData();
		inAnimationNextIn = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		inAnimationNextOut = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		inAnimationPretIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);
		inAnimationPreOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left);
	}

	@Override
	protected void initListener() {
		super.initListener();
		tv_time.setOnClickListener(this);
		btn_close_timePick.setOnClickListener(this);
		btn_close_modelPick.setOnClickListener(this);
		findViewById(R.id.im_right_arrow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flipper holds only one in/out pair for both directions, so each
						// click sets its own pair again. Without this, a move would reuse whatever
						// pair the last opposite move left behind.
						viewFlipper_center.setInAnimation(inAnimationNextIn);
						viewFlipper_center.setOutAnimation(inAnimationNextOut);
						// showNext wraps from the last child back to the first, so the arrows
						// cycle without end.
						viewFlipper_center.showNext();
					}
				});
		findViewById(R.id.im_left_arrow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewFlipper_center.setInAnimation(inAnimationPretIn);
						viewFlipper_center.setOutAnimation(inAnimationPreOut);
						// showPrevious wraps from the first child to the last.
						viewFlipper_center.showPrevious();
					}
				});
	}

	@Override
	protected void initUI() {

		super.initUI();
		// The center layout has to be set before these lookups, because the ids below belong to
		// it.
		setCenterView(R.layout.munual_layout);
		viewFlipper_center = (ViewFlipper) findViewById(R.id.viewFlipper);
		tv_time = (TextView) findViewById(R.id.tv_time);
		layout_time_model_picker = (RelativeLayout) findViewById(R.id.time_pick_layout);
		btn_close_timePick = (Button) findViewById(R.id.btn_close_timerlt);
		btn_close_modelPick = (Button) findViewById(R.id.btn_close_modelrlt);
		ControllUpDownView speedContol = (ControllUpDownView) findViewById(R.id.conview_speed);
		speedContol.setLevelChangeListener(new ControllUpDownView.LeveLChangeListener() {

			@Override
			public void onLevelChanged(int level) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks go to the base class first. Here the time label opens the time picker, and either
		// close button hides the picker panel.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_time:
			showLayoutPicker(1);
			break;
		case R.id.btn_close_timerlt:
		case R.id.btn_close_modelrlt:
			// Hiding the outer panel hides both pickers at once. The visibility of the inner
			// pickers is left as it is until the next showLayoutPicker call.
			layout_time_model_picker.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the panel and picks its child: 1 shows the time picker and hides the model picker, and
	 * 2 does the reverse. Any other value shows the panel without changing which child is visible.
	 */
	private void showLayoutPicker(int pickerType) {
		layout_time_model_picker.setVisibility(View.VISIBLE);
		if (pickerType == 1) {
			layout_time_model_picker.findViewById(R.id.time_picker_rlt)
					.setVisibility(View.VISIBLE);
			layout_time_model_picker.findViewById(R.id.model_picker_rlt)
					.setVisibility(View.GONE);
		}
		if (pickerType == 2) {
			layout_time_model_picker.findViewById(R.id.time_picker_rlt)
					.setVisibility(View.GONE);
			layout_time_model_picker.findViewById(R.id.model_picker_rlt)
					.setVisibility(View.VISIBLE);
		}
	}

}
