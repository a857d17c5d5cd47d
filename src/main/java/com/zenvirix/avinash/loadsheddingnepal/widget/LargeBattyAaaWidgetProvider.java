/*
 * Draws the large home-screen widget, which shows the current Nepal time, an AM/PM label, Nepali
 * and English dates, the time left until the power state changes, and whether power is on. Taps on
 * the widget open the splash screen, and the bulb opens a torch screen or sends a broadcast,
 * depending on API level. onEnabled starts the 10-second repeating alarm from
 * BattiAayoWidgetAlarm. Each alarm broadcast reaches onReceive, which gathers this provider's
 * widget ids and calls onUpdate. onDisabled stops the alarm once no instances remain. Today's
 * schedule entry is picked from BattiAayoApplication by combining the selected group with the day
 * of the week.
 */
package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LargeBattyAaaWidgetProvider extends AppWidgetProvider {

	/**
	 * Matches BattiAayoWidgetAlarm.startAlarm's broadcast, and the flashlight broadcast built in
	 * onUpdate uses the same action.
	 */
	public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
	RemoteViews remoteViews;
	ComponentName thisWidget;
	private Calendar cal;
	private BattiAayoTime battiTime;
	private int day, hr, min;
	private BattiAayoApplication app = BattiAayoApplication.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
			// The alarm's intent has no extras of its own; AlarmManager adds its alarm-count extra
			// on delivery, which lets those broadcasts pass this check.
			if (intent.getExtras() != null) {
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(),
						LargeBattyAaaWidgetProvider.class.getName());
				// Asks for the ids of every placed instance of this provider, because the alarm
				// broadcast carries no widget ids.
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Intent _intent = new Intent(Intent.ACTION_MAIN);
		_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_intent.setComponent(new ComponentName("com.zenvirix.avinash.loadsheddingnepal",
				"com.zenvirix.avinash.loadsheddingnepal.SplashScreen"));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				_intent, 0);

		//Pending Intent to on and off light
		Intent loopIntent = new Intent(context,
				FlashlightWidgetReceiver.class);
		loopIntent.setAction(ACTION_AUTO_UPDATE);
		// Passes the current widget ids to FlashlightWidgetReceiver along with the shared action.
		loopIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		final PendingIntent directLightIntent = PendingIntent.getBroadcast(context, 0,
				loopIntent, 0);

		//Pending Intent for on and off torch for API 21 and above
		final Intent _intentTorch = new Intent(Intent.ACTION_MAIN);
		_intentTorch.addCategory(Intent.CATEGORY_LAUNCHER);
		_intentTorch.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_intentTorch.setComponent(new ComponentName("com.zenvirix.avinash.loadsheddingnepal",
				"com.zenvirix.avinash.loadsheddingnepal.activity.FlashTorchActivity"));
		// Because the two activity intents name different components, they yield separate
		// PendingIntents even though both use request code 0.
		final PendingIntent lightIntent = PendingIntent.getActivity(context, 0,
				_intentTorch, 0);


		// A fixed GMT+05:45 offset keeps the shown time on Nepal time whatever the device's time
		// zone is.
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);

		// set for light button Start
		//lower than API 21 don't need to open on/off intent
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			remoteViews.setOnClickPendingIntent(R.id.icBulb,lightIntent);
		}else{
			remoteViews.setOnClickPendingIntent(R.id.icBulb,directLightIntent);
		}
		// set for light button end

		thisWidget = new ComponentName(context, LargeBattyAaaWidgetProvider.class);
		day = cal.get(Calendar.DAY_OF_WEEK);
		hr = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the group rotates the weekly list; for
		// example, group 2 on Wednesday (day 4) gives (7-2+3)%7 = 1. Groups 0–6 always give an
		// index from 0 to 6.
		battiTime = app.getList((7 - app.getSelectedGroup() + (day - 1)) % 7);
		// The hour is printed without padding, so 13:05 shows as "13:05" in 24-hour mode, or as
		// "1:05" with "PM" in tvAMPM otherwise.
		remoteViews.setTextViewText(R.id.tvTime,
				DateFormat.format(Constants.is24Hr ? "H:mm" : "h:mm", cal)
						.toString());
		remoteViews.setTextViewText(R.id.tvAMPM, Constants.is24Hr ? "" : getAmpm(cal));
		// For clearing list
		if (hr == 0 && min == 0 && cal.get(Calendar.SECOND) == 0)
			DateUtils.nepDates.clear();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			remoteViews.setTextViewText(R.id.tvDate,
					DateUtils.getNepaliDate(context, cal.getTime(), true));
		else
			remoteViews.setTextViewText(R.id.tvDate,
					DateUtils.getNepaliDate(context, cal.getTime(), false));
		remoteViews.setTextViewText(R.id.tvEngDate, DateUtils.getEngToday(cal));

		// Called with the current hour and minute before the remaining hours and minutes are read
		// for tvTimeLeft.
		battiTime.calcLeftForLight(hr, min);
		// Hours are not padded and minutes are padded to two digits; for example, 1 h 5 min
		// becomes "1 <b>h</b> 05 <b>mi</b>" using the h and mi strings.
		remoteViews.setTextViewText(
				R.id.tvTimeLeft,
				Html.fromHtml(String.format("%01d",
						battiTime.getHrLeft())
						+ " <b>"
						+ app.getString(R.string.h)
						+ "</b> "
						+ String.format("%02d",
								battiTime.getMinLeft())
						+ " <b>"
						+ app.getString(R.string.mi) + "</b>"));

		// While power is on, the label shows the to_light_off text; otherwise it shows
		// to_light_on.
		remoteViews.setTextViewText(
				R.id.tvLightStatus,
				battiTime.isLightOn(hr, min) ? app
						.getString(R.string.to_light_off) : app
						.getString(R.string.to_light_on));

		// Updating by ComponentName pushes the same views to every instance of this provider, not
		// only those in appWidgetIds.
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}

	private String getAmpm(Calendar calendar) {
		// The English locale keeps the marker as "AM"/"PM" whatever the device's language, and
		// copying the calendar's zone keeps it in step with the Nepal time shown.
		final SimpleDateFormat df = new SimpleDateFormat("a", Locale.ENGLISH);
		df.setTimeZone(calendar.getTimeZone());
		return df.format(calendar.getTime());
	}

	@Override
	public void onEnabled(Context context) {
		// Passes the application context, because the alarm outlives this short-lived receiver.
		BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(
				context.getApplicationContext());
		appWidgetAlarm.startAlarm();
	}

	@Override
	public void onDisabled(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(), LargeBattyAaaWidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		// The alarm is stopped only when no instance of this widget is left on any home screen.
		if (appWidgetIds.length == 0) {
			BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(
					context.getApplicationContext());
			appWidgetAlarm.stopAlarm();
		}
	}
}
