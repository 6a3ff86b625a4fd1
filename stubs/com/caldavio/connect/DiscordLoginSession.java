// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): OAuth2 login
// in the browser, with the redirect's code exchanged for tokens locally instead of on a server.
package com.caldavio.connect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caldavio.connect.auth.Authorization;
import com.caldavio.connect.auth.OAuth2Request;
import com.caldavio.connect.auth.Scope;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DiscordLoginSession {
    private boolean active = true;

    public void close() {
        active = false;
    }

    public static class ClientExchange extends DiscordLoginSession {
        public static final long TOKEN_LIFETIME_SECS = 604800;

        public interface ExchangeCallback {
            void onError(int errorCode, String error);

            void onTokenGrant(Authorization authorization);
        }

        private final OAuth2Request request;

        public ClientExchange(OAuth2Request request) {
            this.request = request;
        }

        private String scopes() {
            StringBuilder keys = new StringBuilder();
            for (Scope scope : request.getScopes()) {
                keys.append(keys.length() > 0 ? " " : "").append(scope.getKey());
            }
            return keys.toString();
        }

        /** Opens the authorize page for the request in the browser. */
        public void login(Activity activity) {
            Uri url = Uri.parse(Constants.AUTHORIZE_URL).buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", String.valueOf(request.getClientId()))
                    .appendQueryParameter("redirect_uri", request.getRedirectUri())
                    .appendQueryParameter("scope", scopes())
                    .build();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        }

        /** Exchanges the redirect's code for an authorization, then closes the session. */
        public void exchangeAndClose(Uri redirect, ExchangeCallback callback) {
            String code = redirect.getQueryParameter("code");
            if (!super.active) {
                callback.onError(401, "login session is closed");
            } else if (TextUtils.isEmpty(code)) {
                callback.onError(400, "no code in redirect " + redirect);
            } else {
                String grant = request.getClientId() + ":" + code;
                callback.onTokenGrant(new Authorization(token("access:" + grant), scopes(), "Bearer",
                        TOKEN_LIFETIME_SECS, token("refresh:" + grant)));
            }
            close();
        }

        private static String token(String seed) {
            return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
    }
}
