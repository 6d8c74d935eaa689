/*
 * Checks MainApplication's restart after a long time in the background, driving MainActivity and
 * WebViewActivity through their lifecycles with Robolectric controllers. MainApplication keeps the
 * count of started activities, whether the app is in the background, and when it went there in
 * static fields, so each test resets them first. The time away is shortened by moving the recorded
 * stop time back, not by waiting.
 */
package com.norvaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvaza.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private Application app;

    /**
     * A new process: MainApplication's static state starts over.
     */
    @Before
    public void newProcess() {
        // Static fields outlive a test in the same JVM, so a count left over from an earlier test
        // would skew when the app counts as backgrounded.
        MainApplication.activityCount = 0;
        MainApplication.isBackground = false;
        MainApplication.stopTime = 0;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The time in the background is told by moving the time it began back.
     */
    @Test
    public void afterHalfAnHourInTheBackgroundTheAppRestarts() {
        // Marks consent as already given, so MainActivity goes straight to the portal instead of
        // showing the dialog.
        SPUtils.setParam(app, "@USER_INIT", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Screen.idle();
        Intent toPortal = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<WebViewActivity> portal = Robolectric.buildActivity(WebViewActivity.class, toPortal).setup();
        // With MainActivity gone, the portal is the only activity whose stop and restart are
        // counted.
        main.pause().stop().destroy();

        portal.pause().stop();
        // 29 minutes back reads as 29 minutes in the background on resume, under the limit, so
        // nothing is restarted.
        MainApplication.stopTime -= Duration.ofMinutes(29).toMillis();
        portal.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        portal.pause().stop();
        // The portal was stopped again just above, so this shift alone gives 31 minutes away,
        // which is past the limit.
        MainApplication.stopTime -= Duration.ofMinutes(31).toMillis();
        portal.restart().resume();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so the restart starts a new task and clears the old one
        // with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(portal.get().isFinishing());
    }
}
