/*
 * Concatenates strings and skips nulls: buffer("a", null, "b") gives "ab", and builder(null) gives
 * "" rather than "null".
 */
package com.braviria.common.util;

/**
 * String joining; a null part adds nothing.
 */
public class StringUtils {

    public static String buffer(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public static String builder(String str) {
        return buffer(str);
    }
}
