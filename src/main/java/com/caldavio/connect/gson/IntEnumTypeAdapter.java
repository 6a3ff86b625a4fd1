/*
 * Base Gson adapter for enum-like types that writes each value as the integer from its IntEnum
 * code; subclasses must still supply reading.
 */
package com.caldavio.connect.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class IntEnumTypeAdapter<E extends IntEnumTypeAdapter.IntEnum> extends TypeAdapter<E> {
    @Override
    public void write(JsonWriter out, E value) throws IOException {
        out.value(value.getIntValue());
    }

    public interface IntEnum {
        int getIntValue();
    }
}
