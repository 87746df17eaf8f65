/*
 * Turns a weekday and a time into a weekly repeating RTC_WAKEUP alarm that fires a broadcast. One
 * shared AlarmManager is fetched once. Setting and cancelling both build the PendingIntent through
 * getPendingIntent, so the same request code and an equal intent reach the same alarm.
 */
package com.prirefen.fitnesschair.bean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets and cancels the weekly alarms of the plans. An alarm is a broadcast of the given intent;
 * the request code tells the alarms apart, so cancelling needs the same code and intent.
 */
public class SheduleTask {
	private Context context;
	private AlarmManager alarmManager;

	public SheduleTask(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Repeats every week on dayOfWeek (1 = Sunday, as Calendar.DAY_OF_WEEK) at hour:minute,
	 * starting from the next such time.
	 */
	public void startSheduleWeekday(Intent intent, int requestCode,
			int dayOfWeek, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// Setting DAY_OF_WEEK stays in the current week, so the result may already be past: on
		// Wednesday 10:00, Monday 08:00 lands two days back.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Past or equal times move one week on. Because the seconds are zeroed, asking for the
		// current minute also lands next week.
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
				getPendingIntent(intent, requestCode));
	}

	public void cancelShedule(Intent intent, int requestCode) {
		alarmManager.cancel(getPendingIntent(intent, requestCode));
	}

	private PendingIntent getPendingIntent(Intent intent, int requestCode) {
		// FLAG_UPDATE_CURRENT lets a new call with the same code and intent replace the extras of
		// the alarm already set.
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
