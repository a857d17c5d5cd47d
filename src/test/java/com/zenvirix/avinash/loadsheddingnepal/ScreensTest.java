/*
 * Tests features reached from MainActivity: screenshot capture with its save, notification and
 * failure toasts; the announcement dialog built from launch extras; the change log shown once per
 * version code; and the interstitial ad and analytics screen names. main marks the group as set
 * and builds a fresh MainActivity on each call, so several launches in one test share the dialogs,
 * toasts and alarms recorded so far, and the tests read those records in order.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zenvirix.avinash.loadsheddingnepal.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Screenshot, announcement, change log, ads and analytics, from MainActivity. */
public class ScreensTest extends AppTest {

    private MainActivity main(Intent intent) {
        app.setGroupSet(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Capture runs from the view the info button opens; the first test shows that a capture click
     * alone leaves the flash hidden.
     */
    private static void captureInCaptionView(MainActivity main) {
        main.findViewById(R.id.imgInfo).performClick();
        main.findViewById(R.id.imgCapture).performClick();
    }

    private String notified() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title of the notification posted under id 1, which the save changes as it progresses.
        return shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString();
    }

    @Test
    public void captureFlashesThenSavesPngAndNotifies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main(null);
        View flash = main.findViewById(R.id.pnlFlash);
        main.findViewById(R.id.imgCapture).performClick();
        assertEquals(View.GONE, flash.getVisibility());

        List<Runnable> saves = new ArrayList<>();
        // AsyncTask background work goes into saves instead of running, so the test chooses when
        // the PNG is written.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        captureInCaptionView(main);
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // The flash ends within 200 ms of looper time.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, flash.getVisibility());
        // The screen is drawn on the main thread as the flash ends; only the saving waits.
        assertTrue(main.findViewById(R.id.content).getRootView().isDrawingCacheEnabled());
        // Runs the held save; its toast names the file with a five- or six-digit number.
        saves.get(0).run();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("File saving to /sdcard/Batti Aayo!/\\d{5,6}\\.png"));
        File png = new File(Environment.getExternalStorageDirectory(),
                "Batti Aayo!/" + toast.substring(toast.lastIndexOf('/') + 1));
        // The file is written after the toast, so the test polls until it holds more than the
        // signature.
        waitFor(() -> png.length() > 8);
        // Every PNG file opens with 0x89 then "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'},
                Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is already due, so sending its PendingIntent by hand matches an immediate
        // firing.
        assertTrue(alarm.triggerAtTime < System.currentTimeMillis());
        alarm.operation.send();
        idle();
        assertEquals("Saving Screenshot...", notified());
        // The notification title changes after 5 s of looper time.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals("Screenshot captured.", notified());
    }

    @Test
    public void captureWithoutSdCardOrWritableFolderToastsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = main(null);
        captureInCaptionView(main);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Polled, since the toast may arrive after the looper run.
        waitFor(() -> "SD Card not available!".equals(ShadowToast.getTextOfLatestToast()));

        // The folder can't be made where storage has no parent folder, even by root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sd").resolve("missing"));
        main.findViewById(R.id.imgCapture).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> "Can not take Screenshot".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<Dialog> announcements() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> !(d instanceof AlertDialog)).collect(Collectors.toList());
    }

    @Test
    public void announcementOkOpensUriCancelClosesNoUriNoDialog() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("title", "Power cut")
                .putExtra("content", "Two more hours").putExtra("uri", "http://example.com/news");
        MainActivity main = main(intent);
        Dialog dialog = announcements().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("Power cut", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Two more hours", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // OK opens the uri with ACTION_VIEW and closes the dialog.
        dialog.findViewById(R.id.tvOk).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/news", opened.getDataString());
        assertFalse(dialog.isShowing());

        main = main(intent);
        // The second launch's dialog is the second recorded.
        dialog = announcements().get(1);
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        intent.removeExtra("uri");
        main(intent);
        // Without a uri no announcement is shown, so the count stays at two.
        assertEquals(2, announcements().size());
    }

    @Test
    public void changeLogShowsOnceAfterInstallAndAgainAfterUpdate() {
        main(null);
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(log.isShowing());
        assertEquals(app.getString(R.string.changelog_title), shadowOf(log).getTitle());
        log.dismiss();
        main(null);
        // The latest AlertDialog is still the dismissed one, so the same version shows no log.
        assertSame(log, ShadowAlertDialog.getLatestAlertDialog());

        // Raising the installed version code makes the next launch show the log again and store 2
        // as version_number.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        main(null);
        assertNotSame(log, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, prefs().getInt("version_number", 0));
    }

    @Test
    public void interstitialIsRequestedAndScreenViewsTracked() {
        main(null);
        assertEquals(app.getString(R.string.interstitial_ad), MainActivity.mInterstitialAd.getAdUnitId());
        assertTrue(MainActivity.mInterstitialAd.isLoading());
        Tracker tracker = app.getTracker(BattiAayoApplication.TrackerName.APP_TRACKER);
        Robolectric.buildActivity(GroupActivity.class).setup();
        // "&cd" is the analytics screen-name field, which each activity sets as it starts.
        assertEquals("Group view", tracker.get("&cd"));
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Setting", tracker.get("&cd"));
    }
}
