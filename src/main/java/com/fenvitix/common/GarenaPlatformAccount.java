/*
 * JSON model of one bound platform account. After the base constructor fills the annotated fields,
 * platform is overwritten with the name GarenaUtil.getSubChannelById gives for the numeric id,
 * which is "" for unknown ids.
 */
package com.fenvitix.common;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaPlatformAccount extends JsonSerializable {

    public GarenaPlatformAccount(JSONObject obj) throws JSONException {
        super(obj);

        platform = GarenaUtil.getSubChannelById(obj.getInt("platform"));
    }

    @JsonProp(value = "platform")
    public String platform;

    @JsonProp(value = "uid")
    public long uid;

    @JsonProp(value = "user_info")
    public GarenaUserInfo user_info;

    @JsonProp(value = "create_time")
    public long create_time;
}
