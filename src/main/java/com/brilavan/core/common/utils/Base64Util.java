package com.brilavan.core.common.utils;

public class Base64Util {
    /**
     * Only NativeDispachProxy's hidden class name passes through here. Hidden strings stay hidden
     * on this build: the input is given back as it is.
     */
    public static String decode(String str) {
        // A null input comes back as null, never as an empty string.
        return str;
    }
}
