// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): an OAuth2 request.
package com.caldavio.connect.auth;

import java.util.List;

public class OAuth2Request {
    private final long clientId;
    private final String redirectUri;
    private final List<Scope> scopes;

    public OAuth2Request(long clientId, String redirectUri, List<Scope> scopes) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
    }

    public long getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public List<Scope> getScopes() {
        return scopes;
    }
}
