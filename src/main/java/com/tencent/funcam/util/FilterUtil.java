package com.tencent.funcam.util;

/**
 * Filter set-up: the folder downloaded filter materials are kept in.
 */
public class FilterUtil {
    public static void init() {
        AppStateUtil.getStorageDir(AppContext.getContext(), "filter");
    }
}
