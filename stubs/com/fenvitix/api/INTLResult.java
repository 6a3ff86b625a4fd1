// Stand-in for the SDK core's result type (the core that loads the plug-ins is not in this repo).
package com.fenvitix.api;

import java.lang.reflect.Field;

public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_ = "";
    public int third_code_;
    public String third_msg_ = "";

    public INTLResult() {
    }

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
    }

    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        ret_code_ = retCode;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, "", thirdCode, thirdMsg);
    }

    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        method_id_ = methodId;
        ret_code_ = retCode;
        ret_msg_ = retMsg;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    /** Every public field of the result, e.g. {method_id_=102, ret_code_=0, ...}. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Field field : getClass().getFields()) {
            try {
                text.append(text.length() > 1 ? ", " : "").append(field.getName()).append('=').append(field.get(this));
            } catch (IllegalAccessException ignored) {
                // public fields are always readable
            }
        }
        return text.append('}').toString();
    }
}
