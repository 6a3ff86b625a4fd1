// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): constants.
package com.caldavio.connect;

public class Constants {
    public static final String DISCORD_PACKAGE_NAME = "com.discord";
    public static final String AUTHORIZE_URL = "https://discord.com/oauth2/authorize";
}
