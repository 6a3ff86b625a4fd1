// Stand-in for the SDK core's interface of a plug-in whose token the core refreshes.
package com.fenvitix.core.auth;

public interface TokenRefreshInterface {
    boolean isAutoRefreshTokenEnabled(String channel);
}
