// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): OAuth2 scopes.
package com.caldavio.connect.auth;

public enum Scope {
    IDENTIFY("identify"),
    RELATIONSHIPS_READ("relationships.read"),
    ACTIVITIES_WRITE("activities.write");

    private final String key;

    Scope(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
