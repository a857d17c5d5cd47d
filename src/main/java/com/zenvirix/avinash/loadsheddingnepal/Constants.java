/*
 * Shared drawable and colour tables, plus mutable static settings. BattiAayoApplication loads
 * these settings from preferences at start and persists them when its setters are called, so
 * callers change a field here before calling the matching setter.
 */
package com.zenvirix.avinash.loadsheddingnepal;

public class Constants {
    /**
     * Seven icons, one for each group.
     */
    public static final int[] group_drawables = new int[]{
            R.drawable.ic_action_group1,
            R.drawable.ic_action_group2,
            R.drawable.ic_action_group3,
            R.drawable.ic_action_group4,
            R.drawable.ic_action_group5,
            R.drawable.ic_action_group6,
            R.drawable.ic_action_group7
    };

    public static final int[] theme_colors = new int[]{
            R.color.Instavox,
            R.color.Ocean_Blue,
            R.color.Earth_Green,
            R.color.Blood_Red,
            R.color.Carrot_Orange,
            R.color.Navy,
            R.color.Developer,
            R.color.Charcoal
    };

    public static final int VIMVOX_THEME_ID = 0;

    public static boolean is24Hr;
    public static boolean isNotify;
    public static boolean shouldEqAlert;
    public static int SeekProgress = 0;
    public static String font = "en";
}
