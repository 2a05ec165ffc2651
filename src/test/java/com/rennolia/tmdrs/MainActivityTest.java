/*
 * Exercises MainActivity together with the EgretNativeAndroid runtime it keeps in the private
 * field nativeAndroid, which is read by reflection after each setup. startGame reports GL ES 2.0
 * before building the activity, because without it the activity shows an error toast and adds no
 * views. allowGlEs2 is static so LaunchActivityTest can use it for the same reason. The tests play
 * the game script's side through callFromScript and messagesToScript, press keys, and drive the
 * lifecycle through the controller. They check the start toast, the cover laid over the runtime,
 * script replies, the exit dialog with its process kill, and pause and resume.
 */
package com.rennolia.tmdrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid runtime;

    static void allowGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0, the
        // lowest version checkGlEsVersion accepts.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Before
    public void startGame() {
        allowGlEs2();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runtime = ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /**
     * The cover is the content view's last child, so it sits above the runtime's root layout.
     */
    private View cover() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void gameScreenHostsTheRuntimeUnderTheCover() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The text is looked up by the framework's "message" id, so the toast must have a real
        // view.
        TextView message = toasts.get(0).getView().findViewById(
                Resources.getSystem().getIdentifier("message", "id", "android"));
        assertTrue(message.getText().toString().startsWith("感谢您一直以来的支持与陪伴"));
        assertEquals(Gravity.CENTER, message.getGravity());
        // Exactly one toast is expected at start.
        assertEquals(1, toasts.size());

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, runtime.getRootFrameLayout().getParent());
        assertTrue(cover() instanceof LinearLayout);
        assertEquals(View.VISIBLE, cover().getVisibility());
        // Widths and heights are only set once layout has run, so the cover's match with the
        // content is checked after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(content.getWidth(), cover().getWidth());
        assertEquals(content.getHeight(), cover().getHeight());
    }

    @Test
    public void gameScreenStopsWithoutGlEs2OrWhenBroughtToFront() {
        // An empty ConfigurationInfo reports reqGlEsVersion 0, below 2.0, so the next activity
        // must show the English toast and add nothing to its content.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        MainActivity noGl = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) noGl.findViewById(android.R.id.content)).getChildCount());

        // A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT must already be finishing right after
        // create.
        Intent again = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(MainActivity.class, again).create().get().isFinishing());
    }

    @Test
    public void scriptMessagesAreAnsweredAndReadyHidesTheCover() throws Exception {
        // Commands 2 and 4, a message without cmd, and text that is not JSON must all be ignored
        // without throwing. Nothing may be sent under sendToJS, and the cover must stay visible.
        runtime.callFromScript("sendToNative", "{\"cmd\":2}");
        runtime.callFromScript("sendToNative", "{\"cmd\":4}");
        runtime.callFromScript("sendToNative", "{\"flag\":\"1\"}");
        runtime.callFromScript("sendToNative", "not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runtime.messagesToScript("sendToJS").isEmpty());
        assertEquals(View.VISIBLE, cover().getVisibility());

        // cmd 1 is answered with the same cmd and game plus native 1, and it hides the cover.
        runtime.callFromScript("sendToNative", "{\"cmd\":1,\"game\":\"a\"}");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = new JSONObject(runtime.messagesToScript("sendToJS").get(0));
        assertEquals(1, answer.getInt("cmd"));
        assertEquals("a", answer.getString("game"));
        assertEquals(1, answer.getInt("native"));
        assertEquals(View.GONE, cover().getVisibility());

        activity.sendMsgToJS(new JSONObject().put("cmd", 6));
        // sendMsgToJS forwards the JSON text unchanged, so it becomes the second message, after
        // the cmd 1 reply.
        assertEquals("{\"cmd\":6}", runtime.messagesToScript("sendToJS").get(1));
    }

    @Test
    public void backAsksBeforeExitingAndHomeIsConsumed() {
        // HOME and BACK are both consumed. BACK opens the confirm dialog, and cancelling it must
        // dismiss the dialog without exiting the runtime.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(runtime.isExited());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The single listed process has the package's name and pid 4242, so the exit path is
        // expected to kill 4242.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 4242, null)));
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // Confirming exit calls System.exit, which would end the test JVM. This SecurityManager
        // lets every permission check pass but records the exit status and throws instead, and the
        // finally block restores the previous one.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(before);
        }
        // Confirming must exit the runtime, finish the activity, kill pid 4242, and exit with
        // status 0.
        assertTrue(runtime.isExited());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void pauseAndResumeReachTheRuntime() {
        // Lifecycle pause and resume must be passed on to the runtime.
        controller.pause();
        assertTrue(runtime.isPaused());
        controller.resume();
        assertFalse(runtime.isPaused());
    }
}
