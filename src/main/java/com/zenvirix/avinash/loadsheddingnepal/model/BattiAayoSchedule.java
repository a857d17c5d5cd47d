package com.zenvirix.avinash.loadsheddingnepal.model;

/**
 * The weekly rota as the schedule JSON gives it: seven days of "HH:mm-HH:mm" periods. Each group
 * starts the rota on another day.
 */
public class BattiAayoSchedule {
    private String[][] days;

    public String[] getDay(int pos) {
        return days[pos];
    }
}
