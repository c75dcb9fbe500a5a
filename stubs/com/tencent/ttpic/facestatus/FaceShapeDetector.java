/*
 * Stands in for the ttpic face engine's face shape rule: a small working replacement. Points 0-63
 * are the face outline; its height over width tells the shape.
 */
package com.tencent.ttpic.facestatus;

import android.graphics.PointF;

import java.util.List;

public class FaceShapeDetector {
    private static final FaceShapeDetector INSTANCE = new FaceShapeDetector();

    public enum FaceShape {
        ROUND, OVAL, LONG
    }

    public static FaceShapeDetector getInstance() {
        return INSTANCE;
    }

    public FaceShape detect(List<PointF> points) {
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < 64 && i < points.size(); i++) {
            PointF p = points.get(i);
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
            top = Math.min(top, p.y);
            bottom = Math.max(bottom, p.y);
        }
        float ratio = (bottom - top) / Math.max(right - left, 1f);
        return ratio < 1.15f ? FaceShape.ROUND : ratio > 1.45f ? FaceShape.LONG : FaceShape.OVAL;
    }
}
