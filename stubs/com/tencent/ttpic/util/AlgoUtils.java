/* Stands in for the ttpic engine's geometry helpers: a small working replacement. */
package com.tencent.ttpic.util;

import android.graphics.PointF;

public class AlgoUtils {

    public static float getDistance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
