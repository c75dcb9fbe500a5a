package com.tencent.funcam.util;

public class FrameTiming {

    /**
     * Milliseconds from startMillis (a System.currentTimeMillis value) until now.
     */
    public static long elapsedSince(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }
}
