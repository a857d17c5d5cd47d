/*
 * Holds two lists of EarthquakeData, one for today and one for this month, behind plain getters
 * and setters with no copying or checks.
 */
package com.zenvirix.avinash.loadsheddingnepal.model;

import java.util.List;

public class Earthquake {
    private List<EarthquakeData> today;
    private List<EarthquakeData> thismonth;

    public List<EarthquakeData> getToday() {
        return today;
    }

    public void setToday(List<EarthquakeData> today) {
        this.today = today;
    }

    public List<EarthquakeData> getThismonth() {
        return thismonth;
    }

    public void setThismonth(List<EarthquakeData> thismonth) {
        this.thismonth = thismonth;
    }
}
