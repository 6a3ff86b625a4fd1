/*
 * Adapts the GGPlatform login SDK to the AuthInterface and AutoLoginInterface contracts. login and
 * autoLogin read subChannel from params.extra_json_, decide whether the restored GGLoginSession
 * can be reused or a new one must be built, and hand an INTLGarenaSessionCallBack to
 * GGPlatform.login; method id 103 is passed to GarenaBind instead. The nested callback checks the
 * finished session, and when a token is available notifyLoginResult packs token, openid and
 * subChannel into an INTLAuthPluginResult sent through IT.onPluginRetCallback with 106, while
 * error results go out with 101. logout clears the third-party session or the whole session and
 * replies with 105.
 */
package com.fenvitix.auth;

import com.beetalk.sdk.AuthMode;
import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.SessionStatus;
import com.beetalk.sdk.facebook.FBClient;
import com.ixtefen.pay.android.GGErrorCode;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

public class GarenaAuth implements AuthInterface , AutoLoginInterface{

    private final String GARENA_LOGIN_REPORT_TYPE = "GarenaLogin";

    /**
     * Initializes GarenaUtil with the request's seq_id; login later reads the app id, app key and
     * the sub-channel to platform mapping from GarenaUtil.
     */
    public GarenaAuth(final String seq_id) {
        INTLLog.i("[ " + seq_id + "]  Garena Login initialize start ");
        GarenaUtil.initialize(seq_id);
    }

    /**
     * Builds the success payload for a finished session: channel fields are fixed to "Garena" and
     * 10, plugin_data_ holds token and uid, and extra_json_ carries subChannel plus, for method id
     * 101, an autoLoginFlags boolean. Any exception while building, such as a JSONException from
     * put or a null token value, replaces the 106 success callback with a 101 error result whose
     * codes are 1000.
     */
    private static void notifyLoginResult(final String seq_id,
                                          final int loginType,
                                          final String subChannel,
                                          final GGLoginSession session) {


        INTLLog.i("[ " + seq_id + "] notifyLoginParams requestCode="+ session.getRequestCode());
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(loginType);
        pluginResult.channel_ = "Garena";
        pluginResult.channelid_ = 10;
        pluginResult.channel_openid_ = session.getOpenId();
        try {
            JSONObject res = new JSONObject();
            // Only method ids 101 and 102 get token and uid; for any other id, including 103,
            // plugin_data_ becomes an empty JSON object "{}".
            if(loginType == 102 || loginType == 101){
                res.put("token", session.getTokenValue().getAuthToken());
                res.put("uid", session.getOpenId());
            }
            // Logs only the key names, not the token value; names() returns null when res is
            // empty.
            INTLLog.i("[ " + seq_id + " ] plugin data keys : " + res.names());
            pluginResult.plugin_data_ = res.toString();

            JSONObject extJson = new JSONObject();
            /**
             * subChannel 代表了新的子渠道字段, 放入extraJson中
             */
            extJson.put("subChannel", subChannel);
            //check if it is auto login
            if(loginType == 101){
                // autoLoginFlags is true only when the stored auth result's channel_info_ JSON has
                // a non-empty token and uid that both equal the new session's token and openid.
                // For example, stored {"token":"a","uid":"7"} with session token "a" and openid
                // "7" gives true; any mismatch or missing field gives false.
                boolean isAutoLogin = false;
                INTLAuthResult loginRet = INTLAuth.getAuthResult();
                if(loginRet   != null && EmptyUtils.isNonEmpty( loginRet.channel_info_)){
                    INTLLog.i("cur loginRet.channelInfo is present, comparing with garena returned session");
                    // A malformed channel_info_ is caught and only logged here, so isAutoLogin
                    // stays false instead of the outer catch turning the whole result into an
                    // error.
                    try{
                        JSONObject jsonObject = new JSONObject(loginRet.channel_info_);
                        String oldAuthToken = jsonObject.optString("token");
                        String oldAuthUid = jsonObject.optString("uid");
                        if(EmptyUtils.isNonEmpty(oldAuthToken) && EmptyUtils.isNonEmpty(oldAuthUid)){
                            if(oldAuthToken.equals(session.getTokenValue().getAuthToken()) && oldAuthUid.equals(session.getOpenId())){
                                isAutoLogin = true;
                            }
                        }
                    }catch (Exception e){
                        INTLLog.e("get channel info catch exception : "+ e.getMessage());
                    }
                }else{
                    INTLLog.e("loginRet is null or channelInfo is empty");
                }
                extJson.put("autoLoginFlags", isAutoLogin);
            }
            pluginResult.extra_json_ = extJson.toString();
         }
        catch (Exception e) {
            INTLLog.e("[ "+seq_id + " ] catch exception : "+ e.getMessage());
            IT.onPluginRetCallback(101,
                    new INTLAuthResult(
                            loginType,
                            1000,
                            1000,
                            "catch excption : " + e.getMessage()
                    ), seq_id);
            return;
        }
        INTLLog.i("[ " + seq_id + " ] pluginResult = " + pluginResult);
        // Success path: the assembled plugin result is sent with callback code 106 under the same
        // seq_id.
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }


    /**
     * Reuses whatever session GGPlatform can restore. getLastLoginSession must return true and
     * subChannel must be non-empty, otherwise a 101 error with codes 10/10 is reported and no
     * login starts. No builder is made here, so subChannel is only checked for presence; the
     * callback later copies it into extra_json_.
     */
    @Override
    public void autoLogin(final INTLBaseParams params , final String extra_) {
        String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_
                + " ] loginType : " + params.method_id_
                + ", subChannel : " + subChannel
                + ", login with permissions : " +
                extra_
                + ", extra : "
                + params.extra_json_);


        if (GGPlatform.getLastLoginSession(INTLSDK.getActivity())) {
            if (EmptyUtils.isEmpty(subChannel)) {
                INTLLog.e("[ " + params.seq_id_ + " ] subChannel is empty");
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(
                                params.method_id_,
                                10,
                                10,
                                "subChannel is empty"
                        ),
                        params.seq_id_);
            } else {
                GGPlatform.login(INTLSDK.getActivity(), new INTLGarenaSessionCallBack(params,null));
            }
        } else {
            INTLLog.e("[ " + params.seq_id_ + " ] can not get last garena session");
            IT.onPluginRetCallback(101,
                    new INTLAuthResult(
                            params.method_id_,
                            10,
                            10,
                            "can not get last garena session"
                    ),
                    params.seq_id_);
        }
    }



    /**
     * Delegates to INTLAuth.getPluginAuthOverTime with a comma-separated list of two package names
     * and 45, returning its value unchanged.
     */
    @Override
    public int getAuthOverTime(){
        INTLLog.i("getAuthOverTime from channel Garena");
        return INTLAuth.getPluginAuthOverTime("com.ixtefen.gas,com.ixtefen.gaslite",45);
    }

    /**
     * Answers true only for method ids 102 and 103. For 103 the login path needs the current
     * session kept, because it is passed to GarenaBind as the primary session.
     */
    public boolean isSetNoNeedLogoutBeforeAction(int loginType, String seqId){
        INTLLog.i("[ " + seqId + " ] isSetNoNeedLogoutBeforeAction for methodID : " + loginType);
        if(102 == loginType || 103 == loginType){
            return true;
        }
        return false;
    }


    /**
     * 登录方法
     * @param params    包含登录参数的对象
     * @param extra_    额外的权限
     */
    @Override
    public void login(final INTLBaseParams params, final String extra_) {
        String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_
                + " ] loginType = " + params.method_id_
                + ", subChannel = " + subChannel
                + ", login with permissions = " + extra_
                + ", extra = " + params.extra_json_);

        // needNewSession is true when no session can be restored, when restoring leaves no current
        // session, or when the current session's platform differs from the value GarenaUtil maps
        // subChannel to. newPlatform stays -1 unless a current session exists.
        int newPlatform = -1;
        boolean needNewSession = false;
        GGLoginSession currentSession = null;
        if(GGPlatform.getLastLoginSession(INTLSDK.getActivity())){//session exist
            currentSession = GGLoginSession.getCurrentSession();
            if(null != currentSession){
                newPlatform = GarenaUtil.getLoginPlatformByChannel(subChannel).getValue();
                if (currentSession.getPlatform() != newPlatform) {//sub channel different with last session
                    needNewSession = true;
                }else {//sub channel same as last session
                    INTLLog.i("[ " + params.seq_id_+ " ] subChannel is same as last session, no need to create new session");
                }
            }else{//session not exist
                needNewSession = true;
            }
        }else{
            needNewSession = true;
        }

        if(needNewSession){//创建新session
            // Every new session gets the GarenaUtil app id and key and AuthMode.LEGACY_ENABLED.
            // The switch then sets the provider and, for three providers, an activity request
            // code; the bind flow overwrites that request code later.
            GGLoginSession.Builder builder = new GGLoginSession.Builder(INTLSDK.getActivity())
            .setApplicationId(GarenaUtil.getGarenaAppID())
            .setApplicationKey(GarenaUtil.getGarenaAppKey())
            .setAuthMode(AuthMode.LEGACY_ENABLED);


            /**
             * 根据渠道设置不同的session provider
             */
            switch(subChannel) {
                case "Facebook":
                    // Clears the cached FBClient session before the FACEBOOK provider session is
                    // built, so that login does not start from earlier stored provider state.
                    FBClient.clearSession(INTLSDK.getActivity());
                    builder.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE);
                    break;

                case "Google":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE);
                    break;
                case "WeChat":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.WECHAT);
                    builder.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_WECHAT_REQUEST_CODE);
                    break;
                // GUEST and GARENA set no request code here, which leaves whatever the builder
                // uses by default.
                case "Guest":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GUEST);
                    break;
                case "Garena":
                    builder.setSessionProvider(GGLoginSession.SessionProvider.GARENA);
                    break;
                // The string switch is case-sensitive, so any other value, including a different
                // letter case, ends the call with error 11 via 101 before any SDK initialization.
                default:
                    INTLLog.e("[ " + params.seq_id_ + " ] unknown sub channel " + subChannel);
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(
                                    params.method_id_
                                    ,  11
                                    , "unknown sub channel " + subChannel
                                    ,11,"unknown sub channel " + subChannel
                            ),
                            params.seq_id_
                    );
                    return;
            }

            // For method id 103 the builder is left unbuilt and goes to GarenaBind together with
            // the session found above; startBinding sets its own request code and initializes the
            // bind flow. currentSession may be null here, and startBinding reports that case as an
            // error.
            if(103  == params.method_id_){
                GarenaBind.getInstance().startBinding(params,currentSession,builder,subChannel);
            }else {
                // initialize runs before login so that login uses the session just built from the
                // builder.
                GGPlatform.initialize(builder.build());
                GGPlatform.login(INTLSDK.getActivity(), new INTLGarenaSessionCallBack(params,null));
            }

        }else{ //不需要创建新session , 直接走login
            // Binding to the sub-channel that is already in use is rejected with error 11, with
            // GGErrorCode.ERROR_IN_PARAMS as the second code.
            if(103  ==  params.method_id_){
                INTLLog.i("[ " + params.seq_id_ + " ] sub channel is same as last session!");
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(
                                params.method_id_
                                , 11
                                , "sub channel: "+subChannel +" is same as current login session!"
                                , GGErrorCode.ERROR_IN_PARAMS.getCode(),"sub channel: "+subChannel +" is same as current login session!"
                        ),
                        params.seq_id_
                );
            }else{
                // Other method ids reuse the restored session as it is, without re-initialization.
                GGPlatform.login(INTLSDK.getActivity(), new INTLGarenaSessionCallBack(params,null));
            }

        }


    }

    /**
     * 登出方法
     * @param params    包含登出参数的对象
     */

    @Override
    public void logout(final INTLBaseParams params) {
        // A non-empty subChannel clears only the third-party session, and an empty one clears the
        // whole session. Both paths reply asynchronously from inside onComplete with 105 and
        // INTLResult(107, 0), so the reply is sent only when the SDK invokes that callback.
        final String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_
                + " ] loginType : " + params.method_id_
                + ", subChannel : " + subChannel
                + ", extraJson : " + params.extra_json_);
        /**
         * 根据渠道处理登出
         */
        if(EmptyUtils.isNonEmpty(subChannel)){
            GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    INTLLog.i("[ " + params.seq_id_ + " ] Garena subChannel: "+subChannel+" session is clean");
                    IT.onPluginRetCallback(105,
                            new INTLResult(107,0),
                            params.seq_id_);
                }
            });
        }else{
            GGLoginSession.clearSession(new GGLoginSession.ClearSessionCallback() {
                @Override
                public void onComplete() {
                    INTLLog.i("[ " + params.seq_id_ + " ] logout success");
                    IT.onPluginRetCallback(105,
                            new INTLResult(107,0),
                            params.seq_id_);
                }
            });
        }
    }

    /**
     * Session callback used by login, autoLogin and GarenaBind. The protected hooks checkSession,
     * clearCacheAfterError and handleSession let the bind subclass change cleanup and result
     * handling while keeping the status checks. primarySession is null for plain login and is read
     * only by the bind subclass.
     */
    protected static class INTLGarenaSessionCallBack implements GGLoginSession.SessionCallback {

        protected INTLBaseParams params = null;
        protected GGLoginSession  primarySession = null;

        public INTLGarenaSessionCallBack(INTLBaseParams params,GGLoginSession primarySession) {
            this.params = params;
            this.primarySession = primarySession;
        }

        /**
         * Returns true only for a non-null session that is not OPENING and arrived without an
         * exception. A null session or an exception reports a 101 error and runs
         * clearCacheAfterError. OPENING returns false with no report and no cleanup, and because
         * it is checked first, an exception that comes with an OPENING session is not reported.
         */
        protected boolean checkSession(final GGLoginSession session, final Exception e) {
            if (session == null) {
                IT.onPluginRetCallback(
                        101,
                        new INTLAuthResult(params.method_id_, 3, "garena session error", -1,"garena session error"),
                        params.seq_id_
                );
                clearCacheAfterError();
                return false;
            }
            if (session.getSessionStatus() == SessionStatus.OPENING) {
                INTLLog.i("[ " + params.seq_id_ + " ] opening new session");
                return false;
            }
            if (e != null) {
                INTLLog.e("[ " + params.seq_id_ + " ] login failed : " + e.getMessage());
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(params.method_id_,
                                9999,
                                "login get exception : " + e.getMessage(),
                                1,
                                e.getMessage()
                        ),
                        params.seq_id_);
                clearCacheAfterError();
                return false;
            }
            return true;
        }

        /**
         * Does nothing for plain login; the bind subclass overrides it to drop its temporary bind
         * session after an error.
         */
        protected void clearCacheAfterError(){}

        /**
         * By default forwards to notifyLoginResult; the bind subclass replaces this with its own
         * payload.
         */
        protected void handleSession(GGLoginSession session, String subChannel) {
            GarenaAuth.notifyLoginResult(params.seq_id_, params.method_id_, subChannel, session);
        }

        @Override
        public void onSessionProcessed(final GGLoginSession session, final Exception e) {
            if(!checkSession(session, e)) {
                return;
            }
            // Only TOKEN_AVAILABLE produces a result payload; any other status that passed
            // checkSession is treated as an error below.
            if (session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {
                INTLLog.i("[ " + params.seq_id_ + " ] session token is available");
                // Applies the GarenaUtil app key to the SDK's current session, fetched again
                // rather than taken from the callback's session argument, before the payload is
                // built.
                GGLoginSession.getCurrentSession().setApplicationKey(GarenaUtil.getGarenaAppKey());

                //check sub channel
                String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
                handleSession(session,subChannel);
            }
            else  {
                // USER_CANCELLED gets its own result with code 2 and the SDK error code; every
                // other error code is reported with 9999 and the status text. Both branches then
                // run clearCacheAfterError.
                if (session.getErrorCode() == GGErrorCode.USER_CANCELLED.getCode()){
                    INTLLog.e("[ " + params.seq_id_ + " ] login canceled : " + session.getSessionStatus() + ", " + session.getErrorCode());
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(params.method_id_, 2, session.getErrorCode(),
                                    GGErrorCode.getErrorStringFromCode(session.getErrorCode())
                            ),
                            params.seq_id_);
                }
                else {
                    INTLLog.e("[ " + params.seq_id_ + " ] login failed : " + session.getSessionStatus() + ", " + session.getErrorCode());
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(params.method_id_, 9999,
                                    "garena session status error " + session.getSessionStatus(),
                                    session.getErrorCode(),
                                    GGErrorCode.getErrorStringFromCode(session.getErrorCode())
                            ),
                            params.seq_id_);
                }
                clearCacheAfterError();
            }
        }
    }

}
