// Stand-in for the Garena SDK (a sign-in service, not in any registry): its package helper.
package com.beetalk.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class Helper {
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
