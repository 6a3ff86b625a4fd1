// Stand-in for the SDK core's callback of inner (plug-in to core) calls.
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

public interface INTLInnerCallback<T> {
    void onResult(INTLResult ret);

    void onNotify(T data);
}
