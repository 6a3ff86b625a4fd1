// Stand-in for the SDK core's tool class through which the plug-ins report to the core.
package com.fenvitix.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IT {
    /** What the core does with a plug-in's result; the host (or a test) sets it. */
    public interface PluginObserver {
        void onPluginResult(int observerId, INTLResult result, String seqId);
    }

    private static PluginObserver observer;

    /** The reported plug-ins: name to "version channel channelVersion". */
    public static final Map<String, String> reportedPlugins = new LinkedHashMap<>();

    public static void setObserver(PluginObserver pluginObserver) {
        observer = pluginObserver;
    }

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[ " + seqId + " ] observer " + observerId + " : " + result);
        INTLAuth.onPluginResult(observerId, result);
        if (observer != null) {
            observer.onPluginResult(observerId, result, seqId);
        }
    }

    public static void reportPlugin(String name, String version, String channel, String channelVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin " + name + " " + version + " channel " + channel + " " + channelVersion);
        reportedPlugins.put(name, version + " " + channel + " " + channelVersion);
    }

    /** The key's string in the JSON text; "" when it is absent or the text is no JSON object. */
    public static String getJsonString(String json, String key) {
        if (json == null) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /** The config's <NAME>_DEBUG (1 on, 0 off), else the default. */
    public static boolean getDebugMode(String name, boolean defaultValue) {
        return INTLConfig.getConfig(name.toUpperCase() + "_DEBUG", defaultValue ? 1L : 0L) == 1;
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0:
                return "success";
            case 2:
                return "cancelled by user";
            case 3:
                return "no data";
            case 10:
                return "not logged in";
            case 11:
                return "invalid argument";
            case 1000:
                return "exception";
            case 9999:
                return "third party error";
            default:
                return "error " + retCode;
        }
    }

    /** Decodes each image file; a path that can not be decoded maps to null. */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String... paths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        for (String path : paths) {
            try (InputStream in = new FileInputStream(path)) {
                bitmaps.put(path, BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                bitmaps.put(path, null);
            }
        }
        callback.onNotify(bitmaps);
    }

    /** Opens the app's launch activity with the extras of the given intent. */
    public static void goBackToMainActivity(Activity activity, Intent intent) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            INTLLog.e("no launch activity in " + activity.getPackageName());
            return;
        }
        launch.putExtras(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launch);
    }
}
