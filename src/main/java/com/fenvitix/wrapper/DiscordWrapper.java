/*
 * Keeps the latest login's params and a StorageManager tied to the activity. login saves the
 * params and starts DiscordCallbackActivity with the login action and the permissions as extras.
 * logout clears the stored authorization and shuts down DiscordAccountManager.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Intent;

import com.caldavio.connect.StorageManager;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.auth.DiscordCallbackActivity;
import com.fenvitix.common.DiscordAccountManager;
import com.fenvitix.common.DiscordConstants;

/**
 * Holds the pending login's params and the saved authorization; a login is run by
 * DiscordCallbackActivity.
 */
public class DiscordWrapper {
    private final Activity activity;
    private final StorageManager storageManager;
    private INTLBaseParams loginParam;

    public DiscordWrapper(Activity activity) {
        this.activity = activity;
        this.storageManager = new StorageManager(activity);
    }

    /**
     * permissions is a comma separated list of scope keys.
     */
    public void login(INTLBaseParams params, String permissions) {
        // The params are stored before the start so the callback can read them through
        // getLoginParam; a second login replaces the first one's params.
        loginParam = params;
        Intent intent = new Intent(activity, DiscordCallbackActivity.class);
        intent.putExtra(DiscordConstants.DISCORD_INTENT_ACTION, DiscordConstants.DISCORD_INTENT_ACTION_LOGIN);
        intent.putExtra(DiscordConstants.DISCORD_INTENT_PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    public void logout() {
        // loginParam is left as it is; only storage and the account manager are reset.
        storageManager.clearAuthorization();
        DiscordAccountManager.shutdown();
    }

    public INTLBaseParams getLoginParam() {
        return loginParam;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }
}
