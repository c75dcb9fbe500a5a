/*
 * Stands in for the ttpic face engine's head state rule: a small working replacement. Points 32
 * and 0 are the outline's left and right ends; the head is upright while that line tilts 15
 * degrees or less.
 */
package com.tencent.ttpic.facestatus;

import android.graphics.PointF;

import java.util.List;

public class FaceStateDetector {
    private static final FaceStateDetector INSTANCE = new FaceStateDetector();

    public enum FaceState {
        UPRIGHT, TILTED
    }

    public static FaceStateDetector getInstance() {
        return INSTANCE;
    }

    public FaceState detect(List<PointF> points) {
        PointF left = points.get(32);
        PointF right = points.get(0);
        double tilt = Math.toDegrees(Math.atan2(right.y - left.y, right.x - left.x));
        return Math.abs(tilt) <= 15 ? FaceState.UPRIGHT : FaceState.TILTED;
    }
}
