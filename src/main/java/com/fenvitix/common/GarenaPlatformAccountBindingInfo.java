/*
 * JSON model of a Garena binding lookup: the platform names still open for binding and the
 * accounts already bound.
 */
package com.fenvitix.common;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarenaPlatformAccountBindingInfo extends JsonSerializable {

    /**
     * available_platforms is rebuilt here from numeric ids, each mapped to its name, so [1, 3]
     * becomes ["Garena", "Facebook"] and an unknown id adds "". A missing array makes getJSONArray
     * throw JSONException.
     */
    public GarenaPlatformAccountBindingInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        available_platforms = new ArrayList<>();

        JSONArray availablePlatformIds = jsonObject.getJSONArray("available_platforms");

        for (int i = 0; i < availablePlatformIds.length(); i++) {
            int platformId = availablePlatformIds.getInt(i);
            String platformName = GarenaUtil.getSubChannelById(platformId);
            available_platforms.add(platformName);
        }
    }

    @JsonList("java.lang.String")
    @JsonProp(value = "available_platforms")
    public List<String> available_platforms;

    @JsonList("com.fenvitix.common.GarenaPlatformAccount")
    @JsonProp(value = "bounded_accounts")
    public List<GarenaPlatformAccount> bounded_accounts;
}
