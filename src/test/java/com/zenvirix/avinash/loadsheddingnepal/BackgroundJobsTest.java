/*
 * Tests the work done outside the screens: the reminder alarm and its notification, the earthquake
 * alarm, boot, the four home-screen widgets and the torch. Broadcasts go through deliver, which
 * looks up receivers in the manifest and runs a new instance of each, so receivers run as Android
 * would run them. Alarms, notifications and widget views are then read back from Robolectric's
 * shadows. Schedules are built from Nepal's clock, and tests whose periods end at midnight first
 * wait out the day's last minutes.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static android.appwidget.AppWidgetManager.*;
import static android.content.Context.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;
import android.net.*;
import android.os.Build;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.zenvirix.avinash.loadsheddingnepal.activity.*;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;
import com.zenvirix.avinash.loadsheddingnepal.receiver.EarthquakeReceiver;
import com.zenvirix.avinash.loadsheddingnepal.receiver.MyReceiver;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;
import com.zenvirix.avinash.loadsheddingnepal.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** Reminders, the earthquake alarm, boot, widgets and the torch, and their rules. */
@Config(shadows = BackgroundJobsTest.Host.class)
public class BackgroundJobsTest extends AppTest {

    /** The widget host: an update for a provider reaches each of its widgets, as on a device. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends a provider-wide update through the id-based overload to every widget of that
            // provider, so the views made by createWidget are redrawn.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final long MIN = 60000;
    /**
     * PROVIDERS, TICKS and LAYOUTS run in parallel: index i gives a widget provider, the action of
     * its repeating alarm and its layout.
     */
    private static final Class<?>[] PROVIDERS = {LargeBattyAaaWidgetProvider.class,
            MediumBattyAaaWidgetProvider.class, RemainingTimeWidgetProvider.class, TimeWidgetProvider.class};
    private static final String[] TICKS = {"AUTO_UPDATE", "AUTO_UPDATE_MEDIUM", "AUTO_UPDATE_REMAINING", "AUTO_UPDATE_TIME"};
    private static final int[] LAYOUTS = {R.layout.widget_layout, R.layout.widget_layout_medium,
            R.layout.widget_layout_remining, R.layout.widget_layout_time};

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(ALARM_SERVICE);
    }

    private ScheduledAlarm alarm(Intent to) {
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            // filterEquals ignores extras, so an intent with or without the alarm count matches
            // the same alarm; null is returned when none matches.
            if (shadowOf(a.operation).getSavedIntent().filterEquals(to)) return a;
        }
        return null;
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        return alarm(new Intent(app, receiver));
    }

    private String alarmTime() {
        Calendar c = nepalNow();
        c.setTimeInMillis(alarm(MyReceiver.class).triggerAtTime);
        // %tR formats the trigger time as 24-hour HH:MM in Nepal's zone.
        return String.format("%tR", c);
    }

    private NotificationManager notes() {
        return (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
    }

    private String note(String key) {
        List<Notification> all = shadowOf(notes()).getAllNotifications();
        // Reads only the first notification; null means none was posted.
        return all.isEmpty() ? null : all.get(0).extras.getString(key);
    }

    private static String hm(int addMin) {
        Calendar c = nepalNow();
        c.add(Calendar.MINUTE, addMin);
        return String.format("%tR", c);
    }

    private void everyDay(String periods) {
        String[] days = new String[7];
        Arrays.fill(days, periods);
        useSchedule(days);
    }

    private void feed(String time, String epicenter) throws Exception {
        // %tF writes today's Nepal date as yyyy-MM-dd, so each feed holds one quake today at the
        // given time.
        writeStub("earthquakes.tsv", String.format("%tF %s\t4.5\t27.7N 86.1E\t%s\n", nepalNow(), time, epicenter));
    }

    private boolean stored(String epicenter) {
        return prefs().getString("Earthquake", "").contains(epicenter);
    }

    /** Delivers a broadcast as Android does: a new instance of each receiver the manifest matches. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> to = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Fails when no manifest receiver matches, so a mistyped action cannot pass unnoticed.
        assertFalse(to.isEmpty());
        for (ResolveInfo r : to) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /** The broadcast a widget's repeating alarm delivers (a real alarm adds the count extra). */
    private void tick(String action) throws Exception {
        deliver(new Intent(action).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
    }

    /** The app's Volley requests still in flight; the filter cancels none. */
    private int pendingRequests() {
        int[] n = {0};
        // The filter is asked about every queued request and returns false each time, since a
        // count starting at 0 is never below 0; n ends as the number of requests in flight.
        app.getRequestQueue().cancelAll(r -> n[0]++ < 0);
        return n[0];
    }

    private ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    @SuppressWarnings("unchecked")
    private int widget(int i) {
        return host().createWidget((Class<? extends AppWidgetProvider>) PROVIDERS[i], LAYOUTS[i]);
    }

    private String text(int widget, int id) {
        return ((TextView) host().getViewFor(widget).findViewById(id)).getText().toString();
    }

    private int bulb(int widget) {
        // The resource id the bulb drawable was made from, compared with ic_bulb_black or
        // ic_bulb_light.
        return shadowOf(((ImageView) host().getViewFor(widget).findViewById(R.id.bulb)).getDrawable()).getCreatedFromResId();
    }

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Asserts a text shows the Nepal time now, or a minute before if the minute turned since drawing. */
    private static void assertNow(String format, String actual) {
        Calendar c = nepalNow();
        // Locale.ENGLISH keeps AM/PM and the day and month names in the form the widgets show.
        String now = String.format(Locale.ENGLISH, format, c);
        c.add(Calendar.MINUTE, -1);
        assertTrue(actual, actual.equals(now) || actual.equals(String.format(Locale.ENGLISH, format, c)));
    }

    /** Waits out 23:57 to 00:00 Nepal time, when this file's midnight periods and the day turn. */
    private static void waitOutMidnight() throws InterruptedException {
        Calendar c;
        // Minutes since midnight plus 3, modulo 1440, is below 4 only from 23:57 to 00:00. For
        // example, 23:58 gives 1441 % 1440 = 1 and keeps waiting, while 00:01 gives 4 and returns.
        while (((c = nepalNow()).get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 3) % 1440 < 4) {
            Thread.sleep(1000);
        }
    }

    @Test
    public void reminderIsSetMinutesBeforeNextChangeAndFiresAndRearms() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Every day goes dark 30 minutes from now, for one hour.
        everyDay(hm(30) + "-" + hm(90));
        settings.findViewById(R.id.notificationRL).performClick();
        // The default lead is 2 minutes, so the alarm lies 30 - 2 = 28 minutes ahead, within 2
        // seconds.
        assertEquals("2 Minutes", text(settings, R.id.notifyTime));
        assertEquals(System.currentTimeMillis() + 28 * MIN, alarm(MyReceiver.class).triggerAtTime, 2000);
        ((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(2);
        SettingsActivity.setLocalMessage(app);
        ScheduledAlarm a = alarm(MyReceiver.class);
        assertEquals(System.currentTimeMillis() + 20 * MIN, a.triggerAtTime, 2000);

        // Cancelled first, so any alarm found after delivery was armed again by the receiver.
        alarms().cancel(a.operation);
        deliver(shadowOf(a.operation).getSavedIntent());
        assertEquals("10 minute", note(EXTRA_TITLE));
        assertEquals("to light off", note(EXTRA_TEXT));
        // Re-armed for the same change, since the schedule has not moved on.
        assertEquals(a.triggerAtTime, alarm(MyReceiver.class).triggerAtTime, 2000);

        notes().cancelAll();
        alarms().cancel(a.operation);
        // With reminders off the receiver posts nothing but still leaves an alarm armed.
        Constants.isNotify = false;
        deliver(new Intent(app, MyReceiver.class));
        assertNull(note(EXTRA_TEXT));
        assertNotNull(alarm(MyReceiver.class));
    }

    @Test
    public void alarmLeadsTheNextBoundaryAndWrapsToNextDaysFirstStart() {
        BattiAayoTime t = new BattiAayoTime(new String[]{"04:00-08:00", "13:00-18:00"}, "05:00-09:00");
        // calcNextLeftForLight(hour, minute, lead) gives the time until lead before the next
        // boundary. At 03:00 the 04:00 start is 60 minutes off, less 2 gives 58. At 08:30 the next
        // start is 13:00, 270 less 5 gives 265. At 17:00 the 18:00 end is 60 off, less 55 gives 5.
        assertEquals(58 * MIN, t.calcNextLeftForLight(3, 0, 2 * MIN), MIN);
        assertEquals(265 * MIN, t.calcNextLeftForLight(8, 30, 5 * MIN), MIN);
        assertEquals(5 * MIN, t.calcNextLeftForLight(17, 0, 55 * MIN), MIN);
        // Past the last period the next day's first start is used: 18:30 to 05:00 is 630 minutes,
        // less 10 gives 620.
        assertEquals(620 * MIN, t.calcNextLeftForLight(18, 30, 10 * MIN), MIN);
        t = new BattiAayoTime(new String[]{"22:00-02:00"}, "06:00-07:00");
        // Inside a period that crosses midnight the boundary is its 02:00 end, 180 minutes from
        // 23:00, less 10 gives 170; the next day's 06:00 is not used.
        assertEquals(170 * MIN, t.calcNextLeftForLight(23, 0, 10 * MIN), MIN);
    }

    @Test
    public void eachGroupUsesRotaDayShiftedBackByItsNumber() throws Exception {
        waitOutMidnight();
        Constants.isNotify = Constants.is24Hr = true;
        // Every day starts with only the empty 00:00-00:00 period; each group below gives one rota
        // day the full-day period.
        everyDay("00:00-00:00");
        int large = widget(0), medium = widget(1), remaining = widget(2);
        int today = nepalNow().get(Calendar.DAY_OF_WEEK);
        for (int g = 0; g < 7; g++) {
            String[] days = new String[7];
            Arrays.fill(days, "00:00-00:00");
            // Group g is expected to read the rota day shifted back by g from today's index. For
            // example, on Wednesday (DAY_OF_WEEK 4) group 2 reads (4 - 1 - 2 + 7) % 7 = 1. Adding
            // 7 keeps the value non-negative before the modulo.
            days[(today - 1 - g + 7) % 7] = "00:00-23:59";
            useSchedule(days);
            app.setSelectedGroup(g);
            deliver(new Intent(app, MyReceiver.class));
            // Now falls inside 00:00-23:59, so the notice is about the light coming on.
            assertEquals("to light on", note(EXTRA_TEXT));
            // The period ends at 23:59, and the 2-minute lead puts the alarm at 23:57, both from
            // the receiver and from setLocalMessage.
            assertEquals("23:57", alarmTime());
            SettingsActivity.setLocalMessage(app);
            assertEquals("23:57", alarmTime());
            // Ticks for the three widgets created above; no time widget exists in this test.
            for (int i = 0; i < 3; i++) tick(TICKS[i]);
            assertEquals("to light on", text(large, R.id.tvLightStatus));
            assertEquals("to light on", text(remaining, R.id.tvLightStatus));
            assertEquals(R.drawable.ic_bulb_black, bulb(medium));
            // tvGroup shows the group counted from 1.
            assertEquals("" + (g + 1), text(medium, R.id.tvGroup));
            assertEquals("00:00 - 23:59", text(medium, R.id.todayTime1));
        }
    }

    @Test
    public void earthquakeAlarmStoresAndNotifiesOnlyANewerQuake() throws Exception {
        startStub();
        feed("00:05", "Dolakha");
        app.setEarthquakeAlert();
        deliver(shadowOf(alarm(EarthquakeReceiver.class).operation).getSavedIntent());
        waitFor(() -> stored("Dolakha"));
        assertEquals("Dolakha", note(EXTRA_TITLE));
        // 00:05 is shown on the 12-hour clock, ending 12:05 then any one character then AM.
        assertTrue(note(EXTRA_TEXT).matches(".*12:05.AM"));

        notes().cancelAll();
        // 00:01 is older than the stored 00:05 quake.
        feed("00:01", "Gorkha");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Offline, the connectivity broadcast queues no request.
        assertEquals(0, pendingRequests());
        shadowOf(cm).setActiveNetworkInfo(online);
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Back online, the same broadcast queues exactly one fetch.
        assertEquals(1, pendingRequests());
        waitFor(() -> pendingRequests() == 0);
        // The older quake is neither stored nor notified.
        assertTrue(stored("Dolakha"));
        assertNull(note(EXTRA_TEXT));

        // With alerts off, a newer quake is still stored but not notified.
        Constants.shouldEqAlert = false;
        feed("00:09", "Sindhupalchok");
        deliver(new Intent(app, EarthquakeReceiver.class));
        waitFor(() -> stored("Sindhupalchok"));
        assertNull(note(EXTRA_TEXT));
    }

    @Test
    public void bootReArmsReminderOnlyWhenOnAndChecksEarthquakes() throws Exception {
        startStub();
        feed("00:05", "Dolakha");
        everyDay(hm(30) + "-" + hm(90));
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Reminders are off here, so boot arms no reminder but does arm the earthquake check every
        // 15 minutes.
        assertNull(alarm(MyReceiver.class));
        assertEquals(15 * MIN, alarm(EarthquakeReceiver.class).interval);
        waitFor(() -> stored("Dolakha"));

        // Reminders on with seek position 3, a 15 minute lead: the cut starts in 30 minutes, so
        // the alarm lies 15 minutes ahead.
        prefs().edit().putBoolean("isNotify", true).putInt("seekPosition", 3).commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(System.currentTimeMillis() + 15 * MIN, alarm(MyReceiver.class).triggerAtTime, 2000);
        // Only the reminder and the earthquake alarm remain, so the second boot replaced the
        // earthquake alarm rather than adding another.
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void widgetsAreRegisteredAndTheirAlarmStartsAndStopsAndTapOpensApp() throws Exception {
        everyDay(hm(65) + "-" + hm(120));
        PackageManager pm = app.getPackageManager();
        assertEquals(4, pm.queryBroadcastReceivers(new Intent(ACTION_APPWIDGET_UPDATE), 0).size());
        for (int i = 0; i < 4; i++) {
            ComponentName provider = new ComponentName(app, PROVIDERS[i]);
            XmlResourceParser info = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA)
                    .loadXmlMetaData(pm, META_DATA_APPWIDGET_PROVIDER);
            // Two next() calls step from the document start to the root element, whose
            // initialLayout must name the matching layout.
            info.next();
            info.next();
            assertEquals(LAYOUTS[i], info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

            // Enabling a provider arms its tick every 10 seconds, and disabling it cancels that
            // alarm.
            deliver(new Intent(ACTION_APPWIDGET_ENABLED).setComponent(provider));
            assertEquals(10000, alarm(new Intent(TICKS[i])).interval);
            deliver(new Intent(ACTION_APPWIDGET_DISABLED).setComponent(provider));
            assertNull(alarm(new Intent(TICKS[i])));

            // Tapping any widget opens the splash screen.
            host().getViewFor(widget(i)).performClick();
            assertEquals(SplashScreen.class.getName(), started());
        }
    }

    @Test
    public void widgetsDrawTheSelectedGroupsDayIn12And24HourClockAndRedrawOnTick() throws Exception {
        waitOutMidnight();
        Calendar on = nepalNow(), off = nepalNow();
        off.add(Calendar.MINUTE, 65);
        on.add(Calendar.MINUTE, 120);
        // One period from 65 to 120 minutes ahead plus 00:00-00:01, so the medium widget shows two
        // rows with the third hidden.
        everyDay(String.format("%tR-%tR,00:00-00:01", off, on));
        app.setSelectedGroup(2);
        Constants.is24Hr = false;
        int[] ids = {widget(0), widget(1), widget(2), widget(3)};
        for (int h24 = 0; h24 < 2; h24++) {
            // The large and time widgets show the clock and both dates.
            for (int i : new int[]{ids[0], ids[3]}) {
                assertNow(h24 == 1 ? "%1$tk:%1$tM" : "%1$tl:%1$tM", text(i, R.id.tvTime));
                // In 24-hour mode the AM/PM field is empty.
                assertNow(h24 == 1 ? "" : "%Tp", text(i, R.id.tvAMPM));
                assertNow("%1$ta, %1$te %1$tb %1$tY", text(i, R.id.tvEngDate));
                assertEquals(DateUtils.getNepaliDate(app, nepalNow().getTime(), true), text(i, R.id.tvDate));
            }
            // %tI pads the 12-hour hour, so 00:00 reads 12:00.
            String f = h24 == 1 ? "%1$tR - %2$tR" : "%1$tI:%1$tM - %2$tI:%2$tM";
            assertEquals(String.format(f, off, on), text(ids[1], R.id.todayTime1));
            assertEquals(h24 == 1 ? "00:00 - 00:01" : "12:00 - 12:01", text(ids[1], R.id.todayTime2));
            assertEquals(View.GONE, host().getViewFor(ids[1]).findViewById(R.id.todayTime3).getVisibility());
            // Group 2 is shown as "3".
            assertEquals("3", text(ids[1], R.id.tvGroup));
            assertEquals(R.drawable.ic_bulb_light, bulb(ids[1]));
            // After the 12-hour pass, switches to 24 hours and redraws all widgets by ticking
            // before the second pass.
            Constants.is24Hr = true;
            for (String t : TICKS) tick(t);
        }
        TextView left = (TextView) host().getViewFor(ids[0]).findViewById(R.id.tvTimeLeft);
        // 65 minutes ahead shows 1 h 05, or 1 h 04 if a minute passed since the times were taken;
        // toHtml exposes the bold units.
        assertTrue(Html.toHtml((Spanned) left.getText()).matches("(?s).*>1 <b>h</b> 0[45] <b>mi</b>.*"));
        assertEquals("to light off", text(ids[0], R.id.tvLightStatus));
        assertEquals("1", text(ids[2], R.id.tvHourLeft));
        assertTrue(text(ids[2], R.id.tvMinuteLeft).matches("0[45]"));
        assertEquals("to light off", text(ids[2], R.id.tvLightStatus));

        // The host reapplies each update onto the views it has, so rows hidden before show again.
        String periods = "";
        // Periods are added one at a time. One period shows a single row, a second shows row 2,
        // and the 20:45 period shows row 3.
        for (String row : new String[]{"01:00-02:00", ",03:00-04:00", ",20:45-21:05"}) {
            everyDay(periods += row);
            tick(TICKS[1]);
            View medium = host().getViewFor(ids[1]);
            assertEquals(periods.contains(","), medium.findViewById(R.id.todayTime2).getVisibility() == View.VISIBLE);
            assertEquals(periods.contains("20:45"), medium.findViewById(R.id.todayTime3).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void torchFromBulbOrMenuTurnsTheFlashOnAndOff() throws Exception {
        everyDay(hm(65) + "-" + hm(120));
        View bulb = host().getViewFor(widget(0)).findViewById(R.id.icBulb);
        bulb.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashTorchActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FlashTorchActivity> torch = Robolectric.buildActivity(FlashTorchActivity.class, open).setup();
        // The receiver's static camera, read to check that the torch flash mode is set.
        Camera camera = ReflectionHelpers.getStaticField(FlashlightWidgetReceiver.class, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        Button button = (Button) ((ViewGroup) torch.get().findViewById(android.R.id.content)).getChildAt(0);
        // Opening the screen lit the flash, so the button offers to turn it off.
        assertEquals("Torch off", button.getText().toString());
        button.performClick();
        // Switching off releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("Torch on", button.getText().toString());
        button.performClick();
        assertTrue(FlashlightWidgetReceiver.isOn());
        // Destroying the screen with the flash lit turns it off.
        torch.pause().stop().destroy();
        assertFalse(FlashlightWidgetReceiver.isOn());

        // Robolectric's own copy of the provider predates the app; Android makes one per broadcast.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent("AUTO_UPDATE"))) {
            app.unregisterReceiver(r);
        }
        int sdk = Build.VERSION.SDK_INT;
        // Below API 21 the redraw wires the bulb to FlashlightWidgetReceiver instead of the torch
        // screen; the real SDK level is restored in finally for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            tick("AUTO_UPDATE");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        bulb.performClick();
        // The bulb now sends a broadcast that runs when the looper idles. Each tap toggles the
        // flash, and no activity is started.
        idle();
        assertTrue(FlashlightWidgetReceiver.isOn());
        bulb.performClick();
        idle();
        assertFalse(FlashlightWidgetReceiver.isOn());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The main screen's floating menu also opens the torch screen.
        clickMenu(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.torch_on);
        assertEquals(FlashTorchActivity.class.getName(), started());
    }
}
