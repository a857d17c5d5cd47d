/*
 * Holds process-wide state for the app. On start it loads the saved group, theme, schedule, last
 * earthquake and display settings from one private preferences file into fields and the static
 * Constants, then sets the locale and builds a shared Picasso instance. Screens reach it through
 * getInstance and change settings through setters that each write one key via
 * saveSharedPreference. Network work runs on one lazily made Volley queue: fetchSchedule feeds
 * setSchedule, which rebuilds the seven-day list, and fetchEarthquakeUpdate feeds setEarthquake,
 * which keeps only a newer quake and may post a notification. setEarthquakeAlert arms a repeating
 * alarm for EarthquakeReceiver.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.parse.Parse;
import com.squareup.picasso.MyOkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.zenvirix.avinash.loadsheddingnepal.activity.BaseActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoSchedule;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;
import com.zenvirix.avinash.loadsheddingnepal.model.CurrentTheme;
import com.zenvirix.avinash.loadsheddingnepal.model.Earthquake;
import com.zenvirix.avinash.loadsheddingnepal.model.EarthquakeData;
import com.zenvirix.avinash.loadsheddingnepal.receiver.EarthquakeReceiver;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BattiAayoApplication extends Application {

    /**
     * Set to the application at the very start of onCreate, before any other state is loaded.
     */
    public static Context context;
    public final Gson gson = new Gson();
    public boolean isCurrentThemeSet;
    /**
     * Last earthquake seen; setEarthquake compares incoming data against its eqdt and replaces it
     * only when the new one is strictly newer.
     */
    public EarthquakeData mEarthquakeData;
    /**
     * Raw schedule JSON as last stored; setSchedule compares each incoming response to it to tell
     * whether anything changed.
     */
    public String mSchedule;
    /**
     * One entry per weekday index 0 to 6, built by setSchedule; null until the first parse.
     */
    public ArrayList<BattiAayoTime> list;
    /**
     * Builds list from the stored JSON on first use, then returns the entry for pos, which must be
     * 0 to 6.
     */
    public BattiAayoTime getList(int pos){
        if(list==null){
            setSchedule(null,mSchedule,false);
        }
        return list.get(pos);
    }
    private static final String VERSION_KEY = "version_number";
    private static final int GROUPSET = 1;
    private static final int GROUP = 2;
    private static final int THEME = 3;
    private static final int SCHEDULE = 4;
    private static final int TIME24FORMAT = 5;
    private static final int NELOCALE = 6;
    private static final int NOTIFICATION = 7;
    private static final int SEEKPOSITION = 8;
    private static final int CURRENTTHEME = 9;
    private static final int CURRENTTHEMESET = 10;
    private static final int EARTHQUAKE = 11;
    private static final int EARTHQUAKENOTIFICATION = 12;
    private static final String TAG = "batti_aayo_app";
    private static final int DEFAULT_INT = 0;
    private static final int DEFAULT_THEME = 0;
    /**
     * 15 * 60 * 1000 = 900000 ms, used both as the first delay and as the repeat interval of the
     * earthquake alarm.
     */
    private static final int fifteenMinutes = 15 * 60 * 1000;
    /**
     * Assigned only near the end of onCreate, so getInstance returns null until the preferences
     * have been loaded.
     */
    private static BattiAayoApplication mInstance;
    private static Picasso mPicasso;
    /**
     * One Tracker per TrackerName, created on demand by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private SharedPreferences sharedPreferences;
    private boolean mGroupSet;
    /**
     * Boxed so that getSelectedGroup can treat null as a value not yet loaded.
     */
    private Integer mGroup;
    private Integer mTheme;
    private RequestQueue mRequestQueue;
    private AlarmManager alarmManager;
    private PendingIntent earthquakePendingIntent;
    private CurrentTheme currentTheme;

    public static synchronized BattiAayoApplication getInstance() {
        return mInstance;
    }

    public static synchronized Picasso getPicasso() {
        return mPicasso;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Parse.initialize(this,ResourceUtils.getAppId(),ResourceUtils.getClientKey());

        // Computes the Nepali date for seven days off the main thread; the results are only
        // written to the log.
        new RequestNepaliDate().execute();

        // Each key read below matches the key saveSharedPreference writes for the same field, and
        // the defaults apply on first launch.
        sharedPreferences = getSharedPreferences("battiAayoPreferences", Context.MODE_PRIVATE);
        mGroupSet = sharedPreferences.getBoolean("GroupSet", false);
        mGroup = sharedPreferences.getInt("Group", DEFAULT_INT);
        mTheme = sharedPreferences.getInt("NewTheme", DEFAULT_THEME);
        mSchedule = sharedPreferences.getString("Schedule", ResourceUtils.getDefaultData());
        mEarthquakeData = gson.fromJson(sharedPreferences.getString("Earthquake", ResourceUtils.getDefaultEarthquake()), EarthquakeData.class);
        // Until the user stores a choice, the 24-hour default follows the device's own clock
        // setting.
        Constants.is24Hr = sharedPreferences.getBoolean("is24hr", DateFormat.is24HourFormat(getApplicationContext()));
        Constants.isNotify = sharedPreferences.getBoolean("isNotify", false);
        Constants.SeekProgress = sharedPreferences.getInt("seekPosition", 0);
        Constants.font = sharedPreferences.getString("locale", "en");
        isCurrentThemeSet = sharedPreferences.getBoolean("isCurrentThemeSet", false);
        Constants.shouldEqAlert = sharedPreferences.getBoolean("shouldEarthquakeNotify", true);
        // Applies Constants.font, so it must run after the locale key has been read above.
        setLocale();

        mInstance = this;

        // Shared image loader using MyOkHttpDownloader, handed out by getPicasso.
        mPicasso = new Picasso.Builder(getApplicationContext()).downloader(new MyOkHttpDownloader(getApplicationContext())).build();

    }

    /**
     * Creates each tracker once and caches it in mTrackers; the method is synchronized, so two
     * callers cannot build the same tracker at the same time.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // With dry run off, hits are really sent.
            analytics.setDryRun(false);

            analytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(ResourceUtils.getTrackingCode());
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Builds a new Configuration that carries only the locale from Constants.font and applies it
     * to the base context's resources. It also sets that locale as the JVM default, so later
     * string lookups use that language.
     */
    private void setLocale() {
        Locale locale = new Locale(Constants.font);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Creates the Volley queue on first use and reuses it afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * The tag lets cancelPendingRequests drop these requests later.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because the queue is only made on demand.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Cancels the alarm armed earlier in this process, if there is one. It then arms an inexact
     * repeating RTC_WAKEUP broadcast to EarthquakeReceiver that fires first after fifteen minutes
     * and then about every fifteen minutes. On the first call in a process alarmManager is null,
     * so nothing is cancelled.
     */
    public void setEarthquakeAlert() {
        if (alarmManager != null) {
            alarmManager.cancel(earthquakePendingIntent);
        }
        Intent earthquakeIntent = new Intent(this, EarthquakeReceiver.class);
        earthquakePendingIntent = PendingIntent.getBroadcast(this, 0, earthquakeIntent, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fifteenMinutes, fifteenMinutes, earthquakePendingIntent);
    }

    /**
     * Fetches today's or this month's quake list and passes it to setEarthquake. With
     * fromSettingScreen, the static views of SettingsActivity show a spinner during the request
     * and afterwards show mEarthquakeData. That is still the old quake if nothing newer arrived.
     */
    public void fetchEarthquakeUpdate(final boolean shouldFetchToday, final boolean fromSettingScreen) {
        if (fromSettingScreen) {
            SettingsActivity.progressBar.setVisibility(View.VISIBLE);
            SettingsActivity.tvEpicenter.setVisibility(View.INVISIBLE);
            SettingsActivity.tvTime.setVisibility(View.INVISIBLE);
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                shouldFetchToday ? ResourceUtils.getEarthquakeTodayUrl() : ResourceUtils.getEarthquakeMonthUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        setEarthquake(response, shouldFetchToday);
                        if (fromSettingScreen) {
                            SettingsActivity.tvEpicenter.setText(mEarthquakeData.getEpicenter());
                            SettingsActivity.tvTime.setText(DateUtils.formatDateTime(BattiAayoApplication.this, mEarthquakeData.getEqdt(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                            SettingsActivity.progressBar.setVisibility(View.GONE);
                            SettingsActivity.tvEpicenter.setVisibility(View.VISIBLE);
                            SettingsActivity.tvTime.setVisibility(View.VISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the views are made visible again unchanged, so the previous quake
                // stays on screen.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (fromSettingScreen) {
                    SettingsActivity.progressBar.setVisibility(View.GONE);
                    SettingsActivity.tvEpicenter.setVisibility(View.VISIBLE);
                    SettingsActivity.tvTime.setVisibility(View.VISIBLE);

                }
            }
        });

        addToRequestQueue(jsonObjReq);

    }

    /**
     * Parses the response and looks only at the first entry of the chosen list. Example: with a
     * stored eqdt of 1000 and a first entry at 1500, the entry replaces the stored quake, a
     * notification is posted if alerts are on, and the quake is saved. An equal or older eqdt, or
     * an empty list, changes nothing.
     */
    public void setEarthquake(String response, boolean shouldFetchToday) {
        Earthquake data = gson.fromJson(response, Earthquake.class);
        if (shouldFetchToday) {
            if (!data.getToday().isEmpty() && (data.getToday().get(0).getEqdt() > mEarthquakeData.getEqdt())) {
                mEarthquakeData = data.getToday().get(0);
                if (Constants.shouldEqAlert)
                    sendEarthAlert();
                saveSharedPreference(EARTHQUAKE);
            }
        } else {
            if (!data.getThismonth().isEmpty() && (data.getThismonth().get(0).getEqdt() > mEarthquakeData.getEqdt())) {
                mEarthquakeData = data.getThismonth().get(0);
                if (Constants.shouldEqAlert)
                    sendEarthAlert();
                saveSharedPreference(EARTHQUAKE);
            }
        }
    }

    /**
     * Always posts with id 1, so a new alert replaces the previous one instead of stacking.
     */
    public void sendEarthAlert() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle(mEarthquakeData.getEpicenter());
        builder.setContentText(DateUtils.formatDateTime(this, mEarthquakeData.getEqdt(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        // The launcher drawable must be a BitmapDrawable, or this cast throws.
        builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        builder.setSmallIcon(R.drawable.ic_earthquake_alert);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        manager.notify(1, notification);
    }

    /**
     * Parses response into seven BattiAayoTime entries, then compares with the current state. The
     * same JSON with a list already built means no update. If there is no list yet, the parsed
     * list is taken without touching mSchedule or preferences. Otherwise list, mSchedule and the
     * stored copy are replaced, and a MainActivity caller is reloaded.
     */
    public void setSchedule(Activity activity, String response, boolean showToast) {
        BattiAayoSchedule data = gson.fromJson(response, BattiAayoSchedule.class);
        ArrayList<BattiAayoTime> newList = new ArrayList<>();
        for (int pos = 0; pos < 7; pos++) {
            // Each day is paired with the first slot of the next day; for pos 6, (6 + 1) % 7 = 0
            // wraps round to day 0.
            newList.add(new BattiAayoTime(data.getDay(pos), data.getDay((pos + 1) % 7)[0]));
        }
        if (response.equals(mSchedule) && list != null) {
            if (showToast)
                Toast.makeText(this, "No update found", Toast.LENGTH_SHORT).show();
        } else {
            if (list == null) {
                list = newList;
            } else {
                if (showToast)
                    Toast.makeText(this, "Schedule Updated", Toast.LENGTH_LONG).show();
                // Only a MainActivity caller is reloaded, so a call from SplashScreen updates the
                // data without any reload.
                if (activity != null && activity instanceof MainActivity)
                    ((BaseActivity) activity).reload(activity);
                list = newList;
                mSchedule = response;
                saveSharedPreference(SCHEDULE);
            }

        }
    }

    /**
     * User-triggered check that shows toasts for progress, failure and result. The request carries
     * the Parse application id and REST key headers.
     */
    public void fetchSchedule(final Activity activity) {

        Toast.makeText(this, "Checking...", Toast.LENGTH_LONG).show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                ResourceUtils.getScheduleUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        setSchedule(activity, response, true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Failed to check...", Toast.LENGTH_SHORT).show();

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
        // Caching is off, so every check reaches the server; the timeout is 10 s, with Volley's
        // default retries and backoff.
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(jsonObjReq);
    }

    /**
     * onCreate already fills mTheme from the NewTheme key, so the Theme key is read only if mTheme
     * is null.
     */
    public int getSelectedTheme() {
        if (null == mTheme) {
            mTheme = sharedPreferences.getInt("Theme", DEFAULT_THEME);
        }
        return mTheme;
    }

    public void setSelectedTheme(int themeId) {
        mTheme = themeId;
        saveSharedPreference(THEME);
    }

    /**
     * Loads the theme JSON on first use, falling back to the default theme data when none is
     * stored.
     */
    public CurrentTheme getCurrentVimvoxTheme() {
        if (null == currentTheme) {
            currentTheme = gson.fromJson(sharedPreferences.getString("currentTheme", ResourceUtils.getDefaultTheme()), CurrentTheme.class);
        }
        return currentTheme;
    }

    /**
     * Persists both the theme and the flag that a custom theme has been set, as two separate
     * writes.
     */
    public void setCurrentVimvoxTheme(CurrentTheme cTheme) {
        isCurrentThemeSet = true;
        currentTheme = cTheme;
        saveSharedPreference(CURRENTTHEME);
        saveSharedPreference(CURRENTTHEMESET);
    }

    public int getSelectedGroup() {
        if (null == mGroup) {
            mGroup = sharedPreferences.getInt("Group", DEFAULT_INT);
        }
        return mGroup;
    }

    public void setSelectedGroup(int groupId) {
        mGroup = groupId;
        saveSharedPreference(GROUP);
    }

    /**
     * Writes only the key that belongs to id, taking the value from the matching field or
     * Constants value. apply saves asynchronously, and an unknown id applies an empty edit.
     */
    private void saveSharedPreference(int id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (id) {
            case GROUPSET:
                editor.putBoolean("GroupSet", mGroupSet);
                break;

            case GROUP:
                editor.putInt("Group", mGroup);
                break;

            case THEME:
                editor.putInt("NewTheme", mTheme);
                break;

            case SCHEDULE:
                editor.putString("Schedule", mSchedule);
                break;

            case TIME24FORMAT:
                editor.putBoolean("is24hr", Constants.is24Hr);
                break;

            case NELOCALE:
                editor.putString("locale", Constants.font);
                break;

            case NOTIFICATION:
                editor.putBoolean("isNotify", Constants.isNotify);
                break;

            case SEEKPOSITION:
                editor.putInt("seekPosition", Constants.SeekProgress);
                break;

            case CURRENTTHEME:
                editor.putString("currentTheme", gson.toJson(currentTheme));
                break;

            case CURRENTTHEMESET:
                editor.putBoolean("isCurrentThemeSet", isCurrentThemeSet);
                break;

            case EARTHQUAKE:
                editor.putString("Earthquake", gson.toJson(mEarthquakeData));
                break;
            case EARTHQUAKENOTIFICATION:
                editor.putBoolean("shouldEarthquakeNotify", Constants.shouldEqAlert);
                break;

        }
        editor.apply();
    }

    public boolean isGroupSet() {
        return mGroupSet;
    }

    public void setGroupSet(boolean mGroupSet) {
        this.mGroupSet = mGroupSet;
        saveSharedPreference(GROUPSET);
    }

    public void set24hrClock() {
        saveSharedPreference(TIME24FORMAT);
    }

    /**
     * Both branches store the flag; turning notifications off also stores the seek position.
     */
    public void setNotificationStatus() {
        if (Constants.isNotify)
            saveSharedPreference(NOTIFICATION);
        else {
            saveSharedPreference(NOTIFICATION);
            saveSharedPreference(SEEKPOSITION);
        }
    }

    public void setEarthquakeNotification() {
        saveSharedPreference(EARTHQUAKENOTIFICATION);
    }

    public void setSeekPosition() {
        saveSharedPreference(SEEKPOSITION);
    }

    /**
     * Persists Constants.font as the caller has already set it, then applies it.
     */
    public void setNeLocale() {
        saveSharedPreference(NELOCALE);
        setLocale();
    }

    /**
     * Position 0 selects English and any other position selects Nepali.
     */
    public void setSelectedLanguage(int pos) {
        if (pos == 0)
            Constants.font = "en";
        else
            Constants.font = "ne";
        saveSharedPreference(NELOCALE);
        setLocale();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.

    }

    /**
     * Because i runs from 0 to 6, i - 1 logs the dates for offsets -1 through 5 from today.
     */
    private class RequestNepaliDate extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < 7; i++) {
                Log.i("day " + i, com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils.getNepaliDate(getApplicationContext(), Calendar.getInstance().getTime(), i - 1));
            }
            return null;
        }
    }
}
