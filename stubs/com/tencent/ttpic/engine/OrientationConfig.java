/* Stands in for the ttpic render engine's orientation settings: a plain stand-in. */
package com.tencent.ttpic.engine;

public class OrientationConfig {
    private static final OrientationConfig INSTANCE = new OrientationConfig();
    private int rotation;
    private boolean flipH;
    private boolean flipV;

    public static OrientationConfig getInstance() {
        return INSTANCE;
    }

    public void setOrientation(int rotation, boolean flipH, boolean flipV) {
        this.rotation = rotation;
        this.flipH = flipH;
        this.flipV = flipV;
    }
}
