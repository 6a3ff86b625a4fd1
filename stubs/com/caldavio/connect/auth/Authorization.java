// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): a granted authorization.
package com.caldavio.connect.auth;

public class Authorization {
    private final String accessToken;
    private final String scope;
    private final String tokenType;
    private final long expiresInSecs;
    private final String refreshToken;

    public Authorization(String accessToken, String scope, String tokenType, long expiresInSecs, String refreshToken) {
        this.accessToken = accessToken;
        this.scope = scope;
        this.tokenType = tokenType;
        this.expiresInSecs = expiresInSecs;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresInSecs() {
        return expiresInSecs;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
