// Stand-in for the SDK core's interface through which it hands launch intents to the plug-ins.
package com.fenvitix.core.interfaces;

import android.content.Intent;

public interface IWakeup {
    void notifyReceiveIntent(Intent intent);
}
