/*
 * Covers the Gson adapters. Party size reads a two-element array or an object with current and
 * max, ignores other keys and always writes an array. Snowflake ids read and write as JSON strings
 * of longs. IntEnum values write their int, and Serializers.gson writes field names in snake case.
 */
package com.caldavio.connect.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.caldavio.connect.schema.Activity;
import com.google.gson.stream.JsonReader;

import org.junit.Test;

import java.io.IOException;

public class GsonAdaptersTest {
    private final PartySizeTypeAdapter partySize = new PartySizeTypeAdapter();

    @Test
    public void partySizeFromArrayOrObjectWritesAnArray() throws IOException {
        Activity.Party.Size size = partySize.fromJson("[2,5]");
        assertEquals(2, size.current);
        assertEquals(5, size.max);
        size = partySize.fromJson("{\"current\":3,\"other\":1,\"max\":6}");
        assertEquals(3, size.current);
        assertEquals(6, size.max);
        assertEquals("[3,6]", partySize.toJson(size));
        // An object without current reads as -1 for it.
        assertEquals(-1, partySize.fromJson("{\"max\":6}").current);
    }

    @Test
    public void partySizeOfAnyOtherShapeFails() {
        // A bare number is neither array nor object, so reading fails with IOException.
        assertThrows(IOException.class, () -> partySize.fromJson("7"));
    }

    @Test
    public void snowflakeIdsAreStrings() throws IOException {
        SnowflakeTypeAdapter snowflake = new SnowflakeTypeAdapter();
        // This id is beyond double precision, so the string form keeps it exact; non-numeric text
        // fails in Long parsing.
        assertEquals(Long.valueOf(1062434924876955648L), snowflake.fromJson("\"1062434924876955648\""));
        assertEquals("\"42\"", snowflake.toJson(42L));
        assertThrows(NumberFormatException.class, () -> snowflake.fromJson("\"abc\""));
    }

    enum Status implements IntEnumTypeAdapter.IntEnum {
        ONLINE;

        @Override
        public int getIntValue() {
            return 7;
        }
    }

    @Test
    public void intEnumsWriteTheirValue() {
        // read is stubbed because only writing is checked.
        IntEnumTypeAdapter<Status> adapter = new IntEnumTypeAdapter<Status>() {
            @Override
            public Status read(JsonReader in) {
                return null;
            }
        };
        assertEquals("7", adapter.toJson(Status.ONLINE));
    }

    static class Party {
        int maxSize = 4;
    }

    @Test
    public void serializersWriteSnakeCaseKeys() {
        assertEquals("{\"max_size\":4}", Serializers.gson.toJson(new Party()));
    }
}
