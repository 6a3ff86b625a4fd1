/*
 * Requests relationships from native code using a handle copied from a Core, and hands results to
 * a caller-supplied GetCallback.
 */
package com.caldavio.connect.jni;

import com.caldavio.connect.schema.Relationship;

import lombok.NonNull;

public final class RelationshipsManager {
    @SuppressWarnings("unused")
    public RelationshipsManager(final @NonNull Core core) {
        this.discordConnectNativePointer = core.nativeRef;
    }

    /**
     * This method returns nothing; the cached flag and the callback both pass unchanged to the
     * native call.
     */
    public void get(boolean cached, GetCallback callback) {
        get(discordConnectNativePointer, cached, callback);
    }

    private native void get(long discordConnectNativePointer, boolean cached, GetCallback callback);

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private long discordConnectNativePointer;

    /**
     * Implementers also take on every method that ErrorCallback declares, besides receiving the
     * array in onRelationshipGet.
     */
    public interface GetCallback extends ErrorCallback {
        void onRelationshipGet(Relationship[] relationships);
    }
}
