// Stand-in for the Garena payment SDK (a billing service): no purchase is ever paid here.
package com.ixtefen.pay.android;

import android.content.Intent;
import android.util.Log;

public class GGAndroidPaymentPlatform {
    /** The answer to the last payment result handed in; null before any. */
    public static GGErrorCode lastResult;

    public static void onActivityResult(Intent data) {
        lastResult = GGErrorCode.PAYMENT_NOT_PAID;
        Log.i("GGPayment", "payment result " + data + " : " + GGErrorCode.getErrorStringFromCode(lastResult.getCode()));
    }
}
