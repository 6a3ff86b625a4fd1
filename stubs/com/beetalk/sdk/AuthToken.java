// Stand-in for the Garena SDK (a sign-in service, not in any registry): the token of an open session.
package com.beetalk.sdk;

public class AuthToken {
    private final String authToken;

    public AuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
