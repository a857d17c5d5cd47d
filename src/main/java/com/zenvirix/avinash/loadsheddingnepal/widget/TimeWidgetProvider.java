/*
 * Shows the current time, an AM/PM marker, a Nepali date and an English date on a home-screen
 * widget, all at a fixed +05:45 offset. As with the remaining-time widget, a repeating alarm
 * started in onEnabled sends ACTION_AUTO_UPDATE broadcasts. onReceive turns each broadcast into an
 * onUpdate for all placed instances, and onDisabled stops the alarm once none remain. onUpdate
 * also clears the shared DateUtils.nepDates collection when an update falls exactly on 12:00:00.
 */
package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeWidgetProvider extends AppWidgetProvider {

  private Calendar cal;

  RemoteViews remoteViews;
  public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE_TIME";
  ComponentName thisWidget;

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    // Broadcasts other than this widget's alarm action, or ones without extras, trigger no refresh
    // here.
    if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
      if (intent.getExtras() != null) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget =
            new ComponentName(context.getPackageName(), TimeWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
      }
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    Intent i = new Intent(Intent.ACTION_MAIN);
    i.addCategory(Intent.CATEGORY_LAUNCHER);
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    i.setComponent(new ComponentName("com.zenvirix.avinash.loadsheddingnepal",
        "com.zenvirix.avinash.loadsheddingnepal.SplashScreen"));
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);

    cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_time);
    remoteViews.setOnClickPendingIntent(R.id.content, pendingIntent);
    thisWidget = new ComponentName(context, TimeWidgetProvider.class);

    // Constants.is24Hr picks the pattern. For example, 14:05 shows as "14:05" in 24-hour mode, and
    // otherwise as "2:05" plus "PM" from getAmpm.
    remoteViews.setTextViewText(R.id.tvTime, DateFormat
        .format(Constants.is24Hr ? "H:mm" : "h:mm", cal).toString());
    remoteViews.setTextViewText(R.id.tvAMPM, Constants.is24Hr ? "" : getAmpm(cal));
    // Calendar.HOUR is the 12-hour field, so this nest matches 12:00:00 at both midnight and noon.
    // Because updates come from an alarm, the collection is cleared only if an update lands on
    // that exact second.
    if (cal.get(Calendar.HOUR) == 0) {
      if (cal.get(Calendar.MINUTE) == 0) {
        if (cal.get(Calendar.SECOND) == 0) {
          DateUtils.nepDates.clear();
        }
      }
    }
    // On API 16 (Jelly Bean) and later, getNepaliDate gets true as its last argument, and on older
    // versions false; the date view is set either way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      remoteViews.setTextViewText(R.id.tvDate,
          DateUtils.getNepaliDate(context, cal.getTime(), true));
    } else remoteViews.setTextViewText(R.id.tvDate,
        DateUtils.getNepaliDate(context, cal.getTime(), false));
    // getEngToday is given the same +05:45 calendar, so both dates come from one moment.
    remoteViews.setTextViewText(R.id.tvEngDate, DateUtils.getEngToday(cal));

    // As in the other provider, the views go to every instance through the ComponentName rather
    // than appWidgetIds.
    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
  }

  /**
   * The English locale keeps the marker as "AM" or "PM" on any device language. Copying the
   * calendar's zone makes the marker match the +05:45 time instead of the device default zone.
   */
  private String getAmpm(Calendar cl) {
    SimpleDateFormat df = new SimpleDateFormat("a", Locale.ENGLISH);
    df.setTimeZone(cl.getTimeZone());
    return df.format(cl.getTime());
  }

  @Override
  public void onEnabled(Context context) {
    BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(context.getApplicationContext());

    appWidgetAlarm.startAlarmForTime();
  }

  @Override
  public void onDisabled(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisAppWidget =
        new ComponentName(context.getPackageName(), TimeWidgetProvider.class.getName());
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

    // The alarm is stopped only when no instance of this provider remains, which ends the periodic
    // time refresh.
    if (appWidgetIds.length == 0) {
      // stop alarm
      BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(context.getApplicationContext());

      /**
       * Set following method for alarm stop executing
       */
      appWidgetAlarm.stopAlarmForTime();
    }
  }

}
