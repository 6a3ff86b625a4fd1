// Stand-in for the Garena SDK (a sign-in service, not in any registry): no login UI; a login opens the
// session at once with an open id kept per provider on this device, and keeps it for later launches.
package com.beetalk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.beetalk.sdk.facebook.FBClient;
import com.ixtefen.pay.android.GGErrorCode;

import java.util.Random;
import java.util.UUID;

public class GGPlatform {
    private static final String TAG = "GGPlatform";
    private static final String PREFS = "garena_sdk";

    private static Context context;
    private static String appId = "";
    private static String loginTitle = "";
    private static boolean debugLog;
    private static SDKConstants.GGEnvironment environment = SDKConstants.GGEnvironment.PRODUCTION;
    private static GGLoginSession pendingSession;
    private static GGLoginSession.SessionCallback pendingCallback;

    public static String GGGetSDKVersion() {
        return "4.0.22";
    }

    public static void initialize(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void initialize(GGLoginSession session) {
        GGLoginSession.currentSession = session;
    }

    public static void initializeForBind(GGLoginSession session) {
        GGLoginSession.bindSession = session;
    }

    public static void initializeForAppPlatformBind(GGLoginSession session) {
        GGLoginSession.appPlatformBindSession = session;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setGarenaLoginTitle(String title) {
        loginTitle = title;
    }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment env) {
        environment = env;
    }

    public static SDKConstants.GGEnvironment GGGetEnvironment() {
        return environment;
    }

    public static void GGEnableDebugLog() {
        debugLog = true;
    }

    private static SharedPreferences prefs(Context anyContext) {
        if (anyContext != null) {
            context = anyContext.getApplicationContext();
        }
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the session saved by the last login as the current one; false when there is none. */
    public static boolean getLastLoginSession(Activity activity) {
        SharedPreferences saved = prefs(activity);
        if (saved == null || !saved.contains("token")) {
            return false;
        }
        GGLoginSession session = new GGLoginSession();
        session.provider = GGLoginSession.SessionProvider.of(saved.getInt("platform", 0));
        session.requestCode = saved.getInt("request_code", 0);
        session.openId = saved.getString("open_id", "");
        session.token = saved.getString("token", "");
        session.status = SessionStatus.TOKEN_AVAILABLE;
        GGLoginSession.currentSession = session;
        return true;
    }

    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        GGLoginSession session = GGLoginSession.currentSession;
        if (session == null) {
            callback.onSessionProcessed(null, new IllegalStateException("GGPlatform.initialize(session) first"));
            return;
        }
        open(activity, session, callback);
        SharedPreferences saved = prefs(activity);
        if (saved != null) {
            saved.edit().putInt("platform", session.getPlatform()).putInt("request_code", session.requestCode)
                    .putString("open_id", session.openId).putString("token", session.token).apply();
        }
        callback.onSessionProcessed(session, null);
    }

    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        openSecond(activity, GGLoginSession.bindSession, callback);
    }

    public static void GGGetSessionForAppPlatformBind(Activity activity, GGLoginSession.SessionCallback callback) {
        openSecond(activity, GGLoginSession.appPlatformBindSession, callback);
    }

    private static void openSecond(Activity activity, GGLoginSession session, GGLoginSession.SessionCallback callback) {
        if (session == null) {
            callback.onSessionProcessed(null, new IllegalStateException("no bind session initialized"));
            return;
        }
        open(activity, session, callback);
        callback.onSessionProcessed(session, null);
    }

    /** Reports OPENING, then grants the session its provider's open id and, if it has none, a new token. */
    private static void open(Activity activity, GGLoginSession session, GGLoginSession.SessionCallback callback) {
        session.status = SessionStatus.OPENING;
        session.errorCode = GGErrorCode.SUCCESS.getCode();
        callback.onSessionProcessed(session, null);
        SharedPreferences saved = prefs(activity);
        String key = "open_id_" + session.getPlatform();
        session.openId = saved == null ? "" : saved.getString(key, "");
        if (session.openId.isEmpty()) {
            session.openId = String.valueOf(100000000L + new Random().nextInt(900000000));
            if (saved != null) {
                saved.edit().putString(key, session.openId).apply();
            }
        }
        if (session.token.isEmpty()) {
            session.token = UUID.randomUUID().toString().replace("-", "");
        }
        session.status = SessionStatus.TOKEN_AVAILABLE;
        pendingSession = session;
        pendingCallback = callback;
        if (debugLog) {
            Log.d(TAG, "app " + appId + " (" + loginTitle + ", " + environment + ") session " + session.provider + " open");
        }
    }

    static void forget(GGLoginSession session) {
        if (session == GGLoginSession.currentSession) {
            GGLoginSession.currentSession = null;
            SharedPreferences saved = prefs(null);
            if (saved != null) {
                saved.edit().remove("platform").remove("request_code").remove("open_id").remove("token").apply();
            }
        }
    }

    /**
     * The result of the provider's activity for the last session opened: a cancel or a failure closes
     * that session with an error and tells its callback; an OK result changes nothing.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GGLoginSession session = pendingSession;
        if (session == null || session.requestCode != requestCode || resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "activity result " + requestCode + "/" + resultCode + " ignored");
            return;
        }
        session.status = SessionStatus.CLOSED_WITH_ERROR;
        session.errorCode = (resultCode == Activity.RESULT_CANCELED ? GGErrorCode.USER_CANCELLED : GGErrorCode.ERROR).getCode();
        forget(session);
        pendingSession = null;
        pendingCallback.onSessionProcessed(session, null);
    }

    public static void GGSendEventToFacebook(Activity activity, String eventName, Bundle params) {
        FBClient.logEvent(eventName, params);
    }

    /** An id made once per install and kept in the app's preferences. */
    public static String GGGetDeviceID(Activity activity) {
        SharedPreferences saved = prefs(activity);
        String id = saved.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            saved.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
