/*
 * Implements the analytics plugin interface on top of GGPlatform. init reports the plugin name and
 * versions to the core. reportEvent copies the string parameters into a Bundle and sends the event
 * to Facebook. reportRevenue only logs that revenue is unsupported, and getUAID returns the
 * GGPlatform device id. Both reportEvent and getUAID use the activity from INTLSDK, so INTLSDK has
 * to be initialized before they are used.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.beetalk.sdk.GGPlatform;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GarenaAnalytics implements AnalyticsInterface {

    @Override
    public void init() {
        INTLLog.i("Garena Analytics init");
        // Sends the plugin name, its own version, the channel name and the underlying SDK version,
        // with an empty last field.
        IT.reportPlugin("INTLGarena",
                "1.17.04.461",
                "Garena",
                GGPlatform.GGGetSDKVersion(),
                "");
    }

    @Override
    public void reportEvent(String loggerName, String eventName, HashMap<String,String> params, String extraJson) {

        INTLLog.i("[ " + loggerName +" ] reportEvent eventName : " + eventName + ", params : " +
                (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        // An event with no name, or one sent before INTLSDK has an activity, is logged and dropped
        // without reaching Facebook.
        if (EmptyUtils.isEmpty(eventName)) {
            INTLLog.e("[ "+ loggerName + "] must specify the eventName");
            return;
        }
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("[ "+ loggerName + "] must execute INTLSDK.initialize() first !!!");
            return;
        }

        Bundle eventValueBundle = new Bundle();
        // Null params give an empty Bundle, and every value is stored as a string.
        if (params != null) {
            Iterator<Map.Entry<String,String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,String> entry = it.next();
                eventValueBundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // extraJson may list targets in a comma-separated subChannel field. Example:
        // "Facebook,Other" sends once to Facebook and logs Other as unsupported. Names must match
        // exactly, including case and with no spaces around commas, and "Facebook,Facebook" sends
        // twice. With no subChannel, Facebook is the default target.
        String subChannels = IT.getJsonString(extraJson, "subChannel");

        if (!EmptyUtils.isEmpty(subChannels)) {
            String[] channel = subChannels.split(",");
            for (String subChannel : channel) {
                if (subChannel.equals("Facebook")) {
                    GGPlatform.GGSendEventToFacebook(INTLSDK.getActivity(),eventName,eventValueBundle);
                } else {
                    INTLLog.e("[ "+ loggerName + "] not support subChannel: " + subChannel);
                }
            }
        }else {
            // by default
            GGPlatform.GGSendEventToFacebook(INTLSDK.getActivity(),eventName,eventValueBundle);
        }
    }

    @Override
    public void reportRevenue(String loggerName, String eventName, String price, String currency, HashMap<String,String> params, String extraJson) {

        INTLLog.i("[ " + loggerName +" ] reportRevenue eventName : " + eventName + ", params : " +
                (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        // Revenue is never forwarded; this call only logs.
        INTLLog.e("[ "+ loggerName + "] Garena not support reportRevenue");
    }

    @Override
    public String getUAID() {
        INTLLog.i("Garena getUAID");
        // Asks GGPlatform for the device id using the current INTLSDK activity.
        return GGPlatform.GGGetDeviceID(INTLSDK.getActivity());
    }

    @Override
    public void onLoginNotify(INTLAuthResult intlAuthResult) {

    }

    @Override
    public void onLogoutNotify() {

    }
}
