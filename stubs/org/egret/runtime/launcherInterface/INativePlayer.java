/*
 * Stand-in for the Egret native runtime's player interface (no registry serves the runtime):
 * only the callback type that EgretNativeAndroid.setExternalInterface registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
