/*
 * Checks what SplashScreen does on first and later launches. With no group set it asks for a
 * language, then a group, stores both and restarts itself. Once a group is set it refreshes the
 * schedule, waits, then opens MainActivity; on the startStub path it also arms one repeating alarm
 * for EarthquakeReceiver. The last test skips startStub, so the stored schedule is what
 * MainActivity gets.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.receiver.EarthquakeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** First launch and later launches, from the launcher activity. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchAsksLanguageThenGroupAndRestartsSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.select_language), shadowOf(language).getTitle());
        // Item 1 of the language list stores locale "ne"; the group list that follows is a new
        // dialog.
        shadowOf(language.getListView()).performItemClick(1);
        idle();
        AlertDialog group = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(language, group);
        assertEquals(7, group.getListView().getCount());
        // Item 2 stores Group 2: the list position is the group number, out of the seven shown.
        shadowOf(group.getListView()).performItemClick(2);
        idle();

        assertEquals("ne", prefs().getString("locale", null));
        assertEquals(2, prefs().getInt("Group", -1));
        assertTrue(prefs().getBoolean("GroupSet", false));
        // The splash finishes and starts a fresh SplashScreen instead of MainActivity.
        assertTrue(splash.isFinishing());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchRefreshesQuietlyThenOpensMainAndArmsEarthquakeAlarm() throws Exception {
        startStub();
        app.setGroupSet(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The refresh fills app.list off the test thread, so the test polls until it is set.
        waitFor(() -> app.list != null);
        // The stand-in's schedule differs from the default on its first day.
        assertEquals("04:30 - 08:30", app.getList(0).getDefaultTime(true, 0));
        // Neither a toast nor MainActivity yet: opening waits on posted work that only runs when
        // the main looper's clock moves.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 500 ms of looper time is enough to release the delayed start.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 minutes, 900000 ms between repeats.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent is read back to find which receiver it fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(EarthquakeReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithBackendDownStillOpensMainOnStoredSchedule() {
        app.setGroupSet(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first period of day 0 comes from the schedule already stored, not from a refresh.
        assertEquals("04:00 - 08:00", app.getList(0).getDefaultTime(true, 0));
    }
}
