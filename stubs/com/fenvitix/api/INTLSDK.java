// Stand-in for the SDK core's entry point: it keeps the activity that the plug-ins work on.
package com.fenvitix.api;

import android.app.Activity;

public class INTLSDK {
    private static Activity activity;

    public static void initialize(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
