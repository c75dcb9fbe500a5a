/*
 * Stands in for the ttpic engine's list helpers: a small working replacement for the list logic;
 * isReady/isBusy are a plain stand-in for the engine's state (always ready, never busy).
 */
package com.tencent.ttpic.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static boolean isIndexInvalid(List<?> list, int index) {
        return list == null || index < 0 || index >= list.size();
    }

    public static List<Float> toFloatList(float[] values) {
        List<Float> list = new ArrayList<>();
        if (values != null) {
            for (float value : values) {
                list.add(value);
            }
        }
        return list;
    }

    public static boolean isReady() {
        return true;
    }

    public static boolean isBusy() {
        return false;
    }
}
