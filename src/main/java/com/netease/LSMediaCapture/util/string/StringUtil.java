/*
 * Reports whether a string is null or has no characters.
 */
package com.netease.LSMediaCapture.util.string;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
