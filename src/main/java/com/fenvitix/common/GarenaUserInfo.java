/*
 * JSON model of a Garena user's nickname, icon and gender, created empty or filled from a
 * JSONObject by the JsonSerializable base.
 */
package com.fenvitix.common;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaUserInfo extends JsonSerializable {
    public GarenaUserInfo() {
        super();
    }

    public GarenaUserInfo(JSONObject obj) throws JSONException {
        super(obj);
    }

    @JsonProp(value = "nickname")
    public String nickname;

    @JsonProp(value = "icon")
    public String icon;

    @JsonProp(value = "gender")
    public int gender;
}
