// Stand-in for the Discord Connect SDK's schema (its native library is not available): the party size of an activity.
package com.caldavio.connect.schema;

public class Activity {
    public static class Party {
        public static class Size {
            public int current;
            public int max;

            public Size(int current, int max) {
                this.current = current;
                this.max = max;
            }
        }
    }
}
