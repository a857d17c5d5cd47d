/*
 * After a device boot, copies the stored notify flag and seek position into the static fields in
 * Constants, then re-arms the local message if notifications are on. It then asks the application
 * singleton to fetch earthquake updates and to set the earthquake alert.
 */
package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than boot completed is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("boot completed", "=================== boot completed caught");
            SharedPreferences prefs = context.getSharedPreferences("battiAayoPreferences", Context.MODE_PRIVATE);
            // Falls back to false and 0 when nothing was saved. The values are loaded before
            // setLocalMessage so that MyReceiver later reads stored values.
            Constants.isNotify = prefs.getBoolean("isNotify", false);
            Constants.SeekProgress = prefs.getInt("seekPosition", 0);
            if (Constants.isNotify) {
                SettingsActivity.setLocalMessage(context);
            }
            BattiAayoApplication.getInstance().fetchEarthquakeUpdate(true, false);
            BattiAayoApplication.getInstance().setEarthquakeAlert();
        }
    }
}
