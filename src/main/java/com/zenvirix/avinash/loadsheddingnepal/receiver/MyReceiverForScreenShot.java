/*
 * Shows screenshot progress as two notifications under id 1: "Saving Screenshot..." at once, then
 * "Screenshot captured." five seconds later, which replaces the first. The receiver saves nothing
 * itself. The second message depends only on the fixed delay, not on the file actually being
 * written.
 */
package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.zenvirix.avinash.loadsheddingnepal.R;

public class MyReceiverForScreenShot extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Declared final so the delayed Runnable can reuse the same manager.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The path is the external storage root plus the "Batti Aayo!" folder name.
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/Batti Aayo!");
        final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setDataAndType(selectedUri, "resource/folder");
        // Both notifications open this intent, which targets the "Batti Aayo!" folder on external
        // storage.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle("Saving Screenshot...")
                .setContentInfo("Screenshot is being saved.")
                .setContentText("Screenshot is being saved.")
                .setContentIntent(contentIntent)
                .setTicker(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_screen_capture)
                .build();
        // Id 1 is also used by MyReceiver, so this replaces any load-shedding notice on screen.
        notificationManager.notify(1, notification);

        // With no Looper given, the Handler binds to the calling thread, which is the main thread
        // for onReceive.
        Handler handler = new Handler();
        // The 5000 ms delay is fixed and does not wait for any save to finish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Notification notification = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle("Screenshot captured.")
                        .setContentInfo("Touch to view your screenshot.")
                        .setContentText("Touch to view your screenshot.")
                        .setContentIntent(contentIntent)
                        .setTicker(context.getString(R.string.app_name))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_notification_screen_capture)
                        .build();
                // Reusing id 1 replaces the "saving" notice instead of adding a second one.
                notificationManager.notify(1, notification);
            }
        }, 5000);
    }
}
