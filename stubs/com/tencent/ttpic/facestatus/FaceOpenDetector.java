/*
 * Stands in for the ttpic face engine's open-mouth rule: a small working replacement. Points 69
 * and 77 are the top and bottom of the mouth, 48 and 16 the top and bottom of the outline; the
 * mouth is open when it is at least a tenth of the face high.
 */
package com.tencent.ttpic.facestatus;

import android.graphics.PointF;

import java.util.List;

public class FaceOpenDetector {
    private static final FaceOpenDetector INSTANCE = new FaceOpenDetector();

    public static FaceOpenDetector getInstance() {
        return INSTANCE;
    }

    public boolean detect(List<PointF> points) {
        float mouth = distance(points.get(69), points.get(77));
        float face = distance(points.get(48), points.get(16));
        return face > 0 && mouth >= face * 0.1f;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
