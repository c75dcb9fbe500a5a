/* Stands in for the ttpic face engine's action counter: a small working replacement. */
package com.tencent.ttpic.model;

public class FaceActionCounter {
    public int count;
    public long lastTime;

    public FaceActionCounter(int count, long lastTime) {
        this.count = count;
        this.lastTime = lastTime;
    }

    public void reset() {
        count = 0;
        lastTime = -1L;
    }
}
