package com.tencent.funcam.camerasdk.util;

import android.graphics.Matrix;

/**
 * Small helpers shared by the camera settings and views.
 */
public class CameraUtil {

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a == null ? false : a.equals(b));
    }

    /**
     * Maps camera driver coordinates, (-1000, -1000) to (1000, 1000), to a preview of the given
     * size, mirrored for a front camera and turned by the display orientation.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
}
