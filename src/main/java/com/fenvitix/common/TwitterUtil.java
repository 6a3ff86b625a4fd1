/*
 * Reports the Twitter plugin when an SDK activity exists, and reports the versionName of the
 * activity's own package as the SDK version.
 */
package com.fenvitix.common;

import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TwitterUtil {

    public static final String TWITTER_Pugin = "INTLTwitter";
    public static final String TWITTER_CHANNEL = "INTLTwitter";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    public static void initialize(String seqID){
        if (INTLSDK.getActivity() != null) {
            IT.reportPlugin(TWITTER_Pugin, "1.17.04.461", "", "", seqID);
        } else {
            INTLLog.w("[ " + seqID + "] must execute INTLSDK.initialize() first !!!");
        }
    }


    /**
     * Returns "" if the package lookup fails. GET_SIGNATURES only adds signature data, which this
     * method does not read.
     */
    public static String getSDKVersion(String seqID) {
        String sdkVersion = "";
        try {
            sdkVersion = INTLSDK.getActivity().getPackageManager().getPackageInfo(INTLSDK.getActivity().getPackageName(), PackageManager.GET_SIGNATURES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        INTLLog.e("[ " + seqID + " ] sdkVersion : " + "sdkVersion" + sdkVersion);
        return sdkVersion;
    }
}
