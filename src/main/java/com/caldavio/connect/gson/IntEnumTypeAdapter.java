package com.caldavio.connect.gson;

import com.google.gson.s;
import com.google.gson.stream.c_2;

import java.io.IOException;

/**
 * Writes each enum as its integer value; subclasses supply the read side.
 */
public abstract class IntEnumTypeAdapter<E extends IntEnumTypeAdapter.IntEnum> extends s<E> {
    @Override
    public void write(c_2 out, E value) throws IOException {
        out.m0(value.getIntValue());
    }

    public interface IntEnum {
        int getIntValue();
    }
}
