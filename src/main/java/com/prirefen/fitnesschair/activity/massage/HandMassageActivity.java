/*
 * Shows and drives the manual-massage screen of a massage chair: each status the chair reports is
 * stored as deviceResponse and redrawn through myHandle, and each user action is turned into key
 * commands sent through builder or sendData. dataReceive runs on the UI thread, replaces
 * deviceResponse and posts HANDLER_UPDATE; handleMessage then redraws the heat and foot
 * checkboxes, the four-way AbilityView, the highlighted body parts, the mode label and the preset
 * time. Touching the AbilityView, the body images, the checkboxes or the mode and time dialogs
 * sends commands back. When a command may need the chair powered on first, startHandMassage sends
 * the power key and the real command follows on a 200 or 400 ms delay. The handler also leaves the
 * screen when the chair switches programs.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.view.AbilityView;
import com.prirefen.fitnesschair.view.wheel.AbstractWheel;
import com.prirefen.fitnesschair.view.wheel.WheelVerticalView;
import com.prirefen.fitnesschair.view.wheel.adapter.ArrayWheelAdapter;

import java.util.Random;

public class HandMassageActivity extends BaseActivity implements
		View.OnTouchListener {

	/**
	 * What code myHandle accepts as the redraw request that dataReceive posts after storing a new
	 * status.
	 */
	public static int HANDLER_UPDATE = 1;

	ViewFlipper viewFlipper;
	RelativeLayout rly_time;

	Animation inAnimationNextIn, inAnimationNextOut, inAnimationPretIn,
			inAnimationPreOut;

	private float touchDownX, touchUpX;

	// contrls
	AbilityView abv_data;
	CheckBox cb_backhot, cb_cyclefoot, cb_knock;
	TextView tv_timming;

	Button btn_stop;

	DeviceResponse deviceResponse = new DeviceResponse(); // before the chair's first status: no standby, no program
	Random random;
	int timming;
	boolean boonBody, boonLoin, boonShoulder, boonTuizu, boonTunbu;

	boolean isAutoOn = false;

	ImageView im_point_left, im_point_right;
	TextView tv_massage_part, tv_massage_tips;

	int colorGray, colorYellow;

	// 全身，臂肩，背腰，臀部，腿足五个
	ImageClickListener icListener;
	ImageView im_allbody, im_loin, im_tunbu, im_shoulder, im_tuizu;
	ImageView im_allbody_line, im_shoulder_line, im_loin_line, im_tunbu_line,
			im_tuizu_line;
	TextView tv_allbody, tv_shoulder, tv_loin, tv_tunbu, tv_tuizu;
	/**
	 * These initializers run at construction, when every view field is still null. initUI
	 * therefore fills each slot after findViewById. All three arrays share one index order: whole
	 * body, shoulder, loin, tunbu, tuizu.
	 */
	ImageView[] ivCycle = { im_allbody, im_shoulder, im_loin, im_tunbu,
			im_tuizu };
	ImageView[] ivLine = { im_allbody_line, im_shoulder_line, im_loin_line,
			im_tunbu_line, im_tuizu_line };
	TextView[] tv_body = { tv_allbody, tv_shoulder, tv_loin, tv_tunbu,
			tv_tuizu };
	/**
	 * Indexed by AbValueChange as right / 20. A right value of 0 to 100 gives index 0 to 5.
	 */
	int[] intSpeedArray = { DeviceRequest.H10_KEY_SPEED_1, DeviceRequest.H10_KEY_SPEED_2,
			DeviceRequest.H10_KEY_SPEED_3, DeviceRequest.H10_KEY_SPEED_4, DeviceRequest.H10_KEY_SPEED_5,
			DeviceRequest.H10_KEY_SPEED_6 };
	int[] intTimmingArray = { DeviceRequest.H10_KEY_WORK_TIME_10MIN,
			DeviceRequest.H10_KEY_WORK_TIME_20MIN, DeviceRequest.H10_KEY_WORK_TIME_30MIN };
	/**
	 * The last entry is the off key. AbValueChange sends it when the down value is 0 and otherwise
	 * indexes with down / 50.
	 */
	int[] intCycleSpeed = { DeviceRequest.H10_KEY_WHEEL_SPEED_SLOW,
			DeviceRequest.H10_KEY_WHEEL_SPEED_MED, DeviceRequest.H10_KEY_WHEEL_SPEED_FAST,
			DeviceRequest.H10_KEY_WHEEL_SPEED_OFF };
	int[] intAirPressArray = { DeviceRequest.H10_KEY_AIRBAG_STRENGTH_WEAK,
			DeviceRequest.H10_KEY_AIRBAG_STRENGTH_MIDDLE, DeviceRequest.H10_KEY_AIRBAG_STRENGTH_STRONG,
			DeviceRequest.H10_KEY_AIRBAG_STRENGTH_OFF };
	int[] intWidthArray = { DeviceRequest.H10_KEY_WIDTH_MIN, DeviceRequest.H10_KEY_WIDTH_MED,
			DeviceRequest.H10_KEY_WIDTH_MAX, };
	/**
	 * The wheel index of the mode the chair reports, or -1 when none is known. showDialogForMode
	 * uses it to preselect the wheel.
	 */
	int currentItem = -1;
	/**
	 * Preset time as an index into str_timming, taken from the chair's preset time minus one; -1
	 * until a preset of 1 to 3 arrives.
	 */
	int time_num = -1;
	/**
	 * Recomputed on every redraw; true when any airbag program is non-zero. Only then may the left
	 * axis of the AbilityView move.
	 */
	boolean isPressOpen;
	/**
	 * Set while the chair runs program 7. A later switch to another non-zero program shows the
	 * confirm dialog once, then clears it.
	 */
	boolean isJustHand = false;
	String[] str_timming = { "10", "20", "30" };
	String[] str_mode = { "揉 捏", "叩 击", "敲 击", "指 压", "揉 敲", "韵 律" };
	String[] str_bodySelect = { "全身", "臂肩", "背腰", "臀部", "腿足" };
	/**
	 * Parallel to str_mode: the save button of the mode dialog sends the entry at the wheel's
	 * selected index.
	 */
	int[] intModeArray = { 32, 35, 33, 34, 36, 37 };

	Handler myHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HANDLER_UPDATE) {
				Log.d("super data response", "yes3");
				// While the chair state is 1, the reset loading dialog stays up; any other state
				// dismisses it. The isShow checks keep repeated statuses from stacking dialogs.
				if (isShowResetDialog) {
					if (deviceResponse.getChairState() == 1) {
						if (!loadingDialog.isShow()) {
							Log.d("show dialog", "yes4");
							loadingDialog.show(HandMassageActivity.this,
									getString(R.string.chair_reset), false);
						}
					} else {
						if (loadingDialog.isShow()) {
							loadingDialog.dismiss();
						}
					}
				}

				cb_backhot.setChecked(deviceResponse.isHot());
				cb_cyclefoot.setChecked(deviceResponse.isCycleStandby());

				Log.d("按摩部位",
						String.valueOf(deviceResponse.getBodyGasProgram())
								+ deviceResponse.getBackGasProgram()
								+ deviceResponse.getShoulderGasProgram()
								+ deviceResponse.getSitGasProgram()
								+ deviceResponse.getFootGasProgram());
				Log.d("圆圈图",
						String.valueOf(deviceResponse.getRouNinTouWidth())
								+ deviceResponse.getAirpressure()
								+ deviceResponse.getCycleSpeed()
								+ deviceResponse.getModuleCenterSpeed());
				// Device levels are scaled to view values that AbValueChange maps back to the same
				// level: width and cycle speed x100/3, air pressure x20, centre speed x100/6. For
				// example, width 2 becomes 66 and width 3 becomes 100.
				abv_data.setAbilityUp(deviceResponse.getRouNinTouWidth() * 100 / 3);
				abv_data.setAbilityLeft(deviceResponse.getAirpressure() * 20);
				abv_data.setAbilityDown(deviceResponse.getCycleSpeed() * 100 / 3);
				abv_data.setAbilityRight(deviceResponse.getModuleCenterSpeed() * 100 / 6);

				// Every part is cleared before the active ones are set. Because each setBodyStatus
				// call rewrites the part label and tips, the last active part set wins. With back
				// and foot programs both on, the label shows index 4.
				for (int i = 0; i < ivCycle.length; i++) {
					setBodyStatus(i, false);
				}
				isPressOpen = false;
				// A non-zero whole-body program highlights only index 0 and skips the four
				// single-part checks.
				if (deviceResponse.getBodyGasProgram() != 0) {
					setBodyStatus(0, true);
					isPressOpen = true;
				} else {
					if (deviceResponse.getBackGasProgram() != 0) {
						setBodyStatus(2, true);
						isPressOpen = true;
					}
					if (deviceResponse.getShoulderGasProgram() != 0) {
						setBodyStatus(1, true);
						isPressOpen = true;
					}
					if (deviceResponse.getSitGasProgram() != 0) {
						setBodyStatus(3, true);
						isPressOpen = true;
					}
					if (deviceResponse.getFootGasProgram() != 0) {
						setBodyStatus(4, true);
						isPressOpen = true;
					}
				}

				// Reset on each redraw, so a status without program 7, or with a massage type
				// outside 1 to 6, leaves no preselected mode.
				currentItem = -1;
				if (deviceResponse.getAutoMassageProgram() == 7) {
					isJustHand = true;
					btn_stop.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(
							R.drawable.function_3_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					if (deviceResponse.getMassageType() != 0) {
						if (isPressOpen) {
							abv_data.setLeftCanMove(true);
						} else {
							abv_data.setLeftCanMove(false);
						}
						cb_knock.setCompoundDrawables(null, drawable, null, null);
						cb_knock.setTextColor(Color.parseColor("#FFA700"));
						// Chair massage types map to wheel indexes out of order. For example, type
						// 4 selects index 1 and shows str_mode[1], and type 2 selects index 2.
						switch (deviceResponse.getMassageType()) {
						case 1:
							currentItem = 0;
							cb_knock.setText(str_mode[0]);
							break;
						case 2:
							currentItem = 2;
							cb_knock.setText(str_mode[2]);
							break;
						case 3:
							currentItem = 4;
							cb_knock.setText(str_mode[4]);
							break;
						case 4:
							currentItem = 1;
							cb_knock.setText(str_mode[1]);
							break;
						case 5:
							currentItem = 3;
							cb_knock.setText(str_mode[3]);
							break;
						case 6:
							currentItem = 5;
							cb_knock.setText(str_mode[5]);
							break;
						}
					}
				} else {
					btn_stop.setVisibility(View.INVISIBLE);
					Drawable drawable = getResources().getDrawable(
							R.drawable.function_3);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());

					cb_knock.setCompoundDrawables(null, drawable, null, null);
					cb_knock.setTextColor(Color.parseColor("#8A9196"));
					cb_knock.setText(R.string.please_choose_mode);
				}

				// 可控制块
				Log.d("getAutoMassageProgram", deviceResponse
						.getAutoMassageProgram() + ".");
				// Any non-zero program other than 7 counts as automatic: only the left axis keeps
				// the state set above, and isAutoOn records that automatic mode was seen.
				if (deviceResponse.getAutoMassageProgram() != 0
						&& deviceResponse.getAutoMassageProgram() != 7) {

					if (isJustHand) {
						showDialogMakeSure("已切换到自动按摩");
						isJustHand = false;
					}

					isAutoOn = true;

					abv_data.setUpCanMove(false);
					abv_data.setDownCanMove(false);
					abv_data.setRightCanMove(false);
					cb_knock.setClickable(true);
					Log.d("auto != 0  && auto != 7\t", "yes");
				} else {
					// Manual or idle: the left axis follows isPressOpen, and the up axis moves
					// only once a massage type is set.
					if (isPressOpen) {
						abv_data.setLeftCanMove(true);
					} else {
						abv_data.setLeftCanMove(false);
					}

					if (deviceResponse.getMassageType() == 0) {
						abv_data.setUpCanMove(false);
					} else {
						abv_data.setUpCanMove(true);
					}
					abv_data.setDownCanMove(true);
					abv_data.setRightCanMove(true);
					cb_knock.setClickable(true);
				}

				// 如果已经关闭自动按摩
				if (deviceResponse.getAutoMassageProgram() == 0) {
					Log.d("getAuto if == 0",
							deviceResponse.getAutoMassageProgram() + ".");
					// If an automatic program was running on an earlier status and the program is
					// now 0, this screen hands over to AutoMassageActivity and finishes.
					if (isAutoOn) {
						Intent intent = new Intent(HandMassageActivity.this,
								AutoMassageActivity.class);
						intent.putExtra("isFromHandFinish", true);
						startActivity(intent);
						finish();
					}

					// With no program, all four axes are zeroed and locked.
					abv_data.setAbilityUp(0);
					abv_data.setAbilityLeft(0);
					abv_data.setAbilityDown(0);
					abv_data.setAbilityRight(0);

					abv_data.setUpCanMove(false);
					abv_data.setDownCanMove(false);
					abv_data.setRightCanMove(false);

					abv_data.setLeftCanMove(false);
					tv_massage_tips.setText(R.string.massage_part_selecy);
				}

				// Preset time 1 to 3 indexes str_timming after subtracting one. For example, 2
				// shows "20:00" and sets time_num to 1. Under program 7 the countdown from
				// dataReceive is shown instead.
				if (deviceResponse.getAutoMassageProgram() != 7
						&& deviceResponse.getPresetTime() > 0
						&& deviceResponse.getPresetTime() < 4) {
					tv_timming.setText(str_timming[deviceResponse
							.getPresetTime() - 1] + ":00");
					time_num = deviceResponse.getPresetTime() - 1;
				}
			}
		}
	};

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

		icListener = new ImageClickListener();

		random = new Random();
		isRegistCallBack = true;

		colorGray = Color.parseColor("#8A9196");
		colorYellow = Color.parseColor("#F0D100");

		isShowBottom = true;
	}

	@Override
	protected void initUI() {
		super.initUI();
		setTopText(R.string.title_hander);
		setRightButton(R.drawable.icon_set, 1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		setCenterView(R.layout.hand_massage_layout);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_hand);
		viewFlipper.setOnTouchListener(HandMassageActivity.this);
		abv_data = (AbilityView) findViewById(R.id.massage_abv);

		cb_backhot = (CheckBox) findViewById(R.id.cb_backhot);
		cb_cyclefoot = (CheckBox) findViewById(R.id.cb_cyclefoot);
		cb_knock = (CheckBox) findViewById(R.id.cb_knock);
		// Enables the reset loading dialog in handleMessage.
		isShowResetDialog = true;
		tv_massage_tips = (TextView) findViewById(R.id.tv_massage_tips);
		rly_time = (RelativeLayout) findViewById(R.id.rly_time);
		tv_timming = (TextView) findViewById(R.id.tv_timming);

		im_point_left = (ImageView) findViewById(R.id.im_pointleft);
		im_point_right = (ImageView) findViewById(R.id.im_pointright);
		tv_massage_part = (TextView) findViewById(R.id.tv_massage_part);

		btn_stop = (Button) findViewById(R.id.stop_btn);
		btn_stop.setVisibility(View.INVISIBLE);

		im_allbody = (ImageView) findViewById(R.id.im_allbody);
		im_loin = (ImageView) findViewById(R.id.im_loin);
		im_tunbu = (ImageView) findViewById(R.id.im_tunbu);
		im_shoulder = (ImageView) findViewById(R.id.im_shoulder);
		im_tuizu = (ImageView) findViewById(R.id.im_tuizu);

		im_allbody_line = (ImageView) findViewById(R.id.im_allbody_line);
		im_shoulder_line = (ImageView) findViewById(R.id.im_shoulder_line);
		im_loin_line = (ImageView) findViewById(R.id.im_loin_line);
		im_tunbu_line = (ImageView) findViewById(R.id.im_tunbu_line);
		im_tuizu_line = (ImageView) findViewById(R.id.im_tuizu_line);

		tv_allbody = (TextView) findViewById(R.id.tv_allbody);
		tv_shoulder = (TextView) findViewById(R.id.tv_shoulder);
		tv_loin = (TextView) findViewById(R.id.tv_loin);
		tv_tunbu = (TextView) findViewById(R.id.tv_tunbu);
		tv_tuizu = (TextView) findViewById(R.id.tv_tuizu);

		ivCycle[0] = im_allbody;
		ivCycle[1] = im_shoulder;
		ivCycle[2] = im_loin;
		ivCycle[3] = im_tunbu;
		ivCycle[4] = im_tuizu;

		ivLine[0] = im_allbody_line;
		ivLine[1] = im_shoulder_line;
		ivLine[2] = im_loin_line;
		ivLine[3] = im_tunbu_line;
		ivLine[4] = im_tuizu_line;

		tv_body[0] = tv_allbody;
		tv_body[1] = tv_shoulder;
		tv_body[2] = tv_loin;
		tv_body[3] = tv_tunbu;
		tv_body[4] = tv_tuizu;
		// Starts with the whole-body part highlighted until the first status redraws the parts.
		setBodyStatus(0, true);

		abv_data
				.setAbilityFixPagerScrollListener(new AbilityView.AbilityFixPagerScrollListener() {

					@Override
					public void fixScoll(int down, int up) {

						// Same page switching as onTouch, driven by the AbilityView's vertical
						// scroll. Up exceeding down by more than 100 returns to the first page,
						// and the reverse moves to the second. isFirstFlipper keeps each direction
						// from flipping twice.
						Log.d("fix scroll", down + "." + up);
						// 下滑
						if (up - down > 100) {
							viewFlipper.setInAnimation(AnimationUtils
									.loadAnimation(HandMassageActivity.this,
											android.R.anim.slide_in_left));
							viewFlipper.setOutAnimation(AnimationUtils
									.loadAnimation(HandMassageActivity.this,
											android.R.anim.slide_out_right));

							if (!isFirstFlipper) {
								viewFlipper.showPrevious();
								isFirstFlipper = true;

								im_point_left
										.setImageResource(R.drawable.page_piont_1);
								im_point_right
										.setImageResource(R.drawable.page_piont_2);
							}

						}

						// 上滑
						else if (down - up > 100) {
							viewFlipper
									.setInAnimation(AnimationUtils
											.loadAnimation(
													HandMassageActivity.this,
													R.anim.slide_in_right));
							viewFlipper.setOutAnimation(AnimationUtils
									.loadAnimation(HandMassageActivity.this,
											R.anim.slide_out_left));
							if (isFirstFlipper) {
								viewFlipper.showNext();
								isFirstFlipper = false;

								im_point_left
										.setImageResource(R.drawable.page_piont_2);
								im_point_right
										.setImageResource(R.drawable.page_piont_1);
							}
						}
					}
				});
	}

	@Override
	protected void initListener() {
		super.initListener();

		mySlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						((Button) mySlidingDrawer.findViewById(R.id.handle))
								.setBackgroundResource(R.drawable.button_set);
						llt_bg_black.setVisibility(View.GONE);
						btn_stop.setClickable(true);
					}
				});
		mySlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						((Button) mySlidingDrawer.findViewById(R.id.handle))
								.setBackgroundResource(R.drawable.button_set2);
						llt_bg_black.setVisibility(View.VISIBLE);
						btn_stop.setClickable(false);
					}
				});

		im_allbody.setOnClickListener(icListener);
		im_loin.setOnClickListener(icListener);
		im_shoulder.setOnClickListener(icListener);
		im_tuizu.setOnClickListener(icListener);
		im_tunbu.setOnClickListener(icListener);

		cb_knock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				showDialogForMode();
			}
		});

		rly_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogForTimming();
			}
		});

		// Sends the power key if in standby, then the heat key after 400 ms so it arrives after
		// the power key.
		cb_backhot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startHandMassage();
				// 延时处理
				new Handler().postDelayed(new Runnable() {
					public void run() {
						sendData(DeviceRequest.H10_KEY_HEAT);
					}
				}, 400);
			}
		});

		cb_cyclefoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other controls, this sends the power key and the wheel key together
				// with no delay between them.
				if (deviceResponse.isStandby()) {
					builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
				}

				// The checked state has already toggled when onClick runs, so WHEEL_SPEED_FAST is
				// sent when it becomes checked.
				if (cb_cyclefoot.isChecked()) {
					builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_WHEEL_SPEED_FAST));
				} else {
					builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_WHEEL_SPEED_OFF));
				}
			}
		});

		abv_data.setAbAbilityValueChangeListener(new AbValueChange());

		// 停止按摩
		btn_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The power key, then command 37 at 200 ms. The delay keeps the two in this order.
				builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
				// 延时处理
				new Handler().postDelayed(new Runnable() {
					public void run() {
						builder.buildCMD(DeviceRequest.setCommond(37));
					}
				}, 200);
			}
		});
	}

	private class AbValueChange implements AbilityView.AbilityValueChangeListener {

		@Override
		public void valueChange(int up, int down, int letf, int right) {

			// Each axis sends only when its value differs from the last sent one. The sent fields
			// start at 0, so an initial 0 sends nothing.
			if (sentDown != down) {
				sentDown = down;

				// SpeedArray
				if (sentDown == 0) {
					// Down 0 sends the off key. Otherwise down / 50 picks the speed: 33 gives
					// index 0 (slow), 66 gives 1 and 100 gives 2.
					sendData(intCycleSpeed[intCycleSpeed.length - 1]);
				} else {
					sendData(intCycleSpeed[sentDown / 50]);
				}
			}

			if (sentLeft != letf) {
				sentLeft = letf;
				Log.d("left", "." + letf);
				// AirPressArray
				if (sentLeft == 0) {
					// Left 0 sends the off strength. Otherwise left / 50 picks the strength, so 20
					// and 40 give index 0 and 60 gives index 1.
					sendData(intAirPressArray[intAirPressArray.length - 1]);
				} else {
					sendData(intAirPressArray[sentLeft / 50]);
				}
			}

			if (sentUp != up) {
				sentUp = up;
				// Width index is up / 50, so 33 gives 0, 66 gives 1 and 100 gives 2.
				sendData(intWidthArray[sentUp / 50]);
			}

			if (sentRight != right) {
				sentRight = right;
				// Speed index is right / 20. For example, 50 gives index 2 and 100 gives index 5,
				// the last of six.
				sendData(intSpeedArray[sentRight / 20]);
			}
		}
	}

	/**
	 * True while the ViewFlipper shows its first page. onTouch and fixScoll use it so a swipe
	 * flips only from the page it can leave.
	 */
	boolean isFirstFlipper = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("Menber", "x = " + event.getX());
		// A horizontal swipe of more than 100 pixels between down and up switches pages. Right
		// goes back to the first page and left goes forward to the second; the two dot images swap
		// to match.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();

			if (touchUpX - touchDownX > 100) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_in_left));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.slide_out_right));

				if (!isFirstFlipper) {
					viewFlipper.showPrevious();
					isFirstFlipper = true;

					im_point_left.setImageResource(R.drawable.page_piont_1);
					im_point_right.setImageResource(R.drawable.page_piont_2);
				}

			} else if (touchDownX - touchUpX > 100) {

				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_in_right));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_out_left));
				if (isFirstFlipper) {
					viewFlipper.showNext();
					isFirstFlipper = false;

					im_point_left.setImageResource(R.drawable.page_piont_2);
					im_point_right.setImageResource(R.drawable.page_piont_1);
				}

			}
		}

		// Always consumes the event so the flipper keeps receiving the matching ACTION_UP.
		return true;
	}

	/**
	 * dlg is the confirm dialog reused by showDialogMakeSure; dlgm is the mode dialog. The timing
	 * dialog uses its own local dlg.
	 */
	AlertDialog dlg, dlgm;
	AbstractWheel wheel_mode, wheel_time;

	// 时间选择
	private void showDialogForTimming() {
		// This local final dlg shadows the field, so the timing dialog never interferes with the
		// confirm dialog.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_hand_timming);

		// 获取相应的控件
		wheel_time = (WheelVerticalView) window.findViewById(R.id.timming_wheel);
		((TextView) window.findViewById(R.id.tv_dialogname))
				.setText(R.string.timming);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				str_timming);
		adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
		adapter.setItemTextResource(R.id.text);

		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/DSDIGIB.TTF");
		adapter.setTextTypeface(fontFace);
		adapter.setTextSize(35);

		wheel_time.setVisibleItems(3);
		wheel_time.setViewAdapter(adapter);
		// Only indexes 1 and 2 are applied to the wheel here.
		if (time_num > 0 && time_num < 3) {
			wheel_time.setCurrentItem(time_num);
		}

		window.findViewById(R.id.btn_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dlg.isShowing()) {
							dlg.dismiss();
						}
					}
				});
		window.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// Shows the chosen minutes at once and sends the matching work-time key by
						// the same index.
						tv_timming.setText(str_timming[wheel_time
								.getCurrentItem()] + ":" + "00");

						sendData(intTimmingArray[wheel_time.getCurrentItem()]);
					}
				});
	}

	// 模式选择
	private void showDialogForMode() {

		dlgm = new AlertDialog.Builder(this).create();
		dlgm.show();
		Window window = dlgm.getWindow();
		window.setContentView(R.layout.dialog_hand_mode);

		// 获取相应的控件
		wheel_mode = (WheelVerticalView) window.findViewById(R.id.mode_wheel);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				str_mode);
		adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
		adapter.setItemTextResource(R.id.text);

		wheel_mode.setVisibleItems(5);
		wheel_mode.setViewAdapter(adapter);
		if (currentItem != -1) {
			wheel_mode.setCurrentItem(currentItem);
		}

		window.findViewById(R.id.btn_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dlgm.isShowing()) {
							dlgm.dismiss();
						}
					}
				});
		window.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The index is read before dismissing. The posted runnable needs it as a
						// final copy.
						final int intmode = wheel_mode.getCurrentItem();
						dlgm.dismiss();
						startHandMassage();
						// If the chair is not already in program 7, command 37 is sent at 200 ms
						// and the mode key at 400 ms. This keeps the order power key, command 37,
						// mode.
						if (deviceResponse.getAutoMassageProgram() != 7) {
							// 延时处理
							new Handler().postDelayed(new Runnable() {
								public void run() {
									// 设置为手动按摩
									builder.buildCMD(DeviceRequest
											.setCommond(37));
								}
							}, 200);
						}
						// 延时处理
						new Handler().postDelayed(new Runnable() {
							public void run() {
								sendData(intModeArray[intmode]);
							}
						}, 400);
					}
				});
	}

	/**
	 * Last values sent per AbilityView axis, compared in AbValueChange to suppress repeats.
	 */
	int sentUp = 0, sentDown = 0, sentLeft = 0, sentRight = 0, add = 0;

	class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// The power key goes first if needed; the airbag key for the tapped image follows 400
			// ms later, chosen by the view id captured in v.
			startHandMassage();
			// 延时处理
			new Handler().postDelayed(new Runnable() {
				public void run() {
					switch (v.getId()) {
					case R.id.im_allbody:
						sendData(DeviceRequest.H10_KEY_AIRBAG_AUTO);
						break;
					case R.id.im_shoulder:
						sendData(DeviceRequest.H10_KEY_AIRBAG_ARM);
						break;
					case R.id.im_loin:
						sendData(DeviceRequest.H10_KEY_AIRBAG_WAIST);
						break;
					case R.id.im_tunbu:
						sendData(DeviceRequest.H10_KEY_AIRBAG_BUTTOCKS);
						break;
					case R.id.im_tuizu:
						sendData(DeviceRequest.H10_KEY_AIRBAG_LEG);
						break;
					}
				}
			}, 400);
		}
	}

	/**
	 * Sends the power key only while the chair is in standby. Before the chair's first status
	 * deviceResponse is empty, so nothing is sent.
	 */
	private void startHandMassage() {
		if (deviceResponse.isStandby()) {
			builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
		}
	}

	/**
	 * location must be 0 to 4 in the ivCycle order. Indexes 2 and 3 use the long connector line
	 * and the others the short one. Each call also rewrites the shared part label and tips text.
	 */
	private void setBodyStatus(int location, boolean active) {
		ivCycle[location]
				.setImageResource(active ? R.drawable.piont_small
						: R.drawable.piont_2);
		tv_body[location].setTextColor(active ? colorYellow : colorGray);

		if (location == 2 || location == 3) {
			ivLine[location]
					.setImageResource(active ? R.drawable.line_long2
							: R.drawable.line_long);
		} else {
			ivLine[location]
					.setImageResource(active ? R.drawable.line_short2
							: R.drawable.line_short);
		}

		// An active part shows its name from str_bodySelect and the part tip. An inactive one
		// hides the label and restores the selection prompt.
		if (active) {
			tv_massage_part.setText(str_bodySelect[location]);
			tv_massage_part.setVisibility(View.VISIBLE);
			tv_massage_tips.setText(R.string.massage_buwei);
			tv_massage_tips.setTextColor(Color.parseColor("#27ADE1"));

		} else {
			tv_massage_part.setVisibility(View.INVISIBLE);
			tv_massage_tips.setTextColor(Color.parseColor("#FFA700"));
			tv_massage_tips.setText(R.string.massage_part_selecy);
		}
	}

	@Override
	public void dataReceive(final DeviceResponse recevieData) {
		super.dataReceive(recevieData);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Responses where isMassageId is true are skipped, so deviceResponse keeps the
				// last regular status.
				if (!recevieData.isMassageId()) {// 不是查询命令
					deviceResponse = recevieData;
					myHandle.sendEmptyMessage(HANDLER_UPDATE);

					// 查询当前自动按摩程序，当前剩余时间
					if (recevieData.getAutoMassageProgram() == 7) {
						// Under program 7 the remaining seconds show as mm:ss. For example, 754
						// seconds becomes "12" and "34", shown as "12:34".
						String timesMin = String.format("%02d",
								recevieData.getAllSecond() / 60);
						String timesSecond = String.format("%02d",
								recevieData.getAllSecond() % 60);
						tv_timming.setText(timesMin + ":" + timesSecond);
					}
					if (recevieData.getBodyGasProgram() == 0) {
						recevieData.getBackGasProgram();
						recevieData.getShoulderGasProgram();
						recevieData.getSitGasProgram();
						recevieData.getFootGasProgram();
					}
				}
			}
		});
	}

	/**
	 * Reuses one dialog across calls and replaces its content each time, so repeated switch
	 * notices never open a second window.
	 */
	private void showDialogMakeSure(String str_center) {

		if (dlg == null) {
			dlg = new AlertDialog.Builder(this).create();
		}

		if (!dlg.isShowing()) {
			dlg.show();
		}

		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_onlysure);

		TextView tv_center = (TextView) window.findViewById(R.id.tv_center);
		((Button) window.findViewById(R.id.btn_save)).setText("确定");
		tv_center.setText(str_center);

		window.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming also closes this screen.
						dlg.dismiss();
						finish();
					}
				});
	}
}
