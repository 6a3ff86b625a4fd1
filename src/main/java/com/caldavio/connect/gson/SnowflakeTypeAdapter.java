/*
 * Reads and writes a Long as a JSON string of decimal digits, e.g. 42 becomes "42"; a non-numeric
 * string makes parseLong throw NumberFormatException.
 */
package com.caldavio.connect.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SnowflakeTypeAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {
        return Long.parseLong(in.nextString());
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value.toString());
    }
}
