/*
 * Provides a base screen for the chair app: a fixed layout with a title bar, a swappable center
 * area and a sliding drawer of hold-to-move chair buttons, plus shared wiring to the Bluetooth
 * service and console. onCreate takes the service, console and builder from the application
 * object, then runs initData, initUI and initListener in that order. Commands go out through
 * sendData to each of the service and builder that is present. When isRegistCallBack is set,
 * resume attaches a broadcast receiver and the console listener and pause detaches both. Incoming
 * data drives the reset dialog and zero button, and a reported disconnection starts a repeating
 * reconnect loop with a dialog.
 */
package com.prirefen.fitnesschair.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.bleServer.BluetoothLeService;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.view.CustomDialog;
import com.prirefen.fitnesschair.view.LoadingDialog;
import com.prirefen.fitnesschair.view.MySlidingDrawer;
import com.velrotro.dz.bt.listener.BTConnectionListener;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;
import com.velrotro.library.console.al.MessageBuilder;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses fill the center area and override the connection hooks and init steps; the activity
 * itself is also the console's data listener and the connection listener passed to the reconnect
 * task.
 */
public class BaseActivity extends FragmentActivity implements OnClickListener,
		DataReceiverListener, BTConnectionListener {

	public Intent intent;
	public int width;
	public int height;
	public String select_date;
	/** 标题布局 */
	protected View layout_top;
	/** 标题用的文字 */
	public TextView tv_title;
	/** 标题左侧的按钮 */
	public Button btn_left;
	/** 标题右侧的按钮 */
	public Button btn_right;
	/** 底部的按钮 */
	private Button btn_bottom;

	public Button btn_zero;
	/** 标题下面用来装载每个用户自定义的界面内容的布局 */
	public LinearLayout centerLayout;
	/**
	 * Shown and hidden only from dataReceive while isShowResetDialog is true.
	 */
	public LoadingDialog loadingDialog = new LoadingDialog();

	public LinearLayout llt_bg_black;

	/**
	 * When true, dataReceive shows the loading dialog while the chair state is 1 and dismisses it
	 * for any other state.
	 */
	public boolean isShowResetDialog = false;

	public BluetoothLeService mBluetoothLeService;
	public ConsoleCenter console;
	public MessageBuilder builder;
	/**
	 * Subclasses opt in before onResume. It must keep the same value from onResume to onPause,
	 * because onPause unregisters only what onResume registered under the same check.
	 */
	public boolean isRegistCallBack;

	/**
	 * Only when true does a disconnection report start the reconnect loop and dialog.
	 */
	public boolean isReconect = false;

	/**
	 * Read in initUI, which runs inside onCreate, so it must already be true then, for example
	 * from a field initializer or by setting it before calling super.onCreate.
	 */
	public boolean isShowBottom = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mBluetoothLeService = ((MyApplication) getApplication())
				.getmBluetoothLeService();
		console = ((MyApplication) getApplication()).getConsole();
		builder = ((MyApplication) getApplication()).getBuilder();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_layout);
		intent = new Intent();
		// Runs after setContentView because initUI looks up views that exist only once base_layout
		// is inflated.
		initProcess();
	}
	
	/**
	 * 获得窗口中的控件资源
	 */
	protected void initUI() {
		// Both dialogs are created here, so showReconnectDialog and dataReceive need initUI to
		// have run first.
		customDialog = new CustomDialog(this, 400, 300,
				R.style.custom_dialog, true);
		reConnectCustomDialog = new CustomDialog(this, 400, 300,
				R.style.custom_dialog, true);
		layout_top = findViewById(R.id.title_layout);
		llt_bg_black = (LinearLayout) findViewById(R.id.bg_black_llt);
		centerLayout = (LinearLayout) findViewById(R.id.centerlayout);
		tv_title = ((TextView) layout_top.findViewById(R.id.tv_center));
		btn_left = (Button) layout_top.findViewById(R.id.bt_left);
		btn_right = (Button) layout_top.findViewById(R.id.bt_right);
		btn_bottom = (Button) findViewById(R.id.bt_bottom);
		btn_zero = (Button) findViewById(R.id.btn_bottom9);
		mySlidingDrawer = (MySlidingDrawer) findViewById(R.id.slidingdrawer);
		// Only ever makes the drawer visible; when false the layout's own visibility stands.
		if (isShowBottom)
			mySlidingDrawer.setVisibility(View.VISIBLE);
		// Default back behavior for the title's left button; setLeftButton replaces this listener.
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right button does nothing until a subclass calls a setRightButton overload that sets
		// a listener.
		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	/**
	 * Maps broadcast actions to the connected, disconected and reConected hooks; the
	 * services-discovered, data-available and device-discovered actions are received but take no
	 * action here.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.prirefen.fitnesschair.ACTION_GATT_CONNECTED".equals(action)) {
				connected();
			} else if ("com.prirefen.fitnesschair.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				disconected();
			} else if ("com.prirefen.fitnesschair.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
			} else if ("com.prirefen.fitnesschair.ACTION_DATA_AVAILABLE"
					.equals(action)) {

			} else if ("com.prirefen.fitnesschair.ACTION_DEVICE_DISCOVERED"
					.equals(action)) {

			} else if ("com.prirefen.fitnesschair.ACTION_DEVICE_RECONNECT".equals(action)) {
				reConected();

			}
		}

	};

	/**
	 * Lists the same six actions the receiver tests, so a new action must be added both here and
	 * in onReceive.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DEVICE_DISCOVERED");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.prirefen.fitnesschair.ACTION_DEVICE_RECONNECT");
		return intentFilter;
	}

	/**
	 * Empty hooks for subclasses; the receiver calls them on the main thread, since it is
	 * registered without a handler.
	 */
	protected void connected() {

	}

	protected void disconected() {

	}

	protected void reConected() {

	}

	protected void deviceCallBack(DeviceResponse deviceResponse) {

	}

	/**
	 * 初始化数据（不要在这里进行UI操作
	 */
	protected void initData() {

		// Records the display size in pixels before initUI runs, so later steps can read width and
		// height.
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

	}

	/**
	 * 绑定控件的监听器（禁止在这里进行UI操作
	 */
	protected void initListener() {

		// 给mySlidingDrawer设置关闭和打开动作
		mySlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						((Button) mySlidingDrawer.findViewById(R.id.handle))
								.setBackgroundResource(R.drawable.button_set);
						llt_bg_black.setVisibility(View.GONE);
					}
				});

		mySlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				((Button) mySlidingDrawer.findViewById(R.id.handle))
						.setBackgroundResource(R.drawable.button_set2);
				llt_bg_black.setVisibility(View.VISIBLE);
			}
		});

		/** 初始化底部按钮 */
		initBottomBtn(R.id.btn_bottom1, R.drawable.set_button_up2,
				R.drawable.set_button_up, DeviceRequest.H10_KEY_WALK_UP_START, DeviceRequest.H10_KEY_WALK_UP_STOP);
		initBottomBtn(R.id.btn_bottom2, R.drawable.set_button_down2,
				R.drawable.set_button_down, DeviceRequest.H10_KEY_WALK_DOWN_START, DeviceRequest.H10_KEY_WALK_DOWN_STOP);
		initBottomBtn(R.id.btn_bottom3, R.drawable.set_rear_down2,
				R.drawable.set_rear_down, DeviceRequest.H10_KEY_BACKPAD_DOWN_START, DeviceRequest.H10_KEY_BACKPAD_DOWN_STOP);
		initBottomBtn(R.id.btn_bottom4, R.drawable.set_rear_up2,
				R.drawable.set_rear_up, DeviceRequest.H10_KEY_BACKPAD_UP_START, DeviceRequest.H10_KEY_BACKPAD_UP_STOP);
		initBottomBtn(R.id.btn_bottom5, R.drawable.set_leg_down2,
				R.drawable.set_leg_down, DeviceRequest.H10_KEY_LEGPAD_DOWN_START, DeviceRequest.H10_KEY_LEGPAD_DOWN_STOP);
		initBottomBtn(R.id.btn_bottom6, R.drawable.set_leg_up2,
				R.drawable.set_leg_up, DeviceRequest.H10_KEY_LEGPAD_UP_START, DeviceRequest.H10_KEY_LEGPAD_UP_STOP);
		initBottomBtn(R.id.btn_bottom7, R.drawable.set_leg_long2,
				R.drawable.set_leg_long, DeviceRequest.H10_KEY_LEGPAD_EXTEND_START, DeviceRequest.H10_KEY_LEGPAD_EXTEND_STOP);
		initBottomBtn(R.id.btn_bottom8, R.drawable.set_leg_short2,
				R.drawable.set_leg_short, DeviceRequest.H10_KEY_LEGPAD_CONTRACT_START, DeviceRequest.H10_KEY_LEGPAD_CONTRACT_STOP);

		// The zero button goes through this activity's onClick rather than the touch listener.
		btn_zero.setOnClickListener(this);
	}

	/**
	 * Each value packs "backgroundResId/command" for a view id. For btn_bottom1 the select entry
	 * joins set_button_up2 and the walk-up start code, and onTouch splits on "/" and parses both
	 * halves back to ints.
	 */
	Map<Integer, String> bottomSelectIdAndCommand = new HashMap<Integer, String>();
	Map<Integer, String> bottomNoSelectIdAndCommand = new HashMap<Integer, String>();

	/**
	 * Registering the same id again overwrites its earlier pair of entries.
	 */
	public void initBottomBtn(int id, int selectBg, int noSelectBg,
			int selectcmd, int noSelectcmd) {
		((Button) findViewById(id)).setOnTouchListener(onTouchListener);
		bottomSelectIdAndCommand.put(id, selectBg + "/" + selectcmd);
		bottomNoSelectIdAndCommand.put(id, noSelectBg + "/" + noSelectcmd);
	}

	/**
	 * Returns false so the button's own touch handling still runs; as a clickable view it keeps
	 * getting the rest of the gesture, including the up or cancel that sends the stop command.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only views registered through initBottomBtn can use this listener; any other
				// view has no map entry to split.
				v.setBackgroundResource(Integer.parseInt(
						bottomSelectIdAndCommand.get(v.getId()).split("/")[0]));

				sendData(Integer.parseInt(
						bottomSelectIdAndCommand.get(v.getId()).split("/")[1]));

				break;

			// Release, or a gesture taken away (the drawer intercepts it), sends the stop command;
			// other touch actions change nothing and send nothing.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(Integer
						.parseInt(bottomNoSelectIdAndCommand.get(v.getId())
								.split("/")[0]));
				sendData(Integer.parseInt(
						bottomNoSelectIdAndCommand.get(v.getId()).split("/")[1]));
				break;
			}
			return false;
		}
	};

	/**
	 * 改变top栏的隐藏和显示,不用从基类中重写TopVisable的相关函数
	 */
	protected void setTopVisable(int visable) {
		// The null check lets this run even before initUI has found the title layout.
		if (layout_top != null) {
			layout_top.setVisibility(visable);
		}
	}

	protected void hideTop() {
		setTopVisable(View.GONE);
	}

	protected void showTop() {
		setTopVisable(View.VISIBLE);
	}

	/**
	 * Unlike setTopVisable there is no null check, so this and the other title and bottom setters
	 * need initUI to have run.
	 */
	protected void setTopBg(int resourceId) {
		layout_top.setBackgroundResource(resourceId);
	}

	protected void setLeftButton(int bgresourceId, int visibility,
			OnClickListener listener) {
		btn_left.setBackgroundResource(bgresourceId);
		btn_left.setVisibility(visibility);
		btn_left.setOnClickListener(listener);
	}

	protected void setLeftButton(int bgresourceId, int visibility,
			OnClickListener listener, int stringId) {
		setLeftButton(bgresourceId, visibility, listener);
		btn_left.setText(stringId);
	}

	protected void setRightButton(int visibility) {
		btn_right.setVisibility(visibility);
	}

	protected void setRightButton(String text) {

		btn_right.setText(text);
	}

	protected void setRightButton(int bgresourceId, int visibility,
			OnClickListener listener) {
		// Passing 0 keeps the button's current background.
		if (bgresourceId != 0)
			btn_right.setBackgroundResource(bgresourceId);
		btn_right.setVisibility(visibility);
		btn_right.setOnClickListener(listener);
	}

	protected void setRightButton(int bgresourceId, int visibility,
			OnClickListener listener, int stringId) {
		setRightButton(bgresourceId, visibility, listener);
		btn_right.setText(stringId);
	}

	protected void setBottomButton(int bgresourceId, int visibility,
			OnClickListener listener, int stringId) {
		btn_bottom.setBackgroundResource(bgresourceId);
		btn_bottom.setVisibility(visibility);
		btn_bottom.setOnClickListener(listener);
		btn_bottom.setText(stringId);
	}

	protected void setTopText(int resourceId) {
		tv_title.setText(resourceId);
	}

	protected void setTopText(CharSequence text) {
		tv_title.setText(text);
	}

	public MySlidingDrawer mySlidingDrawer;

	/**
	 * Walks the whole view tree. Every view except an EditText gets a touch listener that hides
	 * the keyboard, which replaces any touch listener that view already had.
	 */
	public void hideSoftInput(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					// Returning false leaves the touch to the view's normal handling.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				hideSoftInput(innerView);
			}
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param v
	 */
	public void showSoftKeyBoard(View v) {

		InputMethodManager manager = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and dropped in onPause, so only the screen in the foreground gets
		// broadcasts and console data.
		if (isRegistCallBack) {
			Log.d("blu resume?", "yes!!");
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			console.setDataReceiverListener(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isRegistCallBack) {
			unregisterReceiver(mGattUpdateReceiver);
			console.setDataReceiverListener(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A retry still pending would keep reconnecting for a closed screen.
		reconnectHandler.removeMessages(MSG_RECONNECT);
	}

	public CustomDialog customDialog;

	public void toastPlay(String str, Context context) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inflated without a parent, then passed through hideSoftInput before it is added, so every
	 * inflated view gets the keyboard-hiding listener; any earlier center content is removed
	 * first.
	 */
	public void setCenterView(int layout) {
		centerLayout.removeAllViews();

		View addView = this.getLayoutInflater().inflate(layout, null);
		hideSoftInput(addView);
		centerLayout.addView(addView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View centerView) {
		centerLayout.removeAllViews();
		hideSoftInput(centerView);
		centerLayout.addView(centerView);
	}

	/** 初始化流程 */
	protected void initProcess() {
		// initData comes first so width and height are set before the views are built;
		// initListener comes last because it uses mySlidingDrawer, btn_zero and the drawer buttons
		// that initUI found.
		initData();
		initUI();
		initListener();

	}

	@Override
	public void onClick(View v) {
		if (v == btn_zero) {

			// Only a start command is sent here; the button's lit state comes from dataReceive
			// reading the chair data, not from this click.
			sendData(DeviceRequest.H10_KEY_ZERO_START);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds a separate frame for each path. A null path is skipped, and when both exist the
	 * command goes out through both.
	 */
	public void sendData(int cmd) {

		if (mBluetoothLeService != null) {
			mBluetoothLeService.sendData(DeviceRequest.setCommond(cmd));
		}
		if (builder != null) {
			builder.buildCMD(DeviceRequest.setCommond(cmd));
		}
	}

	@Override
	public void connectionReport(XConnectionMessage connectionReport) {
		// Other statuses, and disconnections while isReconect is false, are ignored.
		if (connectionReport.getConnectionStatus() == XConnectionMessage.CONNECTION_STATUS_DISCONNECTION
				&& isReconect) {
			((MyApplication) getApplication()).getConsole().stopSession();
			// The old session and connections are closed before the delayed retry opens a new one.
			ConnectionManager.getIntanse().disConnectionAll();
			// The first retry comes after 2 s, then every 5 s.
			reconnectHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 2000);
			// The report may come from a thread other than the main one, so the dialog is shown
			// through runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showReconnectDialog();
				}
			});
		}
	}

	public void reConnect() {

	}

	public static final int MSG_RECONNECT = 0;
	public static final int MSG_UPDATE_DATE = 1;
	/**
	 * Created with the activity on the main thread, so retries run there. Each retry targets the
	 * last connected device with this activity as listener, so connectionResult receives the
	 * outcome.
	 */
	Handler reconnectHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == MSG_RECONNECT) {
				ConnectionManager.getIntanse().startConnectionTask(
						BaseActivity.this,
						ConnectionManager.getIntanse()
								.getLastConnectionDevice());
				// Reschedules itself. The loop ends when connectionResult succeeds, the cancel
				// button removes MSG_RECONNECT or the screen is destroyed.
				sendEmptyMessageDelayed(MSG_RECONNECT, 5000);

			}

		};
	};

	@Override
	public void dataSendReport(XSendMessage sendMessage) {
	}

	@Override
	public void dataReceive(final DeviceResponse recevieData) {
		// Responses not flagged by isMassageId update the UI; a flagged response only closes the
		// reconnect dialog, because data arriving means the link is back.
		if (!recevieData.isMassageId()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isShowResetDialog) {
						// Shown once while the state is 1; the isShow check keeps repeated state-1
						// frames from stacking dialogs.
						if (recevieData.getChairState() == 1) {
							if (!loadingDialog.isShow())

								loadingDialog
										.show(BaseActivity.this,
												getString(R.string.chair_reset),
												false);
						} else if (loadingDialog.isShow()) {
							loadingDialog.dismiss();

						}
					}
					// Any nonzero value lights the zero button; zero shows it unlit.
					if (recevieData.getGravity0orForWardEleModule() != 0) {
						btn_zero.setBackgroundResource(R.drawable.bottom_btn9_on);
					} else {
						btn_zero.setBackgroundResource(R.drawable.bottom_btn9);
					}
				}
			});
		} else {
			if (reConnectCustomDialog.isShowing()) {
				reConnectCustomDialog.dismiss();
			}
		}
	}

	public CustomDialog reConnectCustomDialog;

	/**
	 * Rebuilds the content view on each call but shows the dialog only when it is not already
	 * showing, so repeated disconnect reports leave one dialog.
	 */
	public void showReconnectDialog() {
		View myView = LayoutInflater.from(this).inflate(
				R.layout.reconnect_dialog_layout, null);
		((LinearLayout) myView.findViewById(R.id.reconnect_llt))
				.setVisibility(View.VISIBLE);
		((LinearLayout) myView.findViewById(R.id.dialog_bg_llt))
				.setBackgroundResource(R.drawable.reconnect_bg);
		reConnectCustomDialog.setContentView(myView);

		((Button) myView.findViewById(R.id.reconnect_cancel_btn))
				.setText(R.string.cancel);

		((Button) myView.findViewById(R.id.reconnect_cancel_btn))
				.setOnClickListener(new View.OnClickListener() {
					// Cancel stops the retry loop, marks the link down and ends the console
					// session. Any screen other than MainActivity then closes, returning the user
					// toward the main screen.
					public void onClick(View v) {
						reConnectCustomDialog.dismiss();
						reconnectHandler.removeMessages(MSG_RECONNECT);
						MyConstant.isBleConnect = false;
						MyApplication application = (MyApplication) getApplication();
						application.getConsole().stopSession();
						if (!(BaseActivity.this instanceof MainActivity))
							finish();
					}
				});
		if (!reConnectCustomDialog.isShowing())
			reConnectCustomDialog.show();
	}

	@Override
	public void dataSend(byte[] bytesLines) {

	}

	@Override
	public void connectionClosed(BlueBox device) {

	}

	@Override
	public void connectionProcess(int scucess, BlueBox device) {

	}

	/**
	 * On success the link is marked up, pending retries are removed and the console session starts
	 * on the device's streams. A failure changes nothing, so an already scheduled retry still
	 * runs.
	 */
	@Override
	public void connectionResult(boolean isSucess, BlueBox device) {

		if (isSucess) {

			MyConstant.isBleConnect = true;
			reconnectHandler.removeMessages(MSG_RECONNECT);
			MyApplication application = (MyApplication) getApplication();
			InputStream inputStream = device.getInputStream();
			OutputStream outputStream = device.getOutputStream();
			application.getConsole().startSession(inputStream, outputStream);

		}

	}
}
