// Stand-in for the Garena SDK's error codes (a sign-in and billing service, not in any registry).
package com.ixtefen.pay.android;

public enum GGErrorCode {
    SUCCESS(0, "success"),
    ERROR(1, "error"),
    USER_CANCELLED(2, "user cancelled"),
    ERROR_IN_PARAMS(3, "error in params"),
    PAYMENT_NOT_PAID(4, "not paid");

    private final int code;
    private final String text;

    GGErrorCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public static String getErrorStringFromCode(int code) {
        for (GGErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode.text;
            }
        }
        return "unknown error " + code;
    }
}
