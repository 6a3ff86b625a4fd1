// Stand-in for the SDK core's settings: plain "KEY = value" lines of INTLConfig.ini in the activity's assets.
package com.fenvitix.api.config;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class INTLConfig {
    public static final String CONFIG_FILE = "INTLConfig.ini";

    private static Properties load() {
        Properties settings = new Properties();
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            return settings;
        }
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            INTLLog.w("can not read " + CONFIG_FILE + " : " + e.getMessage());
        }
        return settings;
    }

    public static String getConfig(String key, String defaultValue) {
        return load().getProperty(key, defaultValue).trim();
    }

    public static long getConfig(String key, long defaultValue) {
        try {
            return Long.parseLong(getConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            INTLLog.w("config " + key + " is not a number");
            return defaultValue;
        }
    }

    public static boolean isINTLProductionEnvironment() {
        return getConfig("INTL_PRODUCTION_ENVIRONMENT", 0L) == 1;
    }
}
