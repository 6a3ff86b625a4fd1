/*
 * Holds one shared Gson instance, built once when the class loads, that maps camelCase Java fields
 * to JSON names such as party_size.
 */
package com.caldavio.connect.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Serializers {
    public static final Gson gson;
    static {
        final GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();
    }
}
