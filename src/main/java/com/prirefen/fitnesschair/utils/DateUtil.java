/*
 * Shifts dates by Calendar fields and formats them as "yyyy-MM-dd". Every method goes through two
 * private helpers. add works on a Calendar in the default time zone. format builds a new
 * SimpleDateFormat on each call. Methods returning a Date keep the time of day of their input.
 */
package com.prirefen.fitnesschair.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期文本均为补零的 "yyyy-MM-dd"
 */
public class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static String format(Date date) {
		// A new formatter per call, because a SimpleDateFormat holds state while it formats.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add carries into larger fields and clamps the day, so one month after 31
		// January gives the last day of February.
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/** 今天 */
	public static String getTodayDate() {
		return format(new Date());
	}

	/** date 加上 amount 个 field（Calendar 的字段）后的日期 */
	public static String getCalculateDate(Date date, int field, int amount) {
		return format(add(date, field, amount));
	}

	/** 本月第一天 */
	public static String getFirstDayOfCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		// Only the day changes, so the time stays the current time; the formatted text drops it
		// anyway.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return format(calendar.getTime());
	}

	/** 今年第一天 */
	public static String getFirstDayOfCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		return format(calendar.getTime());
	}

	/** 7天前 */
	public static Date getPreviousSevenDayBySpecificDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, -7);
	}

	/** 7天后 */
	public static Date getNextSevenDayBySpecificDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, 7);
	}

	/** 上个月的同一天 */
	public static Date getPreviousMonthBySpecificDay(Date date) {
		return add(date, Calendar.MONTH, -1);
	}

	/** 下个月的同一天 */
	public static Date getNextMonthBySpecificDay(Date date) {
		return add(date, Calendar.MONTH, 1);
	}

	/** 去年的同一天 */
	public static Date getPreviousYearBySpecificDay(Date date) {
		return add(date, Calendar.YEAR, -1);
	}

	/** 明年的同一天 */
	public static Date getNextYearBySpecificDay(Date date) {
		return add(date, Calendar.YEAR, 1);
	}

	/** 到 date 为止的7天（含 date），从早到晚 */
	public static String[] getPastAllWeekDaysBySpecificDay(Date date) {
		String[] days = new String[7];
		for (int i = 0; i < 7; i++) {
			// i - 6 runs from -6 to 0, so days[0] is six days before date and days[6] is date
			// itself.
			days[i] = format(add(date, Calendar.DAY_OF_MONTH, i - 6));
		}
		return days;
	}

	/** date 所在月份的最后一天（28..31） */
	public static int getLastDayOfSpecificMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// getActualMaximum counts leap years, so a February in a leap year gives 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
