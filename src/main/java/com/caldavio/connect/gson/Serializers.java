package com.caldavio.connect.gson;

import com.google.gson.d_2;
import com.google.gson.f_2;
import com.google.gson.g_2;

public class Serializers {
    public static final f_2 gson;
    static {
        final g_2 builder = new g_2();
        // Field names become snake_case keys, so partySize maps to party_size.
        builder.e(d_2.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.b();
    }
}
