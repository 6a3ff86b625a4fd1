// Stand-in for the SDK core's interface of a login plug-in.
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

public interface AuthInterface {
    void login(INTLBaseParams params, String extra);

    void logout(INTLBaseParams params);

    int getAuthOverTime();
}
