// Stand-in for the SDK core's type of a login result that a channel plug-in reports.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

public class INTLAuthPluginResult extends INTLResult {
    public String seq_id_ = "";
    public String channel_ = "";
    public int channelid_;
    public String channel_openid_ = "";
    public String plugin_data_ = "";
    public String extra_json_ = "";

    public INTLAuthPluginResult() {
    }

    public INTLAuthPluginResult(int methodId) {
        super(methodId, 0);
    }
}
