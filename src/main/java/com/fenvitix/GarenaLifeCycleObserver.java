/*
 * Connects Android activity lifecycle events and wake-up intents to the Garena SDK on behalf of
 * the INTL SDK core. Most lifecycle callbacks do nothing. onCreate initializes the Garena helper,
 * and onActivityResult sends results either to the payment platform or to GGPlatform. onDestroy
 * notifies the Facebook client. notifyReceiveIntent reads launch data from a bundle extra and
 * builds an INTLAuthPluginResult whose extra_json_ nests a JSON string of ids under PARAMS, then
 * hands it to the core through IT.onPluginRetCallback.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.facebook.FBClient;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.interfaces.IWakeup;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaLifeCycleObserver implements ILifeCycle, IWakeup {

    /**
     * Key under which the wake-up JSON is stored as a string value, so readers have to parse it a
     * second time.
     */
    public static final String PARAMS = "params";

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs on each host activity creation and passes null as the helper's argument.
        GarenaUtil.initialize(null);

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4658: payment request code
        if (requestCode == 4658) {
            // Only the result intent is forwarded here; the request and result codes are not
            // passed to the payment platform.
            GGAndroidPaymentPlatform.onActivityResult(data);
        } else {
            // SDK from Garena
            if (INTLSDK.getActivity() != null) {
                // Every other request code goes to GGPlatform, which needs the current INTLSDK
                // activity; without one the result is only logged and is lost.
                GGPlatform.handleActivityResult(INTLSDK.getActivity(), requestCode, resultCode, data);
            } else {
                INTLLog.i("INTLSDK not initialized !");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Called on every destroy of the host activity.
        FBClient.onActivityDestory();
    }

    @Override
    public void notifyReceiveIntent(Intent intent) {
        INTLLog.i("notifyReceiveIntent start");
        // A null intent is logged as an error and ignored, and an intent without the launch bundle
        // is ignored without a log.
        if (intent == null) {
            INTLLog.e("Garena notifyReceiveIntent is null ");
            return;
        }

        Bundle bundle = intent.getBundleExtra("com.ixtefen.msdk.game_launch_bundle");
        if (bundle != null) {

            String media_tag_name = bundle.getString("com.ixtefen.msdk.game_launch_media_tag");
            String openid = bundle.getString("com.ixtefen.msdk.game_launch_open_id");
            String fromOpenid = bundle.getString("com.ixtefen.msdk.game_launch_open_id_source");
            INTLLog.i("Garena wakeup media_tag_name : " + media_tag_name + ", open_id : " + openid + ", fromOpenid : " + fromOpenid );
            // Each wake-up gets a fresh sequence id, which is also the id passed to the callback,
            // and a fixed channel name and channel id.
            INTLAuthPluginResult login_params = new INTLAuthPluginResult();

            login_params.seq_id_ = IT.createSequenceId();
            login_params.channel_ = "Garena";
            login_params.channelid_ = 10;

            try {

                JSONObject json = new JSONObject();
                // Empty ids are left out instead of being written as empty strings, so open_id and
                // from_open_id are optional for readers.
                if (EmptyUtils.isNonEmpty(openid)) {
                    json.put("open_id",openid);
                }
                if (EmptyUtils.isNonEmpty(fromOpenid)) {
                    json.put("from_open_id",fromOpenid);
                }
                json.put("platform","0");

                JSONObject wk_json = new JSONObject();
                // Example: openid "a" with an empty fromOpenid gives a params string holding
                // open_id "a" and platform "0". The media tag sits beside it as game_data, and a
                // null tag removes that key from the JSON.
                wk_json.put(PARAMS, json.toString());
                wk_json.put("game_data",media_tag_name);
                login_params.extra_json_ = wk_json.toString();

                // report plugin return to SDK
                IT.onPluginRetCallback(104,login_params, login_params.seq_id_);

            } catch (JSONException e) {
                // On a JSON error nothing is reported to the core, so this wake-up is dropped.
                INTLLog.e("Garena notifyReceiveIntent json op error : " + e.getMessage() );
            }
        }

    }
}
