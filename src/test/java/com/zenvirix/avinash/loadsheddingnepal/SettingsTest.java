package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;

import com.parse.ParseReset;
import com.zenvirix.avinash.loadsheddingnepal.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.regex.*;

/** The settings rows, about and leaving settings, with the rules they rest on. */
public class SettingsTest extends AppTest {

    private MainActivity main() {
        app.setGroupSet(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Settings closed and the main screen was rebuilt: returns the new one. */
    private static Activity rebuilt(SettingsActivity settings, Activity main) {
        idle();
        assertTrue(settings.isFinishing());
        assertNotSame(main, MainActivity.mainActivity);
        return MainActivity.mainActivity;
    }

    /** Leaves settings by the back key. */
    private static Activity back(SettingsActivity settings, Activity main) {
        settings.onBackPressed();
        return rebuilt(settings, main);
    }

    private static String shown(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    private static List<String> periods(Activity activity) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("\\d\\d:\\d\\d - \\d\\d:\\d\\d").matcher(shown(activity));
        while (m.find()) found.add(m.group());
        return found;
    }

    private int color(int res) {
        return app.getResources().getColor(res);
    }

    private static int pagerColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.pager).getBackground()).getColor();
    }

    @Test
    public void groupRowOpensOnCurrentGroupAndPickIsStoredShownAndUsed() {
        useSchedule("01:00-01:30", "02:00-02:30", "03:00-03:30", "04:00-04:30", "05:00-05:30", "06:00-06:30", "07:00-07:30");
        app.setSelectedGroup(1);
        Activity main = main();
        List<String> before = periods(main);
        SettingsActivity settings = settings();
        assertEquals("Current group: Group 2", text(settings, R.id.groupTV));
        settings.findViewById(R.id.selectGroupLL).performClick();
        idle();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, groups.getListView().getCheckedItemPosition());
        shadowOf(groups.getListView()).performItemClick(4);
        assertNotEquals(before, periods(rebuilt(settings, main)));
        assertEquals(4, prefs().getInt("Group", -1));
        assertEquals("Current group: Group 5", text(settings(), R.id.groupTV));
    }

    @Test
    public void themeGridShowsEightColoursAndPickRebuildsScreensInIt() {
        int[] colors = {R.color.Instavox, R.color.Ocean_Blue, R.color.Earth_Green, R.color.Blood_Red,
                R.color.Carrot_Orange, R.color.Navy, R.color.Developer, R.color.Charcoal};
        String[] names = app.getResources().getStringArray(R.array.theme);
        app.setSelectedTheme(2);
        Activity main = main();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.selectThemeLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.listView);
        assertEquals(8, grid.getCount());
        for (int i = 0; i < 8; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            CheckedTextView name = row.findViewById(android.R.id.text1);
            assertEquals(names[i], name.getText().toString());
            assertEquals(i == 2, name.isChecked());
            assertEquals(color(colors[i]), ((ColorDrawable) row.getBackground()).getColor());
        }
        shadowOf(grid).performItemClick(6);
        main = rebuilt(settings, main);
        assertEquals(6, prefs().getInt("NewTheme", -1));
        assertFalse(dialog.isShowing());
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color(R.color.Developer), primary.data);
        assertEquals(color(R.color.Developer), pagerColor(main));
        assertEquals(color(R.color.Developer),
                pagerColor(Robolectric.buildActivity(GroupActivity.class).setup().get()));

        settings = settings();
        settings.findViewById(R.id.selectThemeLL).performClick();
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(0);
        main = rebuilt(settings, main);
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color(R.color.Charcoal), primary.data);
        assertEquals(color(R.color.trasparent_pager_dark), pagerColor(main));
        assertEquals(R.drawable.bg_pager, shadowOf(MainActivity.ivKenburnsView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clockRowAndCheckboxSwitch24HoursAndBackRebuildsMain() {
        useSchedule("14:00-15:00", "14:00-15:00", "14:00-15:00", "14:00-15:00", "14:00-15:00", "14:00-15:00", "14:00-15:00");
        Constants.is24Hr = false;
        Activity main = main();
        SettingsActivity settings = settings();
        assertEquals(app.getString(R.string.in12Hr), text(settings, R.id.subtitle12hour));
        settings.findViewById(R.id.datetimeRL).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb24Hr)).isChecked());
        assertTrue(prefs().getBoolean("is24hr", false));
        assertEquals(app.getString(R.string.in24Hr), text(settings, R.id.subtitle12hour));
        main = back(settings, main);
        assertTrue(periods(main).contains("14:00 - 15:00"));
        assertTrue(periods(Robolectric.buildActivity(GroupActivity.class).setup().get()).contains("14:00 - 15:00"));

        settings = settings();
        settings.findViewById(R.id.cb24Hr).performClick();
        assertFalse(prefs().getBoolean("is24hr", true));
        assertEquals(app.getString(R.string.in12Hr), text(settings, R.id.subtitle12hour));
        main = back(settings, main);
        assertTrue(periods(main).contains("02:00 - 03:00"));
        assertFalse(shown(main).contains("14:00"));
    }

    @Test
    public void languageRowAndCheckboxSwitchNepaliEverywhere() {
        Activity main = main();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.fontRL).performClick();
        assertEquals("ne", prefs().getString("locale", null));
        assertEquals("सामान्य", text(settings, R.id.tvGeneral));
        assertEquals("नेपाली देखाउँदै", text(settings, R.id.subtitleFont));
        main = back(settings, main);
        String texts = shown(main);
        assertTrue(texts, texts.contains("|आज|"));
        assertTrue(texts, texts.matches("(?s).*\\|[\u0900-\u097F]+ [०-९]+, [०-९]{4}\\|.*"));

        settings = settings();
        assertEquals("हालको समूह: समूह १", text(settings, R.id.groupTV));
        settings.findViewById(R.id.cbFont).performClick();
        assertEquals("en", prefs().getString("locale", null));
        assertEquals("General", text(settings, R.id.tvGeneral));
        texts = shown(back(settings, main));
        assertTrue(texts, texts.contains("|Today|"));
        assertTrue(texts, texts.matches("(?s).*\\|[A-Z][a-z]+ \\d+, \\d{4}\\|.*"));
    }

    @Test
    public void aboutDialogRateUsOpensStoreDismissCloses() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.aboutUsLL).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("Rate Us", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.zenvirix.avinash.loadsheddingnepal",
                shadowOf(settings).getNextStartedActivity().getDataString());
        assertFalse(about.isShowing());

        settings.findViewById(R.id.aboutUsLL).performClick();
        about = ShadowAlertDialog.getLatestAlertDialog();
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(about.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void choicesStoredAreReadBackByAFreshStart() throws Exception {
        app.setGroupSet(true);
        app.setSelectedGroup(5);
        app.setSelectedTheme(6);
        app.setSelectedLanguage(1);
        Constants.is24Hr = Constants.isNotify = true;
        Constants.SeekProgress = 3;
        Constants.shouldEqAlert = false;
        app.set24hrClock();
        app.setNotificationStatus();
        app.setSeekPosition();
        app.setEarthquakeNotification();
        Constants.is24Hr = Constants.isNotify = false;
        Constants.SeekProgress = 0;
        Constants.shouldEqAlert = true;
        Constants.font = "en";

        BattiAayoApplication fresh = new BattiAayoApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        BattiAayoApplication.getPicasso().shutdown();
        ParseReset.reset();
        fresh.onCreate();
        assertTrue(fresh.isGroupSet());
        assertEquals(5, fresh.getSelectedGroup());
        assertEquals(6, fresh.getSelectedTheme());
        assertTrue(Constants.is24Hr);
        assertEquals("ne", Constants.font);
        assertTrue(Constants.isNotify);
        assertEquals(3, Constants.SeekProgress);
        assertFalse(Constants.shouldEqAlert);
    }
}
