// Stand-in for the SDK core's login result; channel_info_ holds the channel's plugin data.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

public class INTLAuthResult extends INTLResult {
    public String channel_info_ = "";

    public INTLAuthResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, retMsg, thirdCode, thirdMsg);
    }
}
