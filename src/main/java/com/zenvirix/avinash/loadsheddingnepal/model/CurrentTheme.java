package com.zenvirix.avinash.loadsheddingnepal.model;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The theme id of each weekday, and when the set was last changed.
 */
public class CurrentTheme {
    private String sun, mon, tue, wed, thu, fri, sat;
    private long updatedAt;

    public String getSun() {
        return sun;
    }

    public String getMon() {
        return mon;
    }

    public String getTue() {
        return tue;
    }

    public String getWed() {
        return wed;
    }

    public String getThu() {
        return thu;
    }

    public String getFri() {
        return fri;
    }

    public String getSat() {
        return sat;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Today's theme id, today being the day in Nepal.
     */
    public String getTodayTheme() {
        String[] week = {sun, mon, tue, wed, thu, fri, sat};
        return week[Calendar.getInstance(TimeZone.getTimeZone("GMT+0545")).get(Calendar.DAY_OF_WEEK) - 1];
    }
}
