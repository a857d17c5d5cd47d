/*
 * Draws the medium home-screen widget, which shows up to three of today's load-shedding slots, the
 * selected group as a 1-based number, and a bulb image for power on or off. Tapping the widget
 * opens the splash screen. The flow matches the large widget: onEnabled starts
 * BattiAayoWidgetAlarm's medium alarm, and each "AUTO_UPDATE_MEDIUM" broadcast reaches onReceive.
 * onReceive then looks up all of this provider's ids and calls onUpdate, and onDisabled cancels
 * the alarm when the last instance is removed. The schedule entry comes from BattiAayoApplication,
 * chosen by the selected group and the day of the week.
 */
package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;

import java.util.Calendar;
import java.util.TimeZone;

public class MediumBattyAaaWidgetProvider extends AppWidgetProvider {
    /**
     * Must stay distinct from the large widget's "AUTO_UPDATE", or the two providers' alarms would
     * replace each other.
     */
    public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE_MEDIUM";
    /**
     * The day, hour and minute used in onUpdate are read from this calendar, which is fixed to the
     * GMT+05:45 Nepal offset.
     */
    private Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
    RemoteViews remote_views;
    ComponentName thisWidget;
    private BattiAayoTime battiTime;
    private int day, hr, min, pos;
    private BattiAayoApplication app = BattiAayoApplication.getInstance();
    /**
     * Index 0 is the black bulb for power off, and index 1 is the lit bulb, chosen by isLightOn in
     * onUpdate.
     */
    private int[] bulbImage = {R.drawable.ic_bulb_black, R.drawable.ic_bulb_light};

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
            // The alarm broadcast gets its only extra from AlarmManager on delivery, and that is
            // what lets it pass this check.
            if (intent.getExtras() != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                        MediumBattyAaaWidgetProvider.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent _intent = new Intent(Intent.ACTION_MAIN);
        _intent.addCategory(Intent.CATEGORY_LAUNCHER);
        _intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _intent.setComponent(new ComponentName("com.zenvirix.avinash.loadsheddingnepal",
                "com.zenvirix.avinash.loadsheddingnepal.SplashScreen"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                _intent, 0);
        remote_views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_medium);
        remote_views.setOnClickPendingIntent(R.id.content, pendingIntent);

        thisWidget = new ComponentName(context, MediumBattyAaaWidgetProvider.class);
        day = cal.get(Calendar.DAY_OF_WEEK);
        hr = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);

        battiTime = app.getList((7 - app.getSelectedGroup() + (day - 1)) % 7);
        // Same index as battiTime's; for example, group 4 on Monday (day 2) gives (7-4+1)%7 = 4.
        pos = (7 - app.getSelectedGroup() + (day - 1)) % 7;
        // Three or more shedding slots show the first three. Exactly two hide the third row. One
        // shows only the first row.
        if(app.getList(pos).getLoadSheddingCount()>2){
            remote_views.setTextViewText(R.id.todayTime1, app.getList(pos).getDefaultTime(Constants.is24Hr,0));
            remote_views.setTextViewText(R.id.todayTime2, app.getList(pos).getDefaultTime(Constants.is24Hr,1));
            remote_views.setTextViewText(R.id.todayTime3, app.getList(pos).getDefaultTime(Constants.is24Hr,2));
            // Visibility is set back to VISIBLE explicitly, because an earlier update with fewer
            // slots may have hidden these rows.
            remote_views.setViewVisibility(R.id.todayTime2,View.VISIBLE);
            remote_views.setViewVisibility(R.id.todayTime3,View.VISIBLE);
        }
        else if(app.getList(pos).getLoadSheddingCount() > 1){
            remote_views.setTextViewText(R.id.todayTime1, app.getList(pos).getDefaultTime(Constants.is24Hr,0));
            remote_views.setTextViewText(R.id.todayTime2, app.getList(pos).getDefaultTime(Constants.is24Hr,1));
            remote_views.setViewVisibility(R.id.todayTime2,View.VISIBLE);
            remote_views.setViewVisibility(R.id.todayTime3,View.GONE);
        }else{
            remote_views.setTextViewText(R.id.todayTime1, app.getList(pos).getDefaultTime(Constants.is24Hr,0));
            remote_views.setViewVisibility(R.id.todayTime2,View.GONE);
            remote_views.setViewVisibility(R.id.todayTime3,View.GONE);
        }
        // The group is stored zero-based, so group 0 is shown as "1".
        remote_views.setTextViewText(R.id.tvGroup, ""+(app.getSelectedGroup()+1));
        // isLightOn true picks index 1, the lit bulb; false picks the black one.
        remote_views.setImageViewResource(R.id.bulb, bulbImage[app.getList(pos).isLightOn(hr, min)?1:0]);

        // Pushes the views to every instance of this provider through its ComponentName.
        appWidgetManager.updateAppWidget(thisWidget, remote_views);

    }

    @Override
    public void onEnabled(Context context) {
        BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(
                context.getApplicationContext());
        appWidgetAlarm.startAlarmForMedium();
    }

    @Override
    public void onDisabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        ComponentName thisAppWidget = new ComponentName(
                context.getPackageName(), MediumBattyAaaWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        if (appWidgetIds.length == 0) {
            BattiAayoWidgetAlarm appWidgetAlarm = new BattiAayoWidgetAlarm(
                    context.getApplicationContext());
            // Cancels only the medium action's alarm, which leaves the large widget's alarm
            // running.
            appWidgetAlarm.stopAlarmForMedium();
        }
    }
}
