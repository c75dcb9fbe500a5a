/* Stands in for the ttpic face engine's tracker interface: a plain stand-in, the interface as its
   implementer declares it. */
package com.tencent.ttpic.tracker;

import android.graphics.PointF;

import com.tencent.ttpic.model.FaceActionCounter;

import java.util.List;
import java.util.Map;

public interface FaceTracker {
    void init();

    void destroy();

    boolean detectExpression(int type);

    List<List<PointF>> getAllFaces();

    List<float[]> getAllFaceAngles();

    byte[] doTrackByTexture(int inputTexture, int width, int height);

    Map<Integer, FaceActionCounter> getFaceActionCounter();

    void clearFaceInfo();
}
