/*
 * Builds a Robolectric HostActivity and pumps the main looper until its splash reports stopped. It
 * then initializes INTLSDK, installs an IT observer that appends every report to results, and
 * creates the Garena, life-cycle, analytics, Discord and Twitter plug-ins. start must come first,
 * because run and stop dereference the plug-in fields it sets. run maps a job name to one plug-in
 * call with params built by params. The Discord helpers drive DiscordCallbackActivity through
 * pause, new intent and resume, as a browser round trip would.
 */
package com.fenvitix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.beetalk.sdk.facebook.FBClient;
import com.fenvitix.GarenaLifeCycleObserver;
import com.fenvitix.analytics.GarenaAnalytics;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.auth.DiscordAuth;
import com.fenvitix.auth.DiscordCallbackActivity;
import com.fenvitix.auth.GarenaAuth;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.common.GarenaPlatformAccountBindingInfo;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.tools.IT;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the SDK core's part: opens the game activity (the splash shows first), creates the plug-ins
 * as the core would, runs jobs on them and keeps every result they report.
 */
public class ExampleHost {
    /**
     * Method ids put into INTLBaseParams; the Discord logout test expects LOGOUT back as the
     * result's method_id_.
     */
    public static final int LOGIN = 102;
    public static final int AUTO_LOGIN = 101;
    public static final int BIND = 103;
    public static final int LOGOUT = 107;

    /** One result that a plug-in reported to the core. */
    public static class Reported {
        /**
         * The three values exactly as the IT observer passed them; wakeup tests compare seqId with
         * the result's own seq_id_.
         */
        public final int observerId;
        public final INTLResult result;
        public final String seqId;

        Reported(int observerId, INTLResult result, String seqId) {
            this.observerId = observerId;
            this.result = result;
            this.seqId = seqId;
        }

        @Override
        public String toString() {
            return "observer " + observerId + " [" + seqId + "] " + result;
        }
    }

    /**
     * Appended in report order and never cleared by the host, so tests count every report since
     * start and read the newest one at the end.
     */
    public final List<Reported> results = new ArrayList<>();
    public final ActivityController<HostActivity> controller;
    public final HostActivity activity;
    public GarenaAuth garenaAuth;
    public GarenaLifeCycleObserver lifeCycle;
    public GarenaAnalytics analytics;
    public DiscordAuth discordAuth;

    private ExampleHost(ActivityController<HostActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens the game activity and waits for its splash to stop, then sets up the core and the plug-ins. */
    public static ExampleHost start() {
        // setup takes the activity through create, start and resume before the splash wait.
        ExampleHost host = new ExampleHost(Robolectric.buildActivity(HostActivity.class).setup());
        // the splash image loads on a background thread, then animates for two seconds
        for (int i = 0; i < 1000 && !host.activity.splashStopped; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
        host.declareLauncher();
        INTLSDK.initialize(host.activity);
        // The observer is installed before any plug-in is created, so anything they report from
        // construction on is kept.
        IT.setObserver((observerId, result, seqId) -> {
            Reported reported = new Reported(observerId, result, seqId);
            host.results.add(reported);
            System.out.println(reported);
        });
        // This one sequence id is shared by GarenaAuth, DiscordAuth and TwitterUtil, while every
        // job's params gets a fresh id.
        String seqId = IT.createSequenceId();
        host.garenaAuth = new GarenaAuth(seqId);
        host.lifeCycle = new GarenaLifeCycleObserver();
        host.lifeCycle.onCreate(null);
        host.analytics = new GarenaAnalytics();
        host.analytics.init();
        host.discordAuth = new DiscordAuth(seqId);
        TwitterUtil.initialize(seqId);
        System.out.println("plug-ins reported: " + IT.reportedPlugins);
        return host;
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the game's own manifest declares: its activity is the launch activity. */
    private void declareLauncher() {
        // A MAIN/LAUNCHER filter on HostActivity makes launch-intent lookups for the package
        // resolve to it; DiscordTest expects join links to open HostActivity.
        ComponentName main = new ComponentName(activity, HostActivity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Example: params(LOGIN, "Facebook") gives method 102 with extra {"subChannel":"Facebook"}. A
     * null subChannel gives "{}", but an empty string is still wrapped as {"subChannel":""}.
     */
    public static INTLBaseParams params(int methodId, String subChannel) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("subChannel", subChannel);
        } catch (JSONException e) {
            // The key is a constant and the value a string, so this exception is not expected and
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return new INTLBaseParams(IT.createSequenceId(), methodId, subChannel == null ? "{}" : extra.toString());
    }

    public void stop() {
        // Only the life-cycle observer is ended; the tests show its onDestroy empties
        // FBClient.pendingEvents.
        lifeCycle.onDestroy();
    }

    /** Runs one job with its values, as named in README. */
    public void run(String job, String... values) {
        // the game activity is in front again, as the core sees on its resume
        INTLSDK.initialize(activity);
        // Values are read by position without a length check, so a job given too few values throws
        // ArrayIndexOutOfBoundsException. An unknown name only prints a line.
        switch (job) {
            case "garena-login":
                garenaAuth.login(params(LOGIN, values[0]), "");
                break;
            case "garena-auto-login":
                // Auto-login defaults the subChannel to "", which is still wrapped, while logout
                // defaults to null and so sends "{}".
                garenaAuth.autoLogin(params(AUTO_LOGIN, values.length > 0 ? values[0] : ""), "");
                break;
            case "garena-bind":
                // Bind differs from login only by method id 103; both go through GarenaAuth.login.
                garenaAuth.login(params(BIND, values[0]), "");
                break;
            case "garena-logout":
                garenaAuth.logout(params(LOGOUT, values.length > 0 ? values[0] : null));
                break;
            case "activity-result":
                lifeCycle.onActivityResult(Integer.parseInt(values[0]), Integer.parseInt(values[1]), new Intent());
                if (values[0].equals("4658")) {
                    System.out.println("payment platform answers " + GGAndroidPaymentPlatform.lastResult);
                }
                break;
            case "settings":
                int methodId = Integer.parseInt(values[0]);
                System.out.println("Garena auth time-out " + garenaAuth.getAuthOverTime()
                        + ", no logout before method " + methodId + ": " + garenaAuth.isSetNoNeedLogoutBeforeAction(methodId, "")
                        + "; Discord auth time-out " + discordAuth.getAuthOverTime()
                        + ", token auto refresh " + discordAuth.isAutoRefreshTokenEnabled("Discord"));
                break;
            case "wakeup":
                lifeCycle.notifyReceiveIntent(wakeupIntent(values[0], values[1], values[2]));
                break;
            case "event":
                reportEvent(values);
                break;
            case "revenue":
                analytics.reportRevenue("example", values[0], values[1], values[2], new HashMap<>(), "{}");
                System.out.println("Facebook events waiting: " + FBClient.pendingEvents);
                break;
            case "uaid":
                System.out.println("UAID " + analytics.getUAID());
                break;
            case "bound-accounts":
                printBoundAccounts(values[0]);
                break;
            case "discord-login":
                discordLogin(values[0], values[1]);
                break;
            case "discord-logout":
                discordAuth.logout(params(LOGOUT, null));
                break;
            case "discord-join":
                discordLink(Uri.parse(values[0]));
                break;
            case "discord-check-token":
                System.out.println("authorization updated: " + DiscordUtil.checkUpdateAuthorization());
                break;
            case "twitter":
                System.out.println("Twitter SDK version " + TwitterUtil.getSDKVersion(""));
                break;
            default:
                System.out.println("unknown job " + job);
        }
    }

    /**
     * All three values are put into the nested launch bundle even when empty or null; the tests
     * show such keys are left out of the reported params.
     */
    public static Intent wakeupIntent(String openId, String fromOpenId, String mediaTag) {
        Bundle launch = new Bundle();
        launch.putString("com.ixtefen.msdk.game_launch_open_id", openId);
        launch.putString("com.ixtefen.msdk.game_launch_open_id_source", fromOpenId);
        launch.putString("com.ixtefen.msdk.game_launch_media_tag", mediaTag);
        return new Intent().putExtra("com.ixtefen.msdk.game_launch_bundle", launch);
    }

    /** event NAME [key=value ...]: subChannel=... goes to the extra json, the rest are params. */
    private void reportEvent(String... values) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject extra = new JSONObject();
        try {
            // Index 0 is the event name. split with limit 2 keeps later '=' in the value, so
            // "a=b=c" gives key a and value b=c, and a bare "flag" gets an empty value.
            for (int i = 1; i < values.length; i++) {
                String[] pair = values[i].split("=", 2);
                if (pair[0].equals("subChannel")) {
                    extra.put(pair[0], pair[1]);
                } else {
                    params.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // An empty name is passed through; GarenaAnalyticsTest expects it to queue nothing.
        analytics.reportEvent("example", values[0], params, extra.toString());
        System.out.println("Facebook events waiting: " + FBClient.pendingEvents);
    }

    /**
     * Malformed JSON only prints the parser message. An account without user_info prints a null
     * nickname.
     */
    private void printBoundAccounts(String json) {
        try {
            GarenaPlatformAccountBindingInfo info = new GarenaPlatformAccountBindingInfo(new JSONObject(json));
            System.out.println("available platforms " + info.available_platforms);
            for (com.fenvitix.common.GarenaPlatformAccount account : info.bounded_accounts) {
                System.out.println("bound " + account.platform + " uid " + account.uid + " created " + account.create_time
                        + " nickname " + (account.user_info == null ? null : account.user_info.nickname));
            }
        } catch (JSONException e) {
            System.out.println("bad bound accounts json: " + e.getMessage());
        }
    }

    /**
     * Discord login: the callback activity opens the authorize page, then the browser brings back
     * redirectUri, or "back" returns to the activity without a redirect.
     */
    public ActivityController<DiscordCallbackActivity> discordLogin(String permissions, String redirectUri) {
        // Pausing the callback stands for leaving it for the browser.
        ActivityController<DiscordCallbackActivity> callback = startDiscordLogin(permissions);
        callback.pause();
        if (!redirectUri.equals("back")) {
            // The redirect reaches the already running callback as a new intent. With "back" it
            // resumes with nothing, which DiscordTest expects to report ret code 2.
            callback.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri)));
        }
        callback.resume();
        System.out.println("callback activity finished: " + callback.get().isFinishing());
        return callback;
    }

    /** Discord login up to the authorize page that the callback activity opens in the browser. */
    public ActivityController<DiscordCallbackActivity> startDiscordLogin(String permissions) {
        // The wrapper starts DiscordCallbackActivity from the host. That intent is taken off the
        // host's queue and used to build the callback.
        discordAuth.login(params(LOGIN, null), permissions);
        ActivityController<DiscordCallbackActivity> callback =
                Robolectric.buildActivity(DiscordCallbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // peek leaves the browser intent queued, so callers can still take it with
        // getNextStartedActivity.
        Intent browser = shadowOf(callback.get()).peekNextStartedActivity();
        System.out.println("browser opens " + (browser == null ? null : browser.getData()));
        return callback;
    }

    /** A Discord link opened from outside, e.g. a join link; prints the activity it opens. */
    public Intent discordLink(Uri link) {
        // A fresh callback is built from a VIEW intent, as an outside link would arrive, whether
        // or not a login is waiting.
        Activity callback = Robolectric.buildActivity(DiscordCallbackActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent opened = shadowOf(callback).getNextStartedActivity();
        System.out.println("opens " + (opened == null ? null : opened.getComponent() + " " + opened.getExtras()));
        return opened;
    }
}
