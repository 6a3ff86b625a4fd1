/*
 * Drives Discord login, logout, deep links and token refresh through ExampleHost on a fresh host
 * for each test, reading the saved authorization from the wrapper's StorageManager. The host
 * starts DiscordCallbackActivity, which opens the authorize page, and the redirect comes back as a
 * new intent. Successful logins report under observer 106, login errors under 101, logout under
 * 105 and friend or query errors under 201.
 */
package com.fenvitix.auth;

import static com.fenvitix.TestSupport.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.caldavio.connect.auth.Authorization;
import com.fenvitix.TestSupport;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.common.DiscordConstants;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.example.ExampleHost;
import com.fenvitix.example.HostActivity;
import com.fenvitix.tools.IT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscordTest {
    /**
     * The authorize page must carry this redirect; its scheme holds the same app id that logins
     * report as app_id.
     */
    private static final String REDIRECT = "discord-1000000000000001://authorize/callback";
    private ExampleHost host;

    @Before
    public void setUp() {
        host = TestSupport.startHost();
    }

    /**
     * Checks the newest report: observer 101 with the given ret code and third-party message.
     */
    private void assertLoginError(int retCode, String thirdMsg) {
        INTLResult result = last(host).result;
        assertEquals(101, last(host).observerId);
        assertEquals(retCode, result.ret_code_);
        assertEquals(thirdMsg, result.third_msg_);
    }

    /**
     * null means no authorization is stored.
     */
    private static Authorization saved() {
        return DiscordUtil.getWrapper().getStorageManager().loadAuthorization();
    }

    @Test
    public void loginExchangesTheRedirectsCodeAndReportsTheTokens() throws Exception {
        ActivityController<DiscordCallbackActivity> callback = host.discordLogin("identify,relationships.read", REDIRECT + "?code=abc");
        // The exchange of code abc adds exactly one report.
        assertEquals(1, host.results.size());
        INTLAuthPluginResult login = (INTLAuthPluginResult) last(host).result;
        assertEquals(106, last(host).observerId);
        assertEquals("Discord", login.channel_);
        assertEquals(26, login.channelid_);
        // plugin_data_ is a JSON string whose tokens and expiry must equal the stored ones, so the
        // report and storage agree.
        JSONObject data = new JSONObject(login.plugin_data_);
        assertEquals(saved().getAccessToken(), data.getString("access_token"));
        assertEquals(saved().getRefreshToken(), data.getString("refresh_token"));
        assertEquals(saved().getExpiresInSecs(), data.getLong("expires_in"));
        assertEquals("1000000000000001", data.getString("app_id"));
        // Comma-separated permissions are stored as a space-separated scope.
        assertEquals("identify relationships.read", saved().getScope());
        assertTrue(callback.get().isFinishing());
    }

    @Test
    public void loginStartsTheCallbackActivityThatOpensTheAuthorizePage() {
        host.discordAuth.login(ExampleHost.params(ExampleHost.LOGIN, null), "identify");
        Intent start = shadowOf(host.activity).peekNextStartedActivity();
        assertEquals(DiscordCallbackActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(DiscordConstants.DISCORD_INTENT_ACTION_LOGIN, start.getStringExtra(DiscordConstants.DISCORD_INTENT_ACTION));
        assertEquals("identify", start.getStringExtra(DiscordConstants.DISCORD_INTENT_PERMISSIONS));

        // Empty permissions still request identify.
        Uri page = shadowOf(host.startDiscordLogin("").get()).getNextStartedActivity().getData();
        assertEquals("1000000000000001", page.getQueryParameter("client_id"));
        assertEquals(REDIRECT, page.getQueryParameter("redirect_uri"));
        assertEquals("identify", page.getQueryParameter("scope"));
        // The unknown key bogus is dropped, and " identify" with its leading space does not match,
        // so only activities.write remains.
        page = shadowOf(host.startDiscordLogin("activities.write,bogus, identify").get()).getNextStartedActivity().getData();
        assertEquals("activities.write", page.getQueryParameter("scope"));
    }

    @Test
    public void callbackActivityIsDeclaredSingleTask() throws Exception {
        ActivityInfo info = host.activity.getPackageManager().getActivityInfo(
                new ComponentName(host.activity, DiscordCallbackActivity.class), 0);
        // With singleTask the browser redirect is delivered to the running callback instead of
        // starting a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void deniedOrAbandonedLoginReportsCancel() {
        // A denied redirect and a resume without any redirect both report 2, and neither one saves
        // an authorization.
        host.discordLogin("identify", REDIRECT + "?error=access_denied");
        assertEquals(2, last(host).result.ret_code_);
        host.discordLogin("identify", "back");
        assertEquals(2, last(host).result.ret_code_);
        assertEquals(2, host.results.size());
        assertNull(saved());
    }

    @Test
    public void failedExchangeOrStrayLinksReportErrors() {
        host.discordLogin("identify", REDIRECT + "?error=server_error");
        // Any other redirect error reports 9999, with status 400 and the full redirect in the
        // message.
        assertLoginError(9999, "Error[400] exchanging auth: no code in redirect " + REDIRECT + "?error=server_error");
        // a redirect when no login waits for it
        host.discordLink(Uri.parse(REDIRECT + "?code=abc"));
        assertLoginError(9999, "No client exchange instance found. Was this server login?");
        // Each failure adds exactly one report.
        assertEquals(2, host.results.size());
        // A link with the app's scheme but an unknown path reports a path error.
        host.discordLink(Uri.parse("discord-1000000000000001://settings"));
        assertLoginError(9999, "discord uri path error");
        // A null new intent to a started login reports its own error.
        host.startDiscordLogin("identify").newIntent(null);
        assertLoginError(9999, "discord callback intent null");
        assertNull(saved());
    }

    @Test
    public void logoutForgetsTheAuthorization() {
        host.discordLogin("identify", REDIRECT + "?code=abc");
        host.run("discord-logout");
        assertEquals(105, last(host).observerId);
        assertEquals(107, last(host).result.method_id_);
        assertEquals(0, last(host).result.ret_code_);
        // A successful logout leaves no stored authorization.
        assertNull(saved());
    }

    @Test
    public void joinLinkOpensTheMainActivityWithTheSecret() {
        // The secret is the text before the first '!'. A value without any '!' gets no secret
        // extra, but HostActivity still opens.
        Intent main = host.discordLink(Uri.parse("discord-1000000000000001://join?secret=room42!abc!def"));
        assertEquals(HostActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("room42", main.getStringExtra("secret"));
        main = host.discordLink(Uri.parse("discord-1000000000000001://join?secret=room42"));
        assertEquals(HostActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("secret"));
    }

    @Test
    public void checkUpdateAuthorizationSavesTheCoresNewerToken() {
        // The check returns false with no login, and also right after a login whose token is
        // already saved.
        assertFalse(DiscordUtil.checkUpdateAuthorization());
        host.discordLogin("identify", REDIRECT + "?code=abc");
        assertFalse(DiscordUtil.checkUpdateAuthorization());

        INTLAuthPluginResult refreshed = new INTLAuthPluginResult(102);
        refreshed.plugin_data_ = "{\"access_token\":\"new-token\",\"refresh_token\":\"r2\",\"expires_in\":60}";
        // A refresh reported to the core under observer 106 is what the check picks up. It saves
        // the new tokens, keeps the stored scope and sets the token type to Bearer.
        IT.onPluginRetCallback(106, refreshed, "");
        assertTrue(DiscordUtil.checkUpdateAuthorization());
        assertEquals("new-token", saved().getAccessToken());
        assertEquals("r2", saved().getRefreshToken());
        assertEquals("identify", saved().getScope());
        assertEquals("Bearer", saved().getTokenType());

        // Data that is not JSON makes the check return false.
        refreshed.plugin_data_ = "not json";
        IT.onPluginRetCallback(106, refreshed, "");
        assertFalse(DiscordUtil.checkUpdateAuthorization());
    }

    @Test
    public void friendAndQueryErrorsReport201() {
        // friendError reports observer and method 201 with the message IT.getRetMsg gives for the
        // code; queryError reports method 203.
        DiscordUtil.friendError("s1", 10);
        assertEquals(201, last(host).observerId);
        assertEquals(201, last(host).result.method_id_);
        assertEquals(IT.getRetMsg(10), last(host).result.ret_msg_);
        DiscordUtil.queryError("s2", 9999);
        assertEquals(203, last(host).result.method_id_);
        assertEquals(9999, last(host).result.ret_code_);
    }
}
