package com.caldavio.connect.gson;

import com.google.gson.s;
import com.google.gson.stream.a;
import com.google.gson.stream.c_2;

import java.io.IOException;

/**
 * IDs are JSON strings parsed as Long, so non-numeric text throws NumberFormatException.
 */
public class SnowflakeTypeAdapter extends s<Long> {
    @Override
    public Long read(a in) throws IOException {
        return Long.parseLong(in.l0());
    }

    @Override
    public void write(c_2 out, Long value) throws IOException {
        out.p0(value.toString());
    }
}
