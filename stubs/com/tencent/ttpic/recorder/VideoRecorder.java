/* Stands in for the ttpic engine's video recorder: a plain stand-in. It encodes nothing: the frames
   it is given are written as they come to the clip file and to its muted twin (no sound is taken). */
package com.tencent.ttpic.recorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder {
    private FileOutputStream out;
    private FileOutputStream mutedOut;
    private int frameCount;

    /** Opens the clip file and the muted one; frames go to both until stop. */
    public synchronized void start(String path, String mutedPath) throws IOException {
        out = new FileOutputStream(path);
        mutedOut = new FileOutputStream(mutedPath);
        frameCount = 0;
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    /** Writes one frame; ignored when not recording. */
    public synchronized void addFrame(byte[] frame) {
        if (out == null || frame == null) {
            return;
        }
        try {
            out.write(frame);
            mutedOut.write(frame);
            frameCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes both files and returns how many frames went into them. */
    public synchronized int stop() {
        if (out != null) {
            try {
                out.close();
                mutedOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
            mutedOut = null;
        }
        return frameCount;
    }
}
