/*
 * Tests MainActivity's week pager, today's countdown, GroupActivity's per-group week list, and the
 * BattiAayoTime and DateUtils rules under them. Schedules are loaded through useSchedule as seven
 * rota days of "HH:MM-HH:MM" periods joined by commas. A group's day is picked from that rota by
 * an offset, which the tests recompute with the same modular sum to know what each page should
 * show. Pages are found by the fragment argument holding their position, and their text is read
 * straight from their views.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.avinash.loadsheddingnepal.activity.GroupActivity;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.model.BattiAayoTime;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Week pages, today's countdown, the group view, and the rules they rest on. */
public class ScheduleTest extends AppTest {
    /**
     * Rota days with one, two or three periods, so the tests can check that the second and third
     * period views appear only when needed; index 0 has one period and index 6 has three.
     */
    private static final String[] ROTA = {"01:00-02:00", "02:00-03:00,14:00-15:00", "03:00-04:00,15:00-16:00",
            "04:00-05:00,16:00-17:00", "05:00-06:00,17:00-18:00", "06:00-07:00,18:00-19:00",
            "07:00-08:00,12:00-13:00,20:00-21:00"};

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Searches only fragments the manager already holds, by the int stored under key ("pos" for
     * week pages, "group" for group pages); a page not yet created fails the test.
     */
    private static View page(FragmentActivity activity, String key, int pos) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt(key, -1) == pos) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pos);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Formats minutes since midnight, e.g. 75 gives "01:15"; callers keep the value within 0 to
     * 1439.
     */
    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Reads the two countdown fields back as one count in minutes, e.g. "1" and "05" give 65.
     */
    private static int minutesLeft(View today) {
        return Integer.parseInt(text(today, R.id.remainingHr)) * 60 + Integer.parseInt(text(today, R.id.remainingMin));
    }

    @Test
    public void weekPagesShowTheSelectedGroupsPeriodsAndNepaliDates() {
        useSchedule(ROTA);
        app.setSelectedGroup(3);
        Constants.is24Hr = true;
        MainActivity main = main();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so today is 0 to 6 with Sunday 0; page 1 holds
        // today, page 0 yesterday, page 2 tomorrow.
        int today = nepalNow().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(app.getResources().getStringArray(R.array.days_short)[today], pager.getAdapter().getPageTitle(1));

        View tomorrow = page(main, "pos", 2);
        assertEquals(app.getString(R.string.tomorrow), text(tomorrow, R.id.dayView));
        assertEquals(app.getString(R.string.yesterday), text(page(main, "pos", 0), R.id.dayView));
        // Group g on weekday d follows rota day (d - g) mod 7.
        String[] periods = ROTA[(today + 1 - 3 + 7) % 7].split(",");
        assertEquals(periods[0].replace("-", " - "), text(tomorrow, R.id.time1));
        assertEquals(periods.length > 1, tomorrow.findViewById(R.id.time2).getVisibility() == View.VISIBLE);
        assertEquals(periods.length > 2, tomorrow.findViewById(R.id.time3).getVisibility() == View.VISIBLE);
        // The last argument is a day offset from now.
        assertEquals(DateUtils.getNepaliDate(app, new Date(), 1), text(tomorrow, R.id.dateView));
    }

    @Test
    public void todaysPageCountsDownToTheNextChangeEachSecond() {
        TimeZone zone = TimeZone.getDefault();
        // The old default is put back in finally so later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Calendar now = nepalNow();
            int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // Around now the light is off for an hour; near midnight it is on until 12:00.
            boolean off = m >= 70 && m <= 1370;
            String period = off ? hm(m - 60) + "-" + hm(m + 60) : "12:00-13:00";
            // When lit, the count runs to 12:00 that day or, past it, to 12:00 next day: m = 1400
            // gives 2160 - 1400 = 760.
            int expected = off ? 60 : (m < 720 ? 720 - m : 2160 - m);
            useSchedule(period, period, period, period, period, period, period);
            View today = page(main(), "pos", 1);

            assertEquals(app.getString(R.string.today), text(today, R.id.dayView));
            // A two-minute band below the expected value allows for the clock passing between
            // computing m and reading the page.
            assertTrue(minutesLeft(today) <= expected && minutesLeft(today) >= expected - 2);
            assertEquals(app.getString(off ? R.string.to_light_on : R.string.to_light_off), text(today, R.id.Remaining));
            assertEquals(off ? R.drawable.ic_bulb_black : R.drawable.ic_bulb_light,
                    shadowOf(((ImageView) today.findViewById(R.id.bulb)).getDrawable()).getCreatedFromResId());
            assertTrue(text(today, R.id.tvTimeNST).endsWith(" NST"));

            String later = off ? hm(m - 60) + "-" + hm(m + 30) : "15:00-16:00";
            // The schedule is swapped under the open page; a second of looper time lets its
            // per-second refresh pick up the change.
            useSchedule(later, later, later, later, later, later, later);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // When dark, the new end is 30 minutes away; when lit, the next start moves from 12:00
            // to 15:00, 180 minutes later.
            int expectedLater = off ? 30 : expected + 180;
            assertTrue(minutesLeft(today) <= expectedLater && minutesLeft(today) >= expectedLater - 2);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void groupViewListsEachGroupsWeekAndMarksToday() {
        useSchedule(ROTA);
        app.setSelectedGroup(5);
        Constants.is24Hr = true;
        MainActivity main = main();
        clickMenu(main, R.string.select_group);
        Intent intent = shadowOf(main).getNextStartedActivity();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
        // Theme 0 with no theme set downloaded shows the default pager art.
        assertEquals(R.drawable.bg_pager, shadowOf(pager.getBackground()).getCreatedFromResId());
        assertEquals(7, pager.getAdapter().getCount());
        // The pager opens on the selected group's page, 5.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(app.getResources().getStringArray(R.array.group)[5], pager.getAdapter().getPageTitle(5));

        ListView list = (ListView) page(group, "group", 5);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // One row is reused for the week twice over, as a scrolled list reuses its rows.
        View row = null;
        // Passing the last row back as the recycled view checks that visibility and the today
        // background are reset for each day, not only set.
        for (int i = 0; i < 14; i++) {
            int day = i % 7;
            row = list.getAdapter().getView(day, row, list);
            // Example: day 0 for group 5 reads rota (0 - 5 + 7) % 7 = 2,
            // "03:00-04:00,15:00-16:00", two periods.
            String[] periods = ROTA[(day - 5 + 7) % 7].split(",");
            assertEquals(app.getResources().getStringArray(R.array.days)[day], text(row, R.id.week));
            assertEquals(periods[0].replace("-", " - "), text(row, R.id.timeTextView1));
            assertEquals(periods.length > 1, row.findViewById(R.id.timeTextView2).getVisibility() == View.VISIBLE);
            assertEquals(periods.length > 2, row.findViewById(R.id.timeTextView3).getVisibility() == View.VISIBLE);
            assertEquals(day == today, row.getBackground() != null);
        }

        clickMenu(group, R.string.home);
        assertTrue(group.isFinishing());
    }

    @Test
    public void lightIsOffFromAPeriodsStartToItsEndAndCountsOnToTheNextDay() {
        BattiAayoTime day = new BattiAayoTime(new String[]{"05:00-09:00", "18:00-20:00"}, "04:00-06:00");
        // A period's start minute is already dark and its end minute is lit again: 4:59 on, 5:00
        // off, 9:00 on.
        assertTrue(day.isLightOn(4, 59));
        assertFalse(day.isLightOn(5, 0));
        assertTrue(day.isLightOn(9, 0));
        day.calcLeftForLight(8, 30);
        // From 8:30 the light returns at 9:00, 30 minutes; the last argument is the allowed slack.
        assertEquals(30, day.getHrLeft() * 60 + day.getMinLeft(), 1);
        // After the last period the count runs to the next day's first start.
        day.calcLeftForLight(21, 0);
        // From 21:00 the next start is 04:00, the first period of the second argument, 7 hours on.
        assertEquals(7 * 60, day.getHrLeft() * 60 + day.getMinLeft(), 1);
        assertEquals("06:00 - 08:00", day.getDefaultTime(false, 1));
        // With true the index picks from the day's own periods: 1 is the second, 18:00 to 20:00.
        assertEquals("18:00 - 20:00", day.getDefaultTime(true, 1));

        // Only the last period may run past midnight.
        BattiAayoTime late = new BattiAayoTime(new String[]{"22:00-02:00"}, "04:00-06:00");
        assertFalse(late.isLightOn(23, 30));
        late.calcLeftForLight(23, 0);
        // From 23:00 the end at 02:00 next day is 3 hours away.
        assertEquals(3 * 60, late.getHrLeft() * 60 + late.getMinLeft(), 1);
    }

    @Test
    public void nepaliDatesOfDaysCheckedByHand() {
        // Months are zero-based: 3 is April, 11 is December.
        assertEquals("Baisakh 1, 2076", DateUtils.getNepaliDate(app, utc(2019, 3, 14, 6), 0));
        assertEquals("Poush 16, 2081", DateUtils.getNepaliDate(app, utc(2024, 11, 31, 6), 0));
        // 20:00 UTC on Dec 15 is already Dec 16 in Nepal.
        Date lateEvening = utc(2026, 11, 15, 20);
        // Nepal is UTC+5:45, so 20:00 UTC is 01:45 next day; an offset of -1 gives the day before.
        assertEquals("Poush 1, 2083", DateUtils.getNepaliDate(app, lateEvening, 0));
        assertEquals("Mangsir 30, 2083", DateUtils.getNepaliDate(app, lateEvening, -1));
        Constants.font = "ne";
        try {
            // With font "ne" the true flag writes Devanagari digits and month names and false
            // keeps Latin; font is reset in finally.
            assertEquals("पुस १, २०८३", DateUtils.getNepaliDate(app, lateEvening, true));
            assertEquals("Poush 1, 2083", DateUtils.getNepaliDate(app, lateEvening, false));
        } finally {
            Constants.font = "en";
        }
    }

    private static Date utc(int year, int month0, int day, int hour) {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes every field first, so minutes, seconds and milliseconds are 0.
        cal.clear();
        cal.set(year, month0, day, hour, 0);
        return cal.getTime();
    }
}
