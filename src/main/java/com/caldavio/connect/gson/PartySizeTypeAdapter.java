package com.caldavio.connect.gson;

import com.caldavio.connect.schema.Activity;
import com.google.gson.s;
import com.google.gson.stream.a;
import com.google.gson.stream.c_2;

import java.io.IOException;

public class PartySizeTypeAdapter extends s<Activity.Party.Size> {
    @Override
    public Activity.Party.Size read(a in) throws IOException {
        // Accepts a two-element array or an object; any other JSON shape fails with IOException.
        switch (in.n0()) {
            case BEGIN_ARRAY: {
                Activity.Party.Size out;
                in.b();
                // The first array element is current, the second max.
                out = new Activity.Party.Size(in.f0(),in.f0());
                in.C();
                return out;
            }
            case BEGIN_OBJECT: {
                Activity.Party.Size out;
                in.e();
                // A key missing from the object leaves that field at -1, and unknown keys are
                // skipped.
                int current = -1;
                int max = -1;

                while (in.Z()) {
                    switch (in.h0()) {
                        case "current":
                            current = in.f0();
                            break;
                        case "max":
                            max = in.f0();
                            break;
                        default:
                            in.x0(); // consume
                            break;
                    }
                }

                in.W();
                out = new Activity.Party.Size(current, max);
                return out;
            }
        }

        throw new IOException("invalid party size gson");
    }

    /**
     * Always writes the array form, so object input comes back out as an array.
     */
    @Override
    public void write(c_2 out, Activity.Party.Size value) throws IOException {
        out.v();
        out.m0(value.current);
        out.m0(value.max);
        out.C();
    }
}
