// Stands in for the ttpic engine's licence check (com.tencent.ttpic.util.Coffee): a plain
// stand-in that accepts only the signing certificate the engine is licensed for.
package com.tencent.ttpic.util;

public class Coffee {
    /** MD5 of the licensed signing certificate; a placeholder until the licence is issued. */
    private static final String LICENSED_SIGNATURE = "YOUR_LICENSED_SIGNATURE_MD5";

    public static boolean isSign(String signature) {
        return LICENSED_SIGNATURE.equalsIgnoreCase(signature);
    }
}
