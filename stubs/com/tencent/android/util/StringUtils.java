// Stands in for the XG push SDK's string helpers (com.tencent.android.util): a working
// replacement.
package com.tencent.android.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
