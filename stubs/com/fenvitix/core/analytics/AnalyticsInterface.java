// Stand-in for the SDK core's interface of an analytics plug-in.
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

public interface AnalyticsInterface {
    void init();

    void reportEvent(String loggerName, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String loggerName, String eventName, String price, String currency, HashMap<String, String> params, String extraJson);

    String getUAID();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();
}
