/*
 * Converts a party size between JSON and Activity.Party.Size. It reads either a two-element array
 * or an object with current and max keys, and it always writes the array form, so its own output
 * is read back through the array branch.
 */
package com.caldavio.connect.gson;

import com.caldavio.connect.schema.Activity;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PartySizeTypeAdapter extends TypeAdapter<Activity.Party.Size> {
    @Override
    public Activity.Party.Size read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY: {
                in.beginArray();
                // Java evaluates arguments left to right, so [2,5] gives current 2 and max 5; a
                // third element makes endArray fail.
                Activity.Party.Size out = new Activity.Party.Size(in.nextInt(),in.nextInt());
                in.endArray();
                return out;
            }
            case BEGIN_OBJECT: {
                in.beginObject();
                // -1 stands for a missing key, e.g. {"max":4} gives current -1 and max 4.
                int current = -1;
                int max = -1;

                while (in.hasNext()) {
                    switch (in.nextName()) {
                        case "current":
                            current = in.nextInt();
                            break;
                        case "max":
                            max = in.nextInt();
                            break;
                        default:
                            // Skipping unknown keys keeps the reader positioned on the next name,
                            // so hasNext and nextName stay in step.
                            in.skipValue(); // consume
                            break;
                    }
                }

                in.endObject();
                return new Activity.Party.Size(current, max);
            }
        }

        // Any other leading token, such as null, a number or a string, ends here.
        throw new IOException("invalid party size json");
    }

    @Override
    public void write(JsonWriter out, Activity.Party.Size value) throws IOException {
        out.beginArray();
        out.value(value.current);
        out.value(value.max);
        out.endArray();
    }
}
