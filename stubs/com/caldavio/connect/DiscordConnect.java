// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): the connection and its events.
package com.caldavio.connect;

import android.util.Log;

public class DiscordConnect {
    private static final String TAG = "DiscordConnect";

    public static void initialize() {
        Log.i(TAG, "initialized");
    }

    public void close() {
        Log.i(TAG, "connection closed");
    }

    /** Receives the actions of routed deep links; each does nothing unless overridden. */
    public static class EventHandler {
        public void onActionJoin(String secret) {
            Log.i(TAG, "join action");
        }
    }
}
