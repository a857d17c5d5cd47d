/*
 * Runs MainActivity and SettingsActivity against the local stub: schedule refresh, the weekly
 * theme set and its per-day themes, the caption panel, and the earthquake row. main() registers a
 * listener that records the URL of each finished Volley request in finished. Tests wait on it to
 * know a fetch completed even when nothing on screen changes. themePerDay serves a set naming one
 * theme per weekday, captioned with its index, so the caption shown tells which day's theme is on
 * screen.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.SettingsActivity;
import com.zenvirix.avinash.loadsheddingnepal.model.CurrentTheme;
import com.zenvirix.avinash.loadsheddingnepal.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/** What fetches from the backend stand-in: refresh, themes, and earthquakes in settings. */
public class BackendTest extends AppTest {
    private static final String[] WEEK = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    /**
     * Filled by the request listener and read inside waitFor conditions; cleared between phases so
     * a wait sees only the next fetch of a URL.
     */
    private final Set<String> finished = ConcurrentHashMap.newKeySet();

    private MainActivity main() {
        // Registered before the activity is built so the fetches MainActivity starts while being
        // created are recorded too.
        app.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request.getUrl());
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper work posted during activity setup.
        idle();
        return main;
    }

    private String themeUrl(String id) {
        // Theme ids are appended to the base URL, so "d3" names the theme that themePerDay writes
        // as themes/d3.json.
        return ResourceUtils.getVimvoxUrl() + id;
    }

    /** One theme a weekday, "d0" (Sunday) to "d6", each captioned with its day. */
    private void themePerDay(long updatedAt) throws Exception {
        StringBuilder set = new StringBuilder("{");
        for (int d = 0; d < 7; d++) {
            // Each entry maps a weekday key to its theme id, such as "mon":"d1". The trailing
            // comma is closed off by the updatedAt entry appended last.
            set.append('"').append(WEEK[d]).append("\":\"d").append(d).append("\",");
            writeStub("themes/d" + d + ".json", "{\"imgUrl\":\"http://localhost:8765/images/dawn.png\","
                    + "\"imgCaption\":\"<b>day " + d + "</b>\",\"buttonCaption\":\"Go " + d + "\",\"buttonLink\":\"www.example.com\"}");
        }
        // updatedAt is the value compared when deciding to replace a stored set; tests serve 5 or
        // 6 against a stored 5.
        writeStub("current_theme.json", set.append("\"updatedAt\":").append(updatedAt).append('}').toString());
    }

    @Test
    public void refreshButtonStoresAndReloadsANewScheduleOnly() throws Exception {
        startStub();
        MainActivity main = main();
        clickMenu(main, R.string.refresh);
        assertEquals("Checking...", ShadowToast.getTextOfLatestToast());
        // The first refresh serves a schedule unlike the one the app holds, so it is stored and
        // reloaded.
        waitFor(() -> "Schedule Updated".equals(ShadowToast.getTextOfLatestToast()));
        String served = new String(Files.readAllBytes(stubData.toPath().resolve("schedule.json")), StandardCharsets.UTF_8);
        assertEquals(served, prefs().getString("Schedule", null));
        // Group 0's first period on day 0 comes from the served schedule, which shows the
        // in-memory list was rebuilt, not only the stored string.
        assertEquals("04:30 - 08:30", app.getList(0).getDefaultTime(true, 0));

        // A second fetch of the same schedule reports that nothing changed.
        app.fetchSchedule(main);
        waitFor(() -> "No update found".equals(ShadowToast.getTextOfLatestToast()));

        // Changing the served keys makes the check fail, and the stored schedule must stay exactly
        // as served before.
        writeStub("keys.properties", "appId=other");
        app.fetchSchedule(main);
        waitFor(() -> "Failed to check...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(served, prefs().getString("Schedule", null));
    }

    @Test
    public void themeZeroFetchesTheWeeksThemesAndShowsTodays() throws Exception {
        startStub();
        themePerDay(5);
        main();
        // Once the set is parsed, each of the seven theme URLs is expected in the Volley cache, so
        // every day is prefetched, not only today.
        waitFor(() -> app.isCurrentThemeSet);
        for (int d = 0; d < 7; d++) {
            final String url = themeUrl("d" + d);
            waitFor(() -> app.getRequestQueue().getCache().get(url) != null);
        }
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the 0 to 6 index used in the theme
        // ids and captions.
        int today = nepalNow().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        // The caption is served as HTML "<b>day N</b>" and shown as the plain text "day N".
        waitFor(() -> ("day " + today).equals(MainActivity.tvCaption.getText().toString()));
        assertEquals("Go " + today, MainActivity.btnClick.getText().toString());
        waitFor(() -> MainActivity.imgInfo.getVisibility() == View.VISIBLE);
        // The set is kept in preferences as JSON with the served updatedAt.
        assertEquals(5, new com.google.gson.Gson().fromJson(prefs().getString("currentTheme", null), CurrentTheme.class).getUpdatedAt());
    }

    @Test
    public void themeSetIsFetchedAgainOnlyWhenNewer() throws Exception {
        startStub();
        themePerDay(5);
        // Stores the exact set the stub serves, with updatedAt 5, and marks it set, so the app
        // starts with a stored set.
        prefs().edit().putString("currentTheme", new String(Files.readAllBytes(
                stubData.toPath().resolve("current_theme.json")), StandardCharsets.UTF_8)).commit();
        app.isCurrentThemeSet = true;
        CurrentTheme stored = app.getCurrentVimvoxTheme();
        MainActivity main = main();
        waitFor(() -> finished.contains(ResourceUtils.getCurrentThemeUrl()));
        // The served updatedAt equals the stored one, so the stored object is kept; assertSame
        // checks identity, not equality.
        assertSame(stored, app.getCurrentVimvoxTheme());

        finished.clear();
        // Now serving updatedAt 6, newer than the stored 5, so the next fetch replaces the set.
        themePerDay(6);
        main.fetchCurrentTheme();
        waitFor(() -> finished.contains(ResourceUtils.getCurrentThemeUrl()));
        assertNotSame(stored, app.getCurrentVimvoxTheme());
        assertEquals(6, app.getCurrentVimvoxTheme().getUpdatedAt());
    }

    @Test
    public void captionSlidesInAndOutAndItsButtonOpensTheLink() throws Exception {
        startStub();
        themePerDay(5);
        MainActivity main = main();
        waitFor(() -> MainActivity.tvCaption.getText().length() > 0);
        MainActivity.imgInfo.performClick();
        // Tapping the info image hides the pager and shows the caption panel in its place.
        assertEquals(View.INVISIBLE, MainActivity.viewPager.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCaptionView).getVisibility());

        MainActivity.btnClick.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com", opened.getDataString());
        // Prefetching another day's theme leaves the shown button's link alone.
        main.fetchVimvoxTheme("hills", false);
        waitFor(() -> finished.contains(themeUrl("hills")));
        MainActivity.btnClick.performClick();
        assertEquals("http://www.example.com", shadowOf(main).getNextStartedActivity().getDataString());

        // With true the hills theme from stubs/data is shown. Its button leads to a call intent
        // rather than a web page.
        main.fetchVimvoxTheme("hills", true);
        waitFor(() -> MainActivity.tvCaption.getText().toString().contains("Hill towns"));
        MainActivity.btnClick.performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, opened.getAction());
        assertEquals("tel:9800000000", opened.getDataString());

        // With the caption panel open, back closes the panel and restores the pager instead of
        // finishing the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, MainActivity.viewPager.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rlCaptionView).getVisibility());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void nextBackgroundShowsEachFollowingDaysTheme() throws Exception {
        startStub();
        themePerDay(5);
        MainActivity main = main();
        int today = nepalNow().get(java.util.Calendar.DAY_OF_WEEK) - 1;
        waitFor(() -> ("day " + today).equals(MainActivity.tvCaption.getText().toString()));
        for (int tap = 1; tap <= 7; tap++) {
            clickMenu(main, R.string.next);
            // Each tap moves one day forward, wrapping with % 7; for example, starting on day 5,
            // the taps show 6, 0, 1, 2, 3, 4 and finally 5 again.
            String expected = "day " + (today + tap) % 7;
            waitFor(() -> expected.equals(MainActivity.tvCaption.getText().toString()));
        }
    }

    @Test
    public void earthquakeRowShowsTheLatestQuakeAndNotifiesANewerOne() throws Exception {
        startStub();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Asia/Kathmandu has the same +05:45 offset, so the feed's date is today as the app counts
        // days.
        day.setTimeZone(TimeZone.getTimeZone("Asia/Kathmandu"));
        String today = day.format(new Date());
        // Two quakes today and an older one. The row and the notification are expected to show
        // Dolakha at 00:01, not the 00:00 quake listed first.
        writeStub("earthquakes.tsv", today + " 00:00\t4.8\t27.7N 85.3E\tLalitpur\n"
                + today + " 00:01\t4.1\t27.6N 86.0E\tDolakha\n2020-01-01 10:00\t5.0\t28N 84E\tGorkha\n");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        settings.findViewById(R.id.earthquakeAlertRL).performClick();
        // The bar shows while the fetch runs and is gone once it ends.
        assertEquals(View.VISIBLE, SettingsActivity.progressBar.getVisibility());
        waitFor(() -> SettingsActivity.progressBar.getVisibility() == View.GONE);
        assertEquals("Dolakha", text(settings, R.id.tvEpicenter));
        assertTrue(prefs().getString("Earthquake", "").contains("Dolakha"));
        assertEquals("Dolakha", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // A second check finds the same quake already stored, so nothing new is notified.
        notifications.cancelAll();
        settings.findViewById(R.id.earthquakeAlertRL).performClick();
        waitFor(() -> SettingsActivity.progressBar.getVisibility() == View.GONE);
        assertEquals(0, shadowOf(notifications).size());

        // With no active network the tap shows a toast at once instead of fetching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.earthquakeAlertRL).performClick();
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheFirstQuakeOfANonEmptyListReplacesAnOlderStoredOne() {
        String stored = prefs().getString("Earthquake", null);
        long before = app.mEarthquakeData.getEqdt();
        // An empty list, then a quake older than the stored one: neither replaces the in-memory
        // quake nor the stored JSON.
        app.setEarthquake("{\"today\":[],\"thismonth\":[]}", true);
        app.setEarthquake("{\"today\":[],\"thismonth\":[{\"eqdt\":\"2010-01-01 10:00\",\"epicenter\":\"Old\"}]}", false);
        assertEquals(before, app.mEarthquakeData.getEqdt());
        assertEquals(stored, prefs().getString("Earthquake", null));

        // Of a non-empty today list only the first entry is taken, so "New" wins although "Later"
        // has the later time.
        app.setEarthquake("{\"today\":[{\"eqdt\":\"2026-01-02 10:00\",\"epicenter\":\"New\"},"
                + "{\"eqdt\":\"2026-01-03 10:00\",\"epicenter\":\"Later\"}],\"thismonth\":[]}", true);
        assertEquals("New", app.mEarthquakeData.getEpicenter());
        assertTrue(prefs().getString("Earthquake", "").contains("New"));
    }
}
