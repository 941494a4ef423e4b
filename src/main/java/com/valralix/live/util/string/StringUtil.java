package com.valralix.live.util.string;

/**
 * Makes the same test as TextUtils.isEmpty, without using Android classes.
 */
public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
