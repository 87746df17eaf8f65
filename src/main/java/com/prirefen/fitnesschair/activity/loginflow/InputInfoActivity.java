/*
 * Shows and saves the profile of one household member, either adding a new one or editing or
 * deleting one passed in as the "member" extra. Height is picked on wheels in cm or inches, the
 * birth date on year, month and day wheels, and all of these wheels live in one shared popup. A
 * head photo comes from the gallery or the camera and goes through a square crop. On save, a
 * cropped photo is uploaded first and its returned key is stored on the member. The form fields
 * are then copied onto the member, which is sent to the server and written to the local
 * HomeMemberDao only after the server replies.
 */
package com.prirefen.fitnesschair.activity.loginflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.UserDataManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.PhotoUtils;
import com.prirefen.fitnesschair.utils.Utils;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class InputInfoActivity extends BaseActivity {
	/**
	 * Request codes for the gallery pick on API levels below 19, the camera capture and the crop,
	 * which are 160, 161 and 162. onActivityResult routes on them.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * Request code for the ACTION_OPEN_DOCUMENT picker that is used from API level 19 on. Its
	 * result is cropped through PhotoUtils rather than cropRawPhoto.
	 */
	public static final int KITKAT_ABOVE = 101;
	/**
	 * The camera writes its full-size shot to this name in the root of external storage, and the
	 * camera result branch reads it back from the same place.
	 */
	private static String IMAGE_FILE_NAME = "temp_head_image.jpg";// 头像文件名称
	/**
	 * The photo cropped on this screen, if any. While it is non-empty, a save uploads that file;
	 * another screen starts without one.
	 */
	private String IMAGE_FILE_NAME_FINAL = "";
	/**
	 * Folder that holds the saved crops. initData creates it if it is missing.
	 */
	private static String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/prirefenGiz/";
	private static String IMAGE_SUFFIX = ".jpg";
	private static String IMAGE_FILE = "";
	/**
	 * Crop output size in pixels. initUI overwrites both values with 20% of the screen width
	 * before any crop can start.
	 */
	private static int output_X = 400;
	private static int output_Y = 400;
	ImageLoader bg_imageLoader;
	private ImageView im_shot;

	Button bt_save;
	ApiRquest apiRquest;
	private ImageView headImage = null;
	RelativeLayout rlt_head_bg;
	EditText et_nick, et_high, et_birth;
	RadioGroup rg_sex;
	ImageLoader imageLoader;
	RadioGroup rg_unit;
	TextView tv_unit_padding;
	MassageProgramDao massageProgramDao;
	/**
	 * True in edit mode. It picks the top-right button (confirm or delete) and decides whether a
	 * save calls updateMember or addMemeber.
	 */
	boolean isCompile = false;
	HomeMemeber homeMemeber;
	UserDataManager dataManager;
	HomeMemberDao homeMemberDao;

	// time
	private int[] daysOnMonthLeap = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30,
			31 };
	/**
	 * Day counts per month, indexed by month number minus one. The leap table differs only in
	 * February (29 against 28). The year and month wheel listeners use them to rebuild the day
	 * wheel.
	 */
	private int[] daysOnMonthCommon = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
			31 };

	int nick_focus_number = 0;
	/**
	 * Set by isHaveEmpty from whether a crop exists. saveImageToServer reads it to skip the photo
	 * upload, so isHaveEmpty has to run before each save.
	 */
	boolean isHeadEmpty = true;

	NumericWheelAdapter highAdapter;
	/**
	 * The inch height is split across two wheels: whole inches and one decimal digit for tenths.
	 */
	NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter, inchIntAdapter,
			inchfloatAdapter;
	WheelView pop_wheel_high, pop_wheel_year, pop_wheel_month, pop_wheel_day, pop_wheel_inch_int,
			pop_wheel_inch_float;
	PopupWindow pop_date;
	RelativeLayout rlt_birth_wheel, rlt_high_wheel;
	/**
	 * Chooses which height popup a tap on the height row opens. The unit radio group and
	 * setCompile keep it in step with the checked unit.
	 */
	boolean isCm = true;
	ScrollView sv_center;
	/**
	 * height stays 0 until the cm wheel is moved.
	 */
	int height = 0, int_month, int_high, int_year;
	/**
	 * Height text in the current unit, for example "174" in cm or "68.5" in inches. The default
	 * matches the cm wheel's start index 34, because 140 + 34 = 174.
	 */
	String str_height = "174";

	/**
	 * initUI reads isCompile and homeMemeber, which are set here, so it has to run after this
	 * method.
	 */
	@Override
	protected void initData() {
		super.initData();
		// Index 31 on a year wheel starting at 1949 is 1980, so the birth date popup opens on
		// 1980.
		yearPosition = 31;

		homeMemberDao = HomeMemberDao.getInstance();
		homeMemeber = (HomeMemeber) getIntent().getSerializableExtra("member");
		apiRquest = new ApiRquest(this);
		imageLoader = new ImageLoader(this);
		massageProgramDao = MassageProgramDao.getInstance();
		bg_imageLoader = new ImageLoader(this);
		// Edit mode is chosen only by whether a member was passed in. After the check below homeMemeber
		// is never null.
		isCompile = homeMemeber != null;
		File dirFile = new File(IMAGE_DIR);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		homeMemberDao = HomeMemberDao.getInstance();
		// A new empty member is used when adding, so later code can call setters on homeMemeber
		// without checking for null.
		if (homeMemeber == null) {
			homeMemeber = new HomeMemeber();
		}

	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.info_layout);
		bt_save = (Button) findViewById(R.id.btn_save);
		headImage = (ImageView) findViewById(R.id.headImage);
		rlt_head_bg = (RelativeLayout) findViewById(R.id.head_bg_rlt);
		et_high = (EditText) findViewById(R.id.et_high);
		// TYPE_NULL keeps the soft keyboard away from the height and birth fields. Their text is
		// set only by the wheel listeners, by setCompile and by the unit and sex listeners.
		et_high.setInputType(InputType.TYPE_NULL);
		et_birth = (EditText) findViewById(R.id.et_birth);
		et_birth.setInputType(InputType.TYPE_NULL);
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_nick.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Empties the nickname on focus only when its trimmed text equals this one
					// fixed string. Any other text is left alone.
					if (et_nick.getText().toString().trim().equals("黄晓明")) {
						et_nick.setText("");
					}
				}

			}
		});

		rg_unit = (RadioGroup) findViewById(R.id.rg_unit);
		tv_unit_padding = (TextView) findViewById(R.id.tv_unit_padding);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		im_shot = (ImageView) findViewById(R.id.im_shot);

		rlt_high_wheel = (RelativeLayout) findViewById(R.id.rlt_height);
		rlt_birth_wheel = (RelativeLayout) findViewById(R.id.rlt_birth);
		sv_center = (ScrollView) findViewById(R.id.center_scrollview);
		// Returning true consumes every touch on the scroll view, so the user cannot scroll it. It
		// moves only through scrollToBottom and the popup dismiss listener.
		sv_center.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// height wheel
		highAdapter = new NumericWheelAdapter(this, 140, 300, "%02d");

		// time
		yearAdapter = new NumericWheelAdapter(this, 1949, 2015, "%02d年");

		// Year items run from 1949 to 2015 and months from 1 to 12. Each label ends in a character
		// after the digits, which is why the listeners take only the first 4 or 2 characters
		// before parsing.
		monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d月");

		// The initial day range of 1 to 30 lasts until the year or month wheel moves, at which
		// point it is rebuilt from the month tables.
		dayAdapter = new NumericWheelAdapter(this, 1, 30, "%02d日");
		// Inch wheel ranges 55 to 117 and 0 to 9 can form values from "55.0" to "117.9".
		inchIntAdapter = new NumericWheelAdapter(this, 55, 117, "%02d");
		inchfloatAdapter = new NumericWheelAdapter(this, 0, 9, "%01d");

		// 设置背景
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlt_head_bg
				.getLayoutParams();
		// The header background is half the screen width tall, and the crop size is a fifth of it.
		// For example, a width of 1080 gives a 540-pixel header and a 216 by 216 crop.
		lp.height = (int) (width * 0.5f);// 背景高度
		output_X = (int) (width * 0.2f);
		output_Y = (int) (width * 0.2f);
		// The popup and its wheels are built here, after the adapters above exist, because
		// initDatePop attaches them.
		initDatePop();
		rlt_head_bg.setLayoutParams(lp);
		setTopText(R.string.user_info);

		// In edit mode, setCompile fills the form and makes the top-right button delete, and
		// saving goes through btn_save. In add mode, the top-right confirm button is the only save
		// path.
		if (isCompile) {
			setCompile();

		} else
			setRightButton(R.drawable.icon_confirm, 1,
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// isHaveEmpty also sets isHeadEmpty, which saveImageToServer uses to
							// decide whether to upload the photo.
							if (!isHaveEmpty()) {
								if (!isNetworkConnected(InputInfoActivity.this)) {
									Toast.makeText(InputInfoActivity.this,
											R.string.net_no_connected,
											Toast.LENGTH_SHORT).show();
									return;
								}
								Log.d("IMAGE_FILE_NAME_FINAL",
										"." + IMAGE_FILE_NAME_FINAL);
								saveImageToServer(IMAGE_FILE_NAME_FINAL);

							}

						}
					});

	}

	/**
	 * The request callbacks call this on their own threads too, so the toast is made on the UI
	 * thread.
	 */
	private void showToast(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(InputInfoActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true and shows a toast for the first empty field, checked in the order nickname,
	 * height, birth date. Returns false when all three hold text. The photo is optional, and its
	 * check only updates isHeadEmpty.
	 */
	private boolean isHaveEmpty() {
		if (IMAGE_FILE_NAME_FINAL.isEmpty()) {
			Log.d("isHaveEmpty", "kong");
			isHeadEmpty = true;
		} else {
			isHeadEmpty = false;
			Log.d("isHaveEmpty", "!kong");
		}
		if (et_nick.getText().toString().isEmpty()) {
			showToast("姓名不能为空");
		} else if (et_high.getText().toString().isEmpty()) {
			showToast("请填写身高");
		} else if (et_birth.getText().toString().isEmpty()) {
			showToast("请填写生日日期");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Switches the screen into edit mode and copies the passed-in member into the form. The head
	 * photo and the blurred header background both load from the member's stored image key.
	 */
	private void setCompile() {
		bt_save.setVisibility(View.VISIBLE);
		setTopText("编辑");
		setRightButton(R.drawable.icon_delete, 0,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isNetworkConnected(InputInfoActivity.this)) {
							Toast.makeText(InputInfoActivity.this,
									R.string.net_no_connected,
									Toast.LENGTH_SHORT).show();
							return;
						}
						showDialogMakeSure("确定删除该成员？");

					}
				});

		et_birth.setText(homeMemeber.getBirthdayTime());
		et_high.setText(homeMemeber.getHeight());
		str_height = homeMemeber.getHeight();
		et_nick.setText(homeMemeber.getName());
		imageLoader.DisplayImage(
				"http://files.example/file/g/"
						+ homeMemeber.getImageUrl(), headImage, true);
		bg_imageLoader.DisplayImage(
				"http://files.example/file/g/"
						+ homeMemeber.getImageUrl(), rlt_head_bg, false);
		((RadioButton) rg_sex.getChildAt(homeMemeber.getSex())).setChecked(true);
		// Units are matched by exact string. rg_unit child 0 is cm and child 1 is inch, the same
		// mapping getHomeMemeberMessage uses when writing back. For any other value nothing is
		// checked and isCm stays true.
		if (homeMemeber.getHeightUnit().equals("cm")) {
			((RadioButton) rg_unit.getChildAt(0)).setChecked(true);
			tv_unit_padding.setText("cm");
		}
		if (homeMemeber.getHeightUnit().equals("inch")) {
			((RadioButton) rg_unit.getChildAt(1)).setChecked(true);
			tv_unit_padding.setText("inch");
			isCm = false;
		}

	}

	/**
	 * Routes taps from the listeners registered in initListener. The height row opens the cm or
	 * inch wheels depending on isCm.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			save();

			break;
		case R.id.rlt_birth:
			showBirthDate();
			break;
		case R.id.headImage:
			choseHeadImageFromGallery();
			break;
		case R.id.im_shot:
			choseHeadImageFromCameraCapture();
			break;
		case R.id.rlt_height:
			if (isCm) {
				showHeight();
			} else {
				showHeightInch();

			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void initListener() {
		super.initListener();
		im_shot.setOnClickListener(this);
		et_nick.setOnClickListener(this);
		headImage.setOnClickListener(this);
		et_high.setOnClickListener(this);
		et_birth.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		rlt_birth_wheel.setOnClickListener(this);
		rlt_high_wheel.setOnClickListener(this);

		// Leaving the screen while the local member table is empty goes back to LoginActivity. The
		// intent field used here is inherited.
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (homeMemberDao.getAllHomeMember().size() == 0) {
					intent.setClass(InputInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		rg_unit.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 1inch=2.54厘米
				if (checkedId == R.id.rb_unit_0) {
					// inch to cm, truncated. Example: "68.2" * 2.54 = 173.228, giving 173. The cm
					// wheel index is then 173 - 140 = 33.
					double d = Double.parseDouble(str_height) * 2.54;

					// The cast to int truncates rather than rounds, and x - 140 turns the cm value
					// into an index on the cm wheel, which starts at 140.
					int x = (int) d;// 整数部分
					isCm = true;
					et_high.setText(x + "");
					tv_unit_padding.setText("cm");
					str_height = x + "";
					pop_wheel_high.setCurrentItem(x - 140);
					Log.d("dan wei yong", pop_wheel_high.getCurrentItem() + "." + x
							+ "double=" + d + "str_height=" + str_height);
				}
				if (checkedId == R.id.rb_unit_1) {
					isCm = false;
					// cm to inch with one truncated tenth. Example: 174 / 2.54 = 68.504, giving x
					// = 68, y = 5, "68.5". This branch parses str_height as an integer, so it
					// expects a cm value.
					double d = Double.parseDouble(str_height) / 2.54;
					Log.d("str_height", str_height + "double=" + d);
					int x = (int) (Integer.parseInt(str_height) / 2.54);// 整数部分
					int y = (int) ((d - x) * 10);
					str_height = x + "." + y;

					et_high.setText(x + "." + y + "");
					tv_unit_padding.setText("inch");

				}

			}
		});

		rg_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the rb_sex_1 choice changes anything here. The other sex button leaves the
				// height as it is.
				if (checkedId == R.id.rb_sex_1) {
					// Preselects 160 cm only while no height is set and the unit is cm.
					if (isCm && et_high.getText().toString().isEmpty()) {
						et_high.setText("160");
						str_height = "160";
					}

				}
			}
		});
	}

	/**
	 * Sends the current member object as-is, without first copying the form fields onto it. On
	 * success it marks the member with status 0, updates the local row and shows a toast. The
	 * exception and error callbacks do nothing.
	 */
	public void editToServer() {
		loadingDialog.show(InputInfoActivity.this, getString(R.string.logining),
				false);
		apiRquest.updateMember(homeMemeber, new RequestListener() {

			@Override
			public void onException(HttpException e) {
			}

			@Override
			public void onError(String e) {

			}

			@Override
			public void onComplete(String response) {
				homeMemeber.setStatus(0);
				homeMemberDao.update(homeMemeber);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						Toast.makeText(InputInfoActivity.this,
								R.string.member_edit_success, 1000).show();
					}
				});
			}
		});
	}

	/**
	 * Refuses locally, without a request, when the member is in use or is the only stored member.
	 * Otherwise it deletes on the server first and removes the local row only in onComplete.
	 */
	public void deleteToServer() {
		if (homeMemeber.isUsing()) {
			Toast.makeText(InputInfoActivity.this, "当前用户不能删除",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (homeMemberDao.getAllHomeMember().size() == 1) {
			Toast.makeText(InputInfoActivity.this, "当前用户不能删除",
					Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog.show(InputInfoActivity.this, getString(R.string.delete),
				false);
		apiRquest.deleteMember(homeMemeber.getMemberId(), new RequestListener() {

			@Override
			public void onException(HttpException e) {
				loadingDialog.dismiss();
				showToast("删除失败，请确认网络连接");
			}

			@Override
			public void onError(String e) {
				loadingDialog.dismiss();
				showToast("删除失败，请确认网络连接");
			}

			@Override
			public void onComplete(String response) {
				// The local row goes only after the server confirms. The toast and the dialog
				// dismiss are posted to the UI thread because this callback may run elsewhere.
				homeMemberDao.delete(homeMemeber);
				InputInfoActivity.this.finish();
				IMAGE_FILE_NAME_FINAL = "";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						Toast.makeText(InputInfoActivity.this,
								R.string.member_delete_success, 1000).show();
					}
				});
			}
		});
	}

	/**
	 * Copies the form onto the member and sends it as new. A null image key becomes an empty
	 * string first, which is what an add without a photo sends.
	 */
	private void addToServer() {
		getHomeMemeberMessage();
		if (homeMemeber.getImageUrl() == null) {
			homeMemeber.setImageUrl("");
		}
		Log.d("look membr", homeMemeber.getImageUrl() + ".");
		apiRquest.addMemeber(homeMemeber, new RequestListener() {

			@Override
			public void onException(HttpException e) {
				loadingDialog.dismiss();
				showToast("上传失败，请确认网络连接");
			}

			@Override
			public void onError(String e) {
				loadingDialog.dismiss();
				showToast("上传失败，请确认网络连接");
			}

			@Override
			public void onComplete(final String response) {
				Log.e("addMember", response + "add");
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The server's new id is read from result.memberId. If that key is missing,
					// the JSONException branch shows a retry toast and nothing is stored locally.
					homeMemeber.setMemberId(jsonObject.getJSONObject("result")
							.getInt("memberId"));
					homeMemeber.setStatus(0);
					homeMemberDao.add(homeMemeber);
					// Marks MyConstant.Uid as the current user after a successful add.
					UserManager.getInstance(InputInfoActivity.this)
							.putCurrentUid(MyConstant.Uid);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							Toast.makeText(InputInfoActivity.this,
									R.string.member_add_success, 1000).show();
							// When this add made the first local member, MainActivity opens with
							// isFromInfo set. Otherwise the screen just closes back to where it
							// came from.
							if (homeMemberDao.getAllHomeMember().size() == 1) {
								Intent intent = new Intent(
										InputInfoActivity.this,
										MainActivity.class);
								intent.putExtra("isFromInfo", true);
								startActivity(intent);
							}
							finish();
							IMAGE_FILE_NAME_FINAL = "";

						}
					});

				} catch (JSONException e1) {
					e1.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							showToast("上传失败，请重试!");
						}
					});
				}

			}
		});

	}

	/**
	 * Same flow as addToServer, but through updateMember and a local update. It also rereads
	 * memberId from the reply, so a reply without result.memberId fails the update path the same
	 * way.
	 */
	private void updateToServer() {
		getHomeMemeberMessage();
		apiRquest.updateMember(homeMemeber, new RequestListener() {

			@Override
			public void onException(HttpException e) {
				loadingDialog.dismiss();
				showToast("上传失败，请确认网络连接");
			}

			@Override
			public void onError(String e) {
				loadingDialog.dismiss();
				showToast("上传失败，请确认网络连接");
			}

			@Override
			public void onComplete(String response) {
				Log.e("update", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					homeMemeber.setMemberId(jsonObject.getJSONObject("result")
							.getInt("memberId"));
					homeMemeber.setStatus(0);
					homeMemberDao.update(homeMemeber);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							Toast.makeText(InputInfoActivity.this,
									R.string.member_edit_success, 1000).show();
							finish();

						}
					});

				} catch (JSONException e1) {
					e1.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							showToast("上传失败，请重试!");
						}
					});
				}

			}
		});

	}

	/**
	 * 启动手机相册
	 */
	private void choseHeadImageFromGallery() {
		// Below API level 19 it uses GET_CONTENT, which gives a URI that cropRawPhoto can take
		// directly. From 19 on it uses ACTION_OPEN_DOCUMENT, whose URI is turned into a file path
		// by PhotoUtils before cropping.
		if (Build.VERSION.SDK_INT < 19) {
			Intent openAlbumIntent = new Intent();
			openAlbumIntent.setType("image/*");
			openAlbumIntent.setAction("android.intent.action.GET_CONTENT");
			startActivityForResult(openAlbumIntent, CODE_GALLERY_REQUEST);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(intent, KITKAT_ABOVE);
		}

	}

	/**
	 * 意图调用本地摄像头
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted external storage no output file is given, and the camera result branch
		// then shows a toast instead of cropping.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}

		startActivityForResult(intent, CODE_CAMERA_REQUEST);
	}

	/**
	 * 抠图模式
	 */
	public void cropRawPhoto(Uri uri) {

		// Asks the system crop activity for a 1:1 crop scaled to output_X by output_Y. With
		// return-data the bitmap comes back in the result extras under "data", which is where
		// setImageToHeadView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/* 判断sdcard是否被挂载 */
	public static boolean hasSdcard() {
		// True only for the MEDIA_MOUNTED state, so storage that is mounted read-only counts as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 图片上传到头像框，并保存本地
	 * 
	 * @param intent
	 */
	private void setImageToHeadView(Intent intent) {
		// Builds a new file name for each crop from a yyyyMMdd_hhmmss timestamp (12-hour hours)
		// followed by a random 0 to 99. It is set before the extras are checked, so a later save
		// uploads this path even when no bitmap came back.
		IMAGE_FILE = "" + DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA)) + new Random().nextInt(100);
		IMAGE_FILE_NAME_FINAL = IMAGE_DIR + IMAGE_FILE + IMAGE_SUFFIX;
		Log.d("fileName", IMAGE_FILE_NAME_FINAL);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// The round cropped photo fills the head view and a box-blurred copy becomes the
			// header background. The bitmap is then written at full JPEG quality to the new path
			// for upload.
			headImage.setBackgroundDrawable(Utils.toOvalBitmap(photo));
			rlt_head_bg
					.setBackgroundDrawable(Utils.BoxBlurFilter(photo));
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(IMAGE_FILE_NAME_FINAL);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * When there is a crop, it uploads the file, stores the returned urlKey as the member's image
	 * key and then adds or updates. If the reply cannot be parsed, it goes on with the previous
	 * key. Without a crop it skips the upload. The loading dialog shown here is dismissed by
	 * whichever callback ends the chain.
	 */
	private void saveImageToServer(String picName) {
		loadingDialog.show(this, getString(R.string.save), false);
		File file = new File(picName);
		if (isHeadEmpty) {
			if (isCompile) {
				updateToServer();
			} else {
				addToServer();
			}

		} else {

			apiRquest.uploadPic(file, new RequestListener() {

				@Override
				public void onException(HttpException e) {
					loadingDialog.dismiss();
					showToast("上传失败，请确认网络连接");
				}

				@Override
				public void onError(String e) {
					loadingDialog.dismiss();
					showToast("上传失败，请确认网络连接");
				}

				@Override
				public void onComplete(String response) {

					try {
						JSONObject jsonObject = new JSONObject(response);
						homeMemeber.setImageUrl(jsonObject.getString("urlKey"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (isCompile) {
						updateToServer();
					} else {
						addToServer();

					}

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result only shows a toast. In that case the superclass handler is not
		// called.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
		} else {
			switch (requestCode) {
			case KITKAT_ABOVE:
				// crop_image
				Uri uri = data.getData();
				// The picked document URI is turned into a file path, and cropping then starts
				// through PhotoUtils with a file URI built from that path.
				Log.d("tag", "uri=" + uri);
				String thePath = PhotoUtils.getInstance().getPath(this, uri);
				PhotoUtils.getInstance().cropPicture(this, Uri.fromFile(new File(thePath)));
				break;
			case CODE_GALLERY_REQUEST:
				cropRawPhoto(data.getData());
				break;

			// The camera wrote its shot to IMAGE_FILE_NAME, so that same file is cropped here.
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);

					cropRawPhoto(Uri.fromFile(tempFile));

				} else {
					Toast.makeText(getApplication(), "没有SDCard!",
							Toast.LENGTH_LONG).show();
				}

				break;

			// Only the crop result updates the head image and sets the file that a later save will
			// upload.
			case CODE_RESULT_REQUEST:
				if (data != null) {
					setImageToHeadView(data);
				}

				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Save for edit mode via btn_save. Unlike the add-mode confirm button, it does not check the
	 * network first.
	 */
	private void save() {
		if (!isHaveEmpty()) {
			saveImageToServer(IMAGE_FILE_NAME_FINAL);
		}
	}

	/**
	 * Copies the form into homeMemeber just before it is sent. Sex is 0 for rb_sex_0 and 1
	 * otherwise, and the unit is "cm" for rb_unit_0 and "inch" otherwise. Height is stored as the
	 * field's text in whichever unit is checked.
	 */
	private void getHomeMemeberMessage() {
		Log.d("look homeMemeber", homeMemeber.getImageUrl() + ".");
		homeMemeber.setBirthdayTime(et_birth.getText().toString());
		homeMemeber.setHeight(et_high.getText().toString());
		homeMemeber.setName(et_nick.getText().toString());
		homeMemeber.setSex(rg_sex.getCheckedRadioButtonId() == R.id.rb_sex_0 ? 0
				: 1);
		homeMemeber.setHeightUnit(rg_unit.getCheckedRadioButtonId() == R.id.rb_unit_0 ? "cm"
				: "inch");
		homeMemeber.setStatus(0);

	}

	public void initDatePop() {
		View vPopDate = LayoutInflater.from(this).inflate(
				R.layout.date_pop_layout, null);
		// One popup serves height in cm, height in inches and birth
		// date; the show methods toggle which wheels are visible.
		pop_date = new PopupWindow(vPopDate, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				false);
		// The six wheels map to height in cm, year, month, day, whole inches and tenths of an
		// inch.
		pop_wheel_high = (WheelView) vPopDate.findViewById(R.id.pop_wheel1);
		pop_wheel_year = (WheelView) vPopDate.findViewById(R.id.pop_wheel2);
		pop_wheel_month = (WheelView) vPopDate.findViewById(R.id.pop_wheel3);
		pop_wheel_day = (WheelView) vPopDate.findViewById(R.id.pop_wheel4);
		pop_wheel_inch_int = (WheelView) vPopDate.findViewById(R.id.pop_wheel5);
		pop_wheel_inch_float = (WheelView) vPopDate.findViewById(R.id.pop_wheel6);

		pop_wheel_high.setViewAdapter(highAdapter);
		pop_wheel_year.setViewAdapter(yearAdapter);
		pop_wheel_month.setViewAdapter(monthAdapter);
		pop_wheel_day.setViewAdapter(dayAdapter);
		pop_wheel_inch_int.setViewAdapter(inchIntAdapter);
		pop_wheel_inch_float.setViewAdapter(inchfloatAdapter);

		pop_wheel_high.setVisibleItems(5);
		pop_wheel_year.setVisibleItems(5);
		pop_wheel_month.setVisibleItems(5);
		pop_wheel_inch_int.setVisibleItems(5);
		pop_wheel_inch_float.setVisibleItems(5);

		// All wheels wrap around, so scrolling past the last value comes back to the first.
		pop_wheel_year.setCyclic(true);
		pop_wheel_month.setCyclic(true);
		pop_wheel_high.setCyclic(true);
		pop_wheel_day.setCyclic(true);
		pop_wheel_inch_int.setCyclic(true);
		pop_wheel_inch_float.setCyclic(true);
		// Index 34 on the 140-based cm wheel is 174, the same as the default str_height.
		pop_wheel_high.setCurrentItem(34);
		pop_wheel_month.setVisibleItems(5); // Number of items

		pop_date.setAnimationStyle(R.style.popupWindowAnimation);
		pop_date.setBackgroundDrawable(new BitmapDrawable());
		// Outside touches and focus let a tap outside the popup close it. The background drawable
		// is set alongside these flags.
		pop_date.setOutsideTouchable(true);
		pop_date.setFocusable(true);
		pop_date.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Scrolls the form back to the top whenever the popup closes. It pairs with
				// scrollToBottom, which runs when the birth or inch popup opens.
				sv_center.smoothScrollTo(0, 0);
			}
		});
		pop_wheel_high.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// The item text is the plain number, for example index 34 gives "174", which is
				// parsed into height.
				str_height = highAdapter.getItemText(newValue).toString();
				height = Integer.parseInt(str_height);
				et_high.setText(highAdapter.getItemText(newValue));
			}
		});
		pop_wheel_inch_int.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the height from both inch wheels. For example, whole index 13 (68) with
				// tenth index 5 gives "68.5".
				str_height = inchIntAdapter.getItemText(newValue) + "."
						+ inchfloatAdapter.getItemText(pop_wheel_inch_float.getCurrentItem());
				et_high.setText(str_height);
			}
		});
		pop_wheel_inch_float.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				str_height = inchIntAdapter.getItemText(pop_wheel_inch_int.getCurrentItem())
						+ "." + inchfloatAdapter.getItemText(newValue);
				et_high.setText(str_height);
			}
		});
		pop_wheel_year.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The stored position reopens the year wheel at the same place next time. The day
				// wheel is then rebuilt for the selected year and month, for example 1980 and
				// "02月" parse to 2, giving daysOnMonthLeap[1], which is 29 days.
				yearPosition = newValue;
				if (isLeapYear(Integer.parseInt((String) yearAdapter.getItemText(
						pop_wheel_year.getCurrentItem()).subSequence(0, 4)))) {
					dayAdapter = new NumericWheelAdapter(
							InputInfoActivity.this,
							1,
							daysOnMonthLeap[Integer
									.parseInt((String) monthAdapter.getItemText(
											pop_wheel_month.getCurrentItem())
											.subSequence(0, 2)) - 1], "%02d日");
				} else {
					dayAdapter = new NumericWheelAdapter(
							InputInfoActivity.this,
							1,
							daysOnMonthCommon[Integer
									.parseInt((String) monthAdapter.getItemText(
											pop_wheel_month.getCurrentItem())
											.subSequence(0, 2)) - 1], "%02d日");
				}
				pop_wheel_day.setViewAdapter(dayAdapter);
				// Resetting the day to the first item keeps it inside the new range when the month
				// gets shorter. The date text becomes year/month/day, for example 1980/02/01.
				pop_wheel_day.setCurrentItem(0, true);
				et_birth.setText(yearAdapter
						.getItemText(pop_wheel_year.getCurrentItem()).subSequence(0,
								4)
						+ "/"
						+ monthAdapter.getItemText(pop_wheel_month.getCurrentItem())
								.subSequence(0, 2)
						+ "/"
						+ dayAdapter.getItemText(pop_wheel_day.getCurrentItem())
								.subSequence(0, 2));
			}
		});
		pop_wheel_month.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same rebuild as the year listener, since a month change can change the number of
				// days as well.
				monthPosition = newValue;
				if (isLeapYear(Integer.parseInt((String) yearAdapter.getItemText(
						pop_wheel_year.getCurrentItem()).subSequence(0, 4)))) {
					dayAdapter = new NumericWheelAdapter(
							InputInfoActivity.this,
							1,
							daysOnMonthLeap[Integer
									.parseInt((String) monthAdapter.getItemText(
											pop_wheel_month.getCurrentItem())
											.subSequence(0, 2)) - 1], "%02d日");
				} else {
					dayAdapter = new NumericWheelAdapter(
							InputInfoActivity.this,
							1,
							daysOnMonthCommon[Integer
									.parseInt((String) monthAdapter.getItemText(
											pop_wheel_month.getCurrentItem())
											.subSequence(0, 2)) - 1], "%02d日");
				}
				pop_wheel_day.setViewAdapter(dayAdapter);
				pop_wheel_day.setCurrentItem(0, true);
				et_birth.setText(yearAdapter
						.getItemText(pop_wheel_year.getCurrentItem()).subSequence(0,
								4)
						+ "/"
						+ monthAdapter.getItemText(pop_wheel_month.getCurrentItem())
								.subSequence(0, 2)
						+ "/"
						+ dayAdapter.getItemText(pop_wheel_day.getCurrentItem())
								.subSequence(0, 2));
			}
		});
		pop_wheel_day.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A day change only stores the position and rewrites the date text. The day range
				// stays as the last year or month change set it.
				dayPosition = newValue;
				et_birth.setText(yearAdapter
						.getItemText(pop_wheel_year.getCurrentItem()).subSequence(0,
								4)
						+ "/"
						+ monthAdapter.getItemText(pop_wheel_month.getCurrentItem())
								.subSequence(0, 2)
						+ "/"
						+ dayAdapter.getItemText(pop_wheel_day.getCurrentItem())
								.subSequence(0, 2));
			}
		});
	}

	// 选择了身高
	public void showHeight() {
		pop_wheel_year.setVisibility(View.GONE);
		pop_wheel_month.setVisibility(View.GONE);
		pop_wheel_day.setVisibility(View.GONE);
		pop_wheel_inch_int.setVisibility(View.GONE);
		pop_wheel_inch_float.setVisibility(View.GONE);
		pop_wheel_high.setVisibility(View.VISIBLE);
		pop_date.showAtLocation(layout_top, Gravity.BOTTOM, 0, 0);
	}

	// 选择了年月日
	int yearPosition, monthPosition, dayPosition;

	/**
	 * Restores the three date wheels to the positions saved by their listeners before showing
	 * them. It then scrolls the form to the bottom so the fields stay above the popup.
	 */
	public void showBirthDate() {
		pop_wheel_high.setVisibility(View.GONE);
		pop_wheel_year.setVisibility(View.VISIBLE);
		pop_wheel_month.setVisibility(View.VISIBLE);
		pop_wheel_day.setVisibility(View.VISIBLE);
		pop_wheel_inch_int.setVisibility(View.GONE);
		pop_wheel_inch_float.setVisibility(View.GONE);
		pop_wheel_year.setCurrentItem(yearPosition);
		pop_wheel_month.setCurrentItem(monthPosition);
		pop_wheel_day.setCurrentItem(dayPosition);
		pop_date.showAtLocation(layout_top, Gravity.BOTTOM, 0, 0);

		scrollToBottom(sv_center, findViewById(R.id.center_in_sv_rtl));

	}

	// 选择了身高(inch)
	public void showHeightInch() {
		pop_wheel_high.setVisibility(View.GONE);
		pop_wheel_year.setVisibility(View.GONE);
		pop_wheel_month.setVisibility(View.GONE);
		pop_wheel_day.setVisibility(View.GONE);
		pop_wheel_inch_int.setVisibility(View.VISIBLE);
		pop_wheel_inch_float.setVisibility(View.VISIBLE);
		pop_wheel_year.setCurrentItem(yearPosition);
		pop_wheel_month.setCurrentItem(monthPosition);
		pop_wheel_day.setCurrentItem(dayPosition);
		pop_date.showAtLocation(layout_top, Gravity.BOTTOM, 0, 0);
		scrollToBottom(sv_center, findViewById(R.id.center_in_sv_rtl));
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Measures the view with no size limits and returns the height it would like to have. It does
	 * not report its current laid-out height.
	 */
	public int getHeight(View view) {
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	// 把ScrollView的滚动条一直滚到底部
	public void scrollToBottom(final ScrollView scroll, final View inner) {
		// Posted, so it runs after the current layout pass. The offset is the inner height minus
		// the visible height, clamped at 0. For example, 1500 - 1200 scrolls to 300.
		new Handler().post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				// 内层高度超过外层
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}
				scroll.smoothScrollTo(0, offset);
			}
		});
	}

	/**
	 * Gregorian rule: divisible by 4 but not by 100, or divisible by 400. For example, 1980 and
	 * 2000 are leap years and 1900 is not.
	 */
	boolean isLeapYear(int year) {
		return ((year % 4 == 0) && (year % 100 != 0))
				|| (year % 400 == 0);
	}

	private void showDialogMakeSure(String str_center) {
		// The dialog is shown before its content view is replaced. Its buttons are looked up in
		// that window afterwards.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_makesure);
		TextView tv_center = (TextView) window.findViewById(R.id.tv_center);
		final TextView tv_dialogname = (TextView) window
				.findViewById(R.id.tv_dialogname);
		tv_dialogname.setText("提示");
		Button tv_save = (Button) window.findViewById(R.id.btn_save);
		tv_save.setText("确定");
		tv_center.setText(str_center);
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
						// deleteToServer checks for in-use and last members itself, so confirming
						// can still end with only a toast.
						deleteToServer();
						dlg.dismiss();
					}
				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same rule as the top-left back button: if no members are stored, LoginActivity opens
		// after this screen closes.
		if (homeMemberDao.getAllHomeMember().size() == 0) {
			intent.setClass(InputInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
}
