/*
 * On a connectivity broadcast, asks for an earthquake update only when NetworkUtils reports a
 * usable network.
 */
package com.zenvirix.avinash.loadsheddingnepal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.utils.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's contents are not read; only the current network state decides whether to
        // fetch.
        if (NetworkUtils.isNetworkAvailable(context))
            BattiAayoApplication.getInstance().fetchEarthquakeUpdate(true,false);
    }
}
