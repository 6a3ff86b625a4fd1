/*
 * Keeps the process-wide Discord login session, its client exchange and the Discord connection in
 * static fields. Each start method closes and clears what was held before it stores the new
 * object, and shutdown releases all three. Also builds OAuth2 client-exchange requests from the
 * configured client id, the callback URI and a comma separated scope string.
 */
package com.fenvitix.common;

import android.text.TextUtils;

import com.caldavio.connect.DiscordConnect;
import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.auth.OAuth2Request;
import com.caldavio.connect.auth.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscordAccountManager {
    public static DiscordLoginSession.ClientExchange discordLoginSessionClientExchange;
    public static DiscordLoginSession discordLoginSession;
    public static DiscordConnect discordConnect;

    public static void discordLoginSessionStart(DiscordLoginSession session, DiscordLoginSession.ClientExchange clientExchange) {
        // Invalidating first closes the previous session and exchange instead of just overwriting
        // them, so at most one pair stays open.
        discordLoginSessionInvalidate();
        discordLoginSession = session;
        discordLoginSessionClientExchange = clientExchange;
    }

    public static void discordLoginSessionInvalidate() {
        if (discordLoginSession != null) {
            discordLoginSession.close();
            discordLoginSession = null;
        }
        if (discordLoginSessionClientExchange != null) {
            discordLoginSessionClientExchange.close();
            discordLoginSessionClientExchange = null;
        }
    }

    public static void discordConnectStart(DiscordConnect connect) {
        discordConnectInvalidate();
        discordConnect = connect;
    }

    public static void discordConnectInvalidate() {
        if (discordConnect != null) {
            discordConnect.close();
        }
        discordConnect = null;
    }

    public static void shutdown() {
        discordLoginSessionInvalidate();
        discordConnectInvalidate();
    }

    /**
     * Scopes are parsed by getScopes, so a null or empty string asks for IDENTIFY alone.
     */
    public static OAuth2Request createOAuth2ClientExchangeRequest(String scope) {
        return new OAuth2Request(
                DiscordConstants.CLIENT_ID,
                DiscordConstants.getCallbackUriClient(),
                getScopes(scope)
        );
    }

    private static List<Scope> getDefaultScopes() {
        return Arrays.asList(
                Scope.IDENTIFY,
                Scope.RELATIONSHIPS_READ,
                Scope.ACTIVITIES_WRITE
        );
    }

    /**
     * Compares keys with TextUtils.equals, which treats two nulls as equal. Returns null when no
     * Scope has the key.
     */
    private static Scope getScope(String key) {
        for (Scope scope : Scope.values()) {
            if (TextUtils.equals(scope.getKey(), key)) {
                return scope;
            }
        }
        return null;
    }

    // Parses a comma separated list of scope keys; unknown keys are skipped
    private static List<Scope> getScopes(String s) {
        // A non-empty string whose keys all miss gives an empty list, not the IDENTIFY default.
        // split does not trim, so in "a, b" the second key " b" keeps its space and matches no
        // scope.
        if (TextUtils.isEmpty(s)) {
            return Arrays.asList(Scope.IDENTIFY);
        }
        String[] scope = s.split(",");
        List<Scope> scopes = new ArrayList<>();
        if (scope.length > 0) {
            for (String scopeValue : scope) {
                Scope scopeItem = getScope(scopeValue);
                if (scopeItem != null) {
                    scopes.add(scopeItem);
                }
            }
        }
        return scopes;
    }
}
