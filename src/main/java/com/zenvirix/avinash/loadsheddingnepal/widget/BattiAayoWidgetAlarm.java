/*
 * Schedules and cancels repeating AlarmManager broadcasts that make the home-screen widgets
 * redraw, with one start/stop pair for each of four widget providers. A start method fires the
 * provider's ACTION_AUTO_UPDATE broadcast, first one interval from now and then every
 * INTERVAL_MILLIS after that. A stop method rebuilds the same PendingIntent and cancels it. The
 * shown providers call a start method from onEnabled and the matching stop method from onDisabled,
 * once no instances of that widget remain. An instance holds only the Context it was given, which
 * all of its PendingIntent and AlarmManager calls use.
 */
package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Each start/stop pair builds its PendingIntent from the same action and request code ALARM_ID. That
 * match is what lets cancel() find the alarm its start method set, so changing the action or
 * request code on only one side leaves the alarm running.
 */
public class BattiAayoWidgetAlarm {
	/**
	 * All four pairs share request code 0, so what keeps their alarms apart is the differing
	 * action strings, such as "AUTO_UPDATE" and "AUTO_UPDATE_MEDIUM"; two providers with the same
	 * action would overwrite each other's alarm.
	 */
	private final int ALARM_ID = 0;
	private Context mContext;
	/**
	 * 10000 ms is 10 seconds, used both as the delay before the first broadcast and as the repeat
	 * period.
	 */
	private static final int INTERVAL_MILLIS = 10000;

	public BattiAayoWidgetAlarm(Context context) {
		mContext = context;
	}

	public void startAlarm() {

		Calendar calendar = Calendar.getInstance();
		// The first trigger time is now plus one interval; for example, 12:00:00.000 becomes
		// 12:00:10.000.
		calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
		// The intent carries only an action and no component, so it reaches whichever receivers
		// declare a matching filter.
		Intent _intent = new Intent(LargeBattyAaaWidgetProvider.ACTION_AUTO_UPDATE);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action and request code
		// before making a new one, and setRepeating with a matching PendingIntent replaces the
		// previous alarm rather than adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// RTC follows wall-clock time and does not wake the device, so ticks missed during sleep
		// arrive when it wakes; since API 19 repeating alarms are also delivered inexactly.
		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				INTERVAL_MILLIS, pending);
	}

	public void stopAlarm() {
		Intent _intent = new Intent(LargeBattyAaaWidgetProvider.ACTION_AUTO_UPDATE);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pending);
	}

	// Medium Alarm to update UI after every 10 seconds
	public void startAlarmForMedium() {

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
		// Uses the medium provider's own action so that its alarm can run alongside the large
		// widget's alarm.
		Intent _intent = new Intent(MediumBattyAaaWidgetProvider.ACTION_AUTO_UPDATE);

		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				INTERVAL_MILLIS, pending);
	}

	public void stopAlarmForMedium() {
		Intent _intent = new Intent(MediumBattyAaaWidgetProvider.ACTION_AUTO_UPDATE);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pending);
	}

	// Alarm to update UI Remaining
	public void startAlarmForRemaining() {

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
		// Each action must match its receiver's filter in the manifest exactly.
		Intent _intent = new Intent(RemainingTimeWidgetProvider.ACTION_AUTO_UPDATE);

		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				INTERVAL_MILLIS, pending);
	}

	public void stopAlarmForRemaining() {
		Intent _intent = new Intent(RemainingTimeWidgetProvider.ACTION_AUTO_UPDATE);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pending);
	}

	// Alarm to update UI Time
	public void startAlarmForTime() {

		// Same scheduling as startAlarm, aimed at TimeWidgetProvider's action.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
		Intent _intent = new Intent(TimeWidgetProvider.ACTION_AUTO_UPDATE);

		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				INTERVAL_MILLIS, pending);
	}

	public void stopAlarmForTime() {
		Intent _intent = new Intent(TimeWidgetProvider.ACTION_AUTO_UPDATE);
		PendingIntent pending = PendingIntent.getBroadcast(mContext, ALARM_ID, _intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pending);
	}
}
