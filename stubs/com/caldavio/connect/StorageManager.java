// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): keeps one authorization.
package com.caldavio.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavio.connect.auth.Authorization;

public class StorageManager {
    private final SharedPreferences prefs;

    public StorageManager(Context context) {
        prefs = context.getSharedPreferences("discord_connect", Context.MODE_PRIVATE);
    }

    public void saveAuthorization(Authorization authorization) {
        prefs.edit()
                .putString("access_token", authorization.getAccessToken())
                .putString("scope", authorization.getScope())
                .putString("token_type", authorization.getTokenType())
                .putLong("expires_in", authorization.getExpiresInSecs())
                .putString("refresh_token", authorization.getRefreshToken())
                .apply();
    }

    /** The saved authorization, or null when there is none. */
    public Authorization loadAuthorization() {
        if (!prefs.contains("access_token")) {
            return null;
        }
        return new Authorization(prefs.getString("access_token", ""), prefs.getString("scope", ""),
                prefs.getString("token_type", ""), prefs.getLong("expires_in", 0), prefs.getString("refresh_token", ""));
    }

    public void clearAuthorization() {
        prefs.edit().clear().apply();
    }
}
