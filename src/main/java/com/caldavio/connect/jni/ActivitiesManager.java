/*
 * Forwards activity get, clear and update calls to native methods, each time passing the native
 * handle copied from a Core when the manager is built.
 */
package com.caldavio.connect.jni;

import com.caldavio.connect.schema.Activity;

import lombok.NonNull;

/**
 * Manager controller for DiscordConnect's Activity state
 */
@SuppressWarnings("unused")
public final class ActivitiesManager {
    @SuppressWarnings({"unused", "NullableProblems"})
    public ActivitiesManager(final @NonNull Core core) {
        // The handle is copied as a primitive value, so a later change to core.nativeRef does not
        // reach this manager.
        this.discordConnectNativePointer = core.nativeRef;
    }

    public void clear() {
        clear(discordConnectNativePointer);
    }

    public Activity get() {
        return get(discordConnectNativePointer);
    }

    /**
     * The raw string goes to native code unparsed.
     */
    public void update(String raw) {
        update(discordConnectNativePointer, raw);
    }

    private native Activity get(long discordConnectNativePointer);
    private native void clear(long discordConnectNativePointer);
    private native void update(long discordConnectNativePointer, String raw);

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private long discordConnectNativePointer;
}
