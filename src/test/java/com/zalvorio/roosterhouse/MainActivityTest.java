/*
 * Starts MainActivity, checks its splash WebView, then polls for the launch of Inicio. Each pass
 * sleeps 100 ms and runs pending main-thread work, so the test waits at most 5 seconds for the
 * delayed start. It ends by checking that the splash finished itself.
 */
package com.zalvorio.roosterhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The launcher shows the splash page and, after 3 seconds, opens Inicio and finishes
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensInicioAndFinishes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.webViewMain);
        assertEquals("file:///android_asset/start.html", shadowOf(view).getLastLoadedUrl());
        // Pages loaded from file URLs must not get universal access.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());

        Intent started = null;
        // 50 passes of 100 ms give 5 seconds, more than the 3-second delay; the loop stops as soon
        // as an intent appears.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            // Runs work queued on the main looper, where the delayed start would be posted.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        // If nothing started within 5 seconds, started is null and this throws.
        assertEquals(Inicio.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
