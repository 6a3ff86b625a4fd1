package com.caldavio.connect.jni;

import java.io.Closeable;

import lombok.NonNull;

public final class LoginSession implements Closeable {
    public LoginSession(long discordConnectNativePointer, final @NonNull String redirectUri, final @NonNull String scopes[]) {
        // A zero handle marks the session closed; see isActive.
        this.nativeManagerRef = newInstance(discordConnectNativePointer, redirectUri, scopes);
    }

    /**
     * Destroy is idempotent. The session cannot be used after a call
     * to this method.
     */
    @Override
    public void close() {
        // The check makes close idempotent and keeps destroy from receiving a zero handle.
        if (isActive()) {
            destroy(nativeManagerRef);
            // Zeroing after destroy stops a second close from destroying the same handle again.
            nativeManagerRef = 0;
        }
    }

    protected @NonNull String getAuthorizationQuery() {
        return getAuthorizationQuery(nativeManagerRef);
    }

    public @NonNull String getAuthorizationUrl() {
        return getAuthorizationUrl(nativeManagerRef);
    }

    /**
     * Check if the {@link LoginSession} is still active. Once a {@link LoginSession} is
     * {@link #close()}ed it cannot be reused; create a new session instead.
     *
     * @return whether the session is still open
     */
    public boolean isActive() {
        return nativeManagerRef != 0;
    }

    /**
     * Static because it runs before this instance holds a handle.
     */
    private static native long newInstance(long discordConnectNativePointer, final @NonNull String redirectUri, final @NonNull String scopes[]);
    private native void destroy(long nativeManagerRef);
    private native @NonNull String getAuthorizationQuery(long nativeManagerRef);
    private native @NonNull String getAuthorizationUrl(long nativeManagerRef);

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private long nativeManagerRef;
}
