// Stand-in for the Garena SDK's Facebook client (a sign-in and analytics service): events wait in a queue until the activity goes.
package com.beetalk.sdk.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FBClient {
    private static final String TAG = "FBClient";

    /** Events logged and not yet flushed, as "name params". */
    public static final List<String> pendingEvents = new ArrayList<>();

    public static void logEvent(String eventName, Bundle params) {
        pendingEvents.add(eventName + " " + params);
    }

    public static void clearSession(Activity activity) {
        Log.i(TAG, "cached Facebook session cleared");
    }

    /** Flushes the pending events. */
    public static void onActivityDestory() {
        for (String event : pendingEvents) {
            Log.i(TAG, "event sent: " + event);
        }
        pendingEvents.clear();
    }
}
