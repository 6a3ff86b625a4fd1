/*
 * Tests GarenaLifeCycleObserver on a fresh ExampleHost for each test. Its onCreate registers the
 * INTLGarena plug-in and selects the test environment. Activity results go either to the payment
 * platform or to the Garena SDK. onDestroy flushes queued Facebook events, and launch intents
 * report wakeups under observer 104.
 */
package com.fenvitix;

import static com.fenvitix.TestSupport.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.facebook.FBClient;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.example.ExampleHost;
import com.fenvitix.tools.IT;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.pay.android.GGErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarenaLifeCycleObserverTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = TestSupport.startHost();
    }

    @Test
    public void onCreateInitializesGarenaFromTheConfig() {
        assertEquals("1.17.04.461 Garena 4.0.22", IT.reportedPlugins.get("INTLGarena"));
        assertEquals(SDKConstants.GGEnvironment.TEST, GGPlatform.GGGetEnvironment());
    }

    @Test
    public void activityResultsGoToPaymentsOrTheGarenaSdk() {
        host.run("activity-result", "4658", String.valueOf(Activity.RESULT_OK));
        // The payment platform handles this result alone and nothing reaches the core.
        assertEquals(GGErrorCode.PAYMENT_NOT_PAID, GGAndroidPaymentPlatform.lastResult);
        assertTrue(host.results.isEmpty());

        host.run("garena-login", "Facebook");
        String cancel = String.valueOf(Activity.RESULT_CANCELED);
        String facebook = String.valueOf(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE);
        // without an SDK activity the result is dropped
        INTLSDK.initialize(null);
        // With no SDK activity the cancelled Facebook result reports nothing, so only the login's
        // own report is present.
        host.lifeCycle.onActivityResult(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, host.results.size());
        // run initializes INTLSDK with the host activity again, so the same cancel now arrives and
        // is reported with ret code 2.
        host.run("activity-result", facebook, cancel);
        assertEquals(2, last(host).result.ret_code_);
    }

    @Test
    public void onDestroyFlushesFacebookEvents() {
        host.run("event", "level_up");
        assertEquals(1, FBClient.pendingEvents.size());
        host.stop();
        assertTrue(FBClient.pendingEvents.isEmpty());
    }

    @Test
    public void wakeupWithTheLaunchBundleReports104() {
        host.run("wakeup", "111", "222", "tagA");
        assertEquals(104, last(host).observerId);
        INTLAuthPluginResult wakeup = (INTLAuthPluginResult) last(host).result;
        assertEquals("Garena", wakeup.channel_);
        assertEquals(10, wakeup.channelid_);
        assertEquals(last(host).seqId, wakeup.seq_id_);
        // params is a JSON string nested inside extra_json_, with platform fixed at "0" and the
        // media tag as game_data.
        assertEquals("{\"params\":\"{\\\"open_id\\\":\\\"111\\\",\\\"from_open_id\\\":\\\"222\\\",\\\"platform\\\":\\\"0\\\"}\",\"game_data\":\"tagA\"}",
                wakeup.extra_json_);
    }

    @Test
    public void wakeupLeavesOutEmptyKeysAndIgnoresOtherIntents() {
        // An empty open id and null values are omitted, which leaves only platform and no
        // game_data. Intents without the launch bundle, and null, report nothing.
        host.lifeCycle.notifyReceiveIntent(ExampleHost.wakeupIntent("", null, null));
        assertEquals("{\"params\":\"{\\\"platform\\\":\\\"0\\\"}\"}", ((INTLAuthPluginResult) last(host).result).extra_json_);
        host.lifeCycle.notifyReceiveIntent(new Intent(Intent.ACTION_VIEW));
        host.lifeCycle.notifyReceiveIntent(null);
        assertEquals(1, host.results.size());
    }
}
