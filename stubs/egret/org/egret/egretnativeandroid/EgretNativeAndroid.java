/*
 * Stand-in for the Egret native runtime (EgretNativeAndroid). The engine is not rebuilt: no game is
 * loaded or drawn. It keeps the state the app sets (config, url, paused/exited), gives a real
 * FrameLayout as the game's root view, registers the app's native interfaces, and records what
 * native code sends to the game. A host (test or launcher) plays the game's part through
 * callFromGame(name, message) and reads what the game was sent through getGameCalls().
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** Engine settings the host sets before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    private static EgretNativeAndroid last;

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new LinkedHashMap<String, INativePlayer.INativeInterface>();
    private final List<String[]> gameCalls = new ArrayList<String[]>();
    private FrameLayout rootLayout;
    private String gameUrl;
    private boolean paused;
    private boolean exited;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    /** The engine created last (the one the running activity holds). */
    public static EgretNativeAndroid last() {
        return last;
    }

    /** The stand-in draws nothing, so any device qualifies. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        exited = false;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Native code -> game: recorded in order as {name, message}. */
    public void callExternalInterface(String name, String message) {
        gameCalls.add(new String[]{name, message});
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

    // ---- the host's side: plays the game ----

    /** Game -> native: runs the handler registered under name; false when none is. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    /** Everything native code sent to the game so far, each {name, message}. */
    public List<String[]> getGameCalls() {
        return gameCalls;
    }

    public boolean hasExternalInterface(String name) {
        return interfaces.containsKey(name);
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isExited() {
        return exited;
    }
}
