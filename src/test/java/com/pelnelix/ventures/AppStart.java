package com.pelnelix.ventures;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (see README): opens the launcher activity as Android would, runs the main looper so
 * the countdown passes, opens each activity that the app starts, and prints each screen's class and visible
 * texts and saves it as a PNG under target/screens/; on the last screen it taps each tab in turn. No behaviour of the
 * app lives here.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity screen = launch(activityClass(main.setClassName(app, launcher.activityInfo.name)), main);
        for (int step = 1; screen != null; step++) {
            long end = System.currentTimeMillis() + 8000;
            Intent next;
            do {
                idleFor(500);
                Thread.sleep(100);
                next = shadowOf(screen).peekNextStartedActivity();
            } while (next == null && System.currentTimeMillis() < end);
            show(screen, step + "-" + screen.getClass().getSimpleName());
            if (next == null) showTabs(screen, step);
            screen = next == null ? null : follow(screen);
        }
    }

    /** Taps each tab of the last screen's tab row, as a user would, and shows the screen with it. */
    private void showTabs(Activity screen, int step) throws Exception {
        ViewGroup tabs = screen.findViewById(com.pelnelix.ventures.kanhujian.R.id.nav_tabs_ll);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            for (int turn = 0; turn < 6; turn++) {
                idleFor(500);
                Thread.sleep(100);
            }
            show(screen, step + "-tab" + (i + 1) + "-" + ((TextView) tabs.getChildAt(i)).getText());
        }
    }

    private void show(Activity screen, String name) throws Exception {
        System.out.println("== " + screen.getClass().getName() + " (" + screenshot(screen, name) + ")");
        System.out.print(texts(screen.getWindow().getDecorView()));
    }
}
