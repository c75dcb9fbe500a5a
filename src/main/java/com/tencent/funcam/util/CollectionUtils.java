/*
 * Null-tolerant checks for collections and list indices, an API-level check, and dp-to-pixel
 * conversion. The conversion reads the density cached in sDensity and fills it from the passed
 * context whenever it is 0, so after clear the next call reads the density again.
 */
package com.tencent.funcam.util;

import android.content.Context;
import android.os.Build;

import java.util.Collection;
import java.util.List;

/**
 * Small helpers for collections, API level and display units. The display density is cached by
 * init and dropped by clear.
 */
public class CollectionUtils {
    private static float sDensity;

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static void init() {
        init(AppContext.getContext());
    }

    public static void clear() {
        // 0 marks the density as not cached.
        sDensity = 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isInvalidIndex(List<?> list, int index) {
        // A null list counts as invalid for every index.
        return list == null || index < 0 || index >= list.size();
    }

    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static int toPixels(Context context, float dp) {
        if (sDensity == 0) {
            init(context);
        }
        // Adding 0.5 before the cast rounds up from the half. For example, 3dp at density 1.5
        // gives 4.5 + 0.5 = 5 pixels.
        return (int) (dp * sDensity + 0.5f);
    }
}
