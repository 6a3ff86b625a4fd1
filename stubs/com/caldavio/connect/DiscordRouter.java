// Stand-in for the Discord Connect SDK (a sign-in service; its native library is not available): deep link routing.
package com.caldavio.connect;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DiscordRouter {
    /** A join link (<scheme>://join?secret=...) goes to onActionJoin; false for any other link. */
    public static boolean routeDeeplink(Intent intent, DiscordConnect.EventHandler handler) {
        Uri uri = intent.getData();
        if (uri == null || !"join".equals(uri.getHost())) {
            return false;
        }
        String secret = uri.getQueryParameter("secret");
        if (TextUtils.isEmpty(secret)) {
            return false;
        }
        handler.onActionJoin(secret);
        return true;
    }
}
