// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine's Android player): only the members the
// plug-in calls. UnitySendMessage prints each message on one line and keeps it for the examples and tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The activity Unity runs in; the host (example or test) sets it. */
    public static Activity currentActivity;

    private static final List<String> MESSAGES = new ArrayList<>();

    /** Unity's message to a GameObject's method; kept as "object|method|message". */
    public static void UnitySendMessage(String object, String method, String message) {
        // No GameObject method runs here, unlike Unity, which calls the named method with the
        // message.
        System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
        synchronized (UnityPlayer.class) {
            MESSAGES.add(object + "|" + method + "|" + message);
        }
    }

    /** A copy of the messages kept so far, oldest first. */
    public static synchronized List<String> messages() {
        return new ArrayList<>(MESSAGES);
    }

    public static synchronized void clearMessages() {
        MESSAGES.clear();
    }
}
