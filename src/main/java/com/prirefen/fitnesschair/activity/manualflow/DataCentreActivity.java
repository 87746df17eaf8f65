/*
 * Shows the user's usage records: on creation it requests the whole usage history and sorts each
 * record into the static year, month and day map. It also sums the total and today's usage, and
 * only then attaches a three-page pager whose fragments receive those sums. The arrows, the page
 * dots and swipes all move one page index, and the selected page decides whether the header shows
 * the hour and minute block or a single title. The share button saves the review area to an image
 * file once and opens a bottom popup whose buttons pass that file path to ShareUtil. Authorization
 * callbacks for two platforms then repeat the share.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.bean.DataCenter;
import com.prirefen.fitnesschair.utils.DateUtil;
import com.prirefen.fitnesschair.utils.ShareUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCentreActivity extends BaseActivity implements
		PlatformActionListener {
	/**
	 * Keyed by the year string, then a two-digit month, then a two-digit day, with each leaf
	 * holding that day's records in response order. It is static, so other classes can read it,
	 * and initUI clears it before each request fills it.
	 */
	public static HashMap<String, HashMap<String, HashMap<String, ArrayList<DataCenter>>>> allDataMap = new HashMap<String, HashMap<String, HashMap<String, ArrayList<DataCenter>>>>();// year <month<day<datacenter>>
	LinearLayout llt_useTime;
	RelativeLayout rlt_review;
	TextView tv_hour;
	TextView tv_hour_unit;
	TextView tv_minute;
	TextView tv_minute_unit;
	TextView tv_useele_loveProgram;

	String imagePath = "";
	ImageButton btn_front;
	ImageButton btn_next;
	RadioGroup rg_page;
	/**
	 * Page index from 0 to 2, kept in step with the pager; the arrow handlers wrap it around at
	 * both ends.
	 */
	int pageCount;// 当前页索引
	ViewPager viewPager;
	PopupWindow pop_share;
	Button btn_weibo;
	Button btn_weixin;
	Button btn_weixinfriend;
	Button btn_qq;
	Button btn_cancal;

	DataUseCountFragment countFragment;
	DataUseTimeFragment timeFragment;
	FragmentTransaction mFragementTransaction;
	PowerConsumptionFragment consumptionFragment;

	/**
	 * Opens a transaction and keeps it in mFragementTransaction; the initpage methods below build
	 * their own transactions instead.
	 */
	@Override
	protected void initData() {
		super.initData();
		mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_front.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// a swipe moves the page index and the dots as the arrows do
				pageCount = position;
				((RadioButton) rg_page.getChildAt(position)).setChecked(true);
				// Page 0 shows the hour and minute block, while pages 1 and 2 hide it and show a
				// single title text instead.
				switch (position) {
				case 0:
					llt_useTime.setVisibility(View.VISIBLE);
					tv_useele_loveProgram.setVisibility(View.GONE);
					break;
				case 1:
					llt_useTime.setVisibility(View.GONE);
					tv_useele_loveProgram.setVisibility(View.VISIBLE);
					tv_useele_loveProgram.setText("耗电量");
					break;
				case 2:
					llt_useTime.setVisibility(View.GONE);
					tv_useele_loveProgram.setVisibility(View.VISIBLE);
					tv_useele_loveProgram.setText("爱用程序");
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.record_layout);
		btn_front = (ImageButton) findViewById(R.id.front_btn);
		btn_next = (ImageButton) findViewById(R.id.next_btn);
		rg_page = (RadioGroup) findViewById(R.id.page_rg);
		llt_useTime = (LinearLayout) findViewById(R.id.llt_usetime);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_hour_unit = (TextView) findViewById(R.id.tv_hour_unit);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		rlt_review = (RelativeLayout)findViewById(R.id.review_rlt);
		tv_minute_unit = (TextView) findViewById(R.id.tv_minute_unit);
		tv_useele_loveProgram = (TextView) findViewById(R.id.tv_useele_loveProgram);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		countFragment = new DataUseCountFragment();
		timeFragment = new DataUseTimeFragment();

		initSharePopup();
		// The capture runs before the popup appears, so imagePath is ready by the time a share
		// button is tapped.
		setRightButton(R.drawable.icon_share, 0, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getCurrentImagePath();
				pop_share.showAtLocation(layout_top, Gravity.BOTTOM, 0, 0);
			}
		});

		consumptionFragment = new PowerConsumptionFragment();

		setTopText(R.string.data_center);
		// Emptied before the request because the completion handler only adds to it and never
		// removes entries.
		allDataMap.clear();
		ApiRquest apiRquest = new ApiRquest(DataCentreActivity.this);
		// The guard keeps a second show call from stacking a dialog on one that is already
		// visible.
		if (!loadingDialog.isShow) {
			loadingDialog.show(DataCentreActivity.this, "正在加载。。", false);
		}
		// 超时后关闭加载框并提示
		new Handler().postDelayed(new Runnable() {

			// If the response has already dismissed the dialog, this timer does nothing. It does
			// not cancel the request, so a late response still fills the page.
			@Override
			public void run() {
				if (loadingDialog.isShow) {
					loadingDialog.dismiss();
					Toast.makeText(DataCentreActivity.this, "读取数据失败，请检测网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, 10000);

		// Fetches the whole history in one call. Exceptions and error strings are ignored here,
		// which leaves the 10-second timer to report the failure.
		apiRquest.getUseDuration(ApiRquest.DurationType.LongLongAgo,
				new RequestListener() {

					@Override
					public void onException(HttpException arg0) {
					}

					@Override
					public void onError(String arg0) {
					}

					@Override
					public void onComplete(String result) {
						Log.e("DataCentre", "请求回来的数据是 : " + result);
						if (loadingDialog.isShow) {
							loadingDialog.dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							int response = jsonObject.getInt("responseCode");
							// Any responseCode other than 200 leaves the map empty and the pager
							// without an adapter.
							if (response == 200) {
								String resultString = jsonObject
										.getString("result");
								// Reading result as an array makes a non-array value throw
								// JSONException here, before Gson runs, and the catch below then
								// skips all page setup.
								jsonObject.getJSONArray("result");
								Gson mGson = new Gson();
								ArrayList<DataCenter> dataArrayList = mGson
										.fromJson(
												resultString,
												new TypeToken<ArrayList<DataCenter>>() {
												}.getType());
								String today = DateUtil.getTodayDate();
								for (DataCenter data : dataArrayList) {
									// useDate is split on '-' into year, month and day. Month and
									// day are re-formatted to two digits, so parts "3" and "7"
									// become keys "03" and "07" however the server padded them.
									String[] datesplitArray = data
											.getUseDate().split("-");
									HashMap<String, HashMap<String, ArrayList<DataCenter>>> yearDataMap = allDataMap
											.get(datesplitArray[0]);
									if (yearDataMap == null) {
										yearDataMap = new HashMap<String, HashMap<String, ArrayList<DataCenter>>>();
										allDataMap.put(datesplitArray[0],
												yearDataMap);
									}
									String monthKey = String.format("%02d",
											Integer.valueOf(datesplitArray[1]));
									HashMap<String, ArrayList<DataCenter>> monthDataMap = yearDataMap
											.get(monthKey);
									if (monthDataMap == null) {
										monthDataMap = new HashMap<String, ArrayList<DataCenter>>();
										yearDataMap.put(monthKey,
												monthDataMap);
									}
									String dayKey = String.format("%02d",
											Integer.valueOf(datesplitArray[2]));
									ArrayList<DataCenter> dayDataList = monthDataMap
											.get(dayKey);
									if (dayDataList == null) {
										dayDataList = new ArrayList<DataCenter>();
										monthDataMap.put(dayKey,
												dayDataList);
									}
									dayDataList.add(data);
									// The total adds every record. Today's figure only counts
									// records whose date string equals DateUtil's today string
									// exactly, so a differently padded date would not match.
									totalUseTime += data.getUseTime();
									if (data.getUseDate().equals(today)) {
										todayUseTime += data.getUseTime();
									}
								}
								// The listener may run off the main thread, so the view updates
								// and the adapter creation are posted to the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// For example, a total of 135 shows 2 and 15. A total
										// under 60 hides the hour number and its unit.
										String hour = String.format("%d",
												totalUseTime / 60);
										String minute = String.format("%d",
												totalUseTime % 60);
										tv_hour.setText(hour);
										tv_minute.setText(minute);
										if (totalUseTime < 60) {
											tv_hour.setVisibility(View.GONE);
											tv_hour_unit.setVisibility(View.GONE);
										}
										// The adapter is set only after the sums exist, because
										// getItem copies them into the fragments when each page is
										// built.
										viewPager
												.setAdapter(new BaoPagerAdapter(
														getSupportFragmentManager()));
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Filled by the request callback and read by the UI runnable and the adapter. Both start at 0
	 * and are only ever added to.
	 */
	private int totalUseTime;
	private int todayUseTime;

	@Override
	public void onClick(View v) {
		// One handler serves both the arrows and the share popup's buttons, which are told apart
		// by object identity.
		super.onClick(v);
		if (v == btn_front) {
			// Stepping back from 0 wraps to 2, and stepping forward from 2 wraps to 0, matching
			// the three pages.
			pageCount--;
			if (pageCount < 0) {
				pageCount = 2;
			}
			initPage();
		}
		if (v == btn_next) {
			pageCount++;
			if (pageCount > 2) {
				pageCount = 0;
			}
			initPage();
		}
		// Each share passes the cached imagePath. The WeChat call takes its two arguments in the
		// reverse order.
		if (v == btn_weibo) {
			ShareUtil.getInstance(this).shareToSina(imagePath, this);
		}

		if (v == btn_qq) {
			ShareUtil.getInstance(this).shareToQQzone(imagePath, this);
		}

		if (v == btn_weixinfriend) {
			ShareUtil.getInstance(this).shareToWeChatFriends(imagePath, this);
		}

		if (v == btn_weixin) {
			ShareUtil.getInstance(this).shareToWeChat(this, imagePath);
		}

	}

	/**
	 * Moving the pager to pageCount fires onPageSelected, which sets the header; the switch here
	 * takes no action for any page.
	 */
	public void initPage() {
		((RadioButton) rg_page.getChildAt(pageCount)).setChecked(true);
		viewPager.setCurrentItem(pageCount);
		switch (pageCount) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;
		}
	}

	/**
	 * Switches pages by placing timeFragment in the rlt_context container through a new
	 * transaction rather than through the pager, with the same header state as page 0.
	 */
	public void initpage1() {
		llt_useTime.setVisibility(View.VISIBLE);
		tv_useele_loveProgram.setVisibility(View.GONE);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.rlt_context, timeFragment);
		mFragementTransaction.commit();
	}

	/**
	 * Same pattern as initpage1, placing consumptionFragment and setting the header the way pager
	 * page 1 does.
	 */
	public void initpage2() {
		llt_useTime.setVisibility(View.GONE);
		tv_useele_loveProgram.setVisibility(View.VISIBLE);
		tv_useele_loveProgram.setText("耗电量");
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.rlt_context, consumptionFragment);
		mFragementTransaction.commit();

	}

	/**
	 * Same pattern, placing countFragment and setting the header the way pager page 2 does.
	 */
	public void initpage3() {
		llt_useTime.setVisibility(View.GONE);
		tv_useele_loveProgram.setVisibility(View.VISIBLE);
		tv_useele_loveProgram.setText("爱用程序");
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragementTransaction.replace(R.id.rlt_context, countFragment);
		mFragementTransaction.commit();
	}

	/**
	 * 分享弹出窗口
	 */
	public void initSharePopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.share_select_layout, null);
		btn_weibo = (Button) view.findViewById(R.id.weibo_btn);
		btn_weixin = (Button) view.findViewById(R.id.weixin_btn);
		btn_weixinfriend = (Button) view.findViewById(R.id.weixin_firend_btn);
		btn_cancal = (Button) view.findViewById(R.id.cancel_btn);
		btn_qq = (Button) view.findViewById(R.id.qq_btn);

		// The window starts without focus. Focus, outside touch and a background drawable are set
		// below so that a tap outside the popup, or Back, closes it.
		pop_share = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop_share.setAnimationStyle(R.style.popupWindowAnimation);
		btn_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_share.isShowing()) {
					pop_share.dismiss();
				}
			}
		});
		pop_share.setBackgroundDrawable(new BitmapDrawable());
		pop_share.setOutsideTouchable(true);
		pop_share.setFocusable(true);

		// These four buttons route to this activity's onClick, which calls ShareUtil with the
		// cached image path.
		btn_weibo.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		btn_weixinfriend.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
	}

	/**
	 * Draws rlt_review into an ARGB_8888 bitmap of its current size and writes it under
	 * FILE_SCREENSHOT_DIR, named by the current time in milliseconds. After one success imagePath
	 * is non-empty, so later calls reuse the same file.
	 */
	public void getCurrentImagePath() {

		if (imagePath.equals("")) {
			try {
				Bitmap bitmap = Bitmap.createBitmap(rlt_review.getWidth(), rlt_review.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitmap);
				rlt_review.draw(canvas);
				try {
					File file = new File(MyConstant.FILE_SCREENSHOT_DIR,
							System.currentTimeMillis() + ".jpg");
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					// Written at quality 100, and the bitmap is recycled straight after, since
					// only the file is needed from then on.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					bitmap.recycle();
					imagePath = file.getPath();
				} catch (FileNotFoundException e) {
					// A file that cannot be opened becomes InvalidParameterException, which the
					// outer catch logs like any other failure. imagePath stays empty, so the next
					// call tries again.
					throw new InvalidParameterException();
				}
			} catch (Exception e) {
				Log.i("截屏", "内存不足！");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	/**
	 * Called by the share SDK after a platform action succeeds, possibly off the UI thread. For
	 * the two platforms matched by name suffix, it shows a toast and shares the cached image
	 * again.
	 */
	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		if (platform.getName().endsWith(SinaWeibo.NAME)) { // 判断成功的平台是不是新浪微博
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(DataCentreActivity.this, "授权成功", 1000).show();
					ShareUtil.getInstance(DataCentreActivity.this)
							.shareToSina(DataCentreActivity.this.imagePath,
									DataCentreActivity.this);
				}
			});

		}

		if (platform.getName().endsWith(QZone.NAME)) { // 判断成功的平台是不是QQ空间
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(DataCentreActivity.this, "授权成功", 1000).show();
					ShareUtil.getInstance(DataCentreActivity.this)
							.shareToQQzone(DataCentreActivity.this.imagePath,
									DataCentreActivity.this);
				}
			});
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	/**
	 * Supplies three fixed pages backed by the fragment instances created in initUI, so each page
	 * keeps one instance for the activity's lifetime.
	 */
	public class BaoPagerAdapter extends FragmentPagerAdapter {

		public BaoPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// The totals are copied into the fragment at the moment the pager asks for the page,
			// so they must be final before the adapter is set.
			if (position == 0) {
				timeFragment.todayUseTime = todayUseTime;
				fragment = timeFragment;
			} else if (position == 1) {
				consumptionFragment.todayUseTime = todayUseTime;
			    consumptionFragment.totalUseTime = totalUseTime;
				fragment = consumptionFragment;
			} else if (position == 2) {
				fragment = countFragment;
			}

			return fragment;
		}

	}

}
