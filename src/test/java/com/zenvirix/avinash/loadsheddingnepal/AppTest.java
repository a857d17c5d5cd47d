/*
 * Base for the Robolectric tests. Each test gets the app instance and may start a local HTTP stub
 * serving a per-test temp copy of stubs/data, which writeStub edits. Teardown stops the stub, the
 * app's Volley queue and Picasso, resets Parse and clears the cached Nepali dates, so no state
 * crosses into the next test. Helpers run the main looper until a condition holds, read views and
 * preferences, inject a schedule and tap floating menu buttons.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import com.parse.ParseReset;
import com.sun.net.httpserver.HttpServer;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendStub;

/**
 * Shared set-up: the app as Robolectric creates it, and the backend stand-in on the port the URL
 * strings name, serving a copy of stubs/data that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BattiAayoApplication app;
    protected File stubData;
    private HttpServer stub;

    @Before
    public void setUpApp() {
        app = BattiAayoApplication.getInstance();
    }

    @After
    public void tearDownApp() {
        // stub stays null when the test never called startStub.
        if (stub != null) {
            stub.stop(0);
        }
        app.getRequestQueue().stop();
        BattiAayoApplication.getPicasso().shutdown();
        ParseReset.reset();
        // The cache is keyed by language and day, so without clearing it a date worked out in one
        // test would be returned in the next.
        DateUtils.nepDates.clear();
    }

    protected void startStub() throws IOException {
        // A fresh directory on each start, so writes by one test never reach stubs/data or another
        // test.
        stubData = Files.createTempDirectory("stub").toFile();
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so createDirectories always runs
            // before a file is copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = stubData.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        stub = BackendStub.start(8765, stubData);
    }

    protected void writeStub(String name, String content) throws IOException {
        Files.write(new File(stubData, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the condition holds, giving network answers time to come; the
     * clock moves 10 ms a turn, for the delayed messages of Picasso's dispatcher.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 turns of 20 ms real sleep and 10 ms of looper time each, so roughly five
        // seconds of waiting before giving up.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // Checked once more so that running out of turns fails the test instead of passing it.
        assertTrue(condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("battiAayoPreferences", Context.MODE_PRIVATE);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Makes the app use a schedule of seven rota days, each its periods joined by commas. */
    protected void useSchedule(String... days) {
        // The opening text is 9 characters long, so a greater length means a day is already
        // written and needs a comma. For example, useSchedule("01:00-02:00,03:00-04:00") builds
        // {"days":[["01:00-02:00","03:00-04:00"]]}.
        StringBuilder json = new StringBuilder("{\"days\":[");
        for (String day : days) {
            json.append(json.length() > 9 ? "," : "").append("[\"").append(day.replace(",", "\",\"")).append("\"]");
        }
        app.mSchedule = json.append("]}").toString();
        app.list = null;
    }

    /** Taps the floating menu's button with this title, the menu opened first. */
    protected static void clickMenu(Activity activity, int title) {
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.multiple_actions);
        menu.expand();
        // Advances the main looper a second so the menu has finished expanding before its buttons
        // are searched and clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View button = menu.getChildAt(i);
            // Only FloatingActionButton children whose title equals the string are matched; other
            // children of the menu are skipped.
            if (button instanceof FloatingActionButton
                    && activity.getString(title).equals(((FloatingActionButton) button).getTitle())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no menu button " + activity.getString(title));
    }

    /**
     * Same +05:45 zone as DateUtils and CurrentTheme use, so tests work out today's weekday and
     * clock times as the app does.
     */
    protected static Calendar nepalNow() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
    }
}
