/*
 * Shows today's usage time, a pie chart of today's programs and a swipeable line chart of usage
 * per day of a week, per day of a month or per month of a year. All figures come from the static
 * DataCentreActivity.allDataMap, nested by year, month and day strings down to lists of DataCenter
 * records. Each chart builder sums getUseTime per bucket and divides by 60 before passing the
 * values and labels to initChartLine2. The radio group picks the period. A horizontal swipe on the
 * ViewFlipper moves that period's date back or forward, redraws into the page at
 * nowViewFlipperChilds, then animates to it. todayUseTime must be set before onCreateView runs,
 * because it picks between the "not used yet" text and the time display and pie.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.bean.DataCenter;
import com.prirefen.fitnesschair.utils.DateUtil;
import com.prirefen.fitnesschair.view.CircleView;
import com.prirefen.fitnesschair.view.EachPie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DataUseTimeFragment extends Fragment {
	private LinearLayout llt_today_use_time;
	private LinearLayout llt_percent_count;
	RelativeLayout rlt_pie;

	RelativeLayout rlt_pie_time;
	private CircleView circleView;

	private TextView tv_no_yet_use, tv_usetime_by_time;
	TextView tv_hour, tv_minute;

	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private XYSeries mCurrentSeries;
	LinearLayout llt_line_week;
	LinearLayout llt_line_month;
	LinearLayout llt_line_year;
	LinearLayout[] lys;
	private RadioGroup rg_chartLine;

	List<EachPie> eachPiesList = new ArrayList<EachPie>();

	/**
	 * Index into lys of the flipper page the next chart is drawn into. Swipes move it with
	 * wraparound: back from 0 goes to 2, forward from 2 goes to 0.
	 */
	public int nowViewFlipperChilds = 0;// 0 to 2
	boolean isFromScroll = false; // 右滑上一周 to true

	double[] ySday = new double[] { 1, 2, 3, 4, 5, 6, 10 };
	String[] xSday = new String[] { "5.1", "5.2", "5.3", "5.4", "5.5", "5.6",
			"5.7" };
	/**
	 * Each period keeps its own anchor date, so switching tabs returns to the week, month or year
	 * last shown for that tab.
	 */
	private Date weekChartDate = new Date();
	private Date monthChartDate = new Date();
	private Date yearChartDate = new Date();
	/**
	 * Minutes. For example, 135 is shown as hour "02" and minute "15" in onCreateView.
	 */
	public int todayUseTime;
	private LayoutInflater mInflater;
	private ViewFlipper viewFlipper_line;
	Animation inAnimationPretIn;
	Animation inAnimationPreOut;

	Animation inAnimationNextIn;
	Animation inAnimationNextOut;
	RadioButton week_rb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("bao", "onCreateView()");
		View view = inflater.inflate(R.layout.use_time_layout, container, false);
		mInflater = inflater;
		initData();
		rlt_pie = (RelativeLayout) view.findViewById(R.id.pie_rlt);
		rlt_pie_time = (RelativeLayout) view.findViewById(R.id.pie_time_rlt);
		this.tv_no_yet_use = (TextView) view.findViewById(R.id.tv_no_yet_use);
		tv_usetime_by_time = (TextView) view
				.findViewById(R.id.tv_usetime_by_time);
		tv_hour = (TextView) view.findViewById(R.id.use_hour_tv);
		tv_minute = (TextView) view.findViewById(R.id.use_min_tv);
		llt_today_use_time = (LinearLayout) view
				.findViewById(R.id.llt_today_use_time);
		llt_percent_count = (LinearLayout) view
				.findViewById(R.id.llt_percent_count);

		llt_line_week = (LinearLayout) view.findViewById(R.id.line_llt_week);
		llt_line_month = (LinearLayout) view.findViewById(R.id.line_llt_month);
		llt_line_year = (LinearLayout) view.findViewById(R.id.line_llt_year);
		lys = new LinearLayout[3];
		lys[0] = llt_line_week;
		lys[1] = llt_line_month;
		lys[2] = llt_line_year;

		rg_chartLine = (RadioGroup) view.findViewById(R.id.bottom_rg);
		viewFlipper_line = (ViewFlipper) view
				.findViewById(R.id.line_viewFlipper);
		// Records X on ACTION_DOWN and decides on ACTION_UP. A move of more than 50 px right goes
		// back one period; more than 50 px left goes forward.
		viewFlipper_line.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the enclosing container from taking over the horizontal gesture before
				// ACTION_UP arrives.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchFirstX = event.getX();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchEndX = event.getX();

					if (touchEndX - touchFirstX > 50) { // 从左至右,上一幅图片
						isFromScroll = true;
						// Backward step, wrapping 0 to 2 so the chart lands in the page
						// showPrevious is about to display.
						if (nowViewFlipperChilds == 0) {
							nowViewFlipperChilds = 2;
						} else {
							nowViewFlipperChilds--;
						}
						switch (rg_chartLine.getCheckedRadioButtonId()) {
						case R.id.week_rb:
							weekChartDate = DateUtil
									.getPreviousSevenDayBySpecificDay(weekChartDate);
							initWeekUseChart(weekChartDate);
							break;
						case R.id.month_rb:
							monthChartDate = DateUtil
									.getPreviousMonthBySpecificDay(monthChartDate);
							initMonthUseChart(monthChartDate);
							break;
						case R.id.year_rb:
							yearChartDate = DateUtil
									.getPreviousYearBySpecificDay(yearChartDate);
							initYearUseChart(yearChartDate);
							break;

						}

						// Backward swipes use the framework slide_in_left and slide_out_right
						// pair, so the new page enters from the left.
						viewFlipper_line.setInAnimation(inAnimationNextIn);
						viewFlipper_line.setOutAnimation(inAnimationNextOut);
						viewFlipper_line.showPrevious();

						Log.d("huahuahuahuahua", touchEndX + ":scroll to right:"
								+ touchFirstX);

					} else if (touchEndX - touchFirstX < -50) { // 从右至左,下一幅图片
						// The next date is computed first and checked against now. Moving into the
						// future is refused before the page index or any stored date changes.
						Date judgeDate = null;
						switch (rg_chartLine.getCheckedRadioButtonId()) {
						case R.id.week_rb:
							judgeDate = DateUtil
									.getNextSevenDayBySpecificDay(weekChartDate);
							break;
						case R.id.month_rb:
							judgeDate = DateUtil
									.getNextMonthBySpecificDay(monthChartDate);
							break;
						case R.id.year_rb:
							judgeDate = DateUtil
									.getNextYearBySpecificDay(yearChartDate);
							break;

						}
						// Returning false here leaves the chart, the index and the dates as they
						// were.
						if (judgeDate.getTime() > (new Date()).getTime()) {
							return false;
						}

						isFromScroll = true;
						if (nowViewFlipperChilds == 2) {
							nowViewFlipperChilds = 0;
						} else {
							nowViewFlipperChilds++;
						}

						// Only after the future check passes is the stored date advanced and the
						// chart redrawn into the new page.
						switch (rg_chartLine.getCheckedRadioButtonId()) {
						case R.id.week_rb:
							weekChartDate = DateUtil
									.getNextSevenDayBySpecificDay(weekChartDate);
							initWeekUseChart(weekChartDate);
							break;
						case R.id.month_rb:
							monthChartDate = DateUtil
									.getNextMonthBySpecificDay(monthChartDate);
							initMonthUseChart(monthChartDate);
							break;
						case R.id.year_rb:
							yearChartDate = DateUtil
									.getNextYearBySpecificDay(yearChartDate);
							initYearUseChart(yearChartDate);
							break;

						}
						viewFlipper_line.setInAnimation(inAnimationPretIn);
						viewFlipper_line.setOutAnimation(inAnimationPreOut);
						viewFlipper_line.showNext();
						Log.d("bao", touchEndX + ":scroll to left:"
								+ touchFirstX);

					}

				}

				// Consuming ACTION_DOWN is what makes the same listener receive the later
				// ACTION_UP.
				return true;
			}
		});
		// Resets the counters that timeHandler uses to animate the displayed time up to allSec
		// seconds.
		count = 0;
		allSec = 9600;
		countSec = 0;
		week_rb = (RadioButton) view.findViewById(R.id.week_rb);
		// Checked before the listener below is registered, so no change callback fires; the week
		// chart is drawn explicitly after initPie.
		week_rb.setChecked(true);
		// Zero usage hides the hour/minute block and shows the "not used yet" text instead.
		if (this.todayUseTime == 0) {
			tv_no_yet_use.setVisibility(View.VISIBLE);
			llt_today_use_time.setVisibility(View.INVISIBLE);
		} else {

			String tempHour = String.format("%02d", todayUseTime / 60);
			String tempMinute = String.format("%02d", todayUseTime % 60);
			tv_hour.setText(tempHour);
			tv_minute.setText(tempMinute);
		}

		initPie();
		// Resets the page index so the first week chart goes into lys[0].
		nowViewFlipperChilds = 0;

		initWeekUseChart(weekChartDate);
		rg_chartLine
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int resId) {

						switch (resId) {
						case R.id.week_rb:
							tv_usetime_by_time.setText(R.string.day_usetime);
							initWeekUseChart(weekChartDate);
							break;
						case R.id.month_rb:
							tv_usetime_by_time.setText(R.string.month_usetime);
							initMonthUseChart(monthChartDate);
							break;
						case R.id.year_rb:
							tv_usetime_by_time.setText(R.string.year_usetime);
							initYearUseChart(yearChartDate);
							break;
						}
					}
				});

		return view;
	}

	/**
	 * DateUtil supplies the week's days as year-month-day strings. parseInt drops leading zeros
	 * from labels, so month part 05 and day part 07 give "5.7". The raw parts are used as map
	 * keys, so each day with no year, month or day entry plots 0.
	 */
	private void initWeekUseChart(Date date) {
		String[] allPastWeekDays = DateUtil
				.getPastAllWeekDaysBySpecificDay(date);
		// Sized for seven days. Both loops assume DateUtil returns no more than seven entries.
		String[] weekDays = new String[7];

		for (int i = 0; i < allPastWeekDays.length; i++) {
			String[] dates = allPastWeekDays[i].split("-");
			weekDays[i] = Integer.parseInt(dates[1]) + "."
					+ Integer.parseInt(dates[2]);
		}

		double[] ySday = new double[7];
		for (int i = 0; i < allPastWeekDays.length; i++) {
			double dayUseTime = 0;
			String[] dates = allPastWeekDays[i].split("-");
			HashMap<String, HashMap<String, ArrayList<DataCenter>>> getYearData = DataCentreActivity.allDataMap
					.get(dates[0]);
			if (getYearData != null) {
				HashMap<String, ArrayList<DataCenter>> getMonthData = getYearData
						.get(dates[1]);
				if (getMonthData != null) {
					ArrayList<DataCenter> useDataArray = DataCentreActivity.allDataMap
							.get(dates[0]).get(dates[1]).get(dates[2]);
					if (useDataArray != null) {
						for (DataCenter dataCenter : useDataArray) {
							dayUseTime += dataCenter.getUseTime();
						}
					}
				}
			}
			// Converts minutes to hours for the "(h)" axis; for example, 90 minutes plots as 1.5.
			ySday[i] = dayUseTime / 60;
		}
		initChartLine2(lys[nowViewFlipperChilds], ySday, weekDays);
	}

	/**
	 * Builds one point per day of the date's month. Only days 1, 5, 10, 15, 20, 25 and the last
	 * day get labels; every other label entry stays null.
	 */
	private void initMonthUseChart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		int lastDayOfSpecificMonth = DateUtil
				.getLastDayOfSpecificMonth(date);
		String[] monthDays = new String[lastDayOfSpecificMonth];

		monthDays[0] = month + ".1";
		for (int i = 1; i < 6; i++) {
			// For i from 1 to 5 this fills indices 4, 9, 14, 19 and 24, which are days 5 to 25.
			// Every month has at least 28 days, so all indices are in range.
			monthDays[i * 5 - 1] = month + "." + (i * 5);
		}
		monthDays[lastDayOfSpecificMonth - 1] = month
				+ "."
				+ DateUtil
						.getLastDayOfSpecificMonth(date);

		double[] ySday = new double[lastDayOfSpecificMonth];

		HashMap<String, HashMap<String, ArrayList<DataCenter>>> yearAllDataMap = DataCentreActivity.allDataMap
				.get(year);
		if (yearAllDataMap != null) {
			HashMap<String, ArrayList<DataCenter>> oneMonthDataMap = yearAllDataMap
					.get(String.format("%02d", calendar.get(Calendar.MONTH) + 1));
			if (oneMonthDataMap != null) {
				Set<Map.Entry<String, ArrayList<DataCenter>>> oneMonthDataSet = oneMonthDataMap
						.entrySet();
				Iterator<Map.Entry<String, ArrayList<DataCenter>>> iterator2 = oneMonthDataSet
						.iterator();
				while (iterator2.hasNext()) {
					Map.Entry<String, ArrayList<DataCenter>> set = iterator2
							.next();
					// Day keys are parsed as numbers, so key "07" fills index 6. Days without an
					// entry stay 0.
					int day = Integer.valueOf(set.getKey());
					double oneDayUseDataTotal = 0;
					ArrayList<DataCenter> oneDataUseDataArray = set.getValue();
					if (oneDataUseDataArray != null) {

						for (DataCenter everyUseData : oneDataUseDataArray) {
							oneDayUseDataTotal += everyUseData.getUseTime();
						}
						ySday[day - 1] = oneDayUseDataTotal / 60;
					}
				}
			}
		}

		initChartLine2(lys[nowViewFlipperChilds], ySday, monthDays);
	}

	/**
	 * Twelve points, one per month, each labeled with the month number plus the localized month
	 * string.
	 */
	private void initYearUseChart(Date date) {

		double[] ySday = new double[12];
		String[] monthDays = new String[12];
		for (int i = 0; i < monthDays.length; i++) {
			monthDays[i] = String.valueOf(i + 1)
					+ getResources().getString(R.string.month);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		HashMap<String, HashMap<String, ArrayList<DataCenter>>> yearAllDataMap = DataCentreActivity.allDataMap
				.get(year);
		if (yearAllDataMap != null) {
			Set<Map.Entry<String, HashMap<String, ArrayList<DataCenter>>>> yearAllDataSet = yearAllDataMap
					.entrySet();
			Iterator<Map.Entry<String, HashMap<String, ArrayList<DataCenter>>>> iterator1 = yearAllDataSet
					.iterator();

			while (iterator1.hasNext()) {
				Map.Entry<String, HashMap<String, ArrayList<DataCenter>>> set = iterator1
						.next();
				// Month key "03" lands at index 2. Months missing from the year map stay 0.
				int month = Integer.valueOf(set.getKey());
				double oneMonthUseDataTotal = 0;
				HashMap<String, ArrayList<DataCenter>> oneMonthDataMap = yearAllDataMap
						.get(set.getKey());

				if (oneMonthDataMap != null) {

					Set<Map.Entry<String, ArrayList<DataCenter>>> oneMonthDataSet = oneMonthDataMap
							.entrySet();
					Iterator<Map.Entry<String, ArrayList<DataCenter>>> iterator2 = oneMonthDataSet
							.iterator();
					while (iterator2.hasNext()) {
						Map.Entry<String, ArrayList<DataCenter>> set2 = iterator2
								.next();
						ArrayList<DataCenter> oneDataUseDataArray = set2
								.getValue();
						// Every day's records in the month are summed into one total before the
						// minutes-to-hours division below.
						for (DataCenter everyUseData : oneDataUseDataArray) {
							oneMonthUseDataTotal += everyUseData.getUseTime();
						}
					}
				}
				ySday[month - 1] = oneMonthUseDataTotal / 60;
			}
		}
		initChartLine2(lys[nowViewFlipperChilds], ySday, monthDays);
	}

	/**
	 * 时间的触摸事件
	 */
	float touchFirstX = 0, touchEndX = 0;

	public int count;
	public int allSec;
	public int countSec;

	/**
	 * 更新时间
	 */
	Handler timeHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			countSec += allSec / 10;

			if (count == 10) {
				countSec = allSec;
			} else {
				sendEmptyMessageDelayed(0, 10);
			}
			// Hours are unpadded, while minutes are padded to two digits.
			tv_hour.setText(countSec / 60 / 60 + "");
			tv_minute.setText(String.format("%02d", countSec / 60 % 60));
			count++;
		}
	};

	/**
	 * 初始化动画
	 */
	public void initData() {
		inAnimationNextIn = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_in_left);
		inAnimationNextOut = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.slide_out_right);

		inAnimationPretIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_right);
		inAnimationPreOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_left);

	}

	/**
	 * 初始化饼图以及相关内容
	 */
	public void initPie() {
		eachPiesList.clear();
		if (this.todayUseTime == 0) {
			EachPie eachPie = new EachPie();
			eachPie.setAngel(100d);
			eachPie.setColor("#f2745d");
			eachPie.setName("");
			eachPiesList.add(eachPie);
		} else {
			String today = DateUtil.getTodayDate();
			String[] splitDateArray = today.split("-");
			String year = splitDateArray[0];
			String month = splitDateArray[1];
			String day = splitDateArray[2];
			HashMap<String, HashMap<String, ArrayList<DataCenter>>> yearDataMap = DataCentreActivity.allDataMap
					.get(year);
			if (yearDataMap != null) {
				HashMap<String, ArrayList<DataCenter>> monthDataMap = yearDataMap
						.get(month);
				if (monthDataMap != null) {
					ArrayList<DataCenter> todayUseDataArray = monthDataMap.get(day);
					if (todayUseDataArray != null) {
						// Sorts in place using DataCenter's own ordering, which sets the order of
						// slices and legend rows.
						Collections.sort(todayUseDataArray);
						double allUseTime = 0;
						// -1 marks that no record above id 6 was seen. It becomes a running total
						// at the first such record, so "others" is added only when its time is
						// positive.
						double allcloudProgramTime = -1;
						for (DataCenter dataCenter : todayUseDataArray) {
							allUseTime += dataCenter.getUseTime();
							if (dataCenter.getMassageId() > 6) {// 云按摩
								if (allcloudProgramTime == -1)
									allcloudProgramTime = 0;
								allcloudProgramTime += dataCenter.getUseTime();
							}
						}

						String[] pieColors = new String[] { "#8F52EB",
								"#3394D7", "#DF983A", "#4BCC49", "#EB7056",
								"#F2716F", "#F2F2F2" };
						// Each qualifying record makes its own slice and legend row, even when an
						// id repeats. For example, 30 minutes of id 2 and 10 minutes of id 9 give
						// a 75 percent slice in #3394D7 and a 25 percent "others" slice.
						for (DataCenter dataCenter : todayUseDataArray) {
							if (dataCenter.getMassageId() <= 6) {
								EachPie eachPie = new EachPie();
								double usePercent = (dataCenter.getUseTime() / allUseTime) * 100;
								eachPie.setAngel(usePercent);
								eachPie.setColor(pieColors[dataCenter
										.getMassageId() - 1]);
								eachPie.setName(dataCenter.getName());
								eachPie.setUseTime(dataCenter.getUseTime());
								// The percent is truncated for the legend, so the shown numbers
								// can add up to less than 100.
								eachPie.setUsePercent((int) usePercent);
								eachPiesList.add(eachPie);
								addPercentCountView(eachPie);
							}
						}

						if (allcloudProgramTime > 0) {
							EachPie eachPie = new EachPie();
							double usePercent = (allcloudProgramTime / allUseTime) * 100;
							eachPie.setAngel(allcloudProgramTime / allUseTime
									* 100);
							eachPie.setColor(pieColors[6]);
							eachPie.setName(getResources().getString(
									R.string.others));
							eachPie.setUseTime((int) allcloudProgramTime);
							eachPie.setUsePercent((int) usePercent);
							eachPiesList.add(eachPie);
							addPercentCountView(eachPie);
						}
					}
				}
			}
		}
		// A new CircleView is added to rlt_pie each time this runs. Top z-order with a translucent
		// surface format lets the layout behind show through the undrawn areas.
		circleView = new CircleView(getActivity(), rlt_pie, eachPiesList);
		circleView.setZOrderOnTop(true);
		circleView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		rlt_pie.addView(circleView);
		circleView.setShow(true);
		circleView.setStart();

	}

	/**
	 * Appends one legend row to llt_percent_count, so it only works after onCreateView has looked
	 * that layout up. The time is in minutes: 135 shows as "2h15m" and 45 as "45m".
	 */
	private void addPercentCountView(EachPie eachPie) {
		View view = mInflater.inflate(R.layout.item_use_percent, null);
		View view_tag_color = view.findViewById(R.id.view_tag_color);
		TextView tv_program_name = (TextView) view
				.findViewById(R.id.tv_program_name);
		TextView tv_use_time = (TextView) view.findViewById(R.id.tv_use_time);
		TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		view_tag_color.setBackgroundColor(Color.parseColor(eachPie.getColor()));
		tv_program_name.setText(eachPie.getName());
		int useTime = eachPie.getUseTime();
		if (useTime >= 60) {
			tv_use_time.setText(useTime / 60 + "h" + useTime % 60 + "m");
		} else {
			tv_use_time.setText(useTime + "m");
		}
		tv_percent.setText(String.valueOf(eachPie.getUsePercent()));
		llt_percent_count.addView(view);
	}

	/**
	 * Draws a line chart of four fixed sample points into the week page. It reuses the field
	 * dataset and renderer, so each call adds another series, titled by the current series count.
	 */
	@SuppressWarnings("deprecation")
	private void initChartLine() {

		mRenderer.setPanEnabled(false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setApplyBackgroundColor(false);// overwirte background color
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setXAxisMin(0);
		mRenderer.setYAxisMin(0);
		mRenderer.setAxisTitleTextSize(16);// 设置坐标轴X Y 

		mRenderer.setChartTitleTextSize(20);
		mRenderer.setGridColor(getResources().getColor(R.color.gray));
		mRenderer.setShowGridX(true);// 是否显示网格
		mRenderer.setLabelsTextSize(20f);// axis label text size
		mRenderer.setLegendTextSize(15);// 图例文字大小
		mRenderer.setMargins(new int[] { 20, 70, 10, 10 });
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(10);
		mRenderer.setMarginsColor(Color.argb(0, 256, 256, 0));
		mRenderer.setYLabelsPadding(20);
		mRenderer.setXLabelsPadding(20);

		String seriesTitle = "Series " + (mDataset.getSeriesCount() + 1);
		XYSeries series = new XYSeries(seriesTitle);
		mDataset.addSeries(series);
		mCurrentSeries = series;
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setColor(Color.argb(255, 29, 150, 232));

		mChartView = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);
		llt_line_week.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mCurrentSeries.add(100, 2);
		mCurrentSeries.add(200, 2);
		mCurrentSeries.add(1200, 32);
		mCurrentSeries.add(500, 12);

		mChartView.repaint();
	}

	/**
	 * Draws one line chart into the given page. x positions run from 1 to the number of values,
	 * with xSday supplying the text labels.
	 */
	private void initChartLine2(LinearLayout view, double[] ySday,
			String[] xSday) {
		double yMaxCalucate = 0;
		for (int i = 0; i < ySday.length; i++) {
			if (ySday[i] > yMaxCalucate) {
				yMaxCalucate = ySday[i];
			}
		}
		// Keeps the y-axis at least 0 to 10 hours, so a maximum of 3.2 still gets a 10-hour axis,
		// while a maximum of 14 sets the top to 14.
		if (yMaxCalucate < 10) {
			yMaxCalucate = 10;
		}
		// A fresh dataset and renderer for every chart, so series and text labels from the
		// previous chart don't carry over.
		mDataset = new XYMultipleSeriesDataset();
		mRenderer = new XYMultipleSeriesRenderer();

		mRenderer.setPanEnabled(false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setApplyBackgroundColor(false);// overwirte background color
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setXAxisMin(0);
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(yMaxCalucate);
		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setGridColor(Color.argb(50, 100, 100, 100));
		mRenderer.setShowGridX(true);// 是否显示网格
		mRenderer.setShowLabels(true);
		mRenderer.setYLabelsAlign(Paint.Align.CENTER);
		mRenderer.setLabelsTextSize(20f);// axis label text size
		mRenderer.setLegendTextSize(15);// 图例文字大小
		mRenderer.setYTitle("(h)");
		mRenderer.setMargins(new int[] { 30, 70, 30, 60 });
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(5);
		mRenderer.setMarginsColor(Color.argb(0, 256, 256, 0));
		mRenderer.setYLabelsPadding(10);

		mRenderer.setXLabelsColor(Color.argb(130, 108, 122, 126));
		mRenderer.setYLabelsColor(0, Color.argb(130, 108, 122, 126));
		// A zero alpha hides the axis lines while the labels keep their own color.
		mRenderer.setAxesColor(Color.argb(0, 108, 122, 126));
		mRenderer.setShowTickMarks(false);

		String seriesTitle = "Series " + (mDataset.getSeriesCount() + 1);

		XYSeries series = new XYSeries(seriesTitle);

		CategorySeries categorySeries = new CategorySeries("2014年3月");

		for (int i = 0; i < ySday.length; i++) {
			categorySeries.add(ySday[i]);
		}

		// toXYSeries places value i at x = i + 1, which the text labels added below follow.
		mDataset.addSeries(categorySeries.toXYSeries());
		mCurrentSeries = series;
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setLineWidth(4f);
		renderer.setColor(Color.argb(255, 28, 159, 252));

		// Hides the numeric x labels so only the text labels added below appear.
		mRenderer.setXLabels(0);
		mRenderer.setShowLegend(false);
		mChartView = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);

		if (view != null) {
			// Clears the page first so it holds only the new chart.
			view.removeAllViews();
			view.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// The view keeps a reference to this renderer, so label changes made after creating it
		// still take effect at the repaint.
		mRenderer.clearYTextLabels();
		mRenderer.clearXTextLabels();

		for (int i = 0; i < xSday.length; i++) {
			mRenderer.addXTextLabel(i + 1, xSday[i]);
		}

		mRenderer.setFitLegend(true);

		mChartView.repaint();
	}
}
