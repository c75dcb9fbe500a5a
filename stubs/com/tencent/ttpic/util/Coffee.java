// Stands in for the ttpic engine's licence check (com.tencent.ttpic.util.Coffee): a plain
// stand-in for the licence service, which refuses every signature.
package com.tencent.ttpic.util;

public class Coffee {
    public static boolean isSign(String signature) {
        return false;
    }
}
