/*
 * Checks AppUtil's process and size helpers under Robolectric. setProcesses hands the shadow
 * ActivityManager a made-up list of running processes, then the tests assert what the helpers
 * report and which pids ShadowProcess records as killed. Each process test calls setProcesses
 * before any helper reads the list. The size test sets its screen through a resource qualifier
 * instead.
 */
package com.rennolia.tmdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * All entries share one importance. The first entry gets this process's own pid, so the
     * current-process lookup matches it. Later entries get 4000 plus their index, so with two
     * names the second is pid 4001.
     */
    private void setProcesses(int importance, String... names) {
        RunningAppProcessInfo[] infos = new RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            infos[i] = new RunningAppProcessInfo(names[i], i == 0 ? Process.myPid() : 4000 + i, null);
            infos[i].importance = importance;
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(infos));
    }

    @Test
    public void processHelpersFindTheAppAndItsPluginProcess() {
        // The ":gcsdk" entry lands at pid 4001, which is the pid the plugin lookup must return and
        // the kill must reach, while the app's own pid must survive.
        setProcesses(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "com.rennolia.tmdrs", "com.rennolia.tmdrs:gcsdk");
        assertEquals("com.rennolia.tmdrs", AppUtil.getCurrentProcessName(context));
        assertTrue(AppUtil.isGameForground(context));
        assertEquals(4001, AppUtil.getSdkPluginProcessId(context));
        AppUtil.exitSdkPluginProcess(context);
        assertTrue(ShadowProcess.wasKilled(4001));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(-1, AppUtil.getPPid(-1));
    }

    @Test
    public void withoutPluginOrForegroundTheHelpersSayNo() {
        // CACHED importance and a second process without the ":gcsdk" suffix give three expected
        // answers: not foreground, plugin pid 0, and nothing killed.
        setProcesses(RunningAppProcessInfo.IMPORTANCE_CACHED, "com.rennolia.tmdrs", "com.rennolia.tmdrs:other");
        assertFalse(AppUtil.isGameForground(context));
        assertEquals(0, AppUtil.getSdkPluginProcessId(context));
        AppUtil.exitSdkPluginProcess(context);
        // 4001 is the pid setProcesses gave the second entry, so no kill there shows
        // exitSdkPluginProcess found no target.
        assertFalse(ShadowProcess.wasKilled(4001));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sizesFollowTheScreenDensity() {
        assertEquals(720, MainActivity.getScreenWidth(context));
        assertEquals(3, AppUtil.dip2px(context, 1.3f));
    }
}
