/*
 * Provides the Discord auth plugin to the core. The constructor initializes DiscordUtil for the
 * given channel, and login and logout pass their parameters straight to DiscordUtil. Token
 * auto-refresh is reported as enabled for every channel, and the auth timeout is read through
 * INTLAuth.getPluginAuthOverTime using the Discord package name and the value 45.
 */
package com.fenvitix.auth;

import com.caldavio.connect.Constants;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.common.DiscordUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.INTLLog;

public class DiscordAuth implements AuthInterface, TokenRefreshInterface {

    private final String DISCORD_LOGIN_REPORT_TYPE = "DiscordAuth";

    public DiscordAuth(String channel) {
        INTLLog.i("[ "+ channel +"] DiscordAuth Login initialize start");

        DiscordUtil.initialize(channel);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel discord");
        return INTLAuth.getPluginAuthOverTime(Constants.DISCORD_PACKAGE_NAME, 45);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String channel) {
        INTLLog.i("[ "+ channel +" ] isAutoRefreshTokenEnabled");
        return true;
    }

    @Override
    public void login(INTLBaseParams intl_auth_params, String permissions) {

        DiscordUtil.login(intl_auth_params, permissions);

    }

    @Override
    public void logout(INTLBaseParams intlBaseParams) {

        DiscordUtil.logout(intlBaseParams);

    }
}
