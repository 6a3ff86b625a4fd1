/*
 * Resets static state that survives between tests in one JVM: private fields through reflection,
 * public ones directly. Then it starts a new ExampleHost. observerIds and last read that host's
 * results.
 */
package com.fenvitix;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.facebook.FBClient;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.common.DiscordAccountManager;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.example.ExampleHost;
import com.fenvitix.tools.IT;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** Starts the example host as a new process would: static state of the last test is gone. */
public final class TestSupport {
    private TestSupport() {
    }

    public static ExampleHost startHost() {
        // The fields are named by string, so renaming any of them makes startHost throw
        // IllegalStateException.
        clear(GarenaUtil.class, "isInited", false);
        clear(DiscordUtil.class, "discordWrapper", null);
        clear(INTLAuth.class, "authResult", null);
        for (String field : new String[] {"currentSession", "bindSession", "appPlatformBindSession"}) {
            clear(GGLoginSession.class, field, null);
        }
        for (String field : new String[] {"context", "pendingSession", "pendingCallback"}) {
            clear(GGPlatform.class, field, null);
        }
        // Shut down before the new host creates its plug-ins, so no account manager is carried
        // over from the last test.
        DiscordAccountManager.shutdown();
        FBClient.pendingEvents.clear();
        IT.reportedPlugins.clear();
        GGAndroidPaymentPlatform.lastResult = null;
        return ExampleHost.start();
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target object sets the static field.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Integer> observerIds(ExampleHost host) {
        return host.results.stream().map(r -> r.observerId).collect(Collectors.toList());
    }

    public static ExampleHost.Reported last(ExampleHost host) {
        // Throws IndexOutOfBoundsException when nothing has been reported.
        return host.results.get(host.results.size() - 1);
    }
}
