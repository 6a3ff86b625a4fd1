/*
 * Activity that drives the Discord login round trip and receives its callbacks. A launch intent
 * with action discord_login starts a client-exchange session with the requested scopes. A later
 * intent whose URI matches the configured callback scheme and host carries the result; that result
 * is exchanged for tokens and reported to the core through IT.onPluginRetCallback. Other URIs go
 * to DiscordRouter for deep-link actions such as join. The session objects are shared through
 * static fields of DiscordAccountManager, and the three flags turn a return from the auth page
 * without a result into a cancel.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.caldavio.connect.DiscordConnect;
import com.caldavio.connect.DiscordLoginSession;
import com.caldavio.connect.DiscordRouter;
import com.caldavio.connect.auth.Authorization;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.DiscordAccountManager;
import com.fenvitix.common.DiscordConstants;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.discord.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscordCallbackActivity extends Activity {

    /**
     * Set on the first pause, which happens once the login page covers this activity.
     */
    private boolean mIsPause = false;
    /**
     * True only when this activity started a login itself.
     */
    private boolean mIsLoginAction = false;
    /**
     * Set when a callback URI arrives, which stops onResume from reporting a cancel.
     */
    private boolean mHasLoginResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);

        DiscordConnect.initialize();
        // Both are initialized before parseIntent, which uses INTLSDK.getActivity() to start the
        // login session.
        INTLSDK.initialize(this);

        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A callback that reaches an already running instance is parsed the same way as the first
        // intent.
        parseIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cancel needs all three conditions: this activity was paused, the login was started
        // here, and no callback URI has arrived.
        if (mIsPause && mIsLoginAction && !mHasLoginResult) { // User cancel login.
            DiscordUtil.showLoginCancel();
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
    }

    /**
     * Builds the OAuth2 client-exchange request from the scopes and hands the session to
     * DiscordAccountManager, whose discordLoginSessionClientExchange field handleAuthCallback
     * later reads. It then opens the login from the INTLSDK activity.
     */
    private void connectToDiscordClientExchange(String requestScopesStr) {

        DiscordLoginSession.ClientExchange sessionClient = new DiscordLoginSession.ClientExchange(
                DiscordAccountManager.createOAuth2ClientExchangeRequest(requestScopesStr));
        DiscordAccountManager.discordLoginSessionStart(null, sessionClient);
        sessionClient.login(INTLSDK.getActivity());
    }

    private void parseIntent(Intent intent) {

        if (intent == null) {
            // Discord callback intent null.
            DiscordUtil.showLoginError("discord callback intent null");
            finish();
            return;
        } else if (DiscordUtil.getWrapper() == null) {
            // Login state is missing, e.g. the activity was recreated
            // by the Discord auth page after the process had been shut down.
            INTLLog.e("Login state error, maybe process has been shutdown and revoke by Discord auth page again.");
            finish();
            return;
        }

        String action = intent.getStringExtra("action");

        // The action is matched ignoring case, so "Discord_Login" also starts a login.
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("discord_login")) {
            // Discord login: connect using a Client Exchange.
            mIsLoginAction = true;
            // A missing permissions extra is passed on as null.
            String requestScopesStr = intent.getStringExtra("permissions"); // read permissions.
            connectToDiscordClientExchange(requestScopesStr);

        } else if (intent.getData() != null) {
            // Oauth2 client exchange.
            Uri uri = intent.getData();
            // Only scheme and host are compared with the configured callback URI; path and query
            // may differ and the URI still counts as a login result.
            Uri clientUri = Uri.parse(DiscordConstants.getCallbackUriClient());

            if (uri != null
                    && TextUtils.equals(uri.getScheme(), clientUri.getScheme())
                    && TextUtils.equals(uri.getHost(), clientUri.getHost())) {
                mHasLoginResult = true;
                String errorType = uri.getQueryParameter("error");

                // access_denied is reported as a cancel, and any other error value still goes
                // through the token exchange.
                if ("access_denied".equals(errorType)) {
                    DiscordUtil.showLoginCancel();
                    finish();
                } else {
                    handleAuthCallback(uri);
                }
                // Returning here keeps callback URIs away from the deep-link router.
                return;
            }

            // Any URI that is not a callback is tried as a deep link, and a router rejection is
            // reported as a login error.
            if (!DiscordRouter.routeDeeplink(intent, createActionEventHandler())) {
                // Uri format not correct target path.
                DiscordUtil.showLoginError("discord uri path error");
                finish();
            }
        } else {
            // Discord callback intent null.
            DiscordUtil.showLoginError("discord callback intent null");
            finish();
        }
    }

    /**
     * Closes any leftover login session, then exchanges the callback URI for tokens using the
     * stored client-exchange session. The exchange callback either reports an error or saves the
     * authorization and notifies the core. The activity finishes right after the exchange starts,
     * whether or not it threw.
     */
    private void handleAuthCallback(Uri uri) {
        if (DiscordAccountManager.discordLoginSession != null) {
            DiscordAccountManager.discordLoginSession.close();
            DiscordAccountManager.discordLoginSession = null;
        }

        DiscordLoginSession.ClientExchange sessionClient = DiscordAccountManager.discordLoginSessionClientExchange;
        if (sessionClient == null) {
            DiscordUtil.showLoginError("No client exchange instance found. Was this server login?");
            finish();
            return;
        }

        DiscordLoginSession.ClientExchange.ExchangeCallback callback = new DiscordLoginSession.ClientExchange.ExchangeCallback() {
            @Override
            public void onError(int errorCode, String error) {
                // Both outcomes invalidate the shared session so it is not reused.
                DiscordAccountManager.discordLoginSessionInvalidate();
                DiscordUtil.showLoginError(String.format("Error[%s] exchanging auth: %s", errorCode, error));
            }

            @Override
            public void onTokenGrant(Authorization authorization) {
                DiscordAccountManager.discordLoginSessionInvalidate();

                Log.i("DiscordRouter", "Got $authorization");

                // Save authorization to cache.
                DiscordUtil.getWrapper()
                        .getStorageManager()
                        .saveAuthorization(authorization);

                // notify INTL SDK core msg
                notifyLoginParams(DiscordUtil.getLoginParams().seq_id_, DiscordUtil.getLoginParams().method_id_, authorization);
            }
        };
        try {
            if (sessionClient != null) {
                sessionClient.exchangeAndClose(uri, callback);
            } else {
                throw new Exception("sessionClient is null");
            }
        } catch (Exception e) {
            DiscordUtil.showLoginError(e.getMessage());
        } finally {
            finish();
        }
    }

    /**
     * Builds the result for the core. plugin_data_ is a JSON string holding the tokens, the expiry
     * in seconds and the app id from config, which is empty when DISCORD_APP_ID is unset. The
     * first argument receives the login sequence id, which serves as the log tag and as the
     * sequence argument of the callback. If building the JSON fails, the result is still sent
     * without plugin_data_.
     */
    private void notifyLoginParams(String loggerName, int methodID, Authorization authorization) {
        INTLAuthPluginResult login_params = new INTLAuthPluginResult(methodID);

        login_params.channel_ = "Discord";
        login_params.channelid_ = DiscordConstants.DISCORD_CHANNEL_ID;

        String app_id = INTLConfig.getConfig("DISCORD_APP_ID", "");

        JSONObject json = new JSONObject();
        try {
            json.put("access_token", authorization.getAccessToken());
            json.put("refresh_token", authorization.getRefreshToken());
            json.put("expires_in", authorization.getExpiresInSecs());
            json.put("app_id", app_id);
            login_params.plugin_data_ = json.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + loggerName + " ] login json op error: " + e.getMessage());
        }

        INTLLog.i("[ " + loggerName + " ] methodID : " + methodID + ", pluginResult : " + login_params);
        // report plugin return to SDK core
        IT.onPluginRetCallback(106, login_params, loggerName);
    }

    private DiscordConnect.EventHandler createActionEventHandler() {
        return new DiscordConnect.EventHandler() {
            @Override
            public void onActionJoin(String secret) {
                super.onActionJoin(secret);
                Intent intent = new Intent();
                // Only the part before the first '!' is forwarded. Example: "abc!xyz" passes
                // secret "abc". A secret without '!' opens the main activity with no secret extra.
                if (secret.contains("!")) {
                    String[] reqinfos = secret.split("!");
                    String reqinfo = reqinfos[0];
                    INTLLog.i("[ Discord join] with args reqInfo : " + reqinfo);
                    intent.putExtra("secret", reqinfo);
                }
                IT.goBackToMainActivity(DiscordCallbackActivity.this, intent);
            }
        };
    }

}
