/*
 * Shows a changelog dialog once per installed version. The constructor compares the package's
 * versionCode with the last one stored in preferences, stores the new one and shows the dialog
 * when they differ. With nothing stored, the default 0 is compared, so a first install also shows
 * it for any non-zero versionCode.
 */
package com.zenvirix.avinash.loadsheddingnepal.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenvirix.avinash.loadsheddingnepal.R;

/**
 * Shows what is new on the first start after an install or an update.
 */
public class ChangeLog {
    private static final String VERSION_KEY = "version_number";

    public ChangeLog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("battiAayoPreferences", Context.MODE_PRIVATE);
        int version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, nothing is stored or shown.
            return;
        }
        if (prefs.getInt(VERSION_KEY, 0) != version) {
            prefs.edit().putInt(VERSION_KEY, version).apply();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.changelog_title)
                    .setMessage(R.string.changelog)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
