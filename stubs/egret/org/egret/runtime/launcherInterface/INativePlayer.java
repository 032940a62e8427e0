/*
 * Stand-in for the Egret native runtime (not served by any registry): only the callback type that
 * the app's native interfaces implement.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native handler the game calls by name with one string message. */
    interface INativeInterface {
        void callback(String message);
    }
}
