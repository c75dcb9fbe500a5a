/* Stands in for the ttpic render engine's frame state: a plain stand-in. */
package com.tencent.ttpic.engine;

public class EngineState {
    private static final EngineState INSTANCE = new EngineState();
    private long frameIndex;

    public static EngineState getInstance() {
        return INSTANCE;
    }

    public void reset() {
        frameIndex = 0;
    }
}
