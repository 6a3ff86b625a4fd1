// Stand-in for the SDK core's string helpers.
package com.fenvitix.foundation;

public class EmptyUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNonEmpty(String text) {
        return !isEmpty(text);
    }
}
