package com.tencent.funcam.util;

/**
 * Video capture set-up: the folder recorded clips are written to.
 */
public class VideoUtil {
    public static void init() {
        AppStateUtil.getStorageDir(AppContext.getContext(), "video");
    }
}
