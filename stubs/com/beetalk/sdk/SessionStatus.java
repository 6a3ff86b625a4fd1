// Stand-in for the Garena SDK (a sign-in service, not in any registry): the states of a login session.
package com.beetalk.sdk;

public enum SessionStatus {
    CREATED, OPENING, TOKEN_AVAILABLE, CLOSED_WITH_ERROR
}
