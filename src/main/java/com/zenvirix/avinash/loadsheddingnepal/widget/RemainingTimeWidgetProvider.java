/*
 * Shows how much time is left on a home-screen widget, using today's schedule and the current time
 * at a fixed +05:45 offset. A repeating alarm started in onEnabled sends ACTION_AUTO_UPDATE
 * broadcasts, and onReceive turns each one into a call to onUpdate. onUpdate picks the day's
 * BattiAayoTime from the application object, has it compute hours and minutes left, and pushes one
 * RemoteViews to every instance. onDisabled stops the alarm once no instance remains.
 */
package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;

import java.util.Calendar;
import java.util.TimeZone;

public class RemainingTimeWidgetProvider extends AppWidgetProvider {

  private BattiAayoApplication app = BattiAayoApplication.getInstance();
  private BattiAayoTime battiTime;
  private Calendar cal;
  private int day, hr, min;
  RemoteViews remoteViews;
  public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE_REMAINING";
  ComponentName thisWidget;

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    // Only this widget's own alarm action that carries extras triggers a refresh; every other
    // broadcast is left to the base class, which dispatches the standard widget events.
    if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
      if (intent.getExtras() != null) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget =
            new ComponentName(context.getPackageName(), RemainingTimeWidgetProvider.class.getName());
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

    // A fixed +05:45 zone makes day, hour and minute follow that offset whatever the device's own
    // time zone is.
    cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_remining);
    remoteViews.setOnClickPendingIntent(R.id.content, pendingIntent);
    thisWidget = new ComponentName(context, RemainingTimeWidgetProvider.class);
    day = cal.get(Calendar.DAY_OF_WEEK);
    hr = cal.get(Calendar.HOUR_OF_DAY);
    min = cal.get(Calendar.MINUTE);
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day - 1 is 0 to 6, and the selected
    // group shifts the index. For example, group 3 on a Monday gives (7 - 3 + 1) % 7 = 5. Adding 7
    // keeps the sum non-negative for groups up to 7.
    battiTime = app.getList((7 - app.getSelectedGroup() + (day - 1)) % 7);
    battiTime.calcLeftForLight(hr, min);

    remoteViews.setTextViewText(R.id.tvHourLeft, String.format("%01d", battiTime.getHrLeft()));
    remoteViews.setTextViewText(R.id.tvHr, app.getString(R.string.h));
    // Minutes are zero-padded to two digits, so 5 shows as "05"; hours use %01d, which adds no
    // padding.
    remoteViews.setTextViewText(R.id.tvMinuteLeft,
        String.format("%02d", battiTime.getMinLeft()));
    remoteViews.setTextViewText(R.id.tvMin, app.getString(R.string.mi));
    // The label depends on the current state: to_light_off is shown while isLightOn is true, and
    // to_light_on otherwise.
    remoteViews.setTextViewText(R.id.tvLightStatus,
        battiTime.isLightOn(hr, min) ? app.getString(R.string.to_light_off) : app.getString(R.string.to_light_on));

    // Updating by ComponentName applies the same views to every instance of this provider, so
    // appWidgetIds is not used.
    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
  }

  @Override
  public void onEnabled(Context context) {
    BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(context.getApplicationContext());

    /**
     * Set following method for alarm executing
     */
    appWidgetAlarm.startAlarmForRemaining();
  }

  @Override
  public void onDisabled(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisAppWidget =
        new ComponentName(context.getPackageName(), RemainingTimeWidgetProvider.class.getName());
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

    // onDisabled runs when the last instance is removed, and the repeating alarm is stopped only
    // if no ids remain, so no further refresh broadcasts are scheduled.
    if (appWidgetIds.length == 0) {
      // stop alarm
      BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(context.getApplicationContext());

      /**
       * Set following method for alarm stop executing
       */
      appWidgetAlarm.stopAlarmForRemaining();
    }
  }

}
