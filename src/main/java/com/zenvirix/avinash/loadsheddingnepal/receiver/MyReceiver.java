package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fires at a scheduled reminder. Posts whether the light is about to go off or on, then schedules
 * the next reminder.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        CharSequence contentTitle = SettingsActivity.progressToMinute(Constants.SeekProgress) + " " +
                context.getString(R.string.minute);
        CharSequence contentText;

        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));

        BattiAayoApplication app=BattiAayoApplication.getInstance();
        // DAY_OF_WEEK 1..7 becomes 0..6, shifted back by the selected group. Adding 7 keeps the
        // value non-negative before %7. Example: day 3 with group 4 gives 2 + 7 - 4 = 5.
        int dayIndex = (date.get(Calendar.DAY_OF_WEEK) - 1) + 7 - app.getSelectedGroup();
        dayIndex %= 7;
        BattiAayoTime battiTime = app.getList(dayIndex);

        // If the light is on now, the next boundary is an outage start.
        if (battiTime.isLightOn(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE))) {
            contentText = context.getString(R.string.to_light_off);
        } else {
            contentText = context.getString(R.string.to_light_on);
        }

        NotificationManager notofManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentInfo(contentText)
                .setContentText(contentText)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setTicker(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification)
                .build();
        if (Constants.isNotify) {
            // Id 1 replaces any earlier reminder. The screenshot notifications also use id 1, so
            // each replaces the other.
            notofManager.notify(1, notification);
        }
        // Rescheduled even when notifications are off.
        setLocalMessageSecond(context);
    }

    private void setLocalMessageSecond(Context context) {
        BattiAayoApplication app=BattiAayoApplication.getInstance();
        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));

        int hr = currentTime.get(Calendar.HOUR_OF_DAY);
        int min = currentTime.get(Calendar.MINUTE);
        int dayIndex = (currentTime.get(Calendar.DAY_OF_WEEK) - 1) + 7 - app.getSelectedGroup();
        dayIndex %= 7;

        BattiAayoTime battiTime = app.getList(dayIndex);

        // The alarm lands gap minutes before the next boundary that is at least gap minutes away.
        // With a 10-minute gap at 9:50 and a boundary at 10:00, 10:00 is skipped for the following
        // one. If no boundary lies ahead today (-1), tomorrow's list is read with the hour taken
        // as hr - 24.
        long iterTime = battiTime.calcNextLeftForLight(hr, min, progressToMinute(Constants.SeekProgress) * 60000);
        if (iterTime == -1) {
            iterTime = app.getList((dayIndex + 1) % 7).calcNextLeftForLight(hr - 24, min, progressToMinute(Constants.SeekProgress) * 60000);
        }
        cal.setTimeInMillis(currentTime.getTimeInMillis() + iterTime);

        Log.i("SET TIME ===", currentTime.getTime() + "");
        Log.i("Result TIME===", cal.getTime() + "");

        Intent myIntent = new Intent(context, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Maps seek positions 0..11 to 2, 5, 10 … 55 minutes, e.g. 3 gives 15. Any other value gives
     * 0.
     */
    private int progressToMinute(int progressValue) {
        int gap = 0;
        if (progressValue == 0) gap = 2;
        else if (progressValue == 1) gap = 5;
        else if (progressValue == 2) gap = 10;
        else if (progressValue == 3) gap = 15;
        else if (progressValue == 4) gap = 20;
        else if (progressValue == 5) gap = 25;
        else if (progressValue == 6) gap = 30;
        else if (progressValue == 7) gap = 35;
        else if (progressValue == 8) gap = 40;
        else if (progressValue == 9) gap = 45;
        else if (progressValue == 10) gap = 50;
        else if (progressValue == 11) gap = 55;
        return gap;
    }
}
