/*
 * Drives the Garena login plugin through an example host with named commands (garena-login,
 * garena-auto-login, garena-bind, garena-logout, activity-result) and checks the last result the
 * host recorded after each one. Most tests chain several commands, so later steps depend on the
 * session state the earlier ones left behind. A login leaves a session that auto-login and bind
 * then need, and a logout removes it. Two helpers read the host's last record and assert which
 * observer received it: one for successful plugin results, one for errors with a given return
 * code.
 */
package com.fenvitix.auth;

import static com.fenvitix.TestSupport.last;
import static com.fenvitix.TestSupport.observerIds;
import static com.fenvitix.example.ExampleHost.AUTO_LOGIN;
import static com.fenvitix.example.ExampleHost.BIND;
import static com.fenvitix.example.ExampleHost.LOGIN;
import static com.fenvitix.example.ExampleHost.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beetalk.sdk.SDKConstants;
import com.fenvitix.TestSupport;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.example.ExampleHost;
import com.ixtefen.pay.android.GGErrorCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GarenaAuthTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        // Each test gets its own host from TestSupport. The result counts asserted below (1 after
        // a single rejected login, 5 after five logins) only hold if the host returned here has
        // recorded nothing yet.
        host = TestSupport.startHost();
    }

    /**
     * Fails unless the last record went to observer 106, and only then casts its result to
     * INTLAuthPluginResult. Because the observer check comes first, a wrong record fails an
     * assertion rather than throwing a ClassCastException.
     */
    private INTLAuthPluginResult loginResult() {
        assertEquals(106, last(host).observerId);
        return (INTLAuthPluginResult) last(host).result;
    }

    /**
     * Checks that the last record went to observer 101 with the given ret_code_ and returns it, so
     * callers can go on to assert its messages or third-party code. Only the common INTLResult
     * fields are read from error records, so no cast is made.
     */
    private INTLResult lastError(int retCode) {
        INTLResult result = last(host).result;
        assertEquals(101, last(host).observerId);
        assertEquals(retCode, result.ret_code_);
        return result;
    }

    /**
     * Logs in once per sub channel and checks the fields every login result shares. These are
     * channel Garena with id 10, the LOGIN method, plugin_data_ JSON whose uid equals
     * channel_openid_ and whose token is not empty, and extra_json_ naming the sub channel that
     * was asked for.
     */
    @Test
    public void loginReportsTheSessionOfEachSubChannel() throws Exception {
        for (String subChannel : Arrays.asList("Facebook", "Google", "WeChat", "Guest", "Garena")) {
            host.run("garena-login", subChannel);
            INTLAuthPluginResult result = loginResult();
            JSONObject data = new JSONObject(result.plugin_data_);
            assertEquals("Garena", result.channel_);
            assertEquals(10, result.channelid_);
            assertEquals(LOGIN, result.method_id_);
            assertEquals(result.channel_openid_, data.getString("uid"));
            assertFalse(data.getString("token").isEmpty());
            assertEquals(subChannel, new JSONObject(result.extra_json_).getString("subChannel"));
        }
        // OPENING is never reported: one result a login
        assertEquals(5, host.results.size());
    }

    /**
     * A second Facebook login must give exactly the same plugin_data_ as the first, token
     * included. In the GGPlatform stub, open() draws a new UUID token only for a session whose
     * token is empty, so an equal token means an existing one was carried over.
     */
    @Test
    public void sameSubChannelReusesTheSavedSessionAndAnotherBuildsANewOne() throws Exception {
        host.run("garena-login", "Facebook");
        String first = loginResult().plugin_data_;
        host.run("garena-login", "Facebook");
        assertEquals(first, loginResult().plugin_data_);
        host.run("garena-login", "Garena");
        // Only the tokens are compared. That is stricter than comparing whole plugin_data_
        // strings, which would already differ if just the uid changed.
        assertNotEquals(new JSONObject(first).getString("token"), new JSONObject(loginResult().plugin_data_).getString("token"));
    }

    /**
     * A sub channel outside the known set is rejected with ret_code 11 and a message naming it.
     * The single recorded result shows nothing else was reported for it. Auto-login with the same
     * name expects 10 rather than 11.
     */
    @Test
    public void unknownSubChannelReports11AndStartsNothing() {
        host.run("garena-login", "Line");
        assertEquals("unknown sub channel Line", lastError(11).third_msg_);
        assertEquals(1, host.results.size());
        host.run("garena-auto-login", "Line");
        lastError(10);
    }

    /**
     * An auto-login straight after a login must return that login's plugin_data_ unchanged, with
     * method AUTO_LOGIN and autoLoginFlags true in extra_json_.
     */
    @Test
    public void autoLoginFlagsTheCoresOwnLogin() throws Exception {
        host.run("garena-login", "Garena");
        String login = loginResult().plugin_data_;
        host.run("garena-auto-login", "Garena");
        INTLAuthPluginResult auto = loginResult();
        assertEquals(AUTO_LOGIN, auto.method_id_);
        assertEquals(login, auto.plugin_data_);
        assertTrue(new JSONObject(auto.extra_json_).getBoolean("autoLoginFlags"));

        // logout of the third-party session keeps a Garena account, but the core forgets its login
        host.run("garena-logout", "Garena");
        assertNull(INTLAuth.getAuthResult());
        host.run("garena-auto-login", "Garena");
        // Auto-login still succeeds here while the flag is false. That shows the flag follows
        // INTLAuth's own auth result, not whether a Garena session can be restored.
        assertFalse(new JSONObject(loginResult().extra_json_).getBoolean("autoLoginFlags"));
    }

    /**
     * Auto-login fails with ret_code 10 in two ways: before any login, and after a Guest login
     * when the command is given no sub channel. The second case runs after a successful login, so
     * the empty sub channel is what fails it rather than a missing session.
     */
    @Test
    public void autoLoginNeedsASavedSessionAndASubChannel() {
        host.run("garena-auto-login", "Garena");
        assertEquals("can not get last garena session", lastError(10).third_msg_);
        host.run("garena-login", "Guest");
        host.run("garena-auto-login");
        assertEquals("subChannel is empty", lastError(10).third_msg_);
    }

    /**
     * Binding Facebook to a Guest login gives a BIND result whose plugin_data_ carries
     * garena_sns_openid equal to channel_openid_, a non-empty garena_sns_token and is_bind_channel
     * false. Binding Google from a Facebook login then reports is_bind_channel true.
     */
    @Test
    public void bindGrantsASecondSessionWithoutReplacingTheCurrentOne() throws Exception {
        host.run("garena-login", "Guest");
        String guest = loginResult().plugin_data_;
        host.run("garena-bind", "Facebook");
        INTLAuthPluginResult bind = loginResult();
        JSONObject data = new JSONObject(bind.plugin_data_);
        assertEquals(BIND, bind.method_id_);
        assertEquals(bind.channel_openid_, data.getString("garena_sns_openid"));
        assertFalse(data.getString("garena_sns_token").isEmpty());
        assertFalse(data.getBoolean("is_bind_channel"));

        host.run("garena-login", "Facebook");
        host.run("garena-bind", "Google");
        assertTrue(new JSONObject(loginResult().plugin_data_).getBoolean("is_bind_channel"));
        // the Facebook session stays the current one, and the core's login
        host.run("garena-auto-login", "Facebook");
        assertNotEquals(guest, loginResult().plugin_data_);
        // loginResult() reads the same record a second time, since no command ran in between. The
        // true flag is what shows a login is still held after the bind.
        assertTrue(new JSONObject(loginResult().extra_json_).getBoolean("autoLoginFlags"));
    }

    /**
     * The three rejections build state in order. With no login, error 10 reports a null primary
     * session. After a Facebook login, binding Facebook again fails with 11 and ERROR_IN_PARAMS as
     * third code, and binding Guest fails with 11 and its own message. Those last two need the
     * login first, so they fail on the sub channel rather than on the missing session.
     */
    @Test
    public void bindRejectsTheSameSubChannelGuestAndNoSession() {
        host.run("garena-bind", "Facebook");
        assertEquals("garena primarySession is null", lastError(10).ret_msg_);
        host.run("garena-login", "Facebook");
        host.run("garena-bind", "Facebook");
        assertEquals(GGErrorCode.ERROR_IN_PARAMS.getCode(), lastError(11).third_code_);
        host.run("garena-bind", "Guest");
        assertEquals("can`t bind channel guest", lastError(11).ret_msg_);
    }

    /**
     * Logout reports on observer 105 with method id 107 and ret_code 0, and auto-login for the
     * same sub channel then fails with 10. The second round runs logout with no sub channel and
     * also clears INTLAuth's auth result. Auto-login fails there too, unlike after the logout
     * given "Garena" in autoLoginFlagsTheCoresOwnLogin, where it still succeeded.
     */
    @Test
    public void logoutReports105AndForgetsTheLogin() {
        host.run("garena-login", "Facebook");
        host.run("garena-logout", "Facebook");
        assertEquals(105, last(host).observerId);
        assertEquals(107, last(host).result.method_id_);
        assertEquals(0, last(host).result.ret_code_);
        host.run("garena-auto-login", "Facebook");
        lastError(10);

        host.run("garena-login", "Garena");
        host.run("garena-logout");
        assertEquals(105, last(host).observerId);
        assertNull(INTLAuth.getAuthResult());
        host.run("garena-auto-login", "Garena");
        lastError(10);
    }

    /**
     * Each outcome other than a token is read through lastError. A cancelled Facebook activity
     * gives 2 with USER_CANCELLED, and any other non-OK result code (5 here) gives 9999 with the
     * session status in ret_msg_. A null session gives 3, and an exception passed with a session
     * gives 9999 with the exception message as third_msg_.
     */
    @Test
    public void sessionOutcomesOtherThanATokenReportErrors() {
        host.run("garena-login", "Facebook");
        // The GGPlatform stub's handleActivityResult only acts when this request code equals the
        // pending session's and the result is not RESULT_OK. RESULT_CANCELED then becomes
        // USER_CANCELLED and any other code becomes ERROR, both closing the session as
        // CLOSED_WITH_ERROR.
        host.run("activity-result", String.valueOf(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE),
                String.valueOf(Activity.RESULT_CANCELED));
        assertEquals(GGErrorCode.USER_CANCELLED.getCode(), lastError(2).third_code_);

        host.run("garena-login", "Google");
        host.run("activity-result", String.valueOf(SDKConstants.DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE), "5");
        assertEquals("garena session status error CLOSED_WITH_ERROR", lastError(9999).ret_msg_);

        // The callback is built directly with LOGIN params for Guest and a null second argument,
        // so outcomes can be fed to it without going through GGPlatform.
        GarenaAuth.INTLGarenaSessionCallBack callback = new GarenaAuth.INTLGarenaSessionCallBack(params(LOGIN, "Guest"), null);
        callback.onSessionProcessed(null, null);
        lastError(3);
        host.run("garena-login", "Guest");
        // The current session from the Guest login is passed here, so only the exception can cause
        // the failure, not a missing session.
        callback.onSessionProcessed(com.beetalk.sdk.GGLoginSession.getCurrentSession(), new Exception("network down"));
        assertEquals("network down", lastError(9999).third_msg_);
    }

    /**
     * A bind cancelled through its activity result fails with 2, yet a later Guest auto-login
     * still succeeds. The observer sequence shows the bind itself was first reported as a success
     * (the second 106) before the cancel added exactly one error. In the GGPlatform stub, forget()
     * only clears saved data when the closed session is the current one, so cancelling the bind
     * session leaves the login in place.
     */
    @Test
    public void cancelledBindKeepsThePrimarySession() {
        host.run("garena-login", "Guest");
        host.run("garena-bind", "Facebook");
        host.run("activity-result", String.valueOf(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE),
                String.valueOf(Activity.RESULT_CANCELED));
        lastError(2);
        host.run("garena-auto-login", "Guest");
        assertEquals(Arrays.asList(106, 106, 101, 106), observerIds(host));
    }

    /**
     * These are fixed settings of the two auth plugins. The timeout is 60 for Garena and 45 for
     * Discord. The no-logout-before-action check is true for actions 102 and 103 but false for
     * 101. Automatic token refresh is on for the Discord channel.
     */
    @Test
    public void authSettings() {
        assertEquals(60, host.garenaAuth.getAuthOverTime());
        assertEquals(45, host.discordAuth.getAuthOverTime());
        assertTrue(host.garenaAuth.isSetNoNeedLogoutBeforeAction(102, ""));
        assertTrue(host.garenaAuth.isSetNoNeedLogoutBeforeAction(103, ""));
        assertFalse(host.garenaAuth.isSetNoNeedLogoutBeforeAction(101, ""));
        assertTrue(host.discordAuth.isAutoRefreshTokenEnabled("Discord"));
    }
}
