// Stand-in for the SDK core's auth module: the current login and the plug-ins' auth time-outs.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.config.INTLConfig;

public class INTLAuth {
    static INTLAuthResult authResult;

    /** The configured AUTH_OVER_TIME_<package> of the first listed package that has one, else the default. */
    public static int getPluginAuthOverTime(String packageNames, int defaultValue) {
        for (String packageName : packageNames.split(",")) {
            long seconds = INTLConfig.getConfig("AUTH_OVER_TIME_" + packageName.trim(), -1L);
            if (seconds >= 0) {
                return (int) seconds;
            }
        }
        return defaultValue;
    }

    /** The core's current login, or null when nobody is logged in. */
    public static INTLAuthResult getAuthResult() {
        return authResult;
    }

    /** Called by the core when a plug-in reports a login (106, a bind is method 103) or a logout (105). */
    public static void onPluginResult(int observerId, INTLResult result) {
        if (observerId == 106 && result instanceof INTLAuthPluginResult && ((INTLAuthPluginResult) result).method_id_ != 103) {
            INTLAuthPluginResult login = (INTLAuthPluginResult) result;
            authResult = new INTLAuthResult(login.method_id_, 0);
            authResult.channel_info_ = login.plugin_data_;
        } else if (observerId == 105) {
            authResult = null;
        }
    }
}
