/* Stands in for the ttpic engine's frame recorder: a plain stand-in that counts the frames it is given while recording. */
package com.tencent.ttpic.util.recorder;

public class FrameRecorder {
    private static final FrameRecorder INSTANCE = new FrameRecorder();
    private volatile boolean recording;
    private volatile int frameCount;

    public static FrameRecorder getInstance() {
        return INSTANCE;
    }

    public void start() {
        frameCount = 0;
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void addFrame(byte[] rgba, int width, int height) {
        if (recording && rgba != null && rgba.length == width * height * 4) {
            frameCount++;
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void release() {
        recording = false;
    }
}
