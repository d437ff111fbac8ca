/*
 * Always throws an IllegalArgumentException whose message is format with args filled in by
 * String.format.
 */
package com.galrarel.common.cookie;

public class Exceptions {

    public static void illegalArgument(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }

}
