// Stand-in for the Garena SDK (a sign-in service, not in any registry): request codes and environments.
package com.beetalk.sdk;

public class SDKConstants {
    public static final int DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE = 64206;
    public static final int DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE = 64207;
    public static final int DEFAULT_ACTIVITY_WECHAT_REQUEST_CODE = 64208;
    public static final int OBTAIN_BIND_SESSION_REQUEST_CODE = 64209;
    public static final int OBTAIN_APP_PLATFORM_BIND_SESSION_REQUEST_CODE = 64210;

    public enum GGEnvironment {
        TEST, PRODUCTION
    }
}
