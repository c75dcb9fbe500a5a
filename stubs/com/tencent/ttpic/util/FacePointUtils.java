/*
 * Stands in for the ttpic face engine's point helpers: a small working replacement. Every face
 * action is an expression and shares its number.
 */
package com.tencent.ttpic.util;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FacePointUtils {

    public enum ExpressionType {
        JUMP_EYE_BROW(1), WINK(2), SHOOK_HEAD(3), WINK2(4), LEFT_EYE_WINK(5), NOD(6), SHAKE_HEAD(7);

        public final int value;

        ExpressionType(int value) {
            this.value = value;
        }
    }

    public enum FaceAction {
        JUMP_EYE_BROW(ExpressionType.JUMP_EYE_BROW), WINK(ExpressionType.WINK),
        SHOOK_HEAD(ExpressionType.SHOOK_HEAD), WINK2(ExpressionType.WINK2),
        LEFT_EYE_WINK(ExpressionType.LEFT_EYE_WINK), NOD(ExpressionType.NOD),
        SHAKE_HEAD(ExpressionType.SHAKE_HEAD);

        public final int value;

        FaceAction(ExpressionType type) {
            this.value = type.value;
        }
    }

    /** x,y pairs to points; a trailing odd value is dropped. */
    public static List<PointF> toPointList(float[] values) {
        List<PointF> points = new ArrayList<>();
        if (values != null) {
            for (int i = 0; i + 1 < values.length; i += 2) {
                points.add(new PointF(values[i], values[i + 1]));
            }
        }
        return points;
    }
}
