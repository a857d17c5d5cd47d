/*
 * First screen shown at launch. If no group has been chosen, it opens a language or group dialog
 * and stays there. Otherwise it refreshes the schedule in the background when online and moves to
 * MainActivity after half a second. In both cases it arms the repeating earthquake check, and
 * leaving the screen finishes it, which also cancels the delayed jump.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;
import com.zenvirix.avinash.loadsheddingnepal.extras.GroupAlert;
import com.zenvirix.avinash.loadsheddingnepal.extras.LanguageAlert;
import com.zenvirix.avinash.loadsheddingnepal.utils.NetworkUtils;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends ActionBarActivity {

    private static final int SPLASH_TIME_OUT = 500;
    private static final String TAG = "SplashScreen";
    private BattiAayoApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        app = BattiAayoApplication.getInstance();
        getSharedPreferences("battiAayoPreferences", Context.MODE_PRIVATE);
        if (!app.isGroupSet()) {
            // checkVersion decides which first-run dialog appears; in either case the splash does
            // not move on by itself.
            if (SettingsActivity.checkVersion()) {
                LanguageAlert openingWindow = new LanguageAlert();
                openingWindow.show(getSupportFragmentManager(), "Language Setting");
            } else {
                GroupAlert openingWindow = new GroupAlert();
                openingWindow.show(getSupportFragmentManager(), "Group Setting");
            }
        } else {
            // When offline, the app keeps the schedule already stored in preferences.
            if (NetworkUtils.isNetworkAvailable(this)) {
                fetchSchedule();
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Executed once the splash timer is over, unless the user left the splash
                    // and onPause finished it.
                    if (!isFinishing()) {
                        gotoMain();
                    }

                }
            }, SPLASH_TIME_OUT);
        }

        // Runs on every launch; setEarthquakeAlert first cancels any alarm it armed earlier in
        // this process and then arms a new one.
        app.setEarthquakeAlert();

    }

    /**
     * Quiet variant of the application's fetchSchedule: no toasts, a 2.5 s timeout and showToast
     * false. This activity is not a MainActivity, so setSchedule never reloads it.
     */
    public void fetchSchedule() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                ResourceUtils.getScheduleUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        app.setSchedule(SplashScreen.this, response, false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Parse-Application-Id", ResourceUtils.getAppId());
                headers.put("X-Parse-REST-API-Key", ResourceUtils.getRestApiKey());
                return headers;
            }

        };
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsonObjReq);
    }

    /**
     * Fades into MainActivity and finishes, so pressing back does not return to the splash.
     */
    private void gotoMain() {
        Intent i = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // close this activity
        finish();
    }

    /**
     * Because the activity finishes on pause, the delayed Runnable sees isFinishing and skips
     * gotoMain if the user leaves early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
