/*
 * Fired by the scheduled alarm. It finds today's schedule for the selected group using Nepal time
 * and asks it whether light is on right now. It then builds a notification saying the light goes
 * off or comes on in the configured number of minutes. The notification is posted only when
 * notifications are enabled, but the next alarm is always re-armed through setLocalMessage.
 */
package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;

import java.util.Calendar;
import java.util.TimeZone;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CharSequence contentTitle = SettingsActivity.progressToMinute(Constants.SeekProgress) + " " +
                context.getString(R.string.minute);
        CharSequence contentText;

        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));

        BattiAayoApplication app=BattiAayoApplication.getInstance();
        // DAY_OF_WEEK runs 1 to 7 and becomes 0 to 6. Adding 7 keeps the sum non-negative for
        // groups 0 to 7. For Tuesday (3) with group 4: 2+7-4=5, and 5%7=5.
        int dayIndex = (date.get(Calendar.DAY_OF_WEEK) - 1) + 7 - app.getSelectedGroup();
        dayIndex %= 7;
        BattiAayoTime battiTime = app.getList(dayIndex);

        // If light is on now, the next change is a cut, so the text announces light going off.
        if (battiTime.isLightOn(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE))) {
            contentText = context.getString(R.string.to_light_off);
        } else {
            contentText = context.getString(R.string.to_light_on);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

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
            // Notification id 1 is also used by MyReceiverForScreenShot, so either receiver's
            // notice replaces the other's.
            notificationManager.notify(1, notification);
        }
        // Runs even when notifications are off, so the alarm chain keeps going.
        SettingsActivity.setLocalMessage(context);
    }
}
