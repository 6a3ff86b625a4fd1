// Stand-in for the Garena SDK (a sign-in service, not in any registry): how a session may authenticate.
package com.beetalk.sdk;

public enum AuthMode {
    LEGACY_ENABLED
}
