// Stand-in for the Garena SDK (a sign-in service, not in any registry): a login session and the sessions the SDK holds.
package com.beetalk.sdk;

import android.app.Activity;

public class GGLoginSession {

    public enum SessionProvider {
        REFRESH_TOKEN(0), GARENA(1), FACEBOOK(3), GUEST(4), GOOGLE(8), WECHAT(9);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static SessionProvider of(int value) {
            for (SessionProvider provider : values()) {
                if (provider.value == value) {
                    return provider;
                }
            }
            return REFRESH_TOKEN;
        }
    }

    public interface SessionCallback {
        void onSessionProcessed(GGLoginSession session, Exception e);
    }

    public interface ClearSessionCallback {
        void onComplete();
    }

    public static class Builder {
        private final GGLoginSession session = new GGLoginSession();

        public Builder(Activity activity) {
        }

        public Builder setApplicationId(String applicationId) {
            session.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationKey(String applicationKey) {
            session.applicationKey = applicationKey;
            return this;
        }

        public Builder setAuthMode(AuthMode authMode) {
            return this;
        }

        public Builder setSessionProvider(SessionProvider provider) {
            session.provider = provider;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            session.requestCode = requestCode;
            return this;
        }

        public GGLoginSession build() {
            return session;
        }
    }

    static GGLoginSession currentSession;
    static GGLoginSession bindSession;
    static GGLoginSession appPlatformBindSession;

    String applicationId = "";
    String applicationKey = "";
    SessionProvider provider = SessionProvider.GUEST;
    int requestCode;
    String openId = "";
    String token = "";
    SessionStatus status = SessionStatus.CREATED;
    int errorCode;

    public static GGLoginSession getCurrentSession() {
        return currentSession;
    }

    public int getPlatform() {
        return provider.getValue();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getOpenId() {
        return openId;
    }

    public AuthToken getTokenValue() {
        return new AuthToken(token);
    }

    public SessionStatus getSessionStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    /** Forgets the whole login session. */
    public static void clearSession(ClearSessionCallback callback) {
        GGPlatform.forget(currentSession);
        bindSession = null;
        callback.onComplete();
    }

    /** Forgets the sessions of third-party providers: the bind session, and the current one unless it is Garena's or a guest. */
    public static void clearThirdPartySession(ClearSessionCallback callback) {
        bindSession = null;
        if (currentSession != null && currentSession.provider != SessionProvider.GARENA
                && currentSession.provider != SessionProvider.GUEST) {
            GGPlatform.forget(currentSession);
        }
        callback.onComplete();
    }

    public static void clearAppPlatformBindSession(ClearSessionCallback callback) {
        appPlatformBindSession = null;
        callback.onComplete();
    }
}
