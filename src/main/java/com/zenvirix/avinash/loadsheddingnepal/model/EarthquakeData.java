/*
 * Holds one earthquake record as strings. Only the date is converted: getEqdt parses it to epoch
 * milliseconds through one formatter shared by all instances, in the device's default zone.
 */
package com.zenvirix.avinash.loadsheddingnepal.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EarthquakeData {

    private String eqdt;  //Date yyyy-mm-dd hh:mm
    private String latlon;
    private String magnitude;
    private String epicenter;
    /**
     * SimpleDateFormat is not thread-safe, so getEqdt calls on different threads must not overlap.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public void setEqdt(String eqdt) {
        this.eqdt = eqdt;
    }

    public void setLatlon(String latlon) {
        this.latlon = latlon;
    }

    public void setMagnitude(String magnitude) {
        this.magnitude = magnitude;
    }

    public void setEpicenter(String epicenter) {
        this.epicenter = epicenter;
    }

    //milliseconds
    public long getEqdt() {
        // 0 is returned when the text does not match "yyyy-MM-dd HH:mm". Only ParseException is
        // caught.
        long time=0;
        try {
            time= simpleDateFormat.parse(eqdt).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getLatlon() {
        return latlon;
    }

    public String getMagnitude() {
        return magnitude;
    }

    public String getEpicenter() {
        return epicenter;
    }
}
