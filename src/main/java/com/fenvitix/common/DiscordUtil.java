/*
 * Static front for the Discord plugin. initialize creates one DiscordWrapper on the current SDK
 * activity, and login, logout and getLoginParams delegate to it. The error helpers send result
 * objects through IT.onPluginRetCallback, and the login ones reuse the ids of the wrapper's stored
 * login params. checkUpdateAuthorization copies a newer access token from the SDK auth result into
 * the Discord storage manager.
 */
package com.fenvitix.common;

import android.text.TextUtils;
import android.util.Log;

import com.caldavio.connect.StorageManager;
import com.caldavio.connect.auth.Authorization;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.DiscordWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscordUtil {
    private static final String TAG = "DiscordUtil";

    private static DiscordWrapper discordWrapper;

    /**
     * The wrapper is created once and reused. Without an activity nothing is created or reported,
     * and only a warning is logged.
     */
    public static void initialize(String seqID){
        if (INTLSDK.getActivity() != null) {
            if (discordWrapper == null){
                discordWrapper = new DiscordWrapper(INTLSDK.getActivity());
            }
            IT.reportPlugin(DiscordConstants.DISCORD_PLUGIN, "1.17.04.461", DiscordConstants.DISCORD_CHANNEL, DiscordConstants.DISCORD_VERSION, seqID);
        } else {
            INTLLog.w("[ " + seqID + "] must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * discordWrapper stays null until initialize runs with an activity, so calling this earlier
     * throws NullPointerException.
     */
    public static void login(INTLBaseParams param, String permissions) {
        discordWrapper.login(param, permissions);
    }

    public static void logout(INTLBaseParams params) {
        discordWrapper.logout();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        INTLResult ret = new INTLResult(107, 0);
        IT.onPluginRetCallback(105, ret, params.seq_id_);
    }

    public static INTLBaseParams getLoginParams(){
        return discordWrapper.getLoginParam();
    }

    public static long getDiscordAPPID(){
        return INTLConfig.getConfig(DiscordConstants.KEY_DISCORD_APP_ID, 0L);
    }


    /**
     * Both login callbacks take their method and sequence ids from getLoginParams, so it must
     * return the params of the login in progress.
     */
    public static void showLoginCancel() {
        INTLAuthResult iResult = new INTLAuthResult(getLoginParams().method_id_, 2);
        IT.onPluginRetCallback(DiscordConstants.OBSERVERLOGINID, iResult, getLoginParams().seq_id_);
    }

    public static void showLoginError(String errorMessage) {
        INTLAuthResult iResult = new INTLAuthResult(getLoginParams().method_id_, 9999,
                -1, errorMessage);
        IT.onPluginRetCallback(DiscordConstants.OBSERVERLOGINID, iResult, getLoginParams().seq_id_);
    }

    /**
     * friendError and queryError both fill an INTLFriendResult with the code and the message
     * IT.getRetMsg gives for it. They differ only in the method id set on the result.
     */
    public static void friendError(String seqId, int errorCode){
        INTLResult iResult = new INTLFriendResult();
        iResult.ret_code_ = errorCode;
        iResult.ret_msg_ = IT.getRetMsg(errorCode);
        iResult.method_id_ = 201;

        IT.onPluginRetCallback(201, iResult, seqId);
    }

    public static void queryError(String seqId, int errorCode){
        INTLResult iResult = new INTLFriendResult();
        iResult.ret_code_ = errorCode;
        iResult.ret_msg_ = IT.getRetMsg(errorCode);
        iResult.method_id_ = 203;

        IT.onPluginRetCallback(201, iResult, seqId);
    }

    public static DiscordWrapper getWrapper() {
        return discordWrapper;
    }

    // Stores the access token from the current auth result when it differs from the saved one
    public static boolean checkUpdateAuthorization(){
        // Returns false when nothing is stored or the auth result or its channel info is missing.
        // It also returns false when that info is not valid JSON, or when its access_token is
        // empty or equals the stored one.
        StorageManager storageManager = discordWrapper.getStorageManager();
        Authorization authorization = storageManager.loadAuthorization();
        if (authorization == null){
            return false;
        }
        String at = authorization.getAccessToken();
        INTLAuthResult intlAuthResult = INTLAuth.getAuthResult();
        if (intlAuthResult != null && !TextUtils.isEmpty(intlAuthResult.channel_info_)){
            String channelInfo = intlAuthResult.channel_info_;
            JSONObject channelObject;
            try {
                channelObject = new JSONObject(channelInfo);
            }catch (JSONException e){
                return false;
            }

            String accessToken = channelObject.optString("access_token");
            String refreshToken = channelObject.optString("refresh_token");
            long expireInTime = channelObject.optLong("expires_in");
            if (!TextUtils.isEmpty(accessToken) && !accessToken.equals(at)){
                Log.d(TAG, "checkUpdateAuthorization: ");
                // Keeps the stored scope and token type but takes refresh_token and expires_in
                // from the channel info, where missing keys read as "" and 0.
                Authorization newRto = new Authorization(accessToken, authorization.getScope(),authorization.getTokenType(), expireInTime, refreshToken);
                storageManager.saveAuthorization(newRto);
                return true;
            }
        }
        return false;
    }
}
