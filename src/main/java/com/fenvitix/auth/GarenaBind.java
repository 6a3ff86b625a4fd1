/*
 * Links a second sign-in provider to an already logged-in session. GarenaAuth.login passes the
 * primary session, a configured builder and subChannel to startBinding on the single shared
 * instance. startBinding rejects a missing primary session or a "Guest" target, then uses the
 * app-platform bind calls when the primary platform is not GUEST and the plain bind calls when it
 * is. The callback subclass reuses the parent's session checks, reports the new openid and token
 * via 106, and clears the bind session that matches the path taken.
 */
package com.fenvitix.auth;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

public final class GarenaBind {

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and the JVM's
     * class initialization ensures that only one instance is constructed even when the first calls
     * happen concurrently.
     */
    private static class SingletonHolder {
        private static final GarenaBind instance = new GarenaBind();
    }

    public static GarenaBind getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Checks run in a fixed order: a null primarySession is reported with 10 before subChannel is
     * looked at, and a "Guest" target gets 11; in both cases the builder is not touched. The whole
     * body is wrapped so that any runtime exception becomes a 101 result with codes 1000.
     */
    public void startBinding(final INTLBaseParams iparams, GGLoginSession primarySession, GGLoginSession.Builder builder, String subChannel) {
        try {
            //1.check session exist
            if (primarySession == null) {
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(
                                iparams.method_id_,
                                10,
                                "garena primarySession is null",
                                -1,
                                "garena primarySession is null"
                        ),
                        iparams.seq_id_);
                return;
            }else if("Guest".equals(subChannel)) {//2.cannot bind to guest first;
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(
                                iparams.method_id_,
                                11,
                                "can`t bind channel guest",
                                11,
                                "can`t bind channel guest"
                        ),
                        iparams.seq_id_);
                return;
            }

            //3.bind exist or not
            if(primarySession.getPlatform() != GGLoginSession.SessionProvider.GUEST.getValue()){//current bind is exist
                INTLLog.i("[ " + iparams.seq_id_ + " ] execute GGGetSessionForAppPlatformBind");
                String authToken  = GGLoginSession.getCurrentSession().getTokenValue().getAuthToken();
                builder.setRequestCode(SDKConstants.OBTAIN_APP_PLATFORM_BIND_SESSION_REQUEST_CODE);
                GGPlatform.initializeForAppPlatformBind(builder.build());
                GGPlatform.GGGetSessionForAppPlatformBind(INTLSDK.getActivity(),new INTLGarenaBindSessionCallBack(iparams,primarySession));

            }else{//current bind is not exist, use old interface
                INTLLog.i("[ " + iparams.seq_id_ + " ] excute GGGetSessionForBind");
                builder.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE);
                GGPlatform.initializeForBind(builder.build());
                GGPlatform.GGGetSessionForBind(INTLSDK.getActivity(),new INTLGarenaBindSessionCallBack(iparams,primarySession));
            }
        }catch (Exception e){
            e.printStackTrace();
            INTLLog.e("【" +iparams.seq_id_ +"】" + "error happen, exception:" + e.getMessage() );
            IT.onPluginRetCallback(101,
                    new INTLAuthResult(
                            iparams.method_id_,
                            1000,
                            1000,
                            "catch excption : " + e.getMessage()
                    ),
                    iparams.seq_id_);
        }
    }

    /**
     * Constructed only from startBinding after the null check, so primarySession is non-null in
     * every method here.
     */
    private static class INTLGarenaBindSessionCallBack extends GarenaAuth.INTLGarenaSessionCallBack{

        public INTLGarenaBindSessionCallBack(INTLBaseParams iparams, GGLoginSession primarySession) {
            super(iparams,primarySession);
        }

        @Override
        protected void clearCacheAfterError(){
            // Follows the branch in startBinding: a GUEST primary took the plain bind path, so the
            // third-party session is cleared; otherwise the app-platform bind session is cleared.
            // Both completion callbacks are empty, and exceptions are only logged.
            try{
                if(primarySession.getPlatform() ==  GGLoginSession.SessionProvider.GUEST.getValue() ){
                    GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
                        @Override
                        public void onComplete() {
                        }
                    });
                }else{
                    GGLoginSession.clearAppPlatformBindSession(new GGLoginSession.ClearSessionCallback() {
                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                INTLLog.e("【" +params.seq_id_ +"】" + "error happen, exception: " + e.getMessage() );
            }

        }

        @Override
        protected void handleSession(GGLoginSession session,String subChannel) {

            // Only sessions carrying one of the two bind request codes produce a result; a session
            // with any other request code gets no callback from this method.
            if( session.getRequestCode() == SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE || session.getRequestCode() == SDKConstants.OBTAIN_APP_PLATFORM_BIND_SESSION_REQUEST_CODE){
                String newOpenId = session.getOpenId();
                String newAuthToken = session.getTokenValue().getAuthToken();
                JSONObject res = new JSONObject();

                String seqId = params.seq_id_;
                int loginType = params.method_id_;

                try{
                    res.put("garena_sns_openid" , newOpenId);
                    res.put("garena_sns_token" , newAuthToken);
                    // is_bind_channel is true exactly when the app-platform path was taken, that
                    // is, when the primary platform is not GUEST; the same flag decides whether
                    // the bind session is cleared after reporting.
                    boolean bBindChannel =false;
                    if(primarySession.getPlatform() !=  GGLoginSession.SessionProvider.GUEST.getValue()){
                        bBindChannel = true;
                    }
                    res.put("is_bind_channel", bBindChannel);
                    INTLLog.i(params.toString());

                    INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(loginType);
                    pluginResult.channel_  = "Garena";
                    pluginResult.channelid_ = 10;
                    pluginResult.channel_openid_ = session.getOpenId();
                    pluginResult.plugin_data_ = res.toString();

                    JSONObject extJson = new JSONObject();
                    /**
                     * subChannel 代表了新的子渠道字段, 放入extraJson中
                     */
                    extJson.put("subChannel", subChannel);
                    INTLLog.i("[ " + seqId + " ] pluginResult = " + pluginResult);
                    pluginResult.extra_json_ = extJson.toString();

                    // The result is reported first, and clearing the app-platform bind session
                    // follows asynchronously; GUEST primaries skip the clear.
                    IT.onPluginRetCallback(106,pluginResult,seqId);
                    if(bBindChannel){
                        //clear the app platform bind session after binding
                        GGLoginSession.clearAppPlatformBindSession(new GGLoginSession.ClearSessionCallback() {
                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }catch (Exception e){
                    // JSON or token-access failures are reported as a 101 result with codes 1000
                    // in place of the 106 payload.
                    e.printStackTrace();
                    INTLLog.e("[ "+seqId + " ] catch exception : "+ e.getMessage());
                    IT.onPluginRetCallback(101,
                            new INTLAuthResult(
                                    loginType,
                                    1000,
                                    1000,
                                    "catch excption : " + e.getMessage()
                            ),
                            seqId);
                }
            }
        }
    }

    /**
     * The private constructor leaves SingletonHolder as the only place where an instance is
     * created.
     */
    private GarenaBind(){}
}
