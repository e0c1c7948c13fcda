/*
 * Launches the app the way a launcher would: it asks the package manager for the launch intent,
 * starts that activity, waits until it starts another screen, then starts that screen and lists
 * its visible buttons. The splash switches screens from its own thread and posts to the main
 * thread, so the test alternates real sleeps with idling the main looper. It gives up after about
 * five seconds.
 */
package com.valrelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does: the activity that the packaged manifest names for MAIN and
 * LAUNCHER, then the screen that the splash opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainMenu() throws Exception {
        // Returns null when the packaged manifest names no MAIN and LAUNCHER activity, which the
        // next assertion catches.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valrelor.android");
        assertNotNull(launch);
        Activity splash = start(launch);

        // the splash waits on its own thread, then posts the switch to the main thread
        Intent next = null;
        // At most 100 rounds of 50 ms, about 5 s in all; each round idles the looper so a posted
        // switch can run, then pops the next started intent.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        // The splash must also finish itself after starting the next screen.
        assertTrue(splash.isFinishing());

        Activity main = start(next);
        assertEquals(MainActivity.class, main.getClass());
        StringBuilder shown = new StringBuilder();
        collectButtons(main.getWindow().getDecorView(), shown);
        System.out.println("Started " + launch.getComponent().getShortClassName() + ", which opened "
                + main.getClass().getSimpleName() + " with the buttons:" + shown);
        // Matches only the button text Play, so the check depends on the strings of the default
        // locale.
        assertTrue(shown.toString().contains("Play"));
    }

    /**
     * Builds the activity class named by the intent through create, start and resume.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the view tree depth first and appends the text of each shown Button; a hidden view
     * skips its whole subtree, and a Button's own children are never visited.
     */
    private static void collectButtons(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            shown.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), shown);
            }
        }
    }
}
