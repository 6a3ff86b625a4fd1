// Stand-in for the SDK core's interface of a plug-in that logs in again from a saved session.
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

public interface AutoLoginInterface {
    void autoLogin(INTLBaseParams params, String extra);
}
