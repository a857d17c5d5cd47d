/*
 * Turns a day's outage ranges, each "H:mm-H:mm", into millisecond instants on one fixed reference
 * date. They are kept twice: nTime is built in the GMT+05:45 zone and mTime in the device's
 * default zone. isLightOn and the countdown methods read only nTime. calcLeftForLight stores the
 * gap to the next boundary in timeLeft, which getHrLeft and getMinLeft then split, so it must run
 * before they are read. getNepalTime and getDefaultTime format one range from nTime or mTime.
 */
package com.zenvirix.avinash.loadsheddingnepal.model;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BattiAayoTime {

    /**
     * Both arrays have length 2n+1 for n ranges: index 2i is the start of range i, 2i+1 its end,
     * and 2n the next day's first start.
     */
    private long[] nTime, mTime;
    /**
     * 86,400,000 ms, used to push an instant onto the following day.
     */
    private static final int oneDay = 24 * 60 * 60 * 1000;
    /**
     * Set only by calcLeftForLight; -1 when no boundary lies after the given time.
     */
    private long timeLeft;
    private int loadSheddingSize;

    /**
     * An empty array throws ArrayIndexOutOfBoundsException at index 2n-1, and an entry without "-"
     * or ":" fails on split or parse.
     */
    public BattiAayoTime(String[] loadShedding, String firstTimeNextDay) {
        loadSheddingSize = loadShedding.length;
        nTime = new long[2 * loadSheddingSize + 1];
        mTime = new long[2 * loadSheddingSize + 1];
        String str[];
        for (int i = 0; i < loadSheddingSize; i++) {
            str = loadShedding[i].split("-");
            nTime[i * 2] = TimeFromDate(str[0]);
            nTime[i * 2 + 1] = TimeFromDate(str[1]);
            mTime[i * 2] = TimeFromDateDefault(str[0]);
            mTime[i * 2 + 1] = TimeFromDateDefault(str[1]);
        }
        // Only the last range may wrap past midnight: "22:00-02:00" gives an end before its start,
        // so a day is added and the end becomes 02:00 on the next day.
        if (nTime[2 * loadSheddingSize - 1] < nTime[2 * loadSheddingSize - 2]) {
            nTime[2 * loadSheddingSize - 1] += oneDay;
        }
        // Only the start of tomorrow's first range is used, moved one day on, so a countdown after
        // the last cut still finds a boundary.
        nTime[2 * loadSheddingSize] = TimeFromDate(firstTimeNextDay.split("-")[0]) + oneDay;

        if (mTime[2 * loadSheddingSize - 1] < mTime[2 * loadSheddingSize - 2]) {
            mTime[2 * loadSheddingSize - 1] += oneDay;
        }
        mTime[2 * loadSheddingSize] = TimeFromDateDefault(firstTimeNextDay.split("-")[0]) + oneDay;
    }


    public int getLoadSheddingCount() {
        return loadSheddingSize;
    }


    public long TimeFromDate(String str) {
        String[] hrs = str.split(":");
        return TimeFromHrMin(Integer.parseInt(hrs[0]), Integer.parseInt(hrs[1]));
    }

    //this is based on Nepal's timezone.
    private long TimeFromHrMin(int hr, int min) {
        // The fixed +05:45 zone makes the instant independent of the device's zone.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+0545"));
        // Seconds and milliseconds are zeroed, as in TimeFromHrMinDefault, so times built at
        // different moments of the same minute are equal.
        calendar.set(0, 0, 0, hr, min, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    public long TimeFromDateDefault(String str) {
        String[] hrs = str.split(":");
        return TimeFromHrMinDefault(Integer.parseInt(hrs[0]), Integer.parseInt(hrs[1]));
    }


    private long TimeFromHrMinDefault(int hr, int min) {
        // Uses the device's default zone, so mTime matches nTime only on devices set to the same
        // offset.
        return new GregorianCalendar(0, 0, 0, hr, min).getTimeInMillis();
    }

    public boolean isLightOn(int hr, int min) {
        long tt = TimeFromHrMin(hr, min);
        return isLightOn(tt);
    }

    /**
     * Ranges are half-open: for 10:00-12:00, 10:00 counts as off and 12:00 as on. tt must be built
     * by TimeFromHrMin to share the reference date.
     */
    public boolean isLightOn(long tt) {
        boolean isLightOn = true;

        for (int i = 0; i < loadSheddingSize; i++) {
            if (nTime[i * 2] <= tt && tt < nTime[i * 2 + 1]) {
                isLightOn = false;
                break;
            }

        }
        return isLightOn;
    }

    public String getNepalTime(boolean is24HrFormat, int pos) {
        SimpleDateFormat sdf;
        if (is24HrFormat) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm");
        }
        String formatedDate;
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+0545"));
        calendar.setTimeInMillis(nTime[pos * 2]);
        formatedDate = sdf.format(calendar.getTime()).toLowerCase() + " - ";
        calendar.setTimeInMillis(nTime[pos * 2 + 1]);
        formatedDate += sdf.format(calendar.getTime()).toLowerCase();
        return formatedDate;
    }

    public String getDefaultTime(boolean is24HrFormat, int pos) {
        SimpleDateFormat sdf;
        try {
            if (is24HrFormat) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("hh:mm");
            }
            String formatedDate;
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(mTime[pos * 2]);
            formatedDate = sdf.format(calendar.getTime()).toLowerCase() + " - ";
            calendar.setTimeInMillis(mTime[pos * 2 + 1]);
            formatedDate += sdf.format(calendar.getTime()).toLowerCase();
            Log.v("", "FormatDate = " + formatedDate);
            return formatedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when formatting throws, for example when pos is not below the range count and
        // the array index fails.
        return null;
    }

    /**
     * Takes the first boundary later than now, which is the nearest only because the ranges are
     * given in ascending order. For 10:00-12:00 at 11:30 it finds 12:00, so timeLeft is 1,800,000.
     */
    public void calcLeftForLight(int hr, int min) {
        long curTime = TimeFromHrMin(hr, min);
        timeLeft = -1;
        for (int i = 0; i < 2 * loadSheddingSize + 1; i++) {
            if (curTime < nTime[i]) {
                timeLeft = nTime[i] - curTime;
                break;
            }
        }
    }


    /**
     * Same scan as calcLeftForLight, with the time moved forward by seekValue ms. The result is
     * returned and leaves the timeLeft field unchanged.
     */
    public long calcNextLeftForLight(int hr, int min, long seekValue) {
        long curTime = TimeFromHrMin(hr, min) + seekValue;
        long timeLeft = -1;
        for (int i = 0; i < 2 * loadSheddingSize + 1; i++) {
            if (curTime < nTime[i]) {
                timeLeft = nTime[i] - curTime;
                Log.i("Alarm time ===", nTime[i] + "");
                break;
            } else {
                Log.i("FOR FOR ===", "!!!!!!!!!!!!!==============" + nTime[i]);
            }
        }
        return timeLeft;
    }

    public String getDoubleDigitHrLeft() {
        return String.format("%02d", getHrLeft());
    }

    public int getHrLeft() {
        // 5,400,000 ms gives 1 here and 30 in getMinLeft. A timeLeft of -1 gives 0 in both.
        return (int) (timeLeft / 3600000);
    }

    public String getDoubleDigitMinLeft() {
        return String.format("%02d", getMinLeft());
    }

    public int getMinLeft() {
        return (int) ((timeLeft % 3600000) / 60000);
    }
}
