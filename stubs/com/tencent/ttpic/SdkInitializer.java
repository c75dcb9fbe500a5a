/* Stands in for the ttpic render engine's start-up: a plain stand-in. */
package com.tencent.ttpic;

public class SdkInitializer {
    private static volatile boolean inited;

    public static void init() {
        inited = true;
    }
}
