/*
 * Stand-in for the Egret native runtime, a game engine and renderer that no registry serves.
 * It renders nothing: it keeps the settings and interfaces the app hands it, and stands for the
 * game script as well: callFromScript calls a registered interface as the script would, and what
 * callExternalInterface sends to the script is kept to be read with messagesToScript.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> toScript = new HashMap<>();
    private FrameLayout rootLayout;
    private boolean paused;
    private boolean exited;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** True when the device offers OpenGL ES 2.0 or newer. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        toScript.computeIfAbsent(name, key -> new ArrayList<>()).add(message);
    }

    public boolean initialize(String url) {
        rootLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    /** The game script's side: calls the interface registered under name. */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /** The game script's side: what native sent it under name, oldest first. */
    public List<String> messagesToScript(String name) {
        List<String> messages = toScript.get(name);
        return messages == null ? new ArrayList<String>() : messages;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isExited() {
        return exited;
    }
}
