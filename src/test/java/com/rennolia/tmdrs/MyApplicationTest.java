/*
 * Checks MyApplication as Robolectric creates it from the manifest. It covers the getInstance
 * singleton, UMConfigure being initialised with debug logging, LaunchActivity as the package's
 * launcher, the process name, and the foreground state that follows activity start and stop.
 */
package com.rennolia.tmdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startCreatesTheApplicationAndLaunchesTheLauncher() {
        MyApplication app = MyApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(UMConfigure.isDebugLog());
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(LaunchActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertEquals(app.getPackageName(), app.getProcessName(app));
    }

    @Test
    public void foregroundFollowsStartedActivities() {
        MyApplication app = MyApplication.getInstance();
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(app.isForceground());
        // The first start is not a switch back from the background.
        assertFalse(app.isProgressSwitch());

        launch.pause().stop();
        assertFalse(app.isForceground());
        // Restarting after stop makes the app foreground again and sets isProgressSwitch, marking
        // a return from the background.
        launch.restart();
        assertTrue(app.isForceground());
        assertTrue(app.isProgressSwitch());
    }
}
