/*
 * Drives the app from its launcher intent and prints the visible text of each screen and dialog it
 * reaches; nothing is asserted. launch alternates between answering an open list dialog and
 * starting the activity the current one asked for, for at most eight rounds. start builds and
 * prints each activity, and idle lets posted and off-thread work finish between steps.
 */
package com.zenvirix.avinash.loadsheddingnepal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a user does: the launcher activity, then each activity it starts, printing
 * what every screen and dialog shows. Run it with: mvn -B test -Dtest=Launch
 * (start the backend stand-in first, see README). First launch answers English and Group 1.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Granted before the first activity is built, so it sees them from onCreate on.
        shadowOf(BattiAayoApplication.getInstance()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = BattiAayoApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage(BattiAayoApplication.getInstance().getPackageName());
        Activity activity = start(intent);
        // Each round either answers one dialog or moves to one new activity, and both count
        // towards the cap of 8; a dialog that stays showing after its click is answered again
        // until the cap.
        for (int step = 0; step < 8 && activity != null; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && ((AlertDialog) dialog).getListView() != null) {
                ListView list = ((AlertDialog) dialog).getListView();
                print("dialog", dialog.getWindow().getDecorView());
                System.out.println("  -> choosing: " + list.getItemAtPosition(0));
                // Position 0 is chosen in every list dialog, whatever it offers.
                shadowOf(list).performItemClick(0);
                idle(100);
                continue;
            }
            // With no dialog to answer, delayed work runs first, then the current activity is
            // checked for one it started.
            idle(600);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // No started activity means the walk has reached its last screen.
            if (next == null) {
                break;
            }
            activity = start(next);
        }
        // A dialog still showing at the end is printed without being answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
        }
    }

    private Activity start(Intent intent) {
        // setup runs create, start and resume before the 200 ms idle and the print.
        Activity activity = Robolectric.buildActivity(
                classOf(intent), intent).setup().get();
        idle(200);
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Needs an explicit intent, as the class comes from the component name; a class that
            // can't be loaded ends the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle(long millis) {
        // idleFor runs tasks due within millis of looper time; the 300 ms real sleep gives other
        // threads time to post; the final idle runs what they posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root, "  ");
    }

    /**
     * Walks depth first with a fixed indent, so output is a flat list in layout order; a view that
     * isn't VISIBLE is skipped with its whole subtree, and empty texts print nothing.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
