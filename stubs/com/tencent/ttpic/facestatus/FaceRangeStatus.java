/* Stands in for the ttpic face engine's face status record: a small working replacement. */
package com.tencent.ttpic.facestatus;

public class FaceRangeStatus {
    public FaceShapeDetector.FaceShape faceShape;
    public FaceStateDetector.FaceState faceState;
    public boolean faceOpen;
    public boolean ratioAboveThreshold;
}
