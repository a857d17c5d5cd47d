/*
 * Asks the application singleton to fetch earthquake updates for every broadcast it receives,
 * without inspecting the intent.
 */
package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;

public class EarthquakeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BattiAayoApplication.getInstance().fetchEarthquakeUpdate(true,false);
    }
}
