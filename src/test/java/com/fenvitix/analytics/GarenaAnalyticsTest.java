/*
 * Tests GarenaAnalytics on a fresh host. Events reach FBClient's pending queue with their params,
 * and a subChannel list sends once per Facebook entry. Empty names, revenue and calls without an
 * SDK activity queue nothing, and the UAID is non-empty and stays the same.
 */
package com.fenvitix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beetalk.sdk.facebook.FBClient;
import com.fenvitix.TestSupport;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.example.ExampleHost;
import com.fenvitix.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GarenaAnalyticsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = TestSupport.startHost();
    }

    @Test
    public void eventsGoToFacebookWithTheirParams() {
        assertTrue(IT.reportedPlugins.containsKey("INTLGarena"));
        host.run("event", "level_up", "level=3");
        assertEquals(Arrays.asList("level_up Bundle[{level=3}]"), FBClient.pendingEvents);
    }

    @Test
    public void subChannelListSendsOncePerFacebook() {
        host.run("event", "buy", "subChannel=Facebook,VK,Facebook");
        // Facebook appears twice and VK once, and two events are queued.
        assertEquals(2, FBClient.pendingEvents.size());
    }

    @Test
    public void eventsWithoutNameOrActivityAndRevenueAreNotSent() {
        host.run("event", "");
        host.run("revenue", "buy", "0.99", "USD");
        // The activity is cleared only after the first two calls, so the third case is a valid
        // event with no activity.
        INTLSDK.initialize(null);
        host.analytics.reportEvent("test", "level_up", new HashMap<>(), "{}");
        assertTrue(FBClient.pendingEvents.isEmpty());
    }

    @Test
    public void uaidIsTheDeviceIdKeptForTheInstall() {
        String uaid = host.analytics.getUAID();
        assertFalse(uaid.isEmpty());
        assertEquals(uaid, host.analytics.getUAID());
    }
}
