/*
 * Holds the Discord plugin's names, channel id, intent keys and observer id. Also holds the
 * redirect URL and app id, read from INTLConfig under the DISCORD_REDIRECT_URL and DISCORD_APP_ID
 * keys.
 */
package com.fenvitix.common;

import com.fenvitix.api.config.INTLConfig;

public class DiscordConstants {

    public static String getCallbackUriClient() {
        return REDIRECT_URL;
    }

    public static final String AUTH_CANCEL = "access_denied";
    public static final int OBSERVERLOGINID = 101;


    public static final String DISCORD_PLUGIN = "INTLDiscord";
    public static final String DISCORD_CHANNEL = "Discord";
    public static final String DISCORD_VERSION = "1.0.3";
    public static final int DISCORD_CHANNEL_ID = 26;
    public static final String DISCORD_INTENT_ACTION = "action";

    public static final String KEY_DISCORD_APP_ID = "DISCORD_APP_ID";
    public static final String KEY_DISCORD_REDIRECT_URL = "DISCORD_REDIRECT_URL";


    /**
     * These are evaluated once, at class initialization, so later config changes are not picked
     * up. A missing key gives "" and 0.
     */
    public static String REDIRECT_URL = INTLConfig.getConfig(KEY_DISCORD_REDIRECT_URL, "");
    public static long CLIENT_ID = INTLConfig.getConfig(KEY_DISCORD_APP_ID, 0L);

    public static final String DISCORD_INTENT_PERMISSIONS = "permissions";
    public static final String DISCORD_INTENT_ACTION_LOGIN = "discord_login";
}
